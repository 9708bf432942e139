/*
 * Shows a video-on-demand title's detail page: an embedded IjkVideoView player, an overview panel,
 * a row of action buttons and a two-level episode picker. Nearly all asynchronous work ends in the
 * single MessageHandler. ResourceLoader tasks are handed messageHandler. The handler's
 * MSG_LOAD_MAIN_DETAIL case fills the detail views, and MSG_LOAD_MAIN_URL takes a VODMovieUrl from
 * the message data, resolves it against the current data host, starts playback and arms a 30 s
 * watchdog that switches host and reloads. The listeners are static nested classes holding an
 * explicit fragment reference, which execExDestroy nulls after clearing pending messages. Episodes
 * are paged 40 per page: upList picks the page and downList shows that page's episodes in a
 * 10-column grid.
 */
package app.vod.favhistory;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.linklib.listeners.OnSimpleActListener;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.views.MarqueeView;
import com.models.vod.views.UiSeeKBar;
import com.models.vod.views.medias.IjkVideoView;

import java.util.List;
import java.util.Map;

import account.ActManager;
import app.vod.adapter.EpisodePageAdapter;
import app.adapter.EpisodeListAdapter;
import base.BaseFragment;
import db.DbManager;
import decoration.EpisodeItemDecoration;
import decoration.PageItemDecoration;
import gesture.GestureHelper;
import listener.ItemEventListener;
import loader.ResourceLoader;
import manager.ExActManager;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import events.EventBusHelper;
import app.util.AppUtils;

public class VodDetailFragment extends BaseFragment {
    public static final String TAG = VodDetailFragment.class.getSimpleName();

    //region View Shared View
    public LinearLayout loadLayout;
    /**
     * overviewLayout and episodeLayout take turns. Focusing or clicking the play button shows the
     * overview, and focusing or clicking the juji button shows the episode picker, each hiding the
     * other.
     */
    public LinearLayout overviewLayout;
    public LinearLayout episodeLayout;
    /**
     * Hosts the marquee notice. MSG_NOTICE shows it and MSG_NOTICE_CLOSE hides it. onResume and
     * execExStop start or stop scrolling only while it is visible.
     */
    public FrameLayout scrollRoot;
    //endregion

    //region View Title
    public TextView titleView;
    //endregion

    //region View Video
    public ViewGroup playerRootView;
    /**
     * Besides playing, this view receives the key and touch listeners, so D-pad seeking, Enter
     * pause and swipe seeking all act on it directly.
     */
    public IjkVideoView videoView;

    /**
     * Container whose height setFullScreen switches between MATCH_PARENT and the
     * vod_detail_page_play_root_v_height dimension.
     */
    public FrameLayout playRootView;
    /**
     * Seek overlay. Its visibility decides whether a left/right key only reveals the bar or
     * actually steps the position, and DISMISS_CTRL hides it.
     */
    public FrameLayout controlRoot;
    /**
     * Receives the MSG_LOAD_SPEED text only while loadLayout is shown.
     */
    public TextView loadSpeedView;
    /**
     * Shown by CompletionListener when the last episode ends, and hidden again on the next URL
     * load or at the end of buffering.
     */
    public TextView tipsView;
    /**
     * setCtrlIcon shows a pause or left/right arrow here during seeking, and removes the
     * background when hiding it.
     */
    public ImageView operIconView;
    /**
     * Receives the MSG_LOAD_SPEED text only while controlRoot is shown.
     */
    public TextView speedView;
    //endregion

    //region View Ctrl
    public UiSeeKBar seekBar;
    /**
     * Filled once per prepared stream with the formatted durationSec.
     */
    public TextView totalTimeView;
    //endregion

    //region View Detail
    public ImageView smallImageView;
    public TextView mainTitleView;
    public TextView directorView;
    public TextView actorView;
    public TextView overviewView;
    //endregion

    //region View DataList
    public Button playButton;
    /**
     * Its label flips between vod_fav and vod_unfav to follow isFav, not the stored movie state.
     */
    public Button favButton;
    public Button fullscreenButton;
    /**
     * Visible only when the loaded detail has more than one play URL, since only then is there an
     * episode list to open.
     */
    public Button jujiButton;

    /**
     * Horizontal list of page tabs. Tab n covers episodes n*40 up to n*40+39.
     */
    public RecyclerView upList;
    public EpisodePageAdapter upAdapter;
    /**
     * Grid with spanCount columns showing the episodes of the selected page. Adapter positions are
     * relative to the page's rangeStart.
     */
    public RecyclerView downList;
    public EpisodeListAdapter downAdapter;

    /**
     * Everything below the player. It is hidden in full screen, and BACK on the video uses its
     * visibility to tell whether full screen is active.
     */
    public FrameLayout contentRoot;

    /**
     * Holds the play, fav, fullscreen and juji buttons. Its descendant focusability is blocked or
     * restored as focus moves between it and the episode lists.
     */
    public LinearLayout opLayout;

    public MarqueeView marqueeView;
    public FrameLayout upListRoot;
    public FrameLayout downListRoot;
    //endregion

    //region Data
    public VODMovie movie;
    /**
     * Set only when MSG_LOAD_MAIN_DETAIL finds a stored row. The page, juji, completion and
     * favourite paths read it.
     */
    public VODMovieDetail movieDetail;
    public HostUtil hostUtil;
    /**
     * Created in onCreate and nulled in execExDestroy after its queue is cleared, so callers after
     * destroy find it null.
     */
    public MessageHandler messageHandler;

    /**
     * Used only by the left/right key path while the overlay is shown. For example, from 100000 ms
     * one rewind press gives 70000 ms.
     */
    public int seekStepMs = 30 * 1000;//快进快退步长
    /**
     * Assigned 10 when the grid layout manager is built in onCreateView. JujiListener treats
     * positions below it as the first grid row.
     */
    public int spanCount;
    /**
     * onScroll enters seek mode only when the horizontal scroll distance beats the vertical one by
     * more than this many pixels.
     */
    public int touchSlop = 1;
    /**
     * True from prepare or buffering end until buffering starts or playback completes. onDown
     * reads the live player position only while it is true, and otherwise reuses the last swipe
     * percent.
     */
    public boolean playing;
    /**
     * Set in onPrepared and cleared by onError and onCompletion. It gates gestures and Enter
     * pause, decides whether the play button goes full screen or reloads, and makes onResume
     * reopen the stream.
     */
    public boolean playerReady;

    /**
     * Working seek target. Key presses move it in seekStepMs steps, swipes set it from a percent,
     * and updateSeekBar overwrites it from the player.
     */
    public int currentPosition;//ms 当前
    /**
     * Integer seconds derived in onPrepared, for example 5400500 ms gives 5400. It is the divisor
     * for seek-bar percents, and while it is 0 the bar is not updated.
     */
    public int durationSec;//s 总时间
    public int durationMs;//ms 总时间
    /**
     * Width in pixels used to turn swipe distance into percent, so a drag across the full screen
     * width moves 100 %.
     */
    public int screenWidth;

    /**
     * Local favourite toggle, started from movie.getIsFav() by MSG_LOAD_MAIN_DETAIL. execExDestroy
     * saves it only if it differs from the movie's value.
     */
    public boolean isFav;

    /**
     * Set from restarted in onStart. While true, onStart does not call onToken itself, and the
     * next token callback clears it and reloads the URL.
     */
    public boolean tokenPending;//获取用户信息中

    /**
     * Percent (0–100) of the position when the current touch went down. onScroll adds the swipe
     * fraction to it.
     */
    public int seekStartProgress;//初始位置
    /**
     * Reset to GESTURE_INVALID on every onDown and switched to GESTURE_SEEK once a mostly
     * horizontal scroll is seen. Only GESTURE_SEEK moves the position.
     */
    public int gestureState = GESTURE_INVALID;//手势类型

    /**
     * Set by MSG_PLAYER_ERROR and consumed by the next MSG_LOAD_MAIN_URL, which advances to the
     * next data host before building the path.
     */
    public boolean hostSwitchPending;//播放出错时切换域名

