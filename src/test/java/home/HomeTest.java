/*
 * Starts the home MainActivity under Robolectric and drives its login, dialogs, tiles, title taps,
 * voice keys, broadcasts and exit. Results are read from shadows of dialogs, toasts, started
 * activities and the main looper. Every case begins with start(), which builds the activity, keeps
 * it in a, and waits for the refusal dialog an unactivated login shows. ExActManager is the shared
 * hub: tests dispatch its listener callbacks to deliver pay, update, notice and activation
 * results. They also compare its LoginTask future to see whether a new login began.
 */
package home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.hellotv.mobile.R;
import com.coorchice.library.SuperTextView;
import com.linklib.data.UsrInfo;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.renbevia.MainActivity;
import com.renbevia.crlive.CRLiveAct;
import com.renbevia.live.LiveAct;
import com.renbevia.playback.PlaybackAct;
import com.views.MGlideModule;
import com.views.MarqueeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import dialogs.CardPayDialog;
import dialogs.UpdateDialog;
import dialogs.UsrChangeDialog;
import events.EventBusHelper;
import manager.ExActManager;
import speech.recom.MovieSpeechFragment;
import start.TestEnv;
import voice.SpeechPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, each case from the screen's own start against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class HomeTest {
    /**
     * The home tiles in the same order as the target screens in the tile test: live, VOD,
     * playback, adult live, adult VOD.
     */
    private static final int[] TILES = {R.id.main_live_root_v, R.id.main_vod_root_v, R.id.main_playback_root_v,
            R.id.main_crlive_root_v, R.id.main_crvod_root_v};
    /**
     * The info dialog message begins with this text when the login finds the device not activated;
     * start() waits for it.
     */
    private static final String REFUSED = "This device is not activated. Please pay with a card.";
    private MainActivity a;

    @Before
    public void setUp() {
        TestEnv.servers();
        TestEnv.reset();
    }

    /** Starts the home screen as the launcher does and waits for the login's answer (the info dialog). */
    private AlertDialog start() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        return waitDialog(REFUSED);
    }

    /** The latest shown dialog once it is an AlertDialog whose message starts with text. */
    private static AlertDialog waitDialog(String text) {
        assertTrue(text, TestEnv.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && !(d instanceof ProgressDialog)
                    && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(text);
        }, 8000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Pumps 100 ms, then requires the latest dialog to be of the given type and showing; on
     * failure the message is that dialog's toString.
     */
    private static <T extends Dialog> T latest(Class<T> type) {
        TestEnv.pump(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(d), type.isInstance(d) && d.isShowing());
        return type.cast(d);
    }

    private Handler handler() {
        return a.getHandler();
    }

    private String s(int id, Object... args) {
        return a.getString(id, args);
    }

    /**
     * Each new login replaces this entry, so assertSame or assertNotSame on two reads tells
     * whether a login was started between them.
     */
    private Future<?> loginFuture() {
        return ExActManager.getInstance().futures.get("LoginTask");
    }

    @Test
    public void startShowsTilesClockAndTheRefusal() {
        AlertDialog info = start();
        // The first dialog shown is the logging-in progress dialog. It is dismissed when the reply
        // arrives, and the info dialog is the second one shown.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertEquals(s(R.string.logining), shadowOf((ProgressDialog) progress).getMessage());
        for (int id : TILES) {
            assertTrue(a.findViewById(id).isShown());
        }
        String clock = ((TextView) a.findViewById(R.id.main_net_time_v)).getText().toString();
        // Date, a newline, the time, five spaces, then a capitalised weekday ending in "day".
        assertTrue(clock, clock.matches("\\d{4}/\\d\\d/\\d\\d\n\\d\\d:\\d\\d {5}[A-Z][a-z]+day"));
        assertFalse(progress.isShowing());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertFalse(ExActManager.getInstance().isActed());
        // Without activation, the user line stays empty.
        assertEquals("", ((TextView) a.findViewById(R.id.main_usr_info_v)).getText().toString());
        assertEquals(s(R.string.pay_kind), info.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(s(R.string.exit), info.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void tilesStartTheirScreensAndFocusScalesATile() {
        start();
        Class<?>[] targets = {LiveAct.class, com.models.vod.newvod.MainActivity.class, PlaybackAct.class,
                CRLiveAct.class, com.models.crvod.newvod.MainActivity.class};
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[TILES.length];
        for (int i = 0; i < TILES.length; i++) {
            a.findViewById(TILES[i]).performClick();
            started[i] = sa.getNextStartedActivityForResult();
            assertEquals(targets[i].getName(), started[i].intent.getComponent().getClassName());
            assertEquals(0, started[i].requestCode);
        }
        // Result code −1 is RESULT_OK; a returned INFO_KEY extra shows that text in an info
        // dialog.
        sa.receiveResult(started[4].intent, -1, new Intent().putExtra("INFO_KEY", "Child says no"));
        AlertDialog info = waitDialog("Child says no");
        // a later answer replaces that dialog as well: one info dialog shows
        TestEnv.pump(100);
        sa.receiveResult(started[1].intent, -1, new Intent().putExtra("INFO_KEY", "Still no"));
        assertFalse(info.isShowing());
        info = waitDialog("Still no");
        // Once the device is activated, a returned INFO_KEY is ignored: the latest dialog stays
        // the same one.
        TestEnv.setActed(true);
        sa.receiveResult(started[0].intent, -1, new Intent().putExtra("INFO_KEY", "Ignored"));
        TestEnv.pump(100);
        assertSame(info, ShadowDialog.getLatestDialog());

        View live = a.findViewById(R.id.main_live_root_v);
        View vod = a.findViewById(R.id.main_vod_root_v);
        ViewGroup grid = (ViewGroup) vod.getParent();
        // Focus moves from live to vod. After 500 ms the focused tile is scaled to 1.1 and the
        // other is back at 1.0, and the focused tile is now the grid's last child, so it draws on
        // top.
        live.requestFocus();
        vod.requestFocus();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1.1f, vod.getScaleX(), 0.001f);
        assertEquals(1.1f, vod.getScaleY(), 0.001f);
        assertEquals(1.0f, live.getScaleX(), 0.001f);
        assertSame(vod, grid.getChildAt(grid.getChildCount() - 1));
    }

    @Test
    public void titleThreeTimesWithinTwoSecondsOpensTheAdultMenu() throws Exception {
        start();
        View title = a.findViewById(R.id.main_title_v);
        title.performClick();
        title.performClick();
        // The 2.6 s of real time between the second and third click exceeds the two-second window.
        // That third click starts a new count and opens no menu: the latest dialog lacks the adult
        // live entry.
        Thread.sleep(2600);
        title.performClick();
        TestEnv.pump(100);
        assertTrue(ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.main_cr_live) == null);
        // Two more clicks make three within the window, so the menu opens; each of its entries
        // starts its screen with request code 0.
        title.performClick();
        title.performClick();
        Dialog menu = latest(AlertDialog.class);
        menu.findViewById(R.id.main_cr_live).performClick();
        ShadowActivity.IntentForResult live = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CRLiveAct.class.getName(), live.intent.getComponent().getClassName());
        assertEquals(0, live.requestCode);
        menu.findViewById(R.id.main_cr_vod).performClick();
        assertEquals(com.models.crvod.newvod.MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void payIsRefusedThenRetriedAndASuccessClosesTheDialog() {
        start().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CardPayDialog pay = latest(CardPayDialog.class);
        // Only the password is filled, so the empty card number gets the input_empty error.
        pay.psV.setText("secret");
        pay.findViewById(R.id.card_ok_v).performClick();
        assertEquals(s(R.string.input_empty), pay.numV.getError().toString());
        pay.numV.setText("8800123");
        pay.findViewById(R.id.card_ok_v).performClick();
        // The refusal text follows card_pay_err on a new line. The pay dialog closes, and the
        // error dialog offers exit as positive; its negative opens a fresh pay dialog.
        AlertDialog err = waitDialog(s(R.string.card_pay_err) + "\nCard not accepted: nothing was paid.");
        assertFalse(pay.isShowing());
        assertEquals(s(R.string.exit), err.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        err.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CardPayDialog again = latest(CardPayDialog.class);
        assertNotSame(pay, again);

        Future<?> before = loginFuture();
        // A successful pay callback closes the open pay dialog, toasts num_and_ps_right and starts
        // a new login, seen as a new LoginTask future.
        ExActManager.getInstance().dispatch(l -> l.onPay(true, ""));
        TestEnv.pump(200);
        assertFalse(again.isShowing());
        assertEquals(s(R.string.num_and_ps_right), ShadowToast.getTextOfLatestToast());
        assertNotSame(before, loginFuture());
    }

    @Test
    public void changeUserIsRefusedAndShowsTheUserLine() {
        start();
        // Message 36 opens the user change dialog.
        Utils.sendMsg(handler(), 36);
        UsrChangeDialog change = latest(UsrChangeDialog.class);
        change.idV.setText("u100");
        change.psV.setText("pw");
        change.findViewById(R.id.usr_ok_v).performClick();
        AlertDialog info = waitDialog("User change refused");
        assertFalse(change.isShowing());
        TextView line = a.findViewById(R.id.main_usr_info_v);
        // Although the change is refused, the user line shows u100 with the stored expiry,
        // underlined.
        assertEquals(s(R.string.usr_info_fmt, "u100", UsrInfo.Ins().getExpire()), line.getText().toString());
        assertTrue((line.getPaint().getFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        // Positive on the info dialog brings up a new change dialog.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotSame(change, latest(UsrChangeDialog.class));

        // a later start logs in with the stored user and shows its line
        TestEnv.reset();
        start();
        List<Map<String, String>> requests = TestEnv.login().requests;
        assertEquals("login", requests.get(requests.size() - 1).get("action"));
        assertEquals("u100", requests.get(requests.size() - 1).get("usrid"));
        line = a.findViewById(R.id.main_usr_info_v);
        assertEquals(s(R.string.usr_info_fmt, "u100", UsrInfo.Ins().getExpire()), line.getText().toString());
    }

    @Test
    public void updateOffersOnlyAnExistingFile() throws Exception {
        AlertDialog info = start();
        // An update whose file does not exist is ignored: the refusal dialog stays the latest one.
        ExActManager.getInstance().dispatch(l -> l.onUpdate(new File("/nonexistent/app.apk"), "gone"));
        TestEnv.pump(200);
        assertSame(info, ShadowDialog.getLatestDialog());
        File apk = new File(a.getCacheDir(), "app.apk");
        assertTrue(apk.createNewFile());
        ExActManager.getInstance().dispatch(l -> l.onUpdate(apk, "Version 2 is ready"));
        UpdateDialog update = latest(UpdateDialog.class);
        assertEquals("Version 2 is ready", ((TextView) update.findViewById(R.id.update_info_v)).getText().toString());
        // OK starts an install intent with the APK MIME type and a content URI from the app's file
        // provider, then closes the dialog.
        update.findViewById(R.id.update_ok_v).performClick();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.android.hellotv.mobile.fileprovider", install.getData().getAuthority());
        assertFalse(update.isShowing());
    }

    @Test
    public void noticesScrollForTheirTimeAndToastsShow() {
        start();
        View root = a.findViewById(R.id.main_scroll_root_v);
        MarqueeView scroll = a.findViewById(R.id.main_scroll_text_v);
        // A notice lasting 3 s still shows at 2.5 s of looper time; by 3.1 s the bar is hidden and
        // the marquee has stopped.
        ExActManager.getInstance().dispatch(l -> l.onInfo("Maintenance tonight", 3));
        TestEnv.pump(100);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals("Maintenance tonight", scroll.content);
        assertTrue(scroll.scrolling);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(View.VISIBLE, root.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, root.getVisibility());
        assertFalse(scroll.scrolling);

        // Once both are handled, the bar stays hidden after the empty notice that follows "Short".
        ExActManager.getInstance().dispatch(l -> l.onInfo("Short", 60));
        ExActManager.getInstance().dispatch(l -> l.onInfo("", 60));
        TestEnv.pump(100);
        assertEquals(View.GONE, root.getVisibility());

        // Message 39 with text sets the notice_v marquee, and message 5 shows its text as a toast.
        Utils.sendMsg(handler(), "Call us", 39);
        Utils.sendMsg(handler(), "Hello", 5);
        TestEnv.pump(100);
        assertEquals("Call us", ((MarqueeView) a.findViewById(R.id.notice_v)).content);
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void connectivityAndTimeBroadcastsUpdateTheClock() {
        start();
        SuperTextView clock = a.findViewById(R.id.main_net_time_v);
        ConnectivityManager cm = a.getSystemService(ConnectivityManager.class);
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
        // Wi-Fi sets showState and mobile sets showState2. Each connection change starts a new
        // login, and the loop waits for it to finish so the next round compares against a
        // completed future.
        for (int type : types) {
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    type, 0, true, NetworkInfo.State.CONNECTED));
            Future<?> before = loginFuture();
            a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            TestEnv.pump(100);
            assertEquals(type == ConnectivityManager.TYPE_WIFI, clock.showState);
            assertEquals(type != ConnectivityManager.TYPE_WIFI, clock.showState2);
            assertNotSame(before, loginFuture());
            assertTrue(TestEnv.waitFor(() -> loginFuture().isDone(), 5000));
        }
        // With no active network both flags clear, and no login is started.
        shadowOf(cm).setActiveNetworkInfo(null);
        Future<?> before = loginFuture();
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestEnv.pump(100);
        assertFalse(clock.showState || clock.showState2);
        assertSame(before, loginFuture());

        // Clearing the clock first shows that the tick rewrites it; here the weekday may be any
        // non-space run.
        clock.setText("");
        a.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestEnv.pump(100);
        assertTrue(clock.getText().toString().matches("\\d{4}/\\d\\d/\\d\\d\n\\d\\d:\\d\\d {5}\\S+"));

        // a second home screen another app opened (not the task's root): what its start
        // registered goes when it stops
        Intent tick = new Intent(Intent.ACTION_TIME_TICK);
        // Receiver count before a second home screen starts. After that screen's setup, pause and
        // stop, the count must be back to this number and no ActStateListener may point at it.
        int receivers = shadowOf(a.getApplication()).getReceiversForIntent(tick).size();
        ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class);
        shadowOf(other.get()).setIsTaskRoot(false);
        other.setup().pause().stop();
        assertEquals(receivers, shadowOf(a.getApplication()).getReceiversForIntent(tick).size());
        assertTrue(ExActManager.getInstance().listeners.stream().noneMatch(l -> l instanceof
                MainActivity.ActStateListener && ((MainActivity.ActStateListener) l).activity == other.get()));
    }

    @Test
    public void voiceKeysWaitForTheDataAndBackPopsTheResult() {
        start();
        SpeechPlayer player = SpeechPlayer.getInstance();
        shadowOf(player.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Before the speech data loads, each of these keys only speaks the not-ready message and
        // starts nothing; the voice button behaves the same.
        int[] keys = {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SEARCH, 217};
        for (int key : keys) {
            a.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            assertEquals(s(R.string.speech_not_work_no_init_over), shadowOf(player.tts).getLastSpokenText());
            shadowOf(player.tts).clearLastSpokenText();
        }
        a.findViewById(R.id.voice_btn).performClick();
        assertEquals(s(R.string.speech_not_work_no_init_over), shadowOf(player.tts).getLastSpokenText());
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // Speech data loads once activation succeeds.
        TestEnv.dataHost();
        TestEnv.setActed(true);
        ExActManager.getInstance().dispatch(l -> l.onAct(true, ""));
        // Polls up to 8 s for the speech titles to finish loading after the activation callback.
        assertTrue(TestEnv.waitFor(player::isInitDatas, 8000));
        ShadowActivity.IntentForResult listen = null;
        for (int key : keys) {
            a.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
            listen = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.intent.getAction());
            // Every voice key, and the voice button, starts the speech recognizer with request
            // code 65534.
            assertEquals(65534, listen.requestCode);
        }
        a.findViewById(R.id.voice_btn).performClick();
        assertEquals(65534, shadowOf(a).getNextStartedActivityForResult().requestCode);

        // Part of a title: a result list, not an exact title that would open its detail page too.
        String title = player.titles.get(0).getSrcText().substring(0, 2);
        // The answer is delivered as RESULT_OK (−1) to the last listen intent, with the partial
        // title as its only EXTRA_RESULTS entry.
        shadowOf(a).receiveResult(listen.intent, -1, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(title))));
        TestEnv.pump(300);
        ViewGroup tiles = a.findViewById(R.id.main_viewpager);
        // The result pushes one MovieSpeechFragment and blocks focus to the tile pager. Back pops
        // it, restores FOCUS_AFTER_DESCENDANTS, focuses the live tile, and is consumed without
        // finishing the activity.
        assertEquals(1, EventBusHelper.getInstance().count);
        assertTrue(EventBusHelper.getInstance().fragments.get(0) instanceof MovieSpeechFragment);
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, tiles.getDescendantFocusability());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        TestEnv.pump(100);
        assertEquals(0, EventBusHelper.getInstance().count);
        assertEquals(ViewGroup.FOCUS_AFTER_DESCENDANTS, tiles.getDescendantFocusability());
        assertTrue(a.findViewById(R.id.main_live_root_v).isFocused());
        assertFalse(a.isFinishing());
    }

    @Test
    public void reloadMessageAndBackReleasingTheSharedState() {
        start();
        ExActManager manager = ExActManager.getInstance();
        Future<?> before = loginFuture();
        // Message 48 starts a fresh login while the device is not activated. Once activated, it
        // starts none, and HostLoginTask is registered instead.
        Utils.sendMsg(handler(), 48);
        TestEnv.pump(100);
        assertNotSame(before, loginFuture());
        assertTrue(TestEnv.waitFor(() -> loginFuture().isDone(), 5000));

        TestEnv.setActed(true);
        before = loginFuture();
        Utils.sendMsg(handler(), 48);
        TestEnv.pump(100);
        assertSame(before, loginFuture());
        assertTrue(manager.tasks.containsKey("HostLoginTask"));

        // Back ends in System.exit(0): for this one call a SecurityManager (Java 17 still allows
        // one) turns the exit into an exception, so the release can be checked in this JVM.
        ExecutorService executor = manager.executor;
        int[] exit = {-1};
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything so that only exit is intercepted; checkExit records
        // the status and throws, and the catch below absorbs it.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
            // System.exit(0) ends the app here.
        } finally {
            // Restored in finally so later tests run without this manager.
            System.setSecurityManager(old);
        }
        assertEquals(0, exit[0]);
        // The release clears the ExActManager singleton, shuts down its executor, empties
        // listeners, and drops the user info, the Glide module's references and the OkHttp client.
        assertNull(ExActManager.ins);
        assertTrue(executor.isShutdown());
        assertNull(manager.executor);
        assertTrue(manager.listeners.isEmpty());
        assertNull(manager.usrInfo);
        assertNull(MGlideModule.actManager);
        assertNull(MGlideModule.appContext);
        assertNull(OKHttpUtils.getIns().client);
    }
}
