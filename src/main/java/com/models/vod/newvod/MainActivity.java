/*
 * Hosts the VOD screen: onCreate shows the main category fragment, creates a MainHandler for
 * messages, registers an ActListener with ExActManager and keeps the extras it was launched with.
 * Voice keys start SpeechPlayer, and recognition results returning with SpeechPlayer.REQUEST_CODE
 * go to SpeechPlayer together with the handler. MainHandler routes a parsed meaning through
 * dispatchMean, which opens a detail or speech fragment, speaks a reply, or calls jumpToOthApp to
 * resolve a package and launch a screen through handleAppLunch. The listener's onAct either
 * unwinds and exits on failure or restarts ResourceLoader's load when the category adapters are
 * empty. execExDestroy clears the back-references held by the handler and the listener, empties
 * the shared loader lists and finishes.
 */
package com.models.vod.newvod;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.hellotv.mobile.R;
import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.vod.base.BaseActivity;
import com.models.vod.datas.VODMovie;
import com.renbevia.live.LiveAct;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;
import com.voiceprj.datas.MeanParser;
import com.voiceprj.db.datas.TitleData;

import manager.ExActManager;
import events.EventBusHelper;
import base.BaseFragment;
import app.vod.favhistory.VodDetailFragment;
import app.vod.favhistory.VodMainFragment;
import loader.ResourceLoader;
import speechdata.JumpApp;
import speechdata.MeanType;
import speech.recom.TitleSpeechFragment;
import voice.SpeechPlayer;