    /**
     * Record of the episode now loaded. It carries play progress and total, which
     * MSG_LOAD_MAIN_DATA, execExStop and execExDestroy write into it or save through DbManager.
     */
    public VODMovieUrl movieUrl;

    /**
     * The listener fields below are built in onCreate. Each holds this fragment, and execExDestroy
     * nulls several of them so late callbacks return early.
     */
    public ClickListener clickListener;
    public FocusListener focusListener;
    public KeyListener keyListener;
    public ActTokenListener actListener;

    public PageListener pageListener;
    public JujiListener jujiListener;

    public PreparedListener preparedListener;
    public InfoListener infoListener;
    public ErrorListener errorListener;
    public CompletionListener completionListener;
    public TouchListener touchListener;
    /**
     * Last control that gained focus. setFullScreen passes it to PlayPosFocusTask so focus can be
     * put back after the mode change.
     */
    public View focusedView;

    public ExActManager accountManager;

    /**
     * Captured once in onCreateView and used by Glide and the grid layout manager.
     */
    public FragmentActivity activity;
    //endregion

    //region MsgWhat
    private final static int MSG_LOAD_MAIN_DETAIL = 7;
    /**
     * All what-codes in this class go through the same MessageHandler and are cancelled by code,
     * so their values must stay distinct from each other.
     */
    private final static int MSG_LOAD_MAIN_URL = 8;
    private final static int MSG_LOAD_LOADING = 9;
    private final static int MSG_LOAD_SPEED = 10;
    private final static int MSG_NOTICE = 19;
    private final static int MSG_NOTICE_CLOSE = 20;
    private final static int MSG_LOAD_MAIN_DATA = 24;
    /**
     * Posted 30 s after a load or a buffering start as a watchdog, and posted at once by onError.
     * onPrepared and buffering end remove it.
     */
    private final static int MSG_PLAYER_ERROR = 25;
    //endregion
    //region PlayerGesture
    private static final int GESTURE_INVALID = 0;
    /**
     * The seek gesture state. Its value only has to differ from GESTURE_INVALID.
     */
    private static final int GESTURE_SEEK = 3;
    //endregion
    //region PlayerCtrlWhat
    private final static int EXEC_START_SEEK = 11;
    /**
     * Delayed (500 ms) real seek carrying the target in arg1, so a burst of key presses or scroll
     * events seeks only once. EXEC_START_SEEK is the self-repeating 1 s seek-bar refresh.
     */
    private final static int EXEC_SEEK = 12;
    /**
     * Hides the overlay. It is posted 5 s after the last seek input and rescheduled on every new
     * one.
     */
    private final static int DISMISS_CTRL = 13;
    //endregion

    //region NewInstance
    public static VodDetailFragment newInstance(Context context, VODMovie item) {
        // Stores the movie under the load_datas string-resource key. onCreate reads it back with
        // the same key, so both must use one resource.
        VodDetailFragment pageFragment = new VodDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(context.getString(R.string.load_datas), item);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }
    //endregion

    //region CLASS MessageHandler
    public static final class MessageHandler extends Handler {
        /**
         * Back-reference cleared by execExDestroy together with all pending messages. Each case
         * relies on the early return below once it is null.
         */
        public VodDetailFragment fragment;

        public MessageHandler(VodDetailFragment exFragment) {
            this.fragment = exFragment;
        }

