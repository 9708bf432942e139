package start;

import android.os.Looper;

import com.linklib.utils.HostUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import manager.ExActManager;
import stubs.LoginServer;
import stubs.VodServer;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start command share: the stand-in servers, the main looper, the licence state. */
public final class TestEnv {

    private static LoginServer login;
    private static VodServer vod;

    private TestEnv() {
    }

    /** Starts the stand-in servers once and points the app at them (the setting hellotv.hosts). */
    public static synchronized void servers() {
        if (login == null) {
            login = new LoginServer();
            vod = new VodServer();
            try {
                System.setProperty("hellotv.hosts", Hosts.forPorts(login.start(0), vod.start(0)));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The login stand-in, once servers() started it. */
    public static LoginServer login() {
        return login;
    }

    /** Hands the VOD data host to HostUtil, as a login answer would. */
    public static void dataHost() {
        HostUtil.Ins().addDataHost("http://" + Hosts.DATA);
    }

    /** Lets background work and the main looper run for about ms milliseconds of both clocks. */
    public static void pump(long ms) {
        for (long t = 0; t < ms; t += 20) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Pumps until the condition holds, for at most ms milliseconds; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 20) {
            pump(20);
        }
        return condition.getAsBoolean();
    }

    /**
     * Drops the app's singletons, so that a test starts as a new process would: Robolectric keeps
     * static fields from one test to the next.
     */
    public static void reset() {
        String[][] singletons = {{"manager.ExActManager", "ins"}, {"voice.SpeechPlayer", "ins"},
                {"app.util.MultiTypeHolder", "instance"}, {"events.EventBusHelper", "instance"},
                {"db.DbManager", "ins"}, {"loader.ResourceLoader", "ins"}, {"com.linklib.data.Dev", "ins"},
                {"com.linklib.data.UsrInfo", "ins"}, {"com.linklib.utils.AppAdapter", "ins"},
                {"com.linklib.utils.HostUtil", "ins"}};
        try {
            for (String[] singleton : singletons) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** How many touch listeners the list holds: a listener added twice sees every event twice. */
    public static int touchListeners(androidx.recyclerview.widget.RecyclerView list) {
        try {
            Field field = androidx.recyclerview.widget.RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
            field.setAccessible(true);
            return ((java.util.List<?>) field.get(list)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The test's own call that puts it behind the licence check (the app itself never does this). */
    public static void setActed(boolean acted) {
        try {
            Field field = ExActManager.class.getDeclaredField("acted");
            field.setAccessible(true);
            field.setBoolean(ExActManager.getInstance(), acted);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
