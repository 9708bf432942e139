package account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.linklib.data.Dev;
import com.linklib.data.UpdateApp;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

/**
 * The account side shared by every screen: the device's user info, hosts, app conf and settings,
 * the tracked account tasks, and the listeners that hear the server's answers.
 */
public class ActManager {
    private static final String TAG = "ActManager";

    public LifecycleWatcher lifecycleWatcher = new LifecycleWatcher();
    // upgrade candidates waiting for their apk download
    public List<UpdateApp> pendingList = new CopyOnWriteArrayList<>();
    public Map<String, Future<Task>> futures = new ConcurrentHashMap<>();
    public Map<String, Task> tasks = new ConcurrentHashMap<>();
    public ExecutorService executor = Executors.newCachedThreadPool();
    // apk downloads, one at a time
    public ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    public UsrInfo usrInfo = UsrInfo.Ins();
    public HostUtil hostUtil = HostUtil.Ins();
    // the home screen's handler, told about the contact notice
    public WeakReference<Handler> handlerRef;
    // the context of the last login, used by the work that follows it
    public WeakReference<Context> contextRef;
    // the activity whose dialog sent the last card or user request
    public WeakReference<Activity> activityRef;
    public Dev appConf = Dev.Ins();
    // the login addresses, tried in turn: the inner host, then the API hosts the server gave
    public List<String> hostList = new CopyOnWriteArrayList<>();
    public AppAdapter appAdapter = AppAdapter.getInstance();
    public List<OnSimpleActListener> listeners = new CopyOnWriteArrayList<>();

    public void addActListener(OnSimpleActListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void delActListener(OnSimpleActListener listener) {
        listeners.remove(listener);
    }

    /** Calls every listener on the main thread. */
    public void dispatch(Consumer<OnSimpleActListener> call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnSimpleActListener listener : listeners) {
                call.accept(listener);
            }
        });
    }

    /** The request headers of the login token, or null while there is no token. */
    public Map<String, String> getHeaders(Context context, boolean withUsr) {
        UsrInfo info = usrInfo == null ? UsrInfo.Ins() : usrInfo;
        if (TextUtils.isEmpty(info.usrTOKEN)) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("token", info.usrTOKEN);
        headers.put("pck", context == null ? "" : context.getPackageName());
        if (withUsr && info.usrID != null) {
            headers.put("usrid", info.usrID);
        }
        return headers;
    }

    /** Stops every tracked task and cancels its future. */
    public void stopAll(boolean interrupt) {
        MLog.d(TAG, "stopAll " + interrupt);
        if (tasks != null) {
            for (Task task : tasks.values()) {
                task.stop();
            }
            tasks.clear();
        }
        if (futures != null) {
            for (Future<Task> future : futures.values()) {
                future.cancel(interrupt);
            }
            futures.clear();
        }
    }

    /** Forgets the listeners and the login's lists. */
    public void clearDatas() {
        listeners.clear();
        if (pendingList != null) {
            pendingList.clear();
        }
        if (hostList != null) {
            hostList.clear();
        }
    }

    public abstract static class Task implements Runnable {
        public volatile boolean stopped;

        public void stop() {
            stopped = true;
        }
    }

    /** Knows the live activities and the one in front. */
    public static class LifecycleWatcher implements Application.ActivityLifecycleCallbacks {
        public List<Activity> records = new CopyOnWriteArrayList<>();
        public Activity topActivity;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            records.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            records.remove(activity);
            if (topActivity == activity) {
                topActivity = null;
            }
        }
    }
}