        /**
         * Every case runs on the handler's looper thread and mutates fragment views and state. The
         * cases cooperate through delayed self-posts and removals of each other's codes.
         */
        @Override
        public final void handleMessage(Message msg) {
            if (fragment == null)
                return;
            switch (msg.what) {
                // Cancels the pending seek and the refresh tick together, so the hidden bar stops
                // updating until it is shown again.
                case DISMISS_CTRL:
                    Utils.removeMsg(this, EXEC_SEEK);
                    Utils.removeMsg(this, EXEC_START_SEEK);
                    fragment.controlRoot.setVisibility(View.GONE);
                    break;
                case EXEC_SEEK:
                    setCtrlIcon(fragment, false, 0);
                    // arg1 is the target in ms. Only an exact match with durationMs is pulled
                    // back: with durationMs 3600000 it seeks to 3570000, while 3599999 is used
                    // unchanged.
                    int arg1 = msg.arg1;
                    //拖动到末尾时回退 30 秒
                    if (arg1 == fragment.durationMs)
                        arg1 -= (3 * 10 * 1000);
                    MLog.d(TAG, "EXEC_SEEK " + arg1);
                    fragment.videoView.seekTo(arg1);
                    // Restarts the 1 s refresh so the bar follows the player again after the seek.
                    Utils.sendMsg(this, EXEC_START_SEEK, 1000L);
                    break;
                case MSG_LOAD_MAIN_DATA:
                    // Before switching URLs, the playing position is stored. durationMs > 0 means
                    // a stream was prepared at least once, so nothing is saved before the first
                    // successful prepare.
                    if (fragment.videoView != null && fragment.durationMs > 0
                            && fragment.movieUrl != null) {
                        int curPos = fragment.videoView.getCurrentPosition();
                        MLog.d(TAG, "before curPos = " + curPos);
                        if (curPos < 0)
                            curPos = 0;
                        // Positions inside the last 30 s are saved as 0 so the episode reopens
                        // from the start. For example, with durationMs 2700000 a position of
                        // 2680000 (≥ 2670000) becomes 0.
                        if (curPos >= fragment.durationMs - (3 * 10 * 1000))
                            curPos = 0;

                        MLog.d(TAG, "after curPos = " + curPos);
                        fragment.movieUrl.setPlayProgress(curPos);
                        DbManager.getInstance().saveProgress(fragment.movieUrl);
                    }

                    // The earlier URL request is cancelled through both its Future and its task
                    // before a new UrlTask is submitted. This leaves one pending URL load, built
                    // from the current movie and movieDetail.
                    ResourceLoader urlLoader = ResourceLoader.getInstance();
                    Context context = fragment.getContext();
                    if (urlLoader.urlFuture != null) {
                        urlLoader.urlFuture.cancel(true);
                        urlLoader.urlFuture = null;
                    }
                    if (urlLoader.urlTask != null) {
                        urlLoader.urlTask.cancel();
                        urlLoader.urlTask = null;
                    }
                    urlLoader.urlFuture = ExActManager.getInstance().submit(urlLoader.urlTask = new ResourceLoader.UrlTask(context
                            , fragment.movie
                            , fragment.movieDetail
                            , fragment.messageHandler));
                    break;
                case MSG_LOAD_LOADING:
                    // obj is the Boolean posted by setLoadingVisible. The speed task is started or
                    // stopped here only while the seek overlay is hidden, and is left as it is
                    // otherwise.
                    boolean visible = (Boolean) msg.obj;
                    if (fragment.loadLayout != null) {
                        fragment.loadLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                    }
                    if (visible) {
                        if (!fragment.controlRoot.isShown()) {
                            // stopSpeedTask runs before the new SpeedTask is submitted, so
                            // repeated loading states do not stack several speed tasks.
                            ResourceLoader speedLoader = ResourceLoader.getInstance();
                            speedLoader.stopSpeedTask();
                            speedLoader.speedFuture = ExActManager.getInstance()
                                    .submit(speedLoader.speedTask = new ResourceLoader.SpeedTask(this));
                        }
                    } else if (!fragment.controlRoot.isShown())
                        ResourceLoader.getInstance().stopSpeedTask();
                    break;
                case MSG_LOAD_MAIN_URL:
                    // playing stays false until onPrepared. tipsView, the end-of-list tip, is
                    // hidden for the new episode.
                    fragment.playing = false;
                    fragment.tipsView.setVisibility(View.GONE);
                    fragment.movieUrl = msg.getData()
                            .getParcelable(fragment.getString(R.string.load_datas));
                    if (fragment.movieUrl != null) {
                        int playUrlNum = fragment.movieDetail.getPlayUrlNum();
                        String move_title = fragment.movieDetail.getTitle();
                        // With several URLs the title gets a 1-based index, for example urlIndex 0
                        // is formatted as episode 1. A single-URL title is shown as is.
                        if (playUrlNum > 1)
                            move_title = fragment.getString(R.string.detail_seekbar_title_fmt, move_title, fragment.movieUrl.getUrlIndex() + 1);

                        fragment.titleView.setText(move_title);

                        // The host advances here, before the path is built, so a reload triggered
                        // by MSG_PLAYER_ERROR requests the same relative URL from the next host.
                        if (fragment.hostSwitchPending) {
                            fragment.hostSwitchPending = false;
                            fragment.hostUtil.switchNextDataHost();
                        }
                        String path = fragment.movieUrl.getUrl();
                        // An empty URL stops here, with no playback, no loading overlay and no
                        // watchdog.
                        if (TextUtils.isEmpty(path))
                            break;
                        if (!path.startsWith("http://"))
                            path = String.format("%s%s", fragment.hostUtil.getCurDataHost(), path);
                        fragment.videoView.setVideoPath(path);
                        // Seeking before start resumes the episode from the progress stored in
                        // movieUrl, which is 0 for a fresh or finished episode.
                        fragment.videoView.seekTo(fragment.movieUrl.getPlayProgress());
                        fragment.videoView.start();
                        //显示加载对话框，超时未播放则切换域名重新加载
                        setLoadingVisible(fragment, true);
                        // Watchdog: unless onPrepared removes this within 30 s, MSG_PLAYER_ERROR
                        // switches host and reloads the episode.
                        Utils.sendMsg(this, MSG_PLAYER_ERROR, 30000L);
                    }
                    break;
                case MSG_LOAD_MAIN_DETAIL:
                    // isFav starts from the movie's stored state. After that only the fav button
                    // changes it.
                    if (fragment.movie != null)
                        fragment.isFav = fragment.movie.getIsFav();
                    // The message contents are not read. The detail is taken from the first stored
                    // VODMovieDetail row, and if the table is empty none of the views change and
                    // movieDetail keeps its previous value.
                    List<VODMovieDetail> vodMovieDetails = DbManager.getInstance().dbHelper
                            .daoSession.getVODMovieDetailDao().queryBuilder().list();
                    VODMovieDetail first = null;
                    if (vodMovieDetails != null && vodMovieDetails.size() > 0) {
                        first = vodMovieDetails.get(0);
                    }
                    if (first != null) {
                        String title = first.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            Resources resources = fragment.getResources();
                            // The title's own characters get the big size and the rest of the
                            // formatted line the small size. For example, with title "ABC" the
                            // span 0..3 is big and 3..end is small, which fits only when the
                            // format string begins with the title.
                            int bigTitleLen = title.length();
                            String titleText = fragment.getString(R.string.detail_title_fmt, title, first.getArea(), first.getLanguage(), first.getYear(), first.getDuration());
                            SpannableString ss = new SpannableString(titleText);
                            AbsoluteSizeSpan bigSize = new AbsoluteSizeSpan((int) resources
                                    .getDimension(R.dimen.vod_details_main_title_big_textsize));
                            ss.setSpan(bigSize, 0, bigTitleLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            AbsoluteSizeSpan smallSize = new AbsoluteSizeSpan((int) resources
                                    .getDimension(R.dimen.vod_details_main_title_small_textsize));
                            ss.setSpan(smallSize, bigTitleLen, titleText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                            fragment.mainTitleView.setText(ss);
                        }
                        fragment.directorView.setText(fragment
                                .getString(R.string.detail_dy_fmt, first.getDirector()));
                        fragment.actorView.setText(fragment
                                .getString(R.string.detail_yy_fmt, first.getActor()));
                        fragment.overviewView.setText(fragment
                                .getString(R.string.detail_overview_fmt, first.getContent()));
                        // Reads movie.getIsFav() directly, which matches isFav as set just above.
                        fragment.favButton.setText(fragment.getString(fragment.movie.getIsFav() ? R.string.vod_unfav : R.string.vod_fav));

                        // Glide throws NullPointerException before the image load when the
                        // fragment has no activity.
                        com.bumptech.glide.Glide.with(fragment.activity)
                                .load(String.format("%s%s"
                                , HostUtil.Ins().getCurDataHost(), first.getImgUrl()))
                                .into(fragment.smallImageView);
                        // Posted so focus is requested after the new texts are laid out. Recording
                        // focusedView lets a later setFullScreen restore focus to the play button.
                        fragment.playButton.post(new Runnable() {
                            @Override
                            public final void run() {
                                fragment.focusedView = fragment.playButton;
                                fragment.playButton.setSelected(true);
                                AppUtils.setFocusState(fragment.playButton, true, true);
                            }
                        });
                        // The juji button only makes sense with more than one play URL.
                        if (first.getPlayUrlNum() > 1)
                            fragment.jujiButton.setVisibility(View.VISIBLE);
                        else
                            fragment.jujiButton.setVisibility(View.GONE);

                        //保存状态
                        fragment.movieDetail = first;
                    }
                    break;
                case MSG_PLAYER_ERROR:
                    // Reached from the watchdog or from onError. The reload goes through
                    // MSG_LOAD_MAIN_DATA, so the current position is also saved before the same
                    // playPos is requested again.
                    fragment.hostSwitchPending = true;
                    Utils.sendMsg(this, MSG_LOAD_MAIN_DATA);
                    break;
                case MSG_LOAD_SPEED:
                    // obj is a preformatted string. It goes to whichever of the loading overlay
                    // and the seek overlay is shown, possibly both.
                    String speedStr = (String) msg.obj;
                    if (fragment.loadLayout.isShown()) {
                        fragment.loadSpeedView.setText(speedStr);
                    }
                    if (fragment.controlRoot.isShown())
                        fragment.speedView.setText(speedStr);
                    break;
                case EXEC_START_SEEK:
                    // Self-rescheduling tick. It runs until DISMISS_CTRL, onDown, a seek key or
                    // completion removes it.
                    updateSeekBar(fragment);
                    Utils.sendMsg(this, EXEC_START_SEEK, 1000L);
                    break;
                case MSG_NOTICE_CLOSE:
                    // Stops the marquee before hiding its root so it does not keep scrolling
                    // unseen.
                    fragment.marqueeView.stopScroll();
                    fragment.scrollRoot.setVisibility(View.GONE);
                    break;
                case MSG_NOTICE:
                    AppAdapter adapter = AppAdapter.getInstance();
                    // Notice text and its duration in seconds come from AppAdapter entries keyed
                    // by string resources.
                    String notice = adapter.getStr(fragment.getString(R.string.notice_text));
                    long duration = adapter.getLong(fragment.getString(R.string.notice_duration));//s
                    boolean empty = TextUtils.isEmpty(notice);
                    if (!empty) {
                        fragment.marqueeView.setTextSize(fragment.getResources().getDimension(R.dimen.vod_detail_scroll_text_size));
                        fragment.scrollRoot.setVisibility(View.VISIBLE);
                        fragment.marqueeView.stopScroll();
                        fragment.marqueeView.setContent(notice);
                    }
                    // Empty text sends the close at once (0 ms). Text with duration -1 returns
                    // before any close is scheduled. Otherwise, for example, a duration of 15
                    // closes after 15000 ms.
                    if (!empty && duration == -1)//-1 代表一直显示
                        return;

                    Utils.sendMsg(this, MSG_NOTICE_CLOSE, empty ? 0L : duration * 1000L);
                    break;
            }

        }
    }
    //endregion

    //region CLASS ActTokenListener
    public static final class ActTokenListener extends OnSimpleActListener {
        /**
         * Registered with the account manager in onStart and removed in execExStop. onToken pushes
         * fresh request headers into the player.
         */
        public VodDetailFragment fragment;

        public ActTokenListener(VodDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onToken() {
            if (fragment == null)
                return;
            ActManager mActManager = fragment.accountManager;
            if (mActManager == null)
                return;
            // With no headers available nothing is changed, and a pending reload also waits for a
            // later token.
            Map<String, String> temp = mActManager
                    .getHeaders(fragment.getContext(), false);
            if (temp == null) return;
            IjkVideoView videoView = fragment.videoView;
            if (videoView != null) {
                // The headers are always stored on the view. When a media player already exists
                // they are pushed into it directly and the view field is cleared.
                videoView.headers = temp;
                //播放器已存在时直接更新请求头
                IMediaPlayer player = videoView.mediaPlayer;
                if (player != null) {
                    player.updateHeader(temp);
                    videoView.headers = null;
                }
            }
            // Completes the deferred load started by a restart: it runs once, only after the
            // detail has been loaded, and it clears tokenPending first so later tokens do not
            // reload again.
            if (fragment.tokenPending && fragment.movieDetail != null) {
                fragment.tokenPending = false;
                Utils.sendMsg(fragment.messageHandler, MSG_LOAD_MAIN_DATA);
            }
        }
    }
    //endregion