/**
 * 类描述: 主类
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "WinTV31/Vod/Main";

    private ExActManager exActer;
    private UsrInfo usrInfo;
    public static final int INITIAL_CODE = 0;
    private View contentV;
    private ActListener mOnActListener;

    // 其他应用传入的意图数据
    private Bundle othAppBundle;
    /**
     * Returns the MainHandler created in onCreate; it is null once execExDestroy has run.
     */
    @Override
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Picks the activity to start from the parser's jump name (LIVE, VOD or PLAYBACK) and passes
     * the extras through startAct; it returns true unless an exception is thrown, and the default
     * case starts nothing yet still returns true.
     */
    @Override
    public boolean handleAppLunch(MeanParser parser, Bundle bundle) {
        try {
            // valueOf throws for a null or unknown name; the catch below turns that into false
            // before anything has changed.
            JumpApp appType = JumpApp.valueOf(parser.getJumpAppName());
            // The same count == 1 test decides whether the back key exits the app.
            if (EventBusHelper.getInstance().count == 1) {
                EventBusHelper.getInstance().unregister(this);
            }
            switch (appType) {
                case LIVE:
                    startAct(LiveAct.class, bundle);
                    break;
                case VOD:
                    // bundle 为空时抛出异常，返回 false
                    bundle.getParcelable(getString(R.string.speech_mean_parser));
                    startAct(MainActivity.class, bundle);
                    break;
                case PLAYBACK:
                    startAct(PlaybackAct.class, bundle);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public final void execExDestroy()
    {
        // 从用户退出事件监听中移除
        MLog.d(TAG, "execExDestroy");
        EventBusHelper.getInstance().unregister(this);
        // Nulling the back-reference makes later onAct calls return early; the handler below is
        // treated the same way, and its pending messages are removed before the field is dropped.
        if(null != mOnActListener)
        {
            mOnActListener.activity = null;
            mOnActListener = null;
        }
        // ResourceLoader is a shared singleton, so its item and kind lists are emptied and set to
        // null here and not left for the next instance.
        ResourceLoader loader = ResourceLoader.getInstance();
        if (null != loader.itemList) {
            loader.itemList.clear();
            loader.itemList = null;
        }
        if (null != loader.kindList) {
            loader.kindList.clear();
            loader.kindList = null;
        }
        if (null != mHandler) {
            mHandler.mainAct = null;
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        finish();
    }

    @Override
    public final void execExStop()
    {
        MLog.d(TAG, "execExStop");
        // The listener is taken off while stopped; onStart registers it again.
        exActer.delActListener(mOnActListener);
    }

    // 启动Activity
    public final void startAct(Class<?> cl, Bundle bundle) {
        // Every screen is started for a result with request code 0; onActivityResult acts only on
        // data that returns with SpeechPlayer.REQUEST_CODE.
        Intent intent = new Intent(this, cl);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, 0);
    }

    // 菜单类别Fragment
    private VodMainFragment mainKindFragment;

    private MainHandler mHandler;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_activity_main);

        MLog.d(TAG,"onCreate " + this );
        View view = findViewById(android.R.id.content);
        contentV = view;
        // 清除内容视图及其父视图的背景
        for (; view != null; view = (View) view.getParent())
            view.setBackgroundResource(0);

        // The main category fragment is kept in a field so ActListener can check its adapters
        // later through getMainKindFragment.
        mainKindFragment = new VodMainFragment();
        super.changeFragment(mainKindFragment);

        mHandler = new MainHandler(this);
        setMsgHandler(mHandler);

        exActer = ExActManager.getInstance();
        usrInfo = UsrInfo.Ins();

        // Registered here and removed in execExStop; onStart adds it again on each start.
        mOnActListener = new ActListener(this);
        exActer.addActListener(mOnActListener);

        // 响应应用启动
        Intent intent = getIntent();
        if(null != intent)
        {
            // Kept until message 42 forwards it as a meaning to dispatch, or until a title with
            // data is opened.
            othAppBundle = intent.getExtras();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                       Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MLog.d(TAG,"onActivityResult " + data + " requestCode " + requestCode);
        // 语音识别结果
        if(requestCode == SpeechPlayer.REQUEST_CODE && null != data)
        {
            // SpeechPlayer receives the recognizer's candidate strings, JumpApp.VOD as the current
            // app and mHandler.
            SpeechPlayer.getInstance().handleResults(this, JumpApp.VOD, mHandler, data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:{
                // The app exits only when the helper's count is exactly 1; in every case the key
                // still goes on to super.onKeyDown.
                if(EventBusHelper.getInstance().count == 1){
                    clearFragments();
                    exitApp();
                }
                break;
            }

            // 语音快捷键
            case 217:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:{
                // When speech data is ready, any running recognition is stopped before a new one
                // starts; otherwise the user is told that speech is not ready.
                if(SpeechPlayer.getInstance().isInitDatas()) {
                    SpeechPlayer.getInstance().stop();
                    SpeechPlayer.getInstance().start(this);
                } else {
                    SpeechPlayer.getInstance().speak(getString(R.string.speech_not_work_no_init_over));
                }
                break;
            }

            default:
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onPause() {
        super.onPause();
        MLog.d(TAG,"onPause");
    }

    @Override
    public final void onResume() {
        super.onResume();
        MLog.d(TAG,"onResume");

    }

    @Override
    public final void onStart() {
        super.onStart();
        MLog.d(TAG,"onStart");

        // The listener onCreate made is added again after execExStop took it off.
        if (mOnActListener == null)
            mOnActListener = new ActListener(this);
        exActer.addActListener(mOnActListener);
    }

    @Override
    public final void onExStateChanged(boolean currSt) {
        // When the state turns true, the listener runs with the manager's current acted flag and
        // an empty info string, so a false flag exits the app.
        if(currSt)
            mOnActListener.onAct(exActer.isActed(), "");
    }

    /**
     * This is a static class with an explicit reference, so the handler holds the activity only
     * through mainAct. After execExDestroy nulls it, incoming messages are ignored.
     */
    public static final class MainHandler extends Handler{

        public MainActivity mainAct;

        public MainHandler(MainActivity mainAct){
            this.mainAct = mainAct;
        }

        @Override
        public final void handleMessage(Message msg)
        {
            if(null==mainAct)
                return;
            // Message codes: 41 dispatches a parsed meaning, 42 forwards the launch extras as a
            // 41, 44 speaks the text stored under speech_final_speak, and 45 jumps to another app.
            switch (msg.what){
                // 意图分发
                case 41:{
                    dispatchMean(mainAct, msg.getData());
                    break;
                }
                case 42:{
                    // The bundle is cleared right after it is sent, so a second 42 sends nothing.
                    Bundle bundle = getOthAppBundle(mainAct);
                    if(bundle != null){
                        // 处理意图分发
                        Utils.sendMsg(this, getOthAppBundle(mainAct), 41);
                        clearOthAppBundle(mainAct);
                    }
                    break;
                }

                // 执行语音播报
                case 44:{
                    Bundle bundle = msg.getData();
                    String words = bundle == null ? "" : bundle
                            .getString(AppMain.res().getString(R.string.speech_final_speak));
                    if(!TextUtils.isEmpty(words)) {
                        SpeechPlayer.getInstance().speak(words);
                    }
                    break;
                }

                // 跳转到其他app
                case 45:{
                    // 获得解析对象
                    Bundle bundle = msg.getData();
                    MeanParser parser = bundle == null ? null : (MeanParser)bundle.getParcelable(mainAct.getString(R.string.speech_mean_parser));
                    if(null != parser)
                    {
                        mainAct.jumpToOthApp(parser, bundle);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 意图分发
     *
     * @param activity
     *            主界面
     * @param bundle
     *            意图数据
     */
    public static void dispatchMean(MainActivity activity, Bundle bundle) {
        if(null == bundle)
            return;
        // A missing parser, or one whose type is MEAN_UNKNOWN, gets the "unknown" reply and
        // nothing else happens.
        MeanParser parser = (MeanParser) bundle.getParcelable(activity.getString(R.string.speech_mean_parser));
        MeanType mType = null == parser ? null : parser.getMeanType();
        if(null == mType || mType.equals(MeanType.MEAN_UNKNOWN)) {
            // 语音播报
            SpeechPlayer.getInstance().speak(activity.getString(R.string.speech_unknow));
            return;
        }
        switch(mType) {
            case MEAN_TITLE:{
                // 当前顶层界面
                EventBusHelper helper = EventBusHelper.getInstance();
                // The top screen is the last entry in the helper's fragments; with count 0, f is
                // null, and since null instanceof is false, a title request without data then
                // opens TitleSpeechFragment.
                int count = helper.count;
                BaseFragment f = count == 0 ? null : (BaseFragment) helper.fragments.get(count - 1);
                TitleData data = (TitleData) bundle.getParcelable(activity.getString(R.string.speech_oth_app_submit_titledata));
                // With title data the detail screen opens directly: a 44 message announcing the
                // title is posted, the detail fragment is shown, and the launch extras are dropped
                // so message 42 will not replay them.
                if(null != data) {
                    VODMovie movie = new VODMovie();
                    movie.setTitle(data.getSrcText());
                    movie.setMid(data.getMid());
                    movie.setImg(data.getImg());
                    Bundle bundle1 = new Bundle();
                    bundle1.putString(AppMain.res().getString(R.string.speech_final_speak), AppMain.res().getString(R.string.speech_open_chal_fmt, movie.getTitle()));
                    Utils.sendMsg(activity.mHandler, bundle1, 44);
                    activity.changeFragment(VodDetailFragment.newInstance(activity, movie));
                    activity.othAppBundle = null;
                }
                else if(!(f instanceof VodDetailFragment)) {
                    // 切换到语音界面
                    if(!(f instanceof TitleSpeechFragment)) {
                        // This branch runs only when the title data is null, so the new fragment
                        // gets the parser and a null TitleData; if the detail screen is on top,
                        // nothing happens.
                        activity.changeFragment(new TitleSpeechFragment(parser, (TitleData)bundle.getParcelable(activity.getString(R.string.speech_oth_app_submit_titledata))));
                    }
                    // 提交意图给语音界面
                    else {
                        // 语音再次识别
                        f.handleMean(parser);
                    }
                }
                break;
            }
            case MEAN_JUMP:{
                // jump app
                activity.jumpToOthApp(parser, bundle);
                break;
            }
            case MEAN_LIVE:{
                // 跳转到直播
                parser.setJumpAppName("LIVE");
                activity.jumpToOthApp(parser, bundle);
                break;
            }
            case MEAN_NO_CHANNEL:{
                SpeechPlayer.getInstance().speak(activity.getString(R.string.speech_no_chal));
                break;
            }
            default:
                break;
        }
    }

    /**
     * 启动外部其他应用
     *
     * @param parser
     *            语义解析对象
     * @param bundle
     *            意图数据
     */
    public final void jumpToOthApp(MeanParser parser, Bundle bundle){
        // The app name and package from the parser drive the rest; with both empty nothing
        // happens.
        String appName = parser.getJumpAppName();
        String appPckName = parser.getJumpAppPck();
        MLog.d(TAG,String.format("jumpToOthApp appName=%s appPckName=%s", appName, appPckName));
        if(TextUtils.isEmpty(appName) && TextUtils.isEmpty(appPckName))
            return;
        if(!TextUtils.isEmpty(appName) && TextUtils.isEmpty(appPckName)) {
            // A name without a package is looked up in app_pck_arr, whose entries are split on '-'
            // into name, package and label; a match such as "X-p-L" for name X sets the package to
            // p and the spoken name to L. With no match the package stays empty and nothing is
            // launched.
            String[] pckLst = AppMain.res().getStringArray(R.array.app_pck_arr);
            for(String pckName : pckLst) {
                String[] pckIn = pckName.split("-");
                if(pckIn[0].equals(appName)) {
                    appPckName = pckIn[1];
                    appName = pckIn[2];
                    break;
                }
            }
        }
        if(!TextUtils.isEmpty(appPckName))
        {
            // Asking for this same package, or for VOD (this screen), only announces it and
            // launches nothing.
            if (appPckName.equals(getPackageName()) || JumpApp.VOD.name().equals(parser.getJumpAppName()))
            {
                //当前应用
                SpeechPlayer.getInstance().speak(getString(R.string.speech_using_app_fmt, appName));
                return;
            }
            // 语音播报
            if(!TextUtils.isEmpty(appName))
                SpeechPlayer.getInstance().speak(getString(R.string.speech_jump_chal_fmt, appName));
            if(handleAppLunch(parser, bundle))
            {
                if(TextUtils.isEmpty(appName))
                    SpeechPlayer.getInstance().speak(getString(R.string.speech_jump_chal_ok));
            }
            else if(!TextUtils.isEmpty(appName))
                SpeechPlayer.getInstance().speak(getString(R.string.speech_no_app, appName));
        }
    }

    /**
     * As with MainHandler, activity is nulled in execExDestroy and later calls return early.
     */
    public static final class ActListener extends OnSimpleActListener
    {
        public MainActivity activity;

        public ActListener(MainActivity mainActivity){
            activity=mainActivity;
        }

        @Override
        public final void onAct(final boolean success, final String info)
        {
            if(null==activity)
                return;
            // The work is posted to the UI thread through runOnUiThread, because it acts on
            // fragments and on the activity.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if(!success) {
                        // 退出程序
                        int entryCount = activity.getSupportFragmentManager().getBackStackEntryCount();
                        // Pops every back stack entry except the first; for 3 entries the test
                        // sees 3 and 2, so it pops twice and stops at 1.
                        while (entryCount-- > 1) {
                            activity.getSupportFragmentManager().popBackStack();
                        }
                        Intent intent = new Intent();
                        // The caller gets the info string under INFO_KEY with RESULT_OK.
                        intent.putExtra("INFO_KEY", info);
                        activity.setResult(RESULT_OK, intent);
                        activity.clearFragments();
                        activity.exitApp();
                        return;
                    }
                    VodMainFragment mainFragment = getMainKindFragment(activity);
                    // Nothing is reloaded until both adapters exist; a reload starts when either
                    // one has a count of 0 or less.
                    if(null==mainFragment.leftKindAdapter||null==mainFragment.rightKindAdapter)
                        return;
                    if(mainFragment.leftKindAdapter.count<=0||mainFragment.rightKindAdapter.count<=0)
                    {
                        // 重新加载资源
                        ResourceLoader loader = ResourceLoader.getInstance();
                        Context ctx = mainFragment.getContext();
                        VodMainFragment.MessageHandler msgHandler = mainFragment.messageHandler;
                        // Any earlier task is stopped and its future cancelled with interruption
                        // before a new LoadTask, given the fragment's context and MessageHandler,
                        // is submitted to ExActManager.
                        if (null != loader.loadTask) {
                            loader.loadTask.stop();
                            loader.loadTask = null;
                        }
                        if (null != loader.loadFuture) {
                            loader.loadFuture.cancel(true);
                            loader.loadFuture = null;
                        }
                        loader.loadTask = new ResourceLoader.LoadTask(loader, ctx, msgHandler);
                        loader.loadFuture = ExActManager.getInstance().submit(loader.loadTask);
                    }
                }
            });
        }

    }

    /**
     * These static accessors let the static MainHandler and ActListener reach the activity's
     * private fields.
     */
    public static Bundle getOthAppBundle(MainActivity activity) {
        return activity.othAppBundle;
    }

    public static void clearOthAppBundle(MainActivity activity) {
        activity.othAppBundle = null;
    }

	public static VodMainFragment getMainKindFragment(MainActivity activity) {
		return activity.mainKindFragment;
	}
}
