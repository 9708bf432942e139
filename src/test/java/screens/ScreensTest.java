/*
 * Robolectric tests that start the home activity in a landscape 960x540 mdpi configuration and
 * check three paths: the home screen with its login and the refusal dialog that follows, the VOD
 * tile's start-and-return round trip, and the adult VOD tile's disclaimer countdown. Before each
 * test the environment is rebuilt. home() waits for the refusal dialog. The helpers read dialogs
 * through ShadowDialog's record of the latest dialog, so each test depends on which dialog was
 * created last.
 */
package screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.hellotv.mobile.R;
import com.renbevia.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.search.ReliefFragment;
import events.EventBusHelper;
import start.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The three screens as the app starts them, with the stand-in servers (the licence one refuses). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class ScreensTest {

    @Before
    public void setUp() {
        // servers() runs before reset(), and both run before every test.
        TestEnv.servers();
        TestEnv.reset();
    }

    /**
     * This can be a dialog that has already been dismissed, so callers check isShowing()
     * themselves.
     */
    private static Dialog top() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Any object that is not an Activity is cast to Dialog. The view found must be a TextView.
     */
    private static String text(Object in, int id) {
        View v = in instanceof Activity ? ((Activity) in).findViewById(id)
                : ((Dialog) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Starts the home screen and waits for the refusal's info dialog. */
    private static Activity home() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly. Without that,
        // the login progress dialog would end the wait before the info dialog is up. The wait
        // lasts up to 10000 ms.
        assertTrue(TestEnv.waitFor(() -> top() instanceof AlertDialog && !(top() instanceof ProgressDialog)
                && top().isShowing(), 10000));
        return home;
    }

    @Test
    public void homeShowsTilesClockLoginThenRefusal() {
        Activity home = home();
        for (int id : new int[]{R.id.main_live_root_v, R.id.main_vod_root_v,
                R.id.main_playback_root_v, R.id.main_crlive_root_v, R.id.main_crvod_root_v}) {
            assertTrue(home.findViewById(id).isShown());
        }
        // Expects a date line of four digits, two digits and two digits separated by slashes, then
        // a newline, hours and minutes, a space, and a suffix of at least one character.
        assertTrue(text(home, R.id.main_net_time_v).matches("\\d{4}/\\d\\d/\\d\\d\n\\d\\d:\\d\\d .+"));
        // The first dialog ever shown is the login progress dialog. By the time the info dialog is
        // up, it has been dismissed.
        Dialog login = ShadowDialog.getShownDialogs().get(0);
        assertEquals(home.getString(R.string.logining),
                shadowOf((ProgressDialog) login).getMessage());
        assertFalse(login.isShowing());
        AlertDialog info = (AlertDialog) top();
        assertTrue(text(info, android.R.id.message)
                .startsWith("This device is not activated. Please pay with a card.\n"));
        assertEquals(home.getString(R.string.pay_kind),
                info.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(home.getString(R.string.exit), info.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void vodTileStartsVodWhichHandsTheRefusalBack() {
        Activity home = home();
        Dialog info = top();
        home.findViewById(R.id.main_vod_root_v).performClick();
        // The VOD tile starts its screen for a result. The same intent is fed back to
        // receiveResult below so the home screen can match it.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        // The VOD screen finishes during its own setup, with RESULT_OK and an INFO_KEY extra.
        Activity vod = Robolectric.buildActivity(com.models.vod.newvod.MainActivity.class, intent)
                .setup().get();
        ShadowActivity result = shadowOf(vod);
        assertTrue(vod.isFinishing());
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // "" from its own start, or the refusal when the home screen's login answer reaches it too
        assertNotNull(result.getResultIntent().getStringExtra("INFO_KEY"));
        // A count of 0 means the VOD screen leaves no fragment counted in the helper that
        // Screens.top() indexes with count - 1.
        assertEquals(0, EventBusHelper.getInstance().count);
        shadowOf(home).receiveResult(intent, result.getResultCode(), result.getResultIntent());
        // Handing the result back makes the home screen show a new dialog, while the earlier info
        // dialog stays closed.
        assertNotSame(info, top());
        assertTrue(top().isShowing() && !info.isShowing());
    }

    @Test
    public void adultVodTileStartsTheDisclaimerCountdown() {
        Activity home = home();
        home.findViewById(R.id.main_crvod_root_v).performClick();
        // The adult VOD tile uses a plain start, not one for a result, so getNextStartedActivity
        // is read here.
        Activity cr = Robolectric.buildActivity(com.models.crvod.newvod.MainActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(((com.models.crvod.newvod.MainActivity) cr).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof ReliefFragment);
        // The counter is read once at the start and then after each 3 s of main-looper time. The
        // four readings 3, 2, 1 and 0 concatenate to "3210".
        String seen = text(cr, R.id.relief_count_v);
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            seen += text(cr, R.id.relief_count_v);
        }
        assertEquals("3210", seen);
        assertFalse(cr.findViewById(R.id.relief_agree_v).isShown());
        // After another 3 s at 0, the counter is hidden and the agree button is shown and holds
        // focus.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(cr.findViewById(R.id.relief_count_v).isShown());
        assertTrue(cr.findViewById(R.id.relief_agree_v).isFocused());
        assertTrue(cr.findViewById(R.id.relief_disagree_v).isShown());
    }
}