    //region CLASS PageListener
    public static final class PageListener implements ItemEventListener {
        /**
         * Handles the page-tab list: selection refills the episode grid for that page, and up/down
         * keys move focus out of the tabs.
         */
        public VodDetailFragment fragment;

        public PageListener(VodDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemSelected(int pos) {//page页 选中序号变化时的监听器
            if (fragment == null)
                return;
            // Reselecting the current tab does nothing. For tab 2 the range is 80..120, clipped to
            // urlNum, for example 95. The playing marker is kept only if playPos lies in [start,
            // end), so 83 stays highlighted while 10 becomes -1.
            if (fragment.upAdapter.selIndex != pos) {
                fragment.upAdapter.setSelIndex(pos);
                int curPlayPlayPos = fragment.movie.getPlayPos();
                int start = pos * 40;
                int end = start + 40;
                int urlNum = fragment.movieDetail.getPlayUrlNum();
                end = end > urlNum ? urlNum : end;
                if (start > curPlayPlayPos || curPlayPlayPos >= end)
                    curPlayPlayPos = -1;
                fragment.downAdapter.setRange(start, end, curPlayPlayPos, false);
            }
        }

        @Override
        public final void onItemKey(int position, int keycode) {
            if (fragment == null)
                return;
            // UP returns focus to the action buttons and DOWN enters the episode grid. In both
            // cases the tab root blocks descendant focus first, and a task is posted to run after
            // the focus change.
            if (keycode == KeyEvent.KEYCODE_DPAD_UP) {
                AppUtils.setFocusState(fragment.upListRoot, false, false);
                AppUtils.setFocusState(fragment.upList, false, false);
                fragment.upListRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                AppUtils.setFocusState(fragment.opLayout
                        , true, false);
                fragment.opLayout.post(new FocusDefaultTask(this));
            } else if (keycode == KeyEvent.KEYCODE_DPAD_DOWN) {
                AppUtils.setFocusState(fragment.upListRoot, false, false);
                AppUtils.setFocusState(fragment.upList, false, false);
                fragment.upListRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                AppUtils.setFocusState(fragment.downListRoot
                        , true, false);
                AppUtils.setFocusState(fragment.downList
                        , true, true);
                fragment.downList.post(new ReselectTask(this));
            }
        }

        @Override
        public final void onItemClick(View view, int position) {
            // Repeats the range computation of onItemSelected, so a tapped tab refills the grid
            // exactly as a selected one does.
            if (fragment.upAdapter.selIndex != position) {
                fragment.upAdapter.setSelIndex(position);
                int curPlayPlayPos = fragment.movie.getPlayPos();
                int start = position * 40;
                int end = start + 40;
                int urlNum = fragment.movieDetail.getPlayUrlNum();
                end = end > urlNum ? urlNum : end;
                if (start > curPlayPlayPos || curPlayPlayPos >= end)
                    curPlayPlayPos = -1;
                fragment.downAdapter.setRange(start
                        , end
                        , curPlayPlayPos
                        , false);
            }
        }
    }
    //endregion

    //region CLASS JujiListener
    public static final class JujiListener implements ItemEventListener {
        /**
         * Handles episode grid cells: it tracks the highlighted cell, leaves the grid upward from
         * the first row and starts the chosen episode.
         */
        public VodDetailFragment fragment;

        public JujiListener(VodDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemSelected(int pos) {//选中序号变化时的监听器
            MLog.d(TAG, String.format("JuJi Item onItemSelected %d", pos));
            if (fragment == null)
                return;
            // Stores the page-relative position, not the absolute episode number.
            fragment.downAdapter.selectedPos = pos;
        }

        @Override
        public final void onItemKey(int position, int keycode) {
            if (fragment == null)
                return;
            // Only positions 0..spanCount-1 (the first row of 10) leave the grid on UP. Other rows
            // let the grid move focus itself.
            if (keycode == KeyEvent.KEYCODE_DPAD_UP && position < fragment.spanCount) {
                AppUtils.setFocusState(fragment.downListRoot, false, false);
                AppUtils.setFocusState(fragment.downList, false, false);
                fragment.downListRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                AppUtils.setFocusState(fragment.upListRoot
                        , true, false);
                AppUtils.setFocusState(fragment.upList
                        , true, true);
                fragment.opLayout.post(new ReselectKindTask(this));
            }
        }

        @Override
        public final void onItemClick(View view, int position) {
            if (fragment == null)
                return;
            // position counts within the current page; adding rangeStart gives the absolute
            // episode number.
            int itemPos = fragment.downAdapter.rangeStart + position;
            // Clicking the episode already playing and prepared only switches to full screen and
            // keeps the current playback.
            if (itemPos == fragment.movie.getPlayPos()
                    && fragment.playerReady) {
                setFullScreen(fragment, true);
                return;
            }
            // Page of the chosen episode, for example episode 85 is on page 2. When that is not
            // the current page, the adapter's kindSelectListener is notified and the play marker
            // moves to that tab.
            int lastIndex = itemPos / 40;
            fragment.movie.setPlayPos(itemPos);
            if (fragment.upAdapter.curPage != lastIndex) {
                if (fragment.upAdapter.kindSelectListener != null)
                    fragment.upAdapter.kindSelectListener.onSelectChanged(fragment.upAdapter, false);
                fragment.upAdapter.setPlayIndex(lastIndex);
            }
            // The old playing marker is cleared before the new one is set, so only the chosen cell
            // is marked.
            fragment.downAdapter.clearPlaying();
            fragment.downAdapter.setPlaying(itemPos);

            // Loads the URL for the new playPos. MSG_LOAD_MAIN_DATA first saves the position of
            // the episode being left.
            Utils.sendMsg(fragment.messageHandler, MSG_LOAD_MAIN_DATA);
        }
    }
    //endregion

    //region CLASS PreparedListener
    public static final class PreparedListener implements IMediaPlayer.OnPreparedListener {
        /**
         * Runs when a stream is ready. It cancels the watchdog and records the duration used by
         * the seek bar, the completion handling and the progress saving.
         */
        public VodDetailFragment fragment;

        public PreparedListener(VodDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onPrepared(IMediaPlayer mp) {
            if (fragment == null)
                return;
            Utils.removeMsg(fragment.messageHandler, MSG_PLAYER_ERROR);
            fragment.playerReady = true;
            fragment.playing = true;
            //关闭对话框
            setLoadingVisible(fragment, false);
            fragment.durationMs = fragment.videoView.getDuration();
            // Integer division drops the remainder, for example 5400500 ms gives 5400 s, which
            // updateSeekBar uses as its divisor.
            fragment.durationSec = fragment.videoView.getDuration() / 1000;
            fragment.totalTimeView.setText(AppUtils.formatDuration(fragment.durationSec));

            // The stored total lets execExDestroy save progress only while it is below the total.
            fragment.movieUrl.setPlayTotalProgress(fragment.durationMs);
        }
    }
    //endregion

    //region CLASS InfoListener
    public static final class InfoListener implements IMediaPlayer.OnInfoListener {
        /**
         * Reacts to buffering: each buffering start arms the 30 s host-switch watchdog again, and
         * the end of buffering cancels it.
         */
        public VodDetailFragment fragment;

        public InfoListener(VodDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (fragment == null)
                return false;
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    fragment.playing = false;
                    setLoadingVisible(fragment, true);
                    Utils.sendMsg(fragment.messageHandler, MSG_PLAYER_ERROR, 30000L);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    Utils.removeMsg(fragment.messageHandler, MSG_PLAYER_ERROR);
                    fragment.playing = true;
                    // If the player stopped during buffering it is started again, and the loading
                    // overlay and end tip are hidden.
                    if (!fragment.videoView.isPlaying())
                        fragment.videoView.start();
                    setLoadingVisible(fragment, false);
                    if (fragment.tipsView.isShown())
                        fragment.tipsView.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    }
    //endregion

