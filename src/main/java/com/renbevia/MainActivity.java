/*
 * Drives the launcher screen of a TV app: five section tiles, a clock with network icons, a
 * scrolling notice, user info, account activation through ExActManager and voice commands through
 * SpeechPlayer. Background callbacks from ActStateListener, NetStateReceiver and the speech code
 * post coded messages to MessageHandler, which does the UI work on the thread that created it. The
 * static nested listeners reach the activity through a public field and return early when it is
 * null; execExDestroy nulls those fields, tears down the shared managers and exits the process.
 * onCreate must run before onStart, which uses exActer, dateFormat, mHandler and timeDateV.
 */
package com.renbevia;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hellotv.mobile.R;
import com.coorchice.library.SuperTextView;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.models.vod.base.BaseActivity;
import com.renbevia.crlive.CRLiveAct;
import com.renbevia.live.LiveAct;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;
import com.views.MGlideModule;
import com.views.MarqueeView;
import com.voiceprj.datas.MeanParser;
import com.voiceprj.db.datas.TitleData;

import anim.ScaleAnimUtils;
import crmenu.CrLiveClickListener;
import crmenu.CrVodClickListener;
import dialogs.CardPayDialog;
import dialogs.UpdateDialog;
import dialogs.UsrChangeDialog;
import base.BaseFragment;
import events.EventBusHelper;
import app.util.AppUtils;
import manager.ExActManager;
import account.ActManager;
import voice.SpeechPlayer;
import speech.TtsInitListener;
import speechdata.JumpApp;
import speechdata.MeanType;
import speech.recom.MovieSpeechFragment;
import app.vod.favhistory.VodDetailFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Future;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MainActivity extends BaseActivity {

    public static final int NONE = 0;

    private static final String TAG = "WinTV31/Main";

    /**
     * Static, so every instance shares it; showAdultDialog resets it to empty each time the adult
     * dialog opens.
     */
    private static StringBuffer keyBuffer = new StringBuffer();

    static{
        // Runs once, when the class is first initialized, so the native init_2 and releaseApp are
        // bound before any onCreate can call init_2.
        System.loadLibrary("cherry");
    }

    /**
     * Created in onCreate and handed to setMsgHandler, the speech init tasks, the activation wait
     * task and every listener below, so UI changes from background callbacks all funnel through
     * its handleMessage.
     */
    private MessageHandler mHandler;

    private ActStateListener mOnActListener;

    private NetStateReceiver netReceiver;

    private ExActManager exActer;

    private ViewClickListener mOnClickListener;

    private FocusChangeListener mOnFocusChangeListener;

    private SimpleDateFormat dateFormat;

    /**
     * Captured once in onCreate. Only a task-root instance tears down the shared managers in
     * execExDestroy or cancels speech data loading in execExStop.
     */
    private boolean actIsTaskRoot;

    /**
     * Bound in onCreate. The five section roots share one click listener and one focus listener,
     * and the handler writes the text views by message code.
     */
    private FrameLayout mainScrollRootV;
    private FrameLayout liveRootV;
    private FrameLayout vodRootV;
    private FrameLayout playbackRootV;
    private FrameLayout crliveRootV;
    private FrameLayout crvodRootV;
    private TextView mainUsrInfoV;
    private MarqueeView scrollV;
    private SuperTextView timeDateV;
    private MarqueeView noticeV;

    private FrameLayout mainRootV;

    private ImageView main_title_v;

    private ImageView main_voice_v;

    /**
     * Written only by showInfoDialog and its dismiss listener, which together keep at most one
     * info dialog open.
     */
    private Dialog actDialog;

    /**
     * One animator shared by every tile, so a focus change ends whatever scale animation is still
     * running before retargeting it.
     */
    private ScaleAnimUtils scaleAnimUtils;


    /**
     * Copied into the shared app config and user info only by the instance that first initializes
     * ExActManager; later instances never push these values.
     */
    private String keyStr = "YOUR_APP_KEY";
    private String confStr = "conf";
    private String comIdStr = "YOUR_APP_ID";

    /**
     * The adult-section dialog; showAdultDialog dismisses any earlier one before creating a new
     * one.
     */
    private AlertDialog crdialog;


    /**
     * Title click counter: the third click opens the adult dialog, and each earlier click
     * schedules a reset to zero two seconds later.
     */
    private int count = 0;

    /**
     * Set by showLoginDialog and by message 1; dismissLoginDialog and dismissPayDialog close and
     * clear them, so a null field means nothing is shown.
     */
    private ProgressDialog loginDialog;
    private Dialog payDialog;

    /**
     * A non-root instance returns at once and leaves every shared singleton alive. For the root,
     * pending work goes first (futures cancelled with interruption, tasks stopped, both executors
     * shut down), then stopAll, data, user info and host helpers, then the references and the
     * static ExActManager.ins. Last come the listener back-references, the Glide statics and the
     * ijk profiler. Nothing after System.exit(0) runs, including the rest of the platform's
     * destroy sequence.
     */
    @Override
    public final void execExDestroy() {
        if (!actIsTaskRoot) {
            return;
        }
        ActManager manager = exActer;
        if (manager != null) {
            // The watcher is the one registered with the Application in onCreate; clearing its
            // records and top activity drops its references to activities.
            ActManager.LifecycleWatcher watcher = manager.lifecycleWatcher;
            if (watcher != null) {
                watcher.records.clear();
                watcher.topActivity = null;
                manager.lifecycleWatcher = null;
            }
            if (manager.pendingList != null) {
                manager.pendingList.clear();
                manager.pendingList = null;
            }
            if (manager.futures != null) {
                // Futures are cancelled with interruption before their tasks are stopped and
                // before the executors that run them are shut down.
                for (String key : manager.futures.keySet()) {
                    // getOrDefault(key, null) acts like get here; a key with no future is skipped.
                    Future<ActManager.Task> future = manager.futures.getOrDefault(key, null);
                    if (future != null) {
                        future.cancel(true);
                    }
                }
                manager.futures.clear();
                manager.futures = null;
            }
            if (manager.tasks != null) {
                for (String key : manager.tasks.keySet()) {
                    ActManager.Task task = manager.tasks.getOrDefault(key, null);
                    if (task != null) {
                        task.stop();
                    }
                }
                manager.tasks.clear();
                manager.tasks = null;
            }
            if (manager.pendingList != null) {
                manager.pendingList.clear();
                manager.pendingList = null;
            }
            // shutdownNow interrupts running work and discards queued work, so tasks submitted
            // earlier will not start after this point.
            if (manager.executor != null) {
                manager.executor.shutdownNow();
                manager.executor = null;
            }
            if (manager.singleExecutor != null) {
                manager.singleExecutor.shutdownNow();
                manager.singleExecutor = null;
            }
            // stopAll(true) runs only after both executors are gone, so it cannot queue new work
            // on them.
            manager.stopAll(true);
            manager.clearDatas();
            if (manager.usrInfo != null) {
                manager.usrInfo.release();
                manager.usrInfo = null;
            }
            if (manager.hostUtil != null) {
                manager.hostUtil.release();
                manager.hostUtil = null;
            }
            // Dropping the handler, context and activity references lets this activity be
            // collected even though the manager object is still referenced elsewhere.
            manager.handlerRef = null;
            manager.contextRef = null;
            manager.activityRef = null;
            manager.appConf = null;
            if (manager.hostList != null) {
                manager.hostList.clear();
                manager.hostList = null;
            }
            if (manager.appAdapter != null) {
                manager.appAdapter.release();
                manager.appAdapter = null;
            }
            // The HTTP client was set up once per process in onCreate's one-time block, so it is
            // released only by this root teardown.
            OKHttpUtils.getIns().release();
            // Nulling the static instance together with exActer leaves no live reference to this
            // manager in these classes.
            ExActManager.ins = null;
            exActer = null;
        }

        // With the back-reference nulled, any callback that still arrives returns at the
        // listener's null check instead of touching this activity.
        if (mOnActListener != null) {
            mOnActListener.activity = null;
            mOnActListener = null;
        }

        if (netReceiver != null) {
            netReceiver.activity = null;
            netReceiver = null;
        }

        // These statics were set in onCreate; clearing them ends the Glide module's references to
        // the manager and the application context.
        MGlideModule.actManager = null;
        MGlideModule.appContext = null;
        MGlideModule.listenerHolder = null;
        MGlideModule.requestHolder = null;

        // Pairs with native_profileBegin in onCreate.
        IjkMediaPlayer.native_profileEnd();

        // Ends the whole process, so any activity still on the stack goes with it.
        System.exit(0);
    }

    @Override
    public final void execExStop() {
        // Same task-root rule as execExDestroy for the shared speech loading; the listener and
        // the receiver that onStart registered are undone by every instance.
        SpeechPlayer speechPlayer = SpeechPlayer.getInstance();
        if (actIsTaskRoot && speechPlayer.initDatasFuture != null) {
            speechPlayer.initDatasFuture.cancel(true);
            speechPlayer.initDatasFuture = null;
        }
        // Pairs with the addActListener in onStart, so a stopped screen no longer receives
        // activation callbacks.
        ExActManager.getInstance().delActListener(mOnActListener);

        // The receiver object is created in onStart just before registration and kept here, so the
        // next onStart registers the same object again.
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
        }
    }

    /**
     * Request code 0 comes from launchActivity and the tile clicks, so returning from any section
     * while the account is not activated shows the info dialog with the child's INFO_KEY extra.
     * Voice results use SpeechPlayer.REQUEST_CODE; the recognized strings go to handleResults with
     * JumpApp.ALL and mHandler, so any reply can come back as a handler message.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && !ExActManager.getInstance().isActed() && data != null) {
            showInfoDialog(data.getStringExtra("INFO_KEY"));
        }

        // voice recognition result
        if (requestCode == SpeechPlayer.REQUEST_CODE && data != null) {
            ArrayList<String> scrList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            SpeechPlayer.getInstance().handleResults(this, JumpApp.ALL, mHandler, scrList);
        }
    }

    @Override
    public void onBackPressed() {
        // leaveAct and exitApp run before super.onBackPressed finishes the activity; the info
        // dialog's exit button goes through this same path.
        leaveAct();
        exitApp();
        super.onBackPressed();
    }

    /**
     * A second copy started from the launcher while the task already has a root is finished at
     * once, so the existing screen stays on top. Otherwise the layout is set before init_2 and
     * before views are looked up. Message 8 with arg1 1 raises the login progress dialog, which
     * message 3 dismisses later. Shared one-time setup runs under the manager's lock, and the
     * speech engine and Glide statics are hooked up last.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actIsTaskRoot = isTaskRoot();
        if (!actIsTaskRoot) {
            Intent today = getIntent();
            if (today != null) {
                String action = today.getAction();
                // Both the MAIN action and the LAUNCHER category must match; any other intent
                // reaching a non-root instance still builds the screen.
                if (today.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        setContentView(R.layout.activity_main);
        init_2();

        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        DisplayMetrics dMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
        String res = String.format("dev %dx%d-%f",
                dMetrics.widthPixels, dMetrics.heightPixels,
                dMetrics.density
        );
        // Two-line pattern: year/month/day on the first line, then 24-hour time, spaces and the
        // full weekday name on the second, shown by the clock view.
        dateFormat = new SimpleDateFormat("yyyy/MM/dd\nHH:mm     EEEE");
        mHandler = new MessageHandler(MainActivity.this);
        setMsgHandler(mHandler);
        // arg1 1 with message 8 shows the login progress dialog; message 3 sends arg1 0 with
        // message 8 to close it.
        Utils.sendMsgArg1(mHandler, 1, 8);
        scaleAnimUtils = new ScaleAnimUtils();
        ExActManager manager = ExActManager.getInstance();
        exActer = manager;
        Context context = AppMain.ctx();
        // Locking on the manager and checking inited makes this block run once per process even if
        // two instances start; the flag is set last, after every config value is in place.
        synchronized (manager) {
            if (!manager.inited) {
                Application application = (Application) context.getApplicationContext();
                // Registers the manager's lifecycle watcher for every activity in the process, not
                // only this one.
                application.registerActivityLifecycleCallbacks(manager.lifecycleWatcher);
                OKHttpUtils.getIns().initNetTools(application);
                manager.appAdapter.init(application);
                manager.appConf.setInnerHost("http://api.service.example/api/endpoint");
                manager.appConf.setDevType(16166161);
                manager.appConf.setAppID(comIdStr);
                manager.appConf.setAppKey(keyStr);
                manager.appConf.setProvider("com.android.hellotv.mobile.fileprovider");
                manager.appConf.setContentTag("live");
                manager.appConf.setShowTips(true);
                manager.usrInfo.setConfName(confStr);
                MLog.init(application);
                manager.inited = true;
            }
        }
        // Activation, info, update and pay callbacks from the manager arrive on this listener and
        // are forwarded to mHandler as messages 3, 6 or 7, 4 and 2.
        mOnActListener = new ActStateListener(MainActivity.this);
        exActer.addActListener(mOnActListener);

        timeDateV = findViewById(R.id.main_net_time_v);
        mainScrollRootV = findViewById(R.id.main_scroll_root_v);
        scrollV = findViewById(R.id.main_scroll_text_v);
        liveRootV = findViewById(R.id.main_live_root_v);
        mainUsrInfoV = findViewById(R.id.main_usr_info_v);
        vodRootV = findViewById(R.id.main_vod_root_v);
        playbackRootV = findViewById(R.id.main_playback_root_v);
        crliveRootV = findViewById(R.id.main_crlive_root_v);
        crvodRootV = findViewById(R.id.main_crvod_root_v);
        noticeV = findViewById(R.id.notice_v);
        mainRootV = findViewById(R.id.main_viewpager);

        main_title_v = findViewById(R.id.main_title_v);

        main_voice_v = findViewById(R.id.voice_btn);

        // clear the backgrounds of all ancestors of the user info view
        View tmpRv = (View)mainUsrInfoV.getParent();
        while(true){
            tmpRv = (View)tmpRv.getParent();
            if (tmpRv == null)
                break;
            tmpRv.setBackgroundResource(0);
        }

        // Style for the marquee that messages 7 and 6 show and hide.
        scrollV.setTextColor(Color.WHITE);
        scrollV.setTextSize(getResources().getDimension(R.dimen.main_scroll_text_size));
        scrollV.setTextSpeed(0.8F);
        mOnFocusChangeListener = new FocusChangeListener(MainActivity.this);
        mOnClickListener = new ViewClickListener(MainActivity.this);
        // Every section root gets both listeners; the title and voice views get only the click
        // listener, so they do not scale on focus.
        liveRootV.setOnFocusChangeListener(mOnFocusChangeListener);
        liveRootV.setOnClickListener(mOnClickListener);
        vodRootV.setOnFocusChangeListener(mOnFocusChangeListener);
        vodRootV.setOnClickListener(mOnClickListener);
        playbackRootV.setOnFocusChangeListener(mOnFocusChangeListener);
        playbackRootV.setOnClickListener(mOnClickListener);
        crliveRootV.setOnFocusChangeListener(mOnFocusChangeListener);
        crliveRootV.setOnClickListener(mOnClickListener);
        crvodRootV.setOnClickListener(mOnClickListener);
        crvodRootV.setOnFocusChangeListener(mOnFocusChangeListener);
        main_title_v.setOnClickListener(mOnClickListener);
        main_voice_v.setOnClickListener(mOnClickListener);

        // Any InitTask still pending from an earlier instance is cancelled and a new one is
        // submitted with this instance's handler. The TextToSpeech engine is created only once for
        // the singleton and uses the application context, so it does not hold this activity.
        SpeechPlayer speechPlayer = SpeechPlayer.getInstance();
        Context appContext = getApplicationContext();
        if (speechPlayer.initFuture != null) {
            speechPlayer.initFuture.cancel(true);
            speechPlayer.initFuture = null;
        }
        if (speechPlayer.tts == null) {
            speechPlayer.tts = new TextToSpeech(appContext, new TtsInitListener(speechPlayer));
        }
        if (speechPlayer.executor != null) {
            speechPlayer.initFuture = speechPlayer.executor.submit(
                    new SpeechPlayer.InitTask(speechPlayer, appContext, mHandler));
        }

        // These statics are cleared again in execExDestroy.
        MGlideModule.actManager = exActer;
        MGlideModule.appContext = getApplicationContext();
        // The watcher is added only when the static was set, which it always is by the line above.
        ActManager glideActManager = MGlideModule.actManager;
        if (glideActManager != null) {
            glideActManager.addActListener(new MGlideModule.ActWatcher());
        }
    }

    /**
     * Back with exactly one fragment on the helper's stack pops it, restores focus to the main
     * area and the live tile, and consumes the key. Menu, Search and key code 217 start voice
     * recognition once speech data is loaded, or speak a not-ready notice, and then still fall
     * through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (EventBusHelper.getInstance().count == 1) {
                    EventBusHelper.getInstance().popFragment(this);
                    AppUtils.setFocusState(mainRootV, true, true);
                    mainRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    liveRootV.requestFocus();

                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            case 217:
                if (SpeechPlayer.getInstance().isInitDatas()) {
                    SpeechPlayer.getInstance().stop();
                    SpeechPlayer.getInstance().start(this);

                } else {
                    SpeechPlayer.getInstance().speak(getString(R.string.speech_not_work_no_init_over));
                }
                break;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Glide loading is resumed under the class lock that guards the paused flag. The clock is set
     * at once because ACTION_TIME_TICK arrives only once a minute. CONNECTIVITY_ACTION is a sticky
     * broadcast, so the receiver gets the current network state soon after registering and starts
     * an activation load. Last, the manager runs Wait202CodeTask with mHandler.
     */
    @Override
    public final void onStart() {
        super.onStart();
        synchronized (MGlideModule.class) {
            MGlideModule.paused = false;
            MGlideModule.resumeLoad();
        }
        // Re-adds the listener that execExStop removed, so a restarted screen gets activation
        // callbacks again.
        exActer.addActListener(mOnActListener);
        timeDateV.setText(dateFormat.format(new Date()));
        if (netReceiver == null) {
            netReceiver = new NetStateReceiver(MainActivity.this);
        }

        IntentFilter filter = new IntentFilter();

        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

        registerReceiver(netReceiver, filter);

        exActer.runTask(new ExActManager.Wait202CodeTask(mHandler));
    }

    /**
     * Bound from the library loaded in the static block; onCreate calls it right after
     * setContentView.
     */
    private native void init_2();

    private native void releaseApp();

    /**
     * Keeps at most one info dialog: the previous one is dismissed first, and the dismiss listener
     * clears the field while it still holds that dialog. The dialog cannot be cancelled, so the
     * user must pick a button.
     */
    public final void showInfoDialog(String info) {
        if (actDialog != null) {
            actDialog.dismiss();
            actDialog = null;
        }
        // The positive label is chosen when the dialog is built, but the click checks isNeedPay
        // again: message 1 opens the card pay dialog and message 36 the user change dialog.
        actDialog = new AlertDialog.Builder(this, android.R.style.Theme_Dialog)
                .setCancelable(false)
                .setTitle(AppMain.res().getString(R.string.tips))
                .setMessage(info + "\n" +
                        "联系方式: Facebook:SampleUser\n" +
                        "                 line: sampleuser\n" +
                        "                 gmail: sampleuser@example.com\n" +
                        "                 WeChat: sample_wechat_id")
                .setPositiveButton(UsrInfo.Ins().isNeedPay() ? AppMain.res().getString(R.string.pay_kind)
                        : AppMain.res().getString(R.string.change_usr),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int code = UsrInfo.Ins().isNeedPay() ? 1 : 36;
                                Utils.sendMsg(mHandler, code);
                            }
                        })
                .setNegativeButton(AppMain.res().getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit goes through onBackPressed, so it runs leaveAct and exitApp like
                        // the Back key.
                        onBackPressed();
                    }
                })
                .create();

        // The listener is attached after create and before show, so it also covers the dismiss
        // that a later showInfoDialog call triggers.
        actDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A replaced dialog's late callback leaves its successor in the field.
                if (actDialog == dialog)
                    actDialog = null;
            }
        });
        actDialog.show();

    }

    /**
     * Returns silently when the parser has neither name nor package. A name without a package is
     * looked up in the app_pck_arr resource, whose entries split on '-' into name, package and
     * display name; for example, the entry "a-b-c" with name "a" gives package "b" and display
     * name "c". With no match the package stays empty and nothing happens. The own package only
     * speaks an in-use notice. Otherwise the jump is announced and handleAppLunch decides, using
     * the parser's original name rather than the resolved display name.
     */
    public final void jumpToOtherApp(MeanParser mParser, Bundle bundle) {
        String jumpAppName = mParser.getJumpAppName();
        String jumpAppPck = mParser.getJumpAppPck();
        if (TextUtils.isEmpty(jumpAppName) && TextUtils.isEmpty(jumpAppPck)) {
            return;
        }
        // resolve package and display name from the "name-package-display" entries
        if (!TextUtils.isEmpty(jumpAppName) && TextUtils.isEmpty(jumpAppPck)) {
            String[] appPckArr = AppMain.res().getStringArray(R.array.app_pck_arr);
            for (String item : appPckArr) {
                String[] parts = item.split("-");
                if (parts[0].equals(jumpAppName)) {
                    jumpAppPck = parts[1];
                    jumpAppName = parts[2];
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(jumpAppPck)) {
            if (jumpAppPck.equals(getPackageName())) {
                SpeechPlayer.getInstance().speak(getString(R.string.speech_using_app_fmt, jumpAppName));
                return;
            }
            if (!TextUtils.isEmpty(jumpAppName)) {
                SpeechPlayer.getInstance().speak(getString(R.string.speech_jump_chal_fmt, jumpAppName));
            }
            // With a package but no name, handleAppLunch gets a null name and returns false, and
            // nothing is spoken because the name is empty; with a known name, a false result
            // speaks the no-app notice.
            if (handleAppLunch(mParser, bundle)) {
                if (TextUtils.isEmpty(jumpAppName)) {
                    SpeechPlayer.getInstance().speak(getString(R.string.speech_jump_chal_ok));
                }
            } else if (!TextUtils.isEmpty(jumpAppName)) {
                SpeechPlayer.getInstance().speak(getString(R.string.speech_no_app, jumpAppName));
            }
        }
    }

    /**
     * Any exception counts as failure and returns false. That includes an unknown or null jump
     * name, since Enum.valueOf throws for both, and a null bundle for VOD. A known name that has no
     * case still returns true without launching anything.
     */
    @Override
    public boolean handleAppLunch(MeanParser mParser, Bundle bundle) {
        try {
            // Pops the single open fragment and gives focus back to the main area and the live
            // tile, as the Back key does, before leaving for another section.
            if (EventBusHelper.getInstance().count == 1) {
                EventBusHelper.getInstance().popFragment(this);
                if (mainRootV != null) {
                    mainRootV.setFocusable(true);
                    mainRootV.setFocusableInTouchMode(true);
                    mainRootV.requestFocus();
                }
                mainRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                liveRootV.requestFocus();
            }

            // The parser's raw name selects the target; handleSpeechResult sets "LIVE" for
            // live-channel meanings so that valueOf resolves to LIVE.
            switch (JumpApp.valueOf(mParser.getJumpAppName())) {
                case PLAYBACK:
                    launchActivity(PlaybackAct.class, bundle);
                    break;
                case VOD:
                    bundle.getParcelable(getString(R.string.speech_mean_parser));
                    launchActivity(com.models.vod.newvod.MainActivity.class, bundle);
                    break;
                case LIVE:
                    launchActivity(LiveAct.class, bundle);
                    break;
            }

            return true;
        } catch (Exception ignored) {
        }

        return false;
    }

    /**
     * Request code 0 makes onActivityResult check activation again when the launched section
     * returns; a null bundle starts it with no extras.
     */
    public final void launchActivity(Class<?> targetClass, Bundle bundle) {
        Intent intent = new Intent(MainActivity.this, targetClass);

        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivityForResult(intent, 0);
    }

    /**
     * Handler's no-argument constructor binds to the looper of the creating thread, which is
     * onCreate's, so every case below runs on the UI thread. Codes: 1 card pay, 2 pay result, 3
     * user info, 4 update, 5 toast, 6 and 7 marquee stop and start, 8 login progress, 36 user
     * change, 39 notice, 41 speech result, 42 speech ready, 44 final reply, 45 speech jump, 48
     * reload.
     */
    public static final class MessageHandler extends Handler {

        public MainActivity activity;

        public MessageHandler(MainActivity a) {
            activity = a;
        }

        @Override
        public final void handleMessage(Message msg) {
            if (activity == null) {
                return;
            }
            Bundle data;
            switch (msg.what) {
                // change user dialog
                case 36: {
                    // Pinned top-center at the dimension offset and made non-cancelable, like the
                    // card pay dialog in case 1; the result listener overrides nothing.
                    UsrChangeDialog pDialog = new UsrChangeDialog(activity);
                    Window pDialogWindow = pDialog.getWindow();
                    WindowManager.LayoutParams lp = pDialogWindow.getAttributes();
                    pDialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    lp.y = (int) AppMain.res().getDimension(R.dimen.CardDialog_yOffset);
                    pDialogWindow.setAttributes(lp);
                    pDialog.setCancelable(false);
                    pDialog.setOnResultListener(new UsrChangeDialog.OnResultListener() {});
                    pDialog.show();
                }
                break;
                // card payment result
                case 2: {
                    data = msg.getData();
                    // On success the pay dialog that case 1 stored is closed, a toast goes out as
                    // message 5 and activation is loaded again if still not activated. On failure
                    // a dialog offers retry (message 1 reopens the card dialog) or the
                    // exit-labelled button, which only dismisses and reloads activation when not
                    // activated.
                    boolean rv = data.getBoolean("pay_val", false);
                    if (rv) {
                        MainActivity.dismissPayDialog(activity);
                        Utils.sendMsg(this, AppMain.res().getString(R.string.num_and_ps_right), 5);
                        if (!ExActManager.getInstance().isActed()) {
                            activity.exActer.loadAct(activity, false);
                        }
                    } else {
                        String msgStr = data.getString("pay_msg");
                        AlertDialog.Builder ab = new AlertDialog.Builder(activity)
                                .setMessage(String.format("%s\n%s",
                                                AppMain.res().getString(R.string.card_pay_err),
                                                msgStr)
                                )
                                .setCancelable(false)
                                .setNegativeButton(AppMain.res().getString(R.string.again_input), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Utils.sendMsg(MessageHandler.this, 1);
                                    }
                                })
                                .setPositiveButton(AppMain.res().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (!ExActManager.getInstance().isActed()) {
                                            activity.exActer.loadAct(activity, false);
                                        }
                                    }
                                });
                        AlertDialog ad = ab.create();
                        ad.show();
                    }
                }
                break;
                // show user info
                case 3: {
                    // msg.obj is the text passed to onAct. The user id and expiry are shown
                    // underlined only when an id exists. The login progress dialog always closes;
                    // without activation the info dialog shows the text, otherwise a host login
                    // task runs.
                    UsrInfo usrInfo = UsrInfo.Ins();
                    String usrId = usrInfo.getUsrID();
                    if (!TextUtils.isEmpty(usrId)) {
                        activity.mainUsrInfoV.setText(AppMain.res().getString(
                                R.string.usr_info_fmt, usrId, usrInfo.getExpire()
                        ));
                        activity.mainUsrInfoV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    }
                    Utils.sendMsgArg1(this, 0, 8);
                    if (!ExActManager.getInstance().isActed()) {
                        activity.showInfoDialog((String) msg.obj);
                    } else {
                        activity.exActer.runTask(new ExActManager.HostLoginTask(activity.exActer, activity));
                    }
                }
                break;
                // update available
                case 4: {
                    data = msg.getData();
                    if (data != null) {
                        File tmpF = (File) data.getSerializable("FILE_KEY");
                        String tmpInfo = data.getString("INFO_KEY");
                        // The update dialog appears only when the file is still on disk; a missing
                        // bundle or file skips it.
                        if (tmpF != null && tmpF.exists()) {
                            UpdateDialog uD = new UpdateDialog(activity, tmpInfo);
                            uD.apkFile = tmpF;
                            uD.show();
                        }
                    }
                }
                break;
                // toast
                case 5: {
                    String info = (String) msg.obj;
                    if (!TextUtils.isEmpty(info)) {
                        AppMain.showToast(info);
                    }
                }
                break;
                // scroll end
                case 6: {
                    activity.scrollV.stopScroll();
                    activity.mainScrollRootV.setVisibility(View.GONE);
                }
                break;
                // scroll start
                case 7: {
                    data = msg.getData();
                    if (data != null) {
                        String content = data.getString("INFO_KEY");
                        // NUM_KEY is in seconds, so 30 becomes 30000 ms; that duration goes with
                        // message 6, which stops the scroll and hides the strip.
                        long duration = data.getLong("NUM_KEY") * 1000;
                        activity.mainScrollRootV.setVisibility(View.VISIBLE);
                        activity.scrollV.setContent(content);
                        Utils.sendMsg(activity.mHandler, 6, duration);
                    }
                }
                break;
                // login progress dialog: arg1 1 shows, 0 dismisses
                case 8: {
                    int value = msg.arg1;
                    // Only arg1 values 1 and 0 act; any other value leaves the dialog as it is.
                    if (value == 1) {
                        showLoginDialog(activity);
                    } else if (value == 0) {
                        dismissLoginDialog(activity);
                    }
                }
                break;
                // card pay dialog
                case 1: {
                    CardPayDialog kDialog = new CardPayDialog(activity);
                    // Stored so that a successful payment in case 2 can close this dialog through
                    // dismissPayDialog.
                    activity.payDialog = kDialog;
                    Window kDialogWindow = kDialog.getWindow();
                    WindowManager.LayoutParams lp = kDialogWindow.getAttributes();
                    kDialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    lp.y = (int) AppMain.res().getDimension(R.dimen.CardDialog_yOffset);
                    kDialogWindow.setAttributes(lp);
                    kDialog.setCancelable(false);
                    kDialog.setOnResultListener(new CardPayDialog.OnResultListener() {});
                    kDialog.show();
                }
                break;
                // notice text
                case 39: {
                    // The notice style is applied again on every message, after the content is
                    // set.
                    String info = msg.obj.toString();
                    activity.noticeV.setContent(info);
                    activity.noticeV.setTextSpeed(0.9f);
                    activity.noticeV.setTextColor(Color.WHITE);
                    activity.noticeV.setTextSize(activity.getResources().getDimension(R.dimen.main_scroll_text_size));
                }
                break;
                // reload host
                case 48: {
                    // Needs both the manager and a network. Without activation, running work is
                    // stopped and activation is loaded again; with activation, onAct(true, "") is
                    // replayed, which posts message 3 with empty text and may start speech data
                    // loading.
                    if (activity.exActer != null && Utils.isNetAvailable(activity)) {
                        if (!ExActManager.getInstance().isActed()) {
                            activity.exActer.stopAll(true);
                            activity.exActer.loadAct(AppMain.ctx(), false);
                        } else {
                            if(activity.mOnActListener != null)
                                activity.mOnActListener.onAct(true, "");
                        }
                    }
                }
                break;
                // speech result ready
                case 41:{
                    Bundle bD = msg.getData();
                    handleSpeechResult(activity,bD);
                }
                break;
                // speech jump
                case 45:{
                    // The parser is read from the bundle under the speech_mean_parser key; without
                    // a bundle or parser the message is ignored.
                    MeanParser mParser = null;
                    Bundle bD = msg.getData();
                    if(bD != null){
                        mParser = (MeanParser)(bD.getParcelable(activity.getString(R.string.speech_mean_parser)));
                    }
                    if(mParser != null) {
                        activity.jumpToOtherApp(mParser,bD);
                    }
                }
                break;
                // speech datas initialized
                case 42:{
                    SpeechPlayer.getInstance().speak(activity.getString(R.string.speech_initing_datas_over));
                }
                break;
                // final speech reply
                case 44:{
                    Bundle bD = msg.getData();
                    String finalBackStr = "";
                    // The reply text is read under the key stored in the speech_final_speak string
                    // resource; a missing or empty reply is not spoken.
                    if(bD != null)
                        finalBackStr = bD.getString(AppMain.res().getString(R.string.speech_final_speak));
                    if(!TextUtils.isEmpty(finalBackStr)){
                        SpeechPlayer.getInstance().speak(finalBackStr);
                    }
                }
                default:
                    break;
            }
        }
    }

    /**
     * Section tiles start their activity with request code 0 and then call leaveAct. The title and
     * voice views start nothing.
     */
    public static final class ViewClickListener implements View.OnClickListener {
        public MainActivity activity;

        public ViewClickListener(MainActivity fc) {
            activity = fc;
        }

        @Override
        public final void onClick(View view) {
            if (activity == null) {
                return;
            }
            Intent intent = null;
            switch (view.getId()) {
                case R.id.main_live_root_v:
                    intent = new Intent(activity, LiveAct.class);
                    break;
                case R.id.main_vod_root_v:
                    intent = new Intent(activity, com.models.vod.newvod.MainActivity.class);
                    break;
                case R.id.main_playback_root_v:
                    intent = new Intent(activity, PlaybackAct.class);
                    break;
                case R.id.main_crlive_root_v:
                    intent = new Intent(activity, CRLiveAct.class);
                    break;
                case R.id.main_crvod_root_v:
                    intent = new Intent(activity, com.models.crvod.newvod.MainActivity.class);
                    break;
                case R.id.main_title_v:
                    // three clicks on the title open the adult menu
                    activity.count = activity.count + 1;
                    if (activity.count == 3) {
                        showAdultDialog(activity);
                        activity.count = 0;

                    } else {
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2000L);
                                    activity.count = 0;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                super.run();
                            }
                        }.start();

                    }
                    break;
                case R.id.voice_btn:
                    // Same behaviour as the Menu and Search keys in onKeyDown.
                    if (SpeechPlayer.getInstance().isInitDatas()) {
                        SpeechPlayer.getInstance().stop();
                        SpeechPlayer.getInstance().start(activity);
                    } else {
                        SpeechPlayer.getInstance().speak(activity.getString(R.string.speech_not_work_no_init_over));
                    }
                    break;
            }

            if (intent != null) {
                activity.startActivityForResult(intent, 0);
                activity.leaveAct();
            }
        }
    }

    public static final class FocusChangeListener implements View.OnFocusChangeListener {
        public MainActivity activity;

        public FocusChangeListener(MainActivity a) {
            activity = a;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (activity == null) {
                return;
            }
            // The X holder gets focusScaleX or normalScaleX and the Y holder the matching Y value;
            // with a single value the animator runs from the view's current scale to that value.
            // Ending a running animation first snaps the previous tile to its final scale before
            // the shared animator is retargeted.
            ScaleAnimUtils sU = activity.scaleAnimUtils;
            float fromScale = hasFocus ? sU.focusScaleX : sU.normalScaleX;
            float toScale = hasFocus ? sU.focusScaleY : sU.normalScaleY;
            if (sU.animator.isRunning()) {
                sU.animator.end();
            }
            sU.scaleXHolder.setFloatValues(fromScale);
            sU.scaleYHolder.setFloatValues(toScale);
            sU.animator.setTarget(view);
            sU.animator.setValues(sU.scaleXHolder, sU.scaleYHolder);
            sU.animator.start();

            // Bringing the focused tile to the front lets its enlarged bounds draw over its
            // neighbours; every registered tile root is a FrameLayout, so the cast holds.
            if (hasFocus) {
                FrameLayout tv = (FrameLayout) view;
                tv.bringToFront();
            }
        }
    }

    /**
     * Registered in onStart for connectivity and time broadcasts and unregistered in execExStop;
     * it updates the clock view's network icons and text.
     */
    public static final class NetStateReceiver extends BroadcastReceiver {
        public MainActivity activity;

        public NetStateReceiver(MainActivity a) {
            activity = a;
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (activity == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo netInfo = Utils.isNetAvailableWithInfo(ctx);
                // Both indicators are cleared first, so with no network neither shows. With a
                // network, activation is reloaded and only the Wi-Fi or the other indicator is
                // turned on.
                activity.timeDateV.setShowState(false);
                activity.timeDateV.setShowState2(false);
                if (netInfo != null) {
                    ExActManager.getInstance().loadAct(activity, false);
                    int type = netInfo.getType();
                    //Wifi 状态
                    if (type == ConnectivityManager.TYPE_WIFI) {
                        activity.timeDateV.setShowState(true);
                    } else {
                        activity.timeDateV.setShowState2(true);
                    }
                }
            } else if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                // Tick, time-set and zone changes all redraw the clock with the same pattern that
                // onStart uses.
                activity.timeDateV.setText(activity.dateFormat.format(new Date()));
            }
        }
    }

    public static final class ActStateListener extends OnSimpleActListener {
        public MainActivity activity;

        public ActStateListener(MainActivity a) {
            activity = a;
        }

        /**
         * Non-empty info with a non-zero time shows the marquee through message 7 for that many
         * seconds; anything else hides it through message 6.
         */
        @Override
        public void onInfo(final String info, final long time) {
            if (activity == null) {
                return;
            }
            if (!TextUtils.isEmpty(info) && time != 0) {
                Bundle data = new Bundle();
                data.putString("INFO_KEY", info);
                data.putLong("NUM_KEY", time);
                Utils.sendMsg(activity.mHandler, data, 7);
            } else {
                Utils.sendMsg(activity.mHandler, 6);
            }
        }

        /**
         * Forwarded as message 4; the handler shows the update dialog only when the file exists.
         */
        @Override
        public void onUpdate(File file, String txt) {
            if (activity == null) {
                return;
            }
            Bundle data = new Bundle();
            data.putSerializable("FILE_KEY", file);
            data.putString("INFO_KEY", txt);
            Utils.sendMsg(activity.mHandler, data, 4);
        }

        /**
         * The log line runs even when the listener has been detached. When activation is confirmed
         * and speech data is not yet loaded, an InitDatasTask is submitted only if none is pending
         * or the previous one has finished. Message 3 is always posted with the text, even when no
         * task starts.
         */
        @Override
        public void onAct(boolean exp, String txt) {
            MLog.d(TAG, "onAct " + exp + " " + txt);
            if (activity == null) {
                return;
            }
            if(exp && !SpeechPlayer.getInstance().isInitDatas()){
                MLog.d(TAG, "isInitDatas " + SpeechPlayer.getInstance().isInitDatas());
                SpeechPlayer speechPlayer = SpeechPlayer.getInstance();
                MainActivity act = activity;
                MessageHandler handler = act.mHandler;
                if (speechPlayer.executor != null) {
                    Future initDatas = speechPlayer.initDatasFuture;
                    // isInitDatas is checked again here because the check above ran before the
                    // future was inspected; a finished future is cancelled and replaced.
                    if ((initDatas == null || initDatas.isDone()) && !speechPlayer.isInitDatas()) {
                        if (speechPlayer.initDatasFuture != null) {
                            speechPlayer.initDatasFuture.cancel(true);
                            speechPlayer.initDatasFuture = null;
                        }
                        speechPlayer.initDatasFuture = speechPlayer.executor.submit(
                                new SpeechPlayer.InitDatasTask(speechPlayer, act, handler));
                    }
                }
            }

            Utils.sendMsg(activity.mHandler, txt, 3);
        }

        /**
         * Forwarded as message 2 with the result under pay_val and the text under pay_msg.
         */
        @Override
        public void onPay(boolean rv, String msg) {
            if (activity == null) {
                return;
            }
            Bundle data = new Bundle();
            data.putBoolean("pay_val", rv);
            data.putString("pay_msg", msg);

            Utils.sendMsg(activity.mHandler, data, 2);
        }
    }

    public static void showAdultDialog(MainActivity activity) {
        if (activity.crdialog != null) {
            activity.crdialog.dismiss();
            activity.crdialog = null;
        }
        // show runs before the window content is replaced, because AlertDialog installs its own
        // layout when first shown, which would overwrite a layout set earlier and leave
        // findViewById without the two images.
        activity.crdialog = new AlertDialog.Builder(activity).create();
        activity.crdialog.setMessage("18+");
        activity.crdialog.setCanceledOnTouchOutside(false);
        activity.crdialog.show();
        keyBuffer.setLength(0);
        activity.crdialog.getWindow().setContentView(R.layout.cr_dialog_layout);

        // Both views come from cr_dialog_layout; each gets its own click listener holding this
        // activity.
        final ImageView live = activity.crdialog.findViewById(R.id.main_cr_live);
        final ImageView vod = activity.crdialog.findViewById(R.id.main_cr_vod);

        live.setOnClickListener(new CrLiveClickListener(activity));

        vod.setOnClickListener(new CrVodClickListener(activity));
    }

    /**
     * Any earlier progress dialog is closed first, so at most one is shown; it cannot be cancelled
     * and closes only through message 8 with arg1 0.
     */
    public static void showLoginDialog(MainActivity activity) {
        if (activity.loginDialog != null) {
            activity.loginDialog.dismiss();
            activity.loginDialog = null;
        }
        activity.loginDialog = ProgressDialog.show(activity, "",
                AppMain.res().getString(R.string.logining));
        activity.loginDialog.setCancelable(false);
    }

    /**
     * Safe to call when nothing is shown; the field is cleared so showLoginDialog starts fresh.
     */
    public static void dismissLoginDialog(MainActivity activity) {
        if (activity.loginDialog != null) {
            activity.loginDialog.dismiss();
            activity.loginDialog = null;
        }
    }

    /**
     * Closes the card dialog stored by message 1; called only after a successful payment.
     */
    public static void dismissPayDialog(MainActivity activity) {
        if (activity.payDialog != null) {
            activity.payDialog.dismiss();
            activity.payDialog = null;
        }
    }

    /**
     * A null bundle does nothing. A missing parser or unknown meaning speaks the not-understood
     * notice. Jump and live meanings go through jumpToOtherApp, live with its name forced to
     * "LIVE". A title query is routed to the top fragment or a new MovieSpeechFragment, and
     * no-channel speaks a notice; other meaning types are ignored.
     */
    public static void handleSpeechResult(MainActivity activity,Bundle bD){
        MLog.d(TAG, "SPEECH_LIB_RESULT " + bD);
        if(bD != null){
            //get mean
            MeanParser mParser = (MeanParser) bD.getParcelable(activity.getString(R.string.speech_mean_parser));
            MeanType meanType = mParser == null ? null : mParser.getMeanType();
            if (meanType == null || meanType.equals(MeanType.MEAN_UNKNOWN)) {
                SpeechPlayer.getInstance().speak(activity.getString(R.string.speech_unknow));
            } else {
                switch (meanType) {
                    case MEAN_JUMP:
                        activity.jumpToOtherApp(mParser, bD);
                        break;
                    case MEAN_LIVE:
                        mParser.setJumpAppName("LIVE");
                        activity.jumpToOtherApp(mParser, bD);
                        break;
                    case MEAN_TITLE:
                        // ask movie
                        EventBusHelper mEventBusHelper;
                        BaseFragment resultFragment;
                        mEventBusHelper = EventBusHelper.getInstance();
                        // The top fragment is the last entry in the helper's list; with an empty
                        // list f stays null and a new fragment is created.
                        int fragmentSize = mEventBusHelper.count;
                        BaseFragment f = null;
                        if (fragmentSize != 0)
                            f = (BaseFragment) mEventBusHelper.fragments.get(fragmentSize - 1);
                        // An open VodDetailFragment is left alone, a MovieSpeechFragment already
                        // on top handles the new query itself, and anything else gets a new
                        // fragment built from the parser and the submitted title data.
                        if (f instanceof VodDetailFragment){
                        }else if(f instanceof MovieSpeechFragment){
                            ((MovieSpeechFragment) f).handleMean(mParser);
                        }else{
                            resultFragment = new MovieSpeechFragment(mParser,
                                    (TitleData) bD.getParcelable(activity.getString(R.string.speech_oth_app_submit_titledata)));
                            activity.changeFragment(resultFragment);
                        }
                        // Focus moves away from the main area and its tiles so D-pad input reaches
                        // the fragment; Back and handleAppLunch give it back.
                        if(activity.mainRootV != null){
                            activity.mainRootV.setFocusable(false);
                            activity.mainRootV.setFocusableInTouchMode(false);
                        }


                        activity.mainRootV.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        break;
                    case MEAN_NO_CHANNEL:
                        SpeechPlayer.getInstance().speak(activity.getString(R.string.speech_no_chal));
                        break;
                }

            }
        }
    }

}
