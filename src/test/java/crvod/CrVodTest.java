/*
 * Robolectric tests of the adult VOD MainActivity, started with the intent the home screen sends,
 * from its tile in setUp or from the title menu's dialog in fromMenu. Helpers advance the main
 * looper, read a view's text, or "(hidden)" when it is not shown, and submit password forms,
 * reporting the tip or "passed". The tests cover the disclaimer countdown and its remembered
 * answer, setting then checking a password, opening a detail from search, the menu key, and that
 * the screen registries hold only the screen shown and empty when back closes the last.
 */
package crvod;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.linklib.utils.AppAdapter;
import com.models.crvod.newvod.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.search.FavHistoryFragment;
import app.search.MovieDetailFragment;
import app.search.PasswordFragment;
import app.search.ReliefFragment;
import app.search.SearchFragment;
import app.util.MultiTypeHolder;
import events.EventBusHelper;
import start.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The adult VOD screen as the home screen starts it: disclaimer, password, cr screens, stack. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class CrVodTest {
    private Intent intent;

    @Before
    public void setUp() {
        TestEnv.servers();
        // Each test expects to begin at the disclaimer, which a stored agreement would skip, so
        // setup starts from this state every time.
        TestEnv.reset();
        // The home screen's adult VOD tile, or with menu the "18+" menu's vod button.
        Activity home = Robolectric.buildActivity(com.renbevia.MainActivity.class).setup().get();
        home.findViewById(R.id.main_crvod_root_v).performClick();
        // The intent the tile started is kept, and start() launches the VOD activity with it.
        intent = shadowOf(home).getNextStartedActivity();
    }

    private void fromMenu() {
        Activity home = Robolectric.buildActivity(com.renbevia.MainActivity.class).setup().get();
        // The latest dialog holds the main_cr_vod button only after these three clicks on the
        // title.
        for (int i = 0; i < 3; i++) home.findViewById(R.id.main_title_v).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.main_cr_vod).performClick();
        intent = shadowOf(home).getNextStartedActivity();
    }

    private ActivityController<MainActivity> start() {
        // Every call builds a new, resumed activity from the same intent; only what earlier runs
        // stored makes later starts differ.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    // In 100 ms steps, so that a step posted by a step runs on time.
    private static void idle(long ms) {
        // For example, idle(3000) runs 30 steps, and idle(10) still runs one 100 ms step, since 0
        // < 10.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // Folding visibility into the string lets one assertEquals check both that a view shows
        // and what it says.
        return v.isShown() ? ((TextView) v).getText().toString() : "(hidden)";
    }

    private static void click(Activity a, int id) {
        // performClick fires even on a hidden view, so visibility is asserted first.
        assertTrue(a.findViewById(id).isShown());
        a.findViewById(id).performClick();
        idle(10);
    }

    private static String ok(Activity a, int id1, String s1, int id2, String s2) {
        ((TextView) a.findViewById(id1)).setText(s1);
        ((TextView) a.findViewById(id2)).setText(s2);
        click(a, R.id.password_ok_v);
        // A refused form leaves PasswordFragment on top, and its tip is returned to be compared
        // with the expected message.
        return top(a) instanceof PasswordFragment ? text(a, R.id.password_tips_v) : "passed";
    }

    private static Fragment top(Activity a) {
        return ((MainActivity) a).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        TestEnv.pump(200);
    }

    /** Through the disclaimer and a new password to the search screen with its hot list. */
    private Activity toSearch() {
        Activity a = start().get();
        // The countdown shows 3, 2, 1, 0 for 3000 ms each, so 12000 ms reaches the buttons.
        idle(12000);
        click(a, R.id.relief_agree_v);
        ok(a, R.id.new_password_edit_v, "1234", R.id.confirm_password_edit_v, "1234");
        RecyclerView list = a.findViewById(R.id.search_content_list);
        assertTrue(TestEnv.waitFor(() -> list.getChildCount() > 0, 5000));
        return a;
    }

    private static List<Object> holder() {
        return (List<Object>) MultiTypeHolder.getInstance().target;
    }

    @Test
    public void disclaimerCountsDownAndIsRemembered() {
        ActivityController<MainActivity> c = start();
        Activity a = c.get();
        assertEquals("3", text(a, R.id.relief_count_v));
        assertEquals("(hidden)", text(a, R.id.relief_agree_v));
        idle(3000);
        assertEquals("2", text(a, R.id.relief_count_v));
        // A pause and resume restarts the count at "3".
        c.pause().resume();
        assertEquals("3", text(a, R.id.relief_count_v));
        String seen = "";
        for (int i = 0; i < 3; i++) {
            idle(3000);
            seen += text(a, R.id.relief_count_v);
        }
        // After the restart, three 3000 ms steps show 2, then 1, then 0.
        assertEquals("210", seen);
        // A pause while "0" shows restarts the count too, instead of never showing the buttons.
        c.pause().resume();
        idle(12000);
        assertEquals("(hidden)", text(a, R.id.relief_count_v));
        assertEquals("Disagree", text(a, R.id.relief_disagree_v));
        click(a, R.id.relief_disagree_v);
        assertTrue(a.isFinishing());

        // Disagreeing stored nothing: a new start shows the disclaimer again.
        a = start().get();
        assertTrue(top(a) instanceof ReliefFragment);
        idle(12000);
        click(a, R.id.relief_agree_v);
        // Agreeing stores the flag, so the next start opens the password screen instead.
        assertTrue(AppAdapter.getInstance().getB(a.getString(R.string.cr_vod_relief_flag)));
        assertTrue(top(start().get()) instanceof PasswordFragment);
    }

    @Test
    public void passwordIsSetThenChecked() {
        fromMenu();
        Activity a = start().get();
        idle(12000);
        click(a, R.id.relief_agree_v);
        assertTrue(top(a) instanceof PasswordFragment);
        int nw = R.id.new_password_edit_v;
        int cf = R.id.confirm_password_edit_v;
        // Empty, unconfirmed or mismatched entries each keep the password screen with their own
        // tip; only matching "12" passes.
        assertEquals(a.getString(R.string.cr_vod_password_not_is_empty), ok(a, nw, "", cf, "12"));
        assertEquals(a.getString(R.string.cr_vod_please_input_confirm_password), ok(a, nw, "12", cf, ""));
        assertEquals(a.getString(R.string.cr_vod_password_error_twice), ok(a, nw, "12", cf, "13"));
        assertEquals("passed", ok(a, nw, "12", cf, "12"));
        assertTrue(top(a) instanceof SearchFragment);

        // With a password stored, the new-password field is hidden and only the entry field is
        // checked against it.
        a = start().get();
        int in = R.id.input_password_edit_v;
        assertEquals("(hidden)", text(a, nw));
        assertEquals(a.getString(R.string.cr_vod_password_not_is_empty), ok(a, nw, "", in, ""));
        assertEquals(a.getString(R.string.cr_vod_input_error_please_again), ok(a, nw, "", in, "21"));
        assertEquals("passed", ok(a, nw, "", in, "12"));
        assertTrue(top(a) instanceof SearchFragment);

        a = start().get();
        click(a, R.id.password_cancel_v);
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchResultOpensDetail() {
        Activity a = toSearch();
        assertTrue(text(a, R.id.search_movies_page_v).startsWith("1/"));
        RecyclerView list = a.findViewById(R.id.search_content_list);
        // The first item's title is read before clicking, so the detail heading can be checked to
        // begin with it.
        String title = ((TextView) list.getChildAt(0).findViewById(R.id.movie_item_title)).getText().toString();
        list.getChildAt(0).performClick();
        TestEnv.pump(1000);
        assertTrue(top(a) instanceof MovieDetailFragment);
        assertTrue(TestEnv.waitFor(() -> text(a, R.id.details_main_title).startsWith(title), 5000));
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(top(a) instanceof SearchFragment);
    }

    @Test
    public void menuOpensFavHistory() {
        Activity a = toSearch();
        key(a, KeyEvent.KEYCODE_MENU);
        // The menu key opens favourites/history directly from search.
        assertTrue(top(a) instanceof FavHistoryFragment);
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(top(a) instanceof SearchFragment);
    }

    @Test
    public void screensAreListedAndBackEndsOnTheLast() {
        Activity a = start().get();
        Fragment relief = top(a);
        assertEquals(Arrays.asList(relief), holder());
        // Both registries hold exactly the one screen on top, and the disclaimer leaves them when
        // the password screen replaces it.
        assertEquals(Arrays.asList(relief), EventBusHelper.getInstance().fragments);
        idle(12000);
        click(a, R.id.relief_agree_v);
        Fragment pwd = top(a);
        assertEquals(Arrays.asList(pwd), holder());
        assertEquals(Arrays.asList(pwd), EventBusHelper.getInstance().fragments);
        key(a, KeyEvent.KEYCODE_BACK);
        // Back on the only screen closes the activity, and both registries are left empty.
        assertTrue(a.isFinishing());
        assertTrue(holder().isEmpty());
        assertEquals(0, EventBusHelper.getInstance().count);
    }
}