    //region CLASS ErrorListener
    public static final class ErrorListener implements IMediaPlayer.OnErrorListener {
        /**
         * A player error clears playerReady and posts MSG_PLAYER_ERROR at once, so the episode is
         * reloaded from the next data host.
         */
        public VodDetailFragment fragment;

        public ErrorListener(VodDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onError(IMediaPlayer mp, int what, int extra) {
            if (fragment == null)
                return false;
            fragment.playerReady = false;
            Utils.sendMsg(fragment.messageHandler, MSG_PLAYER_ERROR);
            return false;
        }
    }
    //endregion

    //region CLASS CompletionListener
    public static final class CompletionListener implements IMediaPlayer.OnCompletionListener {
        /**
         * At the end of an episode it resets the saved progress and either shows the end tip or
         * starts the next episode.
         */
        public VodDetailFragment fragment;

        public CompletionListener(VodDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onCompletion(IMediaPlayer mp) {
            if (fragment == null)
                return;
            fragment.playerReady = false;
            fragment.playing = false;
            //播放完了，清空记录的位置
            Utils.removeMsg(fragment.messageHandler, EXEC_START_SEEK);
            Utils.removeMsg(fragment.messageHandler, EXEC_SEEK);
            // Progress 0 means the finished episode opens from the start next time.
            fragment.movieUrl.setPlayProgress(0);
            seekToProgress(fragment, fragment.durationMs);

            int urlNum = fragment.movieDetail.getPlayUrlNum();
            // For example, with urlNum 12, playPos 11 is the last episode and shows the tip, while
            // playPos 4 moves to 5 and loads it. A single-URL title ends with neither.
            if (urlNum == fragment.movie.getPlayPos() + 1)
                fragment.tipsView.setVisibility(View.VISIBLE);
            else if (urlNum > 1) {//自动播放下一集
                fragment.movie.setPlayPos(fragment.movie.getPlayPos() + 1);
                Utils.sendMsg(fragment.messageHandler, MSG_LOAD_MAIN_DATA);
            }
        }
    }
    //endregion

    //region CLASS TouchListener
    public static final class TouchListener implements View.OnTouchListener {
        /**
         * Feeds every touch on the video view into GestureHelper with a GestureListener for this
         * fragment.
         */
        public GestureHelper gestureDetector;

        public TouchListener(VodDetailFragment fragment) {
            this.gestureDetector = new GestureHelper(fragment.getActivity(), new GestureListener(fragment));
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            boolean handled = gestureDetector.onTouchEvent(event);
            MLog.d(TAG, "onTouch " + handled);
            // Returns true for every event, so the view keeps receiving the down, move and up
            // events of each gesture. The detector's own result is only logged.
            return true;
        }

    }
    //endregion

    //region CLASS GestureListener
    public static final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Turns taps into pause/resume and horizontal drags into seeks. progressPercent keeps the
         * last drag percent between gestures.
         */
        public VodDetailFragment fragment;
        public int progressPercent;

