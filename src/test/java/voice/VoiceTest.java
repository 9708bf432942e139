/*
 * Tests voice control under Robolectric from the home activity and the VOD activity. startHome
 * builds the home screen, calls its TTS init listener by hand and waits for the login answer.
 * activate marks the licence and sends message 48 so the title data loads. say presses the search
 * key, takes the recognizer request the activity started and returns the given texts as its
 * result. next, started and vodStarted read which activity was launched, and top reads the front
 * page of the EventBusHelper stack. Every voice request must carry request code 65534.
 */
package voice;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.models.vod.newvod.MainActivity;
import com.renbevia.live.LiveAct;
import com.renbevia.playback.PlaybackAct;
import com.voiceprj.datas.MeanParser;
import com.voiceprj.db.datas.TitleData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;

import app.vod.favhistory.VodDetailFragment;
import events.EventBusHelper;
import manager.ExActManager;
import speech.TtsInitListener;
import speech.recom.MovieSpeechFragment;
import speech.recom.TitleSpeechFragment;
import speechdata.JumpApp;
import start.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice control, from the home screen and the VOD screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class VoiceTest {
    /**
     * Set by startHome; the helpers and tests read it afterwards.
     */
    private com.renbevia.MainActivity home;

    @Before
    public void setUp() {
        // Unlike the VOD tests, setUp leaves the licence unset; only activate sets it, so
        // initLoadsTitlesAfterActivation can check the state before activation.
        TestEnv.reset();
        TestEnv.servers();
        TestEnv.dataHost();
    }

    /** The home screen; its TTS engine starts and the login answers; acted: activation then succeeds (msg 48). */
    private void startHome(boolean acted) {
        home = Robolectric.buildActivity(com.renbevia.MainActivity.class).setup().get();
        // The engine is the last TextToSpeech Robolectric saw built, the one the home screen made,
        // and its listener must be the app's TtsInitListener.
        TextToSpeech.OnInitListener init = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener();
        assertTrue(init instanceof TtsInitListener);
        init.onInit(TextToSpeech.SUCCESS); // the engine has started (Robolectric's never calls back)
        // Any lastCode other than -1 is taken as the login having answered. Ten seconds covers the
        // round trip to the local login server.
        assertTrue(TestEnv.waitFor(() -> ExActManager.getInstance().lastCode != -1, 10000));
        TestEnv.pump(200);
        if (acted) {
            activate();
        }
    }

    /** The test's own licence state, then msg 48 as Wait202CodeTask sends it: onAct(true) replays. */
    private void activate() {
        TestEnv.setActed(true);
        home.getHandler().sendEmptyMessage(48);
        // The title data loads in the background after message 48, so this waits for isInitDatas
        // before any test speaks.
        assertTrue(TestEnv.waitFor(() -> SpeechPlayer.getInstance().isInitDatas(), 10000));
        TestEnv.pump(200);
    }

    private static ShadowTextToSpeech tts() {
        return shadowOf(SpeechPlayer.getInstance().tts);
    }

    private static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // Each key is followed by 100 ms of pumping so its posted work runs before the caller
        // checks anything.
        TestEnv.pump(100);
    }

    /** The activity the screens started last (all start them for a result), or null; taken off both lists. */
    private static ShadowActivity.IntentForResult next(Activity a) {
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        if (req != null) {
            // Robolectric keeps separate queues for started activities and for those started for a
            // result. The plain entry is taken too, so a later read of either queue sees only
            // newer launches.
            shadowOf(a).getNextStartedActivity();
        }
        return req;
    }

    /** Presses the voice key and gives the recognizer's answer as the activity result. */
    private static void say(Activity a, String... texts) {
        key(a, KeyEvent.KEYCODE_SEARCH);
        ShadowActivity.IntentForResult req = next(a);
        // The search key must produce a request with code 65534; the texts are then returned
        // through receiveResult as the recognizer's RESULT_OK answer.
        assertEquals(65534, req.requestCode);
        Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(texts)));
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, answer);
        TestEnv.pump(500);
    }

    private static String started(Activity a) {
        ShadowActivity.IntentForResult req = next(a);
        // Null when nothing was started, otherwise the class name of the started activity.
        return req == null ? null : req.intent.getComponent().getClassName();
    }

    private static Fragment top() {
        EventBusHelper h = EventBusHelper.getInstance();
        // Returns null on an empty stack instead of reading index -1.
        return h.count == 0 ? null : h.fragments.get(h.count - 1);
    }

    /** A text naming every catalogue title: 36 hits, three pages of 12. */
    private static String allTitles() {
        // Joins the source text of every loaded title into one utterance, so a single request
        // matches the whole catalogue.
        StringBuilder b = new StringBuilder();
        for (TitleData t : SpeechPlayer.getInstance().titles) {
            b.append(t.getSrcText());
        }
        return b.toString();
    }

    /**
     * Drags from the list centre in four steps of dy, ending 4 × dy away: dy = -80 ends 320 px
     * above the centre. Negative moves the finger up, positive moves it down.
     */
    private static void fling(RecyclerView rv, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = rv.getWidth() / 2f;
        float y = rv.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 3; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y + dy * 4, 0));
        TestEnv.pump(300);
    }

    private static void keyOn(Activity a, RecyclerView rv, int position, int code) {
        // The row must be laid out, or findViewHolderForAdapterPosition returns null. Focus is set
        // first so the key reaches that row.
        rv.findViewHolderForAdapterPosition(position).itemView.requestFocus();
        key(a, code);
    }

    @Test
    public void initLoadsTitlesAfterActivation() {
        startHome(false);
        // Before activation the menu key only speaks the not-ready line: no recognizer request is
        // started and no title data exists.
        key(home, KeyEvent.KEYCODE_MENU);
        assertEquals(home.getString(R.string.speech_not_work_no_init_over), tts().getLastSpokenText());
        assertNull(next(home));
        assertFalse(SpeechPlayer.getInstance().isInitDatas());
        // Activation loads the 36 titles and speaks the done line.
        activate();
        assertEquals(36, SpeechPlayer.getInstance().titles.size());
        assertEquals(home.getString(R.string.speech_initing_datas_over), tts().getLastSpokenText());
    }

    @Test
    public void voiceKeysStartRecognition() {
        startHome(true);
        // Tapping the voice button stops any speech in progress before starting the recognizer.
        assertFalse(tts().isStopped());
        home.findViewById(R.id.voice_btn).performClick();
        assertTrue(tts().isStopped());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, next(home).intent.getAction());
        // MENU, SEARCH and key code 217 must each start a request with code 65534.
        for (int code : new int[]{KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SEARCH, 217}) {
            key(home, code);
            assertEquals(65534, next(home).requestCode);
        }
    }

    @Test
    public void resultsGoToMeanings() {
        startHome(true);
        // No candidates give speech_unknow; a text that matches nothing gives speech_no_chal.
        say(home);
        assertEquals(home.getString(R.string.speech_unknow), tts().getLastSpokenText());
        say(home, "qqq");
        assertEquals(home.getString(R.string.speech_no_chal), tts().getLastSpokenText());
        // a later candidate that names an app or a title wins over the first one
        say(home, "qqq", "Playback");
        assertEquals(PlaybackAct.class.getName(), started(home));
        say(home, "qqq", "御剑少年");
        assertEquals("御剑少年", title(vodStarted()).getSrcText());
    }

    /** The VOD screen the home screen started for a title of its results, after saying it opens the title. */
    private Intent vodStarted() {
        // The VOD activity may start only after a short delay, so this waits up to 5 seconds. The
        // open line must be among everything spoken, not necessarily the last.
        assertTrue(TestEnv.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null, 5000));
        Intent intent = next(home).intent;
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        String open = home.getString(R.string.speech_open_chal_fmt, title(intent).getSrcText());
        assertTrue(tts().getSpokenTextList().contains(open));
        return intent;
    }

    private TitleData title(Intent intent) {
        return intent.getParcelableExtra(home.getString(R.string.speech_oth_app_submit_titledata));
    }

    @Test
    public void titleRequestPagesAndOpens() {
        startHome(true);
        // All titles give 36 hits shown 12 at a time, and the hit count is spoken.
        say(home, allTitles());
        MovieSpeechFragment f = (MovieSpeechFragment) top();
        assertEquals(home.getString(R.string.speech_search_result, 36), tts().getLastSpokenText());
        assertEquals(12, f.adapter.getItemCount());
        RecyclerView rv = f.recyclerView;
        // DOWN on cell 4 stays on page 0; DOWN on cell 11, the last of the 12, turns to page 1.
        keyOn(home, rv, 4, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, f.meanParser.getPageIndex());
        keyOn(home, rv, 11, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, f.meanParser.getPageIndex());
        // Two upward flings reach page 2, the last. Each page holds 12 items, and UP on cell 0
        // later returns to page 0.
        fling(rv, -80);
        fling(rv, -80);
        assertEquals(2, f.meanParser.getPageIndex());
        assertEquals(12, f.adapter.getItemCount());
        fling(rv, 80);
        assertEquals(12, f.adapter.getItemCount());
        keyOn(home, rv, 0, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, f.meanParser.getPageIndex());
        TitleData first = (TitleData) f.adapter.getItemObject(0);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // the title opens through the VOD screen, started with it, on its detail page
        Intent intent = vodStarted();
        assertEquals(first.getMid(), title(intent).getMid());
        // Robolectric does not start the launched activity itself, so the test builds the VOD
        // screen from the intent and waits for the title's detail page.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertTrue(TestEnv.waitFor(() -> top() instanceof VodDetailFragment, 10000));
        assertEquals(first.getMid(), ((VodDetailFragment) top()).movie.getMid());

        // The home screen's VOD tile opens the VOD screen directly. Asking for all titles there
        // gives a TitleSpeechFragment instead of the movie results.
        home.findViewById(R.id.main_vod_root_v).performClick();
        MainActivity vod = Robolectric.buildActivity(MainActivity.class, next(home).intent).setup().get();
        TestEnv.pump(500);
        say(vod, allTitles());
        TitleSpeechFragment t = (TitleSpeechFragment) top();
        // SEARCH on a focused result row starts exactly one request: the second read finds none.
        keyOn(vod, t.recyclerView, 0, KeyEvent.KEYCODE_SEARCH);
        assertEquals(65534, next(vod).requestCode);
        assertNull(next(vod));
        // A new answer replaces the results in the same fragment: "少年" matches 3 titles, and that
        // count is spoken.
        say(vod, "少年");
        assertSame(t, top());
        assertEquals(vod.getString(R.string.speech_search_result, 3), tts().getLastSpokenText());
        assertEquals(3, t.adapter.getItemCount());
    }

    @Test
    public void jumpsThroughAppList() {
        startHome(true);
        // Live TV starts LiveAct. HelloTV is the running app, so it is only announced as in use
        // and nothing starts. Browser is unknown and gets speech_no_app.
        say(home, "Live TV");
        assertEquals(LiveAct.class.getName(), started(home));
        say(home, "HelloTV");
        assertEquals(home.getString(R.string.speech_using_app_fmt, "HelloTV"), tts().getLastSpokenText());
        assertNull(started(home));
        say(home, "Browser");
        assertEquals(home.getString(R.string.speech_no_app, "Browser"), tts().getLastSpokenText());
        assertNull(started(home));
        say(home, "Movies");
        Intent intent = next(home).intent;
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // the VOD screen opened for VOD only says it is in use, and opens no other
        MainActivity vod = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        String using = vod.getString(R.string.speech_using_app_fmt, "Movies");
        assertTrue(TestEnv.waitFor(() -> using.equals(tts().getLastSpokenText()), 10000));
        assertNull(started(vod));
    }

    @Test
    public void otherAppOpensTitleOnVodScreen() {
        startHome(true);
        // The MeanParser is built over all loaded titles, and its exactTitle is handed over as the
        // title to open.
        MeanParser parser = new MeanParser(home, JumpApp.ALL, "御剑少年", SpeechPlayer.getInstance().titles);
        Intent intent = new Intent(home, MainActivity.class)
                .putExtra(home.getString(R.string.speech_mean_parser), parser)
                .putExtra(home.getString(R.string.speech_oth_app_submit_titledata), parser.exactTitle);
        MainActivity vod = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(TestEnv.waitFor(() -> top() instanceof VodDetailFragment, 10000));
        TestEnv.pump(300);
        String open = vod.getString(R.string.speech_open_chal_fmt, "御剑少年");
        assertEquals(open, tts().getLastSpokenText());
        vod.getHandler().sendEmptyMessage(42);
        TestEnv.pump(300);
        // The open line must be spoken exactly once. Message 42 sent afterwards neither repeats it
        // nor pushes another page, so the stack stays at 2.
        assertEquals(1, tts().getSpokenTextList().stream().filter(open::equals).count());
        assertEquals(2, EventBusHelper.getInstance().count);
    }
}
