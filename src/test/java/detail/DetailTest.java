/*
 * Drives the two detail pages under Robolectric: the VOD page reached through Pages.vod and the
 * adult page reached through Pages.cr. It checks the title layout, playback and host retry,
 * episode paging and focus, full screen, key and touch seeking, completion, the notice bar, and
 * what leaving stores. Each Pages call resets the environment and builds a fresh activity, so the
 * second page a test opens replaces the first. Time moves only through idle, TestEnv.pump and
 * TestEnv.waitFor, so the page's delayed messages fire only when a case lets the looper run.
 */
package detail;

import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.linklib.data.Dev;
import com.linklib.utils.HostUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import adapter.MovieAdapter;
import app.auth.LoginParser;
import app.search.MovieDetailFragment;
import app.search.SearchFragment;
import app.vod.favhistory.VodDetailFragment;
import app.vod.favhistory.VodMainFragment;
import db.DbManager;
import start.Hosts;
import start.TestEnv;
import tv.danmaku.ijk.media.player.IMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail pages of the VOD screen and of the adult screen, from a click on their grids. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class DetailTest {

    @Before
    public void setUp() {
        // Clears the shared state an earlier case left behind; Pages.vod and Pages.cr reset again
        // before each page they open.
        TestEnv.reset();
    }

    /**
     * Advances the main looper's clock by ms and runs every message due in that span, so delays
     * such as the 30 s buffering limit are reached without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the episode play to its end. */
    private static void toEnd(com.models.vod.views.medias.IjkVideoView video) {
        // Jumps to 500 ms before the end; the 1500 ms idle that follows is longer than that
        // remainder, so completion fires and its next-episode or end-tip handling runs.
        video.seekTo(video.getDuration() - 500);
        idle(1500);
    }

    /**
     * Opens the page, presses Play and waits up to 5 s for playerReady; crPlaying below waits on
     * isPrepared, the flag the adult page sets.
     */
    private static VodDetailFragment playing(String kind, String mid) {
        VodDetailFragment p = Pages.vod(kind, mid);
        p.playButton.performClick();
        assertTrue(TestEnv.waitFor(() -> p.playerReady, 5000));
        return p;
    }

    private static MovieDetailFragment crPlaying(String mid) {
        MovieDetailFragment p = Pages.cr(mid);
        p.playButton.performClick();
        assertTrue(TestEnv.waitFor(() -> p.isPrepared, 5000));
        return p;
    }

    /**
     * Returns the focused view of the activity hosting the top page: the adult activity when the
     * top fragment is a MovieDetailFragment, the VOD one otherwise. Keys sent to this view reach
     * the page the way the remote's keys would.
     */
    private static View focus() {
        return (Pages.top() instanceof MovieDetailFragment ? Pages.crActivity : Pages.vodActivity)
                .getWindow().getDecorView().findFocus();
    }

    @Test
    public void openShowsDetailAndFocusesPlay() {
        VodDetailFragment p = Pages.vod("Series", "m17");
        // The VOD title is one Spanned line: the four-character name carries an AbsoluteSizeSpan
        // of the big title size ending exactly at index 4, and the metadata follows in the default
        // size.
        Spanned title = (Spanned) p.mainTitleView.getText();
        assertEquals("刑侦档案 Mainland | Mandarin | 2017 | 45 min", title.toString());
        int big = (int) p.getResources().getDimension(R.dimen.vod_details_main_title_big_textsize);
        assertEquals(big, title.getSpans(0, 4, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(4, title.getSpanEnd(title.getSpans(0, 4, AbsoluteSizeSpan.class)[0]));
        assertEquals("Director: Gao Feng", p.directorView.getText().toString());
        assertTrue(p.actorView.getText().toString().contains("He Ping"));
        assertTrue(p.overviewView.getText().toString().contains("detective squad"));
        assertEquals("Favourite", p.favButton.getText().toString());
        // A series (m17) shows the episode button and a single movie (m01) hides it; both pages
        // put focus on Play when they open.
        assertEquals(View.VISIBLE, p.jujiButton.getVisibility());
        assertTrue(p.playButton.isFocused());
        assertEquals(View.GONE, Pages.vod("Movies", "m01").jujiButton.getVisibility());

        // The adult page's title line begins with the name followed by a space; this series also
        // shows the episode button there.
        MovieDetailFragment cr = Pages.cr("m15");
        assertTrue(cr.detailTitleView.getText().toString().startsWith("大宅门前 "));
        assertEquals(View.VISIBLE, cr.jujiButton.getVisibility());
        assertTrue(cr.playButton.isFocused());
    }

    @Test
    public void playShowsEpisodeAndRetriesOnNextHost() {
        VodDetailFragment p = playing("Series", "m17");
        // Episode 1 shows with a total of 00:10:00 (600000 ms), and the loading layout is hidden
        // once the player is ready.
        assertEquals("刑侦档案 - Episode 1", p.titleView.getText().toString());
        assertEquals("00:10:00", p.totalTimeView.getText().toString());
        assertEquals(View.GONE, p.loadLayout.getVisibility());
        // Kept so the end of the case can show the host list wrapping around: after the added host
        // also stalls, the first host is current again.
        String first = HostUtil.Ins().getCurDataHost();
        HostUtil.Ins().addDataHost("http://" + Hosts.CR_VOD);
        // the player reports an error: the next data host is tried at once
        p.errorListener.onError(p.videoView.mediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // onError switches host and restarts, so playerReady drops at once and only turns true
        // again after the new prepare.
        assertFalse(p.playerReady);
        assertTrue(TestEnv.waitFor(() -> p.playerReady, 5000));
        assertEquals("http://" + Hosts.CR_VOD, HostUtil.Ins().getCurDataHost());
        // buffering that never ends: after 30 s the next host again
        p.infoListener.onInfo(p.videoView.mediaPlayer, IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        // while loading shows, the speed task reports the download speed
        assertTrue(TestEnv.waitFor(() -> p.loadSpeedView.getText().toString().endsWith("KB/s"), 3000));
        // 26 s is short of the 30 s buffering limit, so loading still shows. The next 4 s crosses
        // the limit, and the page moves from the added host to the next entry in the two-host
        // list, which is the first one.
        idle(26000);
        assertEquals(View.VISIBLE, p.loadLayout.getVisibility());
        idle(4000);
        assertTrue(TestEnv.waitFor(() -> first.equals(HostUtil.Ins().getCurDataHost()) && p.playerReady, 5000));

        MovieDetailFragment cr = crPlaying("m15");
        assertEquals("大宅门前 - Episode 1", cr.titleView.getText().toString());
        assertEquals("00:10:00", cr.totalTimeView.getText().toString());
        assertEquals(View.GONE, cr.loadLayout.getVisibility());
    }

    @Test
    public void episodesPlayAndMoveFocus() {
        VodDetailFragment p = playing("Series", "m17");
        p.jujiButton.requestFocus();
        TestEnv.pump(200);
        // m17 has three range pages; page 0 holds 40 cells. Focusing range holder 2 selects the
        // third page, which holds 6, so the series has 40 + 40 + 6 = 86 episodes.
        assertEquals(3, p.upAdapter.count);
        assertEquals(40, p.downAdapter.count);
        // Down from the episode button enters the range row. The following Down and Up keys walk
        // from the range row to the episode row, back to the range row, then to the operation
        // buttons.
        Pages.key(p.jujiButton, KeyEvent.KEYCODE_DPAD_DOWN);
        TestEnv.pump(200);
        assertTrue(p.upList.hasFocus());
        p.upAdapter.holderAt(2).itemView.requestFocus();
        TestEnv.pump(200);
        assertEquals(6, p.downAdapter.count);
        Pages.key(focus(), KeyEvent.KEYCODE_DPAD_DOWN);
        TestEnv.pump(200);
        assertTrue(p.downList.hasFocus());
        Pages.key(focus(), KeyEvent.KEYCODE_DPAD_UP);
        TestEnv.pump(200);
        assertTrue(p.upList.hasFocus());
        Pages.key(focus(), KeyEvent.KEYCODE_DPAD_UP);
        TestEnv.pump(200);
        assertTrue(p.opLayout.hasFocus());
        p.upAdapter.holderAt(2).itemView.requestFocus();
        TestEnv.pump(200);
        // Cell 2 on page 2 is index 2 × 40 + 2 = 82. It plays as Episode 83 and leaves curPage at
        // 2 and playIndex at 82.
        p.downAdapter.holderAt(2).itemView.performClick();
        assertTrue(TestEnv.waitFor(() -> p.playerReady && p.titleView.getText().toString().endsWith("Episode 83"), 5000));
        assertEquals(2, p.upAdapter.curPage);
        assertEquals(82, p.downAdapter.playIndex);

        MovieDetailFragment cr = crPlaying("m15");
        cr.jujiButton.requestFocus();
        TestEnv.pump(200);
        Pages.key(cr.jujiButton, KeyEvent.KEYCODE_DPAD_DOWN);
        TestEnv.pump(200);
        assertTrue(cr.upList.hasFocus());
        cr.upAdapter.holderAt(1).itemView.requestFocus();
        TestEnv.pump(200);
        Pages.key(focus(), KeyEvent.KEYCODE_DPAD_DOWN);
        TestEnv.pump(200);
        assertTrue(cr.downList.hasFocus());
        Pages.key(focus(), KeyEvent.KEYCODE_DPAD_UP);
        TestEnv.pump(200);
        assertTrue(cr.upList.hasFocus());
        Pages.key(focus(), KeyEvent.KEYCODE_DPAD_UP);
        TestEnv.pump(200);
        assertTrue(cr.opLayout.hasFocus());
        cr.upAdapter.holderAt(1).itemView.requestFocus();
        TestEnv.pump(200);
        // The adult page pages by 40 as well: cell 3 on page 1 is index 40 + 3 = 43, shown as
        // Episode 44.
        cr.downAdapter.holderAt(3).itemView.performClick();
        assertTrue(TestEnv.waitFor(() -> cr.isPrepared && cr.titleView.getText().toString().endsWith("Episode 44"), 5000));
        assertEquals(1, cr.upAdapter.curPage);
        assertEquals(43, cr.downAdapter.playIndex);
    }

    @Test
    public void fullScreenAndBackRestorePlayingEpisode() {
        VodDetailFragment p = playing("Series", "m17");
        p.jujiButton.requestFocus();
        TestEnv.pump(200);
        Pages.key(p.jujiButton, KeyEvent.KEYCODE_DPAD_DOWN);
        TestEnv.pump(200);
        Pages.key(focus(), KeyEvent.KEYCODE_DPAD_DOWN);
        TestEnv.pump(200);
        // Cell 39 is the last one on page 0; scrolling to it first binds its holder so
        // holderAt(39) returns a view to focus and click.
        p.downList.scrollToPosition(39);
        TestEnv.pump(200);
        p.downAdapter.holderAt(39).itemView.requestFocus();
        p.downAdapter.holderAt(39).itemView.performClick();
        assertTrue(TestEnv.waitFor(() -> p.videoView.isPlaying() && p.titleView.getText().toString().endsWith("Episode 40"), 5000));
        // the playing episode clicked again: full screen
        p.downAdapter.holderAt(39).itemView.performClick();
        TestEnv.pump(200);
        assertEquals(View.GONE, p.contentRoot.getVisibility());
        assertTrue(p.videoView.isFocused());
        // episode 40 ends in full screen and 41, on the next page, plays
        toEnd(p.videoView);
        // A play position of 40 is the zero-based index of Episode 41, which lies on page 1
        // (indices 40 to 79).
        assertTrue(TestEnv.waitFor(() -> p.videoView.isPlaying() && p.movie.getPlayPos() == 40, 5000));
        assertTrue(Pages.key(p.videoView, KeyEvent.KEYCODE_BACK));
        TestEnv.pump(300);
        assertEquals(View.VISIBLE, p.contentRoot.getVisibility());
        assertFalse(p.videoView.isFocused());
        // Back from full screen shows the content again and moves the episode list to the page of
        // the playing item. That is page 1 starting at index 40, with its cell 0 (Episode 41)
        // focused.
        assertEquals(1, p.upAdapter.curPage);
        assertEquals(40, p.downAdapter.rangeStart);
        assertEquals(40, p.downAdapter.playIndex);
        assertEquals(p.downAdapter.holderAt(0).itemView, focus());
        // on the same page: 46 in full screen ends, 47 plays, Back focuses 47's cell
        p.downAdapter.holderAt(5).itemView.requestFocus();
        p.downAdapter.holderAt(5).itemView.performClick();
        assertTrue(TestEnv.waitFor(() -> p.videoView.isPlaying() && p.titleView.getText().toString().endsWith("Episode 46"), 5000));
        p.downAdapter.holderAt(5).itemView.performClick();
        TestEnv.pump(200);
        assertEquals(View.GONE, p.contentRoot.getVisibility());
        toEnd(p.videoView);
        assertTrue(TestEnv.waitFor(() -> p.videoView.isPlaying() && p.titleView.getText().toString().endsWith("Episode 47"), 5000));
        assertTrue(Pages.key(p.videoView, KeyEvent.KEYCODE_BACK));
        TestEnv.pump(300);
        // Index 46 is Episode 47, cell 46 − 40 = 6 on page 1. Focus goes to that cell, not to cell
        // 5 that was clicked.
        assertEquals(46, p.downAdapter.playIndex);
        assertEquals(p.downAdapter.holderAt(6).itemView, focus());

        // The adult page enters full screen from its own button, and Back returns focus to that
        // button.
        MovieDetailFragment cr = crPlaying("m15");
        cr.fullButton.requestFocus();
        cr.fullButton.performClick();
        TestEnv.pump(200);
        assertEquals(View.GONE, cr.pageContentRoot.getVisibility());
        assertTrue(cr.videoView.isFocused());
        assertTrue(Pages.key(cr.videoView, KeyEvent.KEYCODE_BACK));
        TestEnv.pump(200);
        assertEquals(View.VISIBLE, cr.pageContentRoot.getVisibility());
        assertTrue(cr.fullButton.isFocused());
    }

    /**
     * Simulates a horizontal swipe along y = 100: a DOWN at from, four MOVEs each a further
     * quarter of the way at 20 ms steps, and an UP at to, 100 ms after the start.
     */
    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
        for (int i = 1; i <= 4; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 100, 0));
    }

    @Test
    public void controlKeysAndTouchPauseAndSeek() {
        VodDetailFragment p = playing("Series", "m17");
        // Full screen and then 60 s of play leave the position near 60 s, so at − 30000 below is
        // still above zero.
        p.fullscreenButton.performClick();
        TestEnv.pump(200);
        idle(60000);
        // Center toggles pause and play; the operation icon shows while the video is paused.
        Pages.key(p.videoView, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(p.videoView.isPlaying());
        assertEquals(View.VISIBLE, p.operIconView.getVisibility());
        Pages.key(p.videoView, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(p.videoView.isPlaying());
        Pages.key(p.videoView, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, p.controlRoot.getVisibility());
        int at = p.videoView.getCurrentPosition();
        // Fast forward jumps 30 s. The loading layout shows while the seek settles: it is still
        // visible after 550 ms and gone by 800 ms.
        Pages.key(p.videoView, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        idle(550);
        assertEquals(View.VISIBLE, p.loadLayout.getVisibility());
        idle(250);
        assertEquals(View.GONE, p.loadLayout.getVisibility());
        assertTrue(Math.abs(p.videoView.getCurrentPosition() - (at + 30000)) < 1500);
        // From at + 30000, two Left presses of 30 s each land on at − 30000; the tolerance is
        // wider because play continues between the presses.
        Pages.key(p.videoView, KeyEvent.KEYCODE_DPAD_LEFT);
        Pages.key(p.videoView, KeyEvent.KEYCODE_DPAD_LEFT);
        idle(800);
        assertTrue(Math.abs(p.videoView.getCurrentPosition() - (at - 30000)) < 2500);
        // Six more seconds with no input hide the control bar.
        idle(6000);
        assertEquals(View.GONE, p.controlRoot.getVisibility());
        // a quarter of the screen to the right: a quarter of the film on
        int from = p.videoView.getCurrentPosition();
        // The film is 600000 ms long, so a swipe a quarter of screenWidth should move the position
        // by about 600000 / 4 = 150000 ms.
        drag(p.videoView, 100, 100 + p.screenWidth / 4f);
        assertEquals(View.VISIBLE, p.controlRoot.getVisibility());
        idle(1000);
        assertTrue(Math.abs(p.videoView.getCurrentPosition() - (from + 150000)) < 8000);
        // A tap that does not move pauses playback instead of seeking.
        long t = SystemClock.uptimeMillis();
        p.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        p.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertFalse(p.videoView.isPlaying());

        MovieDetailFragment cr = crPlaying("m15");
        cr.fullButton.performClick();
        TestEnv.pump(200);
        idle(60000);
        Pages.key(cr.videoView, KeyEvent.KEYCODE_DPAD_RIGHT);
        // at is read after the first Right, so the check covers only the second press's 30 s step.
        at = cr.videoView.getCurrentPosition();
        Pages.key(cr.videoView, KeyEvent.KEYCODE_DPAD_RIGHT);
        idle(800);
        assertTrue(Math.abs(cr.videoView.getCurrentPosition() - (at + 30000)) < 1500);
        // while playing, a tenth of the screen to the right: a tenth of the film on from here
        from = cr.videoView.getCurrentPosition();
        // Here the expected jump is durationMs / 10 from the current position, for a swipe a tenth
        // of screenWidth wide.
        drag(cr.videoView, 100, 100 + cr.screenWidth / 10f);
        idle(1000);
        assertTrue(Math.abs(cr.videoView.getCurrentPosition() - (from + cr.durationMs / 10)) < 8000);
    }

    @Test
    public void completionPlaysNextOrShowsEndTip() {
        VodDetailFragment p = playing("Series", "m17");
        toEnd(p.videoView);
        assertTrue(TestEnv.waitFor(() -> p.playerReady && p.titleView.getText().toString().endsWith("Episode 2"), 5000));
        // After Episode 1 completes, the series moves on: play position 1 is Episode 2.
        assertEquals(1, p.movie.getPlayPos());

        VodDetailFragment one = playing("Movies", "m01");
        toEnd(one.videoView);
        TestEnv.pump(200);
        // A single movie has no next episode, so completion shows the end tip instead.
        assertEquals(View.VISIBLE, one.tipsView.getVisibility());

        MovieDetailFragment cr = crPlaying("m15");
        toEnd(cr.videoView);
        assertTrue(TestEnv.waitFor(() -> cr.isPrepared && cr.titleView.getText().toString().endsWith("Episode 2"), 5000));
    }

    @Test
    public void noticeShowsForTheSecondsTheServerSaid() {
        TestEnv.servers();
        Dev.Ins().setContentTag("tv");
        LoginParser parser = new LoginParser(org.robolectric.RuntimeEnvironment.getApplication(), null, null);
        // The login reply carries a notice under the content tag set just above. Its time arrives
        // as the string "15" and is read as 15 seconds.
        parser.parseLoginResponse("{\"code\":0,\"data\":{\"app\":{\"notice\":{\"tv\":"
                + "[{\"txt\":\"Maintenance tonight\",\"time\":\"15\"}]}}}}", null);
        assertEquals(15, parser.getNoticeDuration());
        VodDetailFragment p = Pages.vod("Series", "m17");
        assertEquals(View.VISIBLE, p.scrollRoot.getVisibility());
        // At 14 s the notice bar still shows; by 15.5 s the 15 s duration has passed and the bar
        // is hidden.
        idle(14000);
        assertEquals(View.VISIBLE, p.scrollRoot.getVisibility());
        idle(1500);
        assertEquals(View.GONE, p.scrollRoot.getVisibility());
    }

    @Test
    public void leavingSavesFavouriteAndProgressAndStopsPlayer() throws InterruptedException {
        VodDetailFragment p = playing("Series", "m17");
        // One minute of play, so the stored progress should come to about 60000 ms.
        idle(60000);
        p.favButton.performClick();
        assertEquals("Unfavourite", p.favButton.getText().toString());
        // Back goes to the activity's onKeyDown, which pops the detail page; favourite and
        // progress are written as it leaves.
        Pages.vodActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestEnv.pump(200);
        assertFalse(Pages.top() instanceof VodDetailFragment);
        assertTrue(DbManager.getInstance().findMovie("m17").getIsFav());
        assertTrue(Math.abs(DbManager.getInstance().findUrl("m17", 0).getPlayProgress() - 60000) < 1500);
        // The VOD page releases its player on leaving, so its mediaPlayer field is cleared.
        assertEquals(null, p.videoView.mediaPlayer);
        // Ten minutes of looper time let any delayed messages from the closed page fire before the
        // grid is clicked again.
        idle(600000);
        VodMainFragment main = Pages.top();
        leaveBeforeDetail(Pages.vodActivity, main.contentList, main.contentAdapter, "m17");

        MovieDetailFragment cr = crPlaying("m15");
        // Kept before leaving, because the adult page stops this same player and the check below
        // asks it directly.
        IMediaPlayer player = cr.videoView.mediaPlayer;
        idle(60000);
        cr.favButton.performClick();
        Pages.crActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestEnv.pump(200);
        assertTrue(DbManager.getInstance().findMovie("m15").getIsFav());
        assertTrue(Math.abs(DbManager.getInstance().findUrl("m15", 0).getPlayProgress() - 60000) < 1500);
        assertFalse(player.isPlaying());
        SearchFragment search = Pages.top();
        leaveBeforeDetail(Pages.crActivity, search.movieRecycler, search.movieAdapter, "m15");
    }

    /** Opens the favourite mid again and leaves before the page's detail message is handled. */
    private static void leaveBeforeDetail(FragmentActivity activity, RecyclerView list, MovieAdapter adapter,
                                          String mid) throws InterruptedException {
        // The click pushes the page, and executePendingTransactions makes it current at once, so
        // the Back below reaches the page and not the grid.
        Pages.click(list, adapter, mid);
        activity.getSupportFragmentManager().executePendingTransactions();
        Thread.sleep(1000); // the detail task reads the stored state; the main looper stays still
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestEnv.pump(200);
        // Closing the page before its detail is applied must not lose the favourite stored when
        // the page was left the first time.
        assertTrue(DbManager.getInstance().findMovie(mid).getIsFav());
    }
}