        public GestureListener(VodDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onDown(MotionEvent e) {
            // Before the first prepare, and after an error or completion, touches start no seek
            // handling.
            if (fragment == null || !fragment.playerReady)
                return false;

            Utils.removeMsg(fragment.messageHandler, EXEC_SEEK);
            Utils.removeMsg(fragment.messageHandler, EXEC_START_SEEK);

            MLog.d(TAG, "onDown " + fragment.seekStartProgress + " old");
            if (fragment.playing) {
                // The multiply is done in long: at 30000000 ms, times 100 is 3000000000, past the
                // int range. For example, 1800000 ms of 3600000 gives 50. When paused, the last
                // drag percent is reused.
                fragment.seekStartProgress = (int) (fragment.
                        videoView.getCurrentPosition() * 100L / fragment.durationMs);
            } else
                fragment.seekStartProgress = progressPercent;
            MLog.d(TAG, "onDown " + fragment.seekStartProgress + " new");

            // Each new touch resets the gesture state, restarts the 1 s refresh and schedules
            // hiding the overlay after 5 s.
            fragment.gestureState = GESTURE_INVALID;
            Utils.sendMsg(fragment.messageHandler, EXEC_START_SEEK, 1000L);
            Utils.sendMsg(fragment.messageHandler, DISMISS_CTRL, 5000L);

            return false;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {

            // A tap toggles pause and resume and shows the pause icon while paused. Before a
            // prepare it does nothing.
            if (fragment == null)
                return true;
            if (!fragment.playerReady) {
                return true;
            }
            if (fragment.videoView.isPlaying()) {
                fragment.videoView.pause();
                setCtrlIcon(fragment, true, R.drawable.ic_liv_stop);
            } else {
                fragment.videoView.start();
                setCtrlIcon(fragment, false, 0);
            }
            return true;
        }

        @Override
        public final void onLongPress(MotionEvent e) {
            // Long press has no handling of its own here.
            super.onLongPress(e);
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                      float distanceY) {
            MLog.d(TAG, String.format("onScroll distanceX=%f distanceY=%f", distanceX, distanceY));
            if (fragment == null)
                return true;
            if (!fragment.playerReady)
                return true;
            // First the direction is decided. Once a scroll is mostly horizontal, the gesture
            // stays GESTURE_SEEK until the next onDown, and the overlay is shown with the refresh
            // tick if it was hidden.
            switch (fragment.gestureState) {
                case GESTURE_INVALID:
                    if (Math.abs(distanceX) - Math.abs(distanceY) > fragment.touchSlop) {
                        fragment.gestureState = GESTURE_SEEK;
                        Utils.removeMsg(fragment.messageHandler, DISMISS_CTRL);
                        Utils.removeMsg(fragment.messageHandler, EXEC_SEEK);
                        if (!fragment.controlRoot.isShown()) {
                            fragment.controlRoot.setVisibility(View.VISIBLE);
                            updateSeekBar(fragment);
                            Utils.sendMsg(fragment.messageHandler, EXEC_START_SEEK, 1000L);
                        }
                        Utils.sendMsg(fragment.messageHandler, DISMISS_CTRL, 5000L);
                    }
                    break;
                case GESTURE_SEEK:
                    // The distance is measured from the touch-down point, not per event, so every
                    // event recomputes from the start percent.
                    float distance = e2.getX() - e1.getX();
                    Utils.removeMsg(fragment.messageHandler, DISMISS_CTRL);
                    Utils.removeMsg(fragment.messageHandler, EXEC_SEEK);
                    Utils.removeMsg(fragment.messageHandler, EXEC_START_SEEK);

                    // For example, with screenWidth 1920 and a 480 px drag right from 40 %, the
                    // result is 40 + 25 = 65. The value is clamped to 0..100.
                    progressPercent = (int) (distance / fragment.screenWidth * 100 + fragment.seekStartProgress);
                    if (progressPercent > 100)
                        progressPercent = 100;
                    else if (progressPercent < 0)
                        progressPercent = 0;
                    // A long multiply before dividing. For example, 3600000 ms at 65 % gives
                    // 2340000 ms.
                    fragment.currentPosition = (int) ((long) fragment.durationMs * progressPercent / 100L);
                    seekToProgress(fragment, fragment.currentPosition);
                    // The bar previews the target at once. The real seek waits 500 ms and is
                    // cancelled and reposted by each further scroll event.
                    Utils.sendMsgArg12(fragment.messageHandler, fragment.currentPosition
                            , progressPercent, EXEC_SEEK, 500L);
                    setCtrlIcon(fragment, true, distance > 0 ? R.drawable.ic_liv_right : R.drawable.ic_liv_left);
                    Utils.sendMsg(fragment.messageHandler, DISMISS_CTRL, 5000L);
                    break;
            }
            return true;
        }
    }
    //endregion

    //region CLASS FocusListener
    public static final class FocusListener implements View.OnFocusChangeListener {
        /**
         * Switches between the overview and the episode panel as focus moves over the play and
         * juji buttons, and records the focused control.
         */
        public VodDetailFragment fragment;

        public FocusListener(VodDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            if (fragment == null)
                return;

            int viewId = v.getId();
            if (hasFocus) {
                fragment.focusedView = v;
                switch (viewId) {
                    case R.id.details_op_play:
                        if (fragment.episodeLayout.isShown())
                            fragment.episodeLayout.setVisibility(View.GONE);

                        // Focus is requested again in a post because making the overview visible
                        // can change the layout after this callback.
                        if (!fragment.overviewLayout.isShown()) {
                            fragment.overviewLayout.setVisibility(View.VISIBLE);
                            fragment.playButton.post(new Runnable() {
                                @Override
                                public final void run() {
                                    AppUtils.setFocusState(fragment.playButton, true, true);
                                }
                            });
                        }
                        break;
                    case R.id.details_op_juji:
                        if (fragment.overviewLayout.isShown())
                            fragment.overviewLayout.setVisibility(View.GONE);
                        if (!fragment.episodeLayout.isShown()) {
                            int playPos = fragment.movie.getPlayPos();
                            // The page of the playing episode, or -1 when none is set, for example
                            // playPos 57 gives page 1. selIndex is reset to -1 first, so the
                            // following onItemSelected passes its change check and fills the grid
                            // for page max(currIndex, 0).
                            int currIndex = playPos == -1 ? -1 : playPos / 40;
                            fragment.upAdapter.setPlayIndex(currIndex);
                            fragment.upAdapter.setSelIndex(-1);
                            fragment.episodeLayout.setVisibility(View.VISIBLE);
                            fragment.upAdapter.setTitles(fragment.movieDetail.getPageTitles());
                            if (fragment.pageListener != null)
                                fragment.pageListener.onItemSelected(currIndex > 0 ? currIndex : 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
    //endregion

    //region CLASS KeyListener
    public static final class KeyListener implements View.OnKeyListener {
        /**
         * D-pad and media-key handling for the action buttons and the video view. It covers pause,
         * stepping seek, moving down into the tabs and back/full-screen exit.
         */
        public VodDetailFragment fragment;

        public KeyListener(VodDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {

            // Only key-down events, including repeats, are handled, so one press acts once.
            if (event.getAction() == KeyEvent.ACTION_UP)
                return false;


            if (fragment == null)
                return false;

            int viewId = v.getId();

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Enter on the video toggles pause. Before a prepare the key is left
                    // unhandled.
                    if (viewId == R.id.video_view) {
                        if (!fragment.playerReady)
                            return false;
                        if (fragment.videoView.isPlaying()) {
                            fragment.videoView.pause();
                            setCtrlIcon(fragment, true, R.drawable.ic_liv_stop);
                        } else {
                            fragment.videoView.start();
                            setCtrlIcon(fragment, false, 0);
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // DOWN from the fullscreen, juji or fav button enters the page tabs, but only
                    // when the adapter has at least one tab.
                    if (viewId == R.id.details_op_fulls
                            || viewId == R.id.details_op_juji
                            || viewId == R.id.details_op_fav) {
                        if (fragment.upAdapter.count > 0) {
                            AppUtils.setFocusState(fragment.opLayout, false, false);
                            fragment.opLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                            AppUtils.setFocusState(fragment.upListRoot, true, false);
                            AppUtils.setFocusState(fragment.upList, true, true);
                            //确保选中
                            int defCurrIndex = fragment.upAdapter.selIndex;
                            int playPos = fragment.movie.getPlayPos();
                            // With no tab selected, the playing episode's page is used. Java
                            // integer division gives -1 / 40 = 0, so an unset playPos also selects
                            // tab 0.
                            defCurrIndex = defCurrIndex == -1 ? playPos / 40 : defCurrIndex;
                            fragment.upAdapter.setSelIndex(defCurrIndex);
                            // Posted so the tab root accepts descendant focus only after the focus
                            // change above has settled, and then the selected tab takes focus.
                            fragment.upList.post(new Runnable() {
                                @Override
                                public final void run() {
                                    fragment.upListRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    fragment.upAdapter.setSelection(fragment.upAdapter.selIndex);
                                }
                            });
                        }

                    } else {
                        fragment.contentRoot.isShown();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    // The first press only shows the overlay and syncs currentPosition from the
                    // player. Later presses step back 30 s, clamped at 0 (45000 → 15000 → 0),
                    // preview it on the bar and seek 500 ms after the last press.
                    if (viewId == R.id.video_view) {
                        Utils.removeMsg(fragment.messageHandler, DISMISS_CTRL);
                        if (fragment.controlRoot.isShown()) {
                            Utils.removeMsg(fragment.messageHandler, EXEC_SEEK);
                            Utils.removeMsg(fragment.messageHandler, EXEC_START_SEEK);
                            fragment.currentPosition -= fragment.seekStepMs;
                            if (fragment.currentPosition < 0)
                                fragment.currentPosition = 0;
                            seekToProgress(fragment, fragment.currentPosition);
                            Utils.sendMsgArg12(fragment.messageHandler, fragment.currentPosition, 0, EXEC_SEEK, 500L);

                            setCtrlIcon(fragment, true, R.drawable.ic_liv_left);
                        } else {
                            fragment.controlRoot.setVisibility(View.VISIBLE);
                            updateSeekBar(fragment);
                            fragment.currentPosition = fragment.videoView.getCurrentPosition();
                            Utils.sendMsg(fragment.messageHandler, EXEC_START_SEEK, 1000L);
                        }
                        Utils.sendMsg(fragment.messageHandler, DISMISS_CTRL, 5000L);
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    // Same as rewind but forward, clamped at durationMs. A target of exactly
                    // durationMs is pulled back 30 s by EXEC_SEEK.
                    if (viewId == R.id.video_view) {
                        Utils.removeMsg(fragment.messageHandler, DISMISS_CTRL);
                        if (fragment.controlRoot.isShown()) {
                            Utils.removeMsg(fragment.messageHandler, EXEC_SEEK);
                            Utils.removeMsg(fragment.messageHandler, EXEC_START_SEEK);
                            fragment.currentPosition += fragment.seekStepMs;
                            if (fragment.currentPosition > fragment.durationMs)
                                fragment.currentPosition = fragment.durationMs;
                            seekToProgress(fragment, fragment.currentPosition);
                            Utils.sendMsgArg12(fragment.messageHandler, fragment.currentPosition, 0, EXEC_SEEK, 500L);

                            setCtrlIcon(fragment, true, R.drawable.ic_liv_right);
                        } else {
                            fragment.controlRoot.setVisibility(View.VISIBLE);
                            updateSeekBar(fragment);
                            fragment.currentPosition = fragment.videoView.getCurrentPosition();
                            Utils.sendMsg(fragment.messageHandler, EXEC_START_SEEK, 1000L);
                        }
                        Utils.sendMsg(fragment.messageHandler, DISMISS_CTRL, 5000L);
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // BACK on the video first hides a visible overlay, then leaves full screen. If
                    // neither applies, it falls through to default and returns false, leaving the
                    // key to other handlers.
                    if (viewId == R.id.video_view) {
                        if (fragment.controlRoot.isShown()) {
                            Utils.sendMsg(fragment.messageHandler, DISMISS_CTRL);
                            return true;
                        } else if (!fragment.contentRoot.isShown()) {
                            setFullScreen(fragment, false);
                            return true;
                        }
                    }
                default:
                    return false;
            }
            // Cases that break still return false, so the view's own key handling and focus
            // movement also see the event.
            return false;
        }


    }
    //endregion

    //region CLASS ClickListener
    public static final class ClickListener implements View.OnClickListener {
        /**
         * Button clicks: play or load, full screen, favourite toggle and opening the episode
         * panel.
         */
        public VodDetailFragment fragment;

        public ClickListener(VodDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View v) {
            if (fragment == null)
                return;
            switch (v.getId()) {
                case R.id.details_op_play:
                    // When the player is prepared, play only goes full screen. Otherwise it starts
                    // loading the current episode's URL.
                    if (fragment.playerReady) {
                        setFullScreen(fragment, true);
                    } else
                        Utils.sendMsg(fragment.messageHandler, MSG_LOAD_MAIN_DATA);
                    break;
                case R.id.details_op_fulls:
                    if (fragment.playerReady)
                        setFullScreen(fragment, true);
                    break;
                case R.id.details_op_fav:
                    // Only the local flag and label change. The favourite is saved in
                    // execExDestroy, and only when it differs from the movie's stored value.
                    if (fragment.movieDetail != null) {
                        fragment.isFav = !fragment.isFav;
                        fragment.favButton.setText(fragment.getString(fragment.isFav ? R.string.vod_unfav : R.string.vod_fav));
                    }
                    break;
                case R.id.details_op_juji:
                    // Same panel switch as when the juji button gains focus, so a click works even
                    // when focus did not change.
                    if (fragment.overviewLayout.isShown())
                        fragment.overviewLayout.setVisibility(View.GONE);
                    if (!fragment.episodeLayout.isShown()) {
                        int playPos = fragment.movie.getPlayPos();
                        int currIndex = playPos == -1 ? -1
                                : playPos / 40;
                        fragment.upAdapter.setPlayIndex(currIndex);
                        fragment.upAdapter.setSelIndex(-1);
                        fragment.episodeLayout.setVisibility(View.VISIBLE);
                        fragment.upAdapter.setTitles(fragment.movieDetail.getPageTitles());
                        if (fragment.pageListener != null)
                            fragment.pageListener.onItemSelected(currIndex > 0 ? currIndex : 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    //endregion

    //region CLASS StaticMethodUtilEx
    public static void setCtrlIcon(VodDetailFragment fragment, boolean visible, int visibleId) {
        // Called with visibleId 0 when hiding. setBackgroundResource(0) then removes the icon's
        // background.
        if (fragment.operIconView != null) {
            fragment.operIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
            fragment.operIconView.setBackgroundResource(visibleId);
        }
    }


    /**
     * Reads the live player position into currentPosition. The percent is seconds*100/durationSec,
     * for example 900000 ms of 3600 s gives 25.
     */
    public static void updateSeekBar(VodDetailFragment fragment) {
        //更新进度
        fragment.currentPosition = fragment.videoView.getCurrentPosition();
        float ms = fragment.currentPosition / 1000f;
        //更新状态
        if (fragment.durationSec != 0) {
            // Skipped while durationSec is 0, that is before any prepare.
            int percent = (int) (ms * 100 / fragment.durationSec);
            MLog.d(TAG, "upateVideoCtrlSeekBar progress=" + percent);
            fragment.seekBar.setProgress(percent);
            fragment.seekBar.setCurProgress(percent);
            fragment.seekBar.setNumText(AppUtils.formatDuration((int) ms));
        }
    }

    /**
     * Same bar math as updateSeekBar but for a given target, without touching the player or
     * currentPosition. It previews a seek before the delayed EXEC_SEEK.
     */
    public static void seekToProgress(VodDetailFragment fragment, int msec) {
        float ms = msec / 1000f;

        if (fragment.durationSec != 0) {
            int percent = (int) (ms * 100 / fragment.durationSec);
            fragment.seekBar.setProgress(percent);
            fragment.seekBar.setCurProgress(percent);
            fragment.seekBar.setNumText(AppUtils.formatDuration((int) ms));
        }
    }

    /**
     * The focused view is read before the layout changes, since hiding contentRoot can move focus.
     * PlayPosFocusTask is posted to run after layout with the chosen mode.
     */
    public static void setFullScreen(VodDetailFragment fragment, boolean fullscreen) {
        View focusedView = fragment.focusedView;
        ViewGroup.LayoutParams layoutParams = fragment.playRootView.getLayoutParams();
        if (fullscreen) {
            fragment.contentRoot.setVisibility(View.GONE);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            fragment.playRootView.setLayoutParams(layoutParams);
        } else {
            fragment.contentRoot.setVisibility(View.VISIBLE);
            float dimension = fragment.getResources().getDimension(R.dimen.vod_detail_page_play_root_v_height);
            layoutParams.height = (int) dimension;
            fragment.playRootView.setLayoutParams(layoutParams);
        }
        fragment.playRootView.invalidate();
        fragment.playRootView.post(new PlayPosFocusTask(fragment, fullscreen, focusedView));
    }

    /**
     * Goes through MSG_LOAD_LOADING so the overlay and the speed task are updated together by the
     * handler.
     */
    public static void setLoadingVisible(VodDetailFragment fragment, boolean visible) {
        Utils.sendMsg(fragment.messageHandler, visible, MSG_LOAD_LOADING);
    }
    //endregion

    //region Lifecycle
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Everything not tied to views is built here: handler, listeners, adapters and the movie
        // from the arguments. The views wired in onCreateView use these objects.
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        // Width in pixels of the whole screen, not of the player, used as the swipe-to-percent
        // divisor.
        screenWidth = com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
        messageHandler = new MessageHandler(VodDetailFragment.this);
        clickListener = new ClickListener(VodDetailFragment.this);
        focusListener = new FocusListener(VodDetailFragment.this);
        keyListener = new KeyListener(VodDetailFragment.this);

        pageListener = new PageListener(VodDetailFragment.this);
        jujiListener = new JujiListener(VodDetailFragment.this);
        Bundle arg = getArguments();
        if (arg != null) {
            movie = arg.getParcelable(getString(R.string.load_datas));
        }

        hostUtil = HostUtil.Ins();
        accountManager = ExActManager.getInstance();

        upAdapter = new EpisodePageAdapter(getContext());
        downAdapter = new EpisodeListAdapter(getContext());
        // The page and episode listeners are registered here and removed in execExDestroy through
        // delVodKindListener.
        upAdapter.addRvItemListener(pageListener);
        downAdapter.addRvItemListener(jujiListener);
        preparedListener = new PreparedListener(VodDetailFragment.this);
        infoListener = new InfoListener(VodDetailFragment.this);
        errorListener = new ErrorListener(VodDetailFragment.this);
        completionListener = new CompletionListener(VodDetailFragment.this);
        // Built here because GestureHelper needs the activity, which getActivity() provides once
        // the fragment is attached.
        touchListener = new TouchListener(VodDetailFragment.this);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // View setup happens in onCreateView, so this only logs.
        MLog.d(BaseFragment.BASE_TAG, "onViewCreated");
        MLog.d(TAG, "onViewCreated");
    }

    /**
     * The views are inflated only once. A later call returns the cached playerRootView with its
     * listeners, the detail request and the notice left as they were.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        MLog.d(TAG, "onCreateView " + playerRootView);
        if (playerRootView == null) {

            activity = getActivity();
            playerRootView = (ViewGroup) inflater.inflate(R.layout.vod_detail_page, container, false);

            titleView = playerRootView.findViewById(R.id.movie_title_v);
            seekBar = playerRootView.findViewById(R.id.ui_seekbar);
            totalTimeView = playerRootView.findViewById(R.id.total_time_v);
            speedView = playerRootView.findViewById(R.id.speed_v);
            smallImageView = playerRootView.findViewById(R.id.details_small_img);
            mainTitleView = playerRootView.findViewById(R.id.details_main_title);
            directorView = playerRootView.findViewById(R.id.details_dy);
            actorView = playerRootView.findViewById(R.id.details_yy);
            overviewView = playerRootView.findViewById(R.id.details_overview_text);
            upList = playerRootView.findViewById(R.id.details_list_up);
            downList = playerRootView.findViewById(R.id.details_list_down);
            playButton = playerRootView.findViewById(R.id.details_op_play);
            favButton = playerRootView.findViewById(R.id.details_op_fav);
            fullscreenButton = playerRootView.findViewById(R.id.details_op_fulls);
            jujiButton = playerRootView.findViewById(R.id.details_op_juji);
            opLayout = playerRootView.findViewById(R.id.details_op_root);
            playRootView = playerRootView.findViewById(R.id.detail_page_play_root_v);
            loadLayout = playerRootView.findViewById(R.id.detail_load_root_v);
            contentRoot = playerRootView.findViewById(R.id.detail_page_content_root_v);
            controlRoot = playerRootView.findViewById(R.id.detail_video_ctrl_root_v);
            loadSpeedView = playerRootView.findViewById(R.id.detail_load_speed_v);
            tipsView = playerRootView.findViewById(R.id.detail_play_tips_v);
            operIconView = playerRootView.findViewById(R.id.detail_op_v);
            scrollRoot = playerRootView.findViewById(R.id.scroll_root);
            marqueeView = playerRootView.findViewById(R.id.scroll_tv);
            // Listener
            playButton.setOnClickListener(clickListener);
            jujiButton.setOnClickListener(clickListener);
            favButton.setOnClickListener(clickListener);
            fullscreenButton.setOnClickListener(clickListener);

            playButton.setOnKeyListener(keyListener);
            jujiButton.setOnKeyListener(keyListener);
            favButton.setOnKeyListener(keyListener);
            fullscreenButton.setOnKeyListener(keyListener);

            playButton.setOnFocusChangeListener(focusListener);
            jujiButton.setOnFocusChangeListener(focusListener);
            favButton.setOnFocusChangeListener(focusListener);
            fullscreenButton.setOnFocusChangeListener(focusListener);

            upListRoot = playerRootView.findViewById(R.id.details_list_root_up_v);
            downListRoot = playerRootView.findViewById(R.id.details_list_root_down_v);
            overviewLayout = playerRootView.findViewById(R.id.details_overview);
            episodeLayout = playerRootView.findViewById(R.id.details_rv_root);

            videoView = playerRootView.findViewById(R.id.video_view);
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnInfoListener(infoListener);
            videoView.setOnErrorListener(errorListener);
            videoView.setOnKeyListener(keyListener);
            videoView.setOnTouchListener(touchListener);
            upList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            upList.setAdapter(upAdapter);
            upList.addItemDecoration(new PageItemDecoration(getContext()));

            downList.setLayoutManager(new GridLayoutManager(activity
                    , spanCount = 10));
            downList.setAdapter(downAdapter);
            downList.addItemDecoration(new EpisodeItemDecoration(getContext()));

            // Like the URL load, any earlier detail request is cancelled before a new DetailTask
            // is submitted with this fragment's handler.
            if (movie != null) {
                ResourceLoader detailLoader = ResourceLoader.getInstance();
                Context context = getContext();
                if (detailLoader.detailTask != null) {
                    detailLoader.detailTask.cancel();
                    detailLoader.detailTask = null;
                }
                if (detailLoader.detailFuture != null) {
                    detailLoader.detailFuture.cancel(true);
                    detailLoader.detailFuture = null;
                }
                detailLoader.detailFuture = ExActManager.getInstance().submit(detailLoader.detailTask = new ResourceLoader.DetailTask(context
                        , movie
                        , messageHandler));
            }


            // The notice is checked once per inflation. MSG_NOTICE decides how long it stays.
            Utils.sendMsg(messageHandler, MSG_NOTICE);
        }
        return playerRootView;
    }


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    /**
     * tokenPending is set from restarted before registering. On a restart the reload waits for the
     * next onToken. Otherwise onToken runs at once to push the current headers, and no reload
     * follows because tokenPending is false.
     */
    @Override
    public final void onStart() {
        //重新启动时等待用户信息后再加载
        tokenPending = restarted;
        super.onStart();
        MLog.d(TAG, "onStart");
        //用户信息
        if (actListener == null)
            actListener = new ActTokenListener(VodDetailFragment.this);
        if (accountManager != null)
            accountManager.addActListener(actListener);
        if (!tokenPending)
            actListener.onToken();
    }

    @Override
    public final void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
        // Resumes the marquee only when the notice is visible, matching the stop in execExStop.
        if (scrollRoot != null && (scrollRoot.isShown()
                || scrollRoot.getVisibility() == View.VISIBLE)) {
            if (marqueeView != null)
                marqueeView.startScroll();
        }

        // stopPlayback releases the player, so resuming reopens the url from the saved progress;
        // a relative url gets the data host, as in MSG_LOAD_MAIN_DATA.
        if (playerReady) {
            String url = movieUrl.getUrl();
            if (!url.startsWith("http://"))
                url = String.format("%s%s", HostUtil.Ins().getCurDataHost(), url);
            videoView.setVideoPath(url);
            // The progress was stored by execExStop just before the player was released.
            videoView.seekTo(movieUrl.getPlayProgress());
            videoView.start();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    /**
     * Saves the current position into movieUrl, then stops and releases the player. It also
     * unregisters from token events and pauses the marquee.
     */
    @Override
    public final void execExStop() {
        super.execExStop();
        MLog.d(TAG, "execExStop");
        if (videoView != null) {
            if (movieUrl != null) {
                int curPos = videoView.getCurrentPosition();
                MLog.d(TAG, "curPos = " + curPos);
                movieUrl.setPlayProgress(curPos);
            }
            videoView.stopPlayback();
            videoView.release();
        }
        if (accountManager != null)
            accountManager.delActListener(actListener);
        if (scrollRoot != null && (scrollRoot.isShown()
                || scrollRoot.getVisibility() == View.VISIBLE)) {
            if (marqueeView != null)
                marqueeView.stopScroll();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cleanup happens in execExDestroy, so this only logs.
        MLog.d(TAG, "onDestroyView");
    }
    //endregion

    @Override
    public final void execExDestroy() {
        // Order matters: the favourite is saved while movie is still set, the progress while
        // movieUrl is set, and only then are references cleared.
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");

        ResourceLoader.getInstance().stopSpeedTask();
        EventBusHelper.getInstance().unregister(VodDetailFragment.this);
        // The favourite state is sent only when it changed during this visit (the button works
        // once the detail has loaded).
        if (movieDetail != null && isFav != movie.getIsFav())
            ResourceLoader.getInstance()
                    .saveFavorite(getContext()
                            , null
                            , movie
                            , isFav
                            , true
                            , null);

        // Saved only while progress is below the recorded total. A finished episode, reset to 0 by
        // onCompletion, is therefore saved as 0.
        if (movieUrl != null) {
            if (movieUrl.getPlayProgress() < movieUrl.getPlayTotalProgress()) {
                DbManager.getInstance().saveProgress(movieUrl);
            }
        }
        movieUrl = null;
        movie = null;
        //videoView 释放
        if (videoView.mediaPlayer != null) {
            // The player's stored headers are freed before the player callbacks and references are
            // dropped.
            videoView.mediaPlayer.freeHeader();
        }
        if (videoView.callbackHolder != null) {
            videoView.callbackHolder.callback = null;
            videoView.callbackHolder = null;
        }
        if (messageHandler != null) {
            // All pending messages are removed, including the watchdog, the refresh tick and the
            // notice close, before the handler's fragment is nulled.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler.fragment = null;
            messageHandler = null;
        }
        if (clickListener != null) {
            clickListener.fragment = null;
            clickListener = null;
        }

        if (keyListener != null) {
            keyListener.fragment = null;
            keyListener = null;
        }


        if (actListener != null) {
            actListener.fragment = null;
            actListener = null;
        }


        if (upAdapter != null) {
            // The adapters are detached from the listeners and their lists and context are
            // cleared. The listener objects are nulled only afterward, because the removal calls
            // need them.
            upAdapter.delVodKindListener(pageListener);
            if (upAdapter.pageTitles != null) {
                upAdapter.pageTitles.clear();
                upAdapter.pageTitles = null;
            }
            upAdapter.context = null;
            if (upAdapter.listeners != null) {
                upAdapter.listeners.clear();
                upAdapter.listeners = null;
            }
            upAdapter = null;
        }
        if (downAdapter != null) {
            downAdapter.delVodKindListener(jujiListener);
            downAdapter.context = null;
            if (downAdapter.listeners != null) {
                downAdapter.listeners.clear();
                downAdapter.listeners = null;
            }
            downAdapter = null;
        }

        if (pageListener != null) {
            // Nulling the fragment makes these listeners return early if an event still arrives.
            pageListener.fragment = null;
            pageListener = null;
        }
        if (jujiListener != null) {
            jujiListener.fragment = null;
            jujiListener = null;
        }
    }
}
