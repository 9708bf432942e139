/*
 * Drives a movie detail page for remote and touch input. It shows the movie's details, an episode
 * picker split into pages of 40, and an embedded player that can go full screen. onCreateView
 * builds the views once, cancels any earlier detail load on the shared ResourceLoader, and submits
 * a new one that is handed the fragment's MessageHandler; the detail is shown when
 * MSG_SHOW_DETAIL_CONTENT reaches that handler. Most nested listener classes keep a plain fragment
 * field and work on its public fields, and those cleared in execExDestroy stop acting because each
 * checks that field for null first. The playback position travels in movieUrl: execExStop records
 * it, onResume and MSG_SWITCH_MOVIE_URL seek to it, and execExDestroy and the URL switch store it
 * through DbManager.
 */
package app.search;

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
import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.vod.views.UiSeeKBar;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.models.vod.views.medias.IjkVideoView;
import com.views.MarqueeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import app.adapter.EpisodeFocusRunnable;
import app.adapter.EpisodeListAdapter;
import app.vod.adapter.EpisodePageAdapter;
import base.BaseFragment;
import gesture.GestureHelper;
import db.DbManager;
import listener.ItemEventListener;
import app.media.IjkCallbackHolder;
import loader.ResourceLoader;
import manager.ExActManager;
import app.util.AppUtils;
import app.util.MultiTypeHolder;
import app.view.CircleTransform;
import decoration.EpisodeItemDecoration;
import decoration.PageItemDecoration;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Keeps all view, player and playback state in public fields so that the static nested listeners
 * can read and change it through their fragment reference.
 */
public class MovieDetailFragment extends BaseFragment {

    public static final String TAG = MovieDetailFragment.class.getSimpleName();

    /**
     * Message codes handled by MessageHandler; the switch only needs them to be distinct, and
     * their values carry no order.
     */
    private static final int MSG_SHOW_DETAIL_CONTENT = 7;
    private static final int MSG_SWITCH_MOVIE_URL = 8;
    private static final int MSG_SHOW_LOAD = 9;
    private static final int MSG_UPDATE_SPEED_PROGRESS = 10;
    private static final int MSG_UPDATE_VIDEO_SEEKBAR = 11;
    private static final int MSG_NOTICE_INFO = 19;
    private static final int MSG_NOTICE_INFO_HIDE = 20;
    private static final int MSG_VIDEOCTRL_SEEKBAR = 12;
    private static final int MSG_VIDEOCTRL_SEEKBAR_HIDE = 13;

    /**
     * The episode grid has MAX_COLUMN columns and each page holds four rows, so PER_PAGE is 40.
     * Episode n lies on page n / 40, so episode 87 is on page 2 at slot 87 % 40 = 7.
     */
    private static final int MAX_COLUMN = 10;
    private static final int PER_PAGE = MAX_COLUMN * 4;

    /**
     * Created in onCreate and handed to the detail, speed and play requests; execExDestroy drops
     * its pending messages and unlinks it from the fragment.
     */
    public MessageHandler handler;
    public TouchListener touchListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    public ClickListener clickListener;
    public PageListener pageListener;
    public JujiListener jujiListener;
    public PreparedListener preparedListener;
    public InfoListener infoListener;
    public ErrorListener errorListener;
    public CompletionListener completionListener;

    /**
     * Whole seconds of the prepared video, set in PreparedListener; it is 0 until then, and both
     * seek-bar helpers skip drawing while it is 0 rather than divide by it.
     */
    public int durationSec;

    public FragmentActivity hostActivity;
    public ViewGroup rootView;
    public IjkVideoView videoView;
    public FrameLayout pageContentRoot;
    public FrameLayout playRootFrame;
    public FrameLayout videoCtrlRoot;
    public FrameLayout upRootFrame;
    public FrameLayout downRootFrame;
    public FrameLayout scrollRoot;
    public LinearLayout overviewLayout;
    public LinearLayout recyclerRoot;
    public LinearLayout opLayout;
    public LinearLayout loadLayout;
    public TextView titleView;
    public TextView speedView;
    public TextView totalTimeView;
    public TextView loadSpeedView;
    public TextView playTipsView;

    public ImageView operIconView;
    public ImageView posterView;
    public TextView detailTitleView;
    public TextView directorView;
    public TextView actorView;

    public RecyclerView upList;
    public EpisodePageAdapter upAdapter;
    public RecyclerView downList;
    public EpisodeListAdapter downAdapter;
    public TextView overviewTextView;

    public Button playButton;
    public Button favButton;
    public Button fullButton;
    public Button jujiButton;
    public UiSeeKBar seekBar;

    /**
     * Comes from the arguments; its playPos is the 0-based index of the episode being played, or
     * -1 for none, and getIsFav is the stored favourite state.
     */
    public VODMovie movie;
    /**
     * True from PreparedListener until the next completion or error; it gates full screen, pause
     * and resume, and swipe seeking.
     */
    public boolean isPrepared;
    /**
     * Local favourite flag flipped by the button and compared with movie.getIsFav when the page is
     * destroyed.
     */
    public boolean isFavorite;
    /**
     * The stream currently playing, replaced by MSG_SWITCH_MOVIE_URL. Its path is appended to
     * baseUrl, and its play progress, in milliseconds, is where playback resumes.
     */
    public VODMovieUrl movieUrl;
    /**
     * Set only at the end of MSG_SHOW_DETAIL_CONTENT and null before that. The favourite button
     * checks it, and the episode lists, title and completion logic read it.
     */
    public VODMovieDetail movieDetail;
    /**
     * Last operation button that gained focus, recorded by FocusListener.
     */
    public View focusView;
    public MarqueeView scrollText;

    /**
     * Columns in the episode grid, set to MAX_COLUMN; a grid position below it is on the top row.
     */
    public int spanCount;

    /* 播放控制 */
    public int screenWidth;
    /**
     * Percent of the video, from 0 to 100, that a horizontal swipe starts from; set in onDown.
     */
    public int startProgress;
    /**
     * Target or current position in milliseconds. Seek keys and swipes change it,
     * updateControlSeekBar resyncs it from the player, and MSG_VIDEOCTRL_SEEKBAR seeks to it.
     */
    public int playPositionMs;
    public int durationMs;
    /**
     * Each LEFT or RIGHT press while the control bar is shown moves the target by these 30 000 ms.
     */
    public int seekStepMs = 30 * 1000;
    /**
     * Pixels by which horizontal movement must exceed vertical movement in one scroll step before
     * a swipe counts as a seek.
     */
    public int touchSlop = 1;
    /**
     * Stays 0 until a swipe is recognised as horizontal, then is 3 for the rest of that gesture;
     * onDown resets it.
     */
    public int gestureMode = 0;
    /**
     * Host prefix read from resources; poster and stream paths are appended to it with the format
     * %s%s.
     */
    public String baseUrl;


    /**
     * Stores the movie under the key named by R.string.load_datas, which is the same key onCreate
     * reads it back with.
     */
    public static MovieDetailFragment newInstance(Context context, VODMovie movie) {

        MovieDetailFragment fragment = new MovieDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(context.getString(R.string.load_datas), movie);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        MLog.d(TAG, "onDestroyView");
    }

    @Override
    public final void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public final void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");

        // The notice marquee resumes only while its container is visible, matching the stop in
        // execExStop.
        if (scrollRoot != null && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE)) {
            if (scrollText != null) {
                scrollText.startScroll();
            }
        }

        // execExStop stored the position and released the player. If a stream was prepared, this
        // reopens the same URL and seeks to that stored progress before starting.
        if (isPrepared) {
            videoView.setVideoPath(String.format("%s%s", baseUrl, movieUrl.getUrl()));
            videoView.seekTo(movieUrl.getPlayProgress());
            videoView.start();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MLog.d(TAG, "onViewCreated");
    }

    @Override
    public final void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");

        // Stops any running speed task; such a task is started from MSG_SHOW_LOAD.
        ResourceLoader.getInstance().stopSpeedTask();
        MultiTypeHolder.getInstance().removeFragment(this);

        // The favourite button only flips the local flag, once the detail has loaded. The change
        // is written here, once, and only if it differs from the stored value.
        if (movieDetail != null && isFavorite != movie.getIsFav()) {
            ResourceLoader.getInstance().saveFavorite(getContext(), null, movie, isFavorite, true, null);
        }

        // Progress is stored only while it is short of the total recorded at preparation. For
        // example, 1 200 000 of 2 400 000 ms is saved.
        if (movieUrl != null) {
            if (movieUrl.getPlayProgress() < movieUrl.getPlayTotalProgress()) {
                DbManager.getInstance().saveProgress(movieUrl);
            }
        }

        // Detaches the callback holder's callback and the holder itself from the video view before
        // the view reference is dropped.
        if (videoView != null) {
            IMediaPlayer mediaP = videoView.mediaPlayer;
            if (mediaP != null) {
                mediaP.freeHeader();
            }
            IjkCallbackHolder ch = videoView.callbackHolder;
            if (ch != null) {
                ch.callback = null;
                videoView.callbackHolder = null;
            }
            videoView = null;
        }

        movieUrl = null;
        movie = null;
        // Removing every pending message and runnable keeps delayed hides, seeks and refresh ticks
        // from running after teardown. Nulling handler.fragment makes any message that still
        // arrives return early.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.fragment = null;
            handler = null;
        }
        // Each listener checks its fragment field for null, so clearing it turns later clicks and
        // key events into no-ops.
        if (clickListener != null) {
            clickListener.fragment = null;
            clickListener = null;
        }
        if (keyListener != null) {
            keyListener.fragment = null;
            keyListener = null;
        }
        // Unregisters the page listener and empties the adapter's title and listener lists, so the
        // adapter no longer holds them when the references are dropped.
        if (upAdapter != null) {
            upAdapter.delVodKindListener(pageListener);
            List<String> pageTitles = upAdapter.pageTitles;
            if (pageTitles != null) {
                pageTitles.clear();
                upAdapter.pageTitles = null;
            }
            upAdapter.recyclerView = null;
            ArrayList listeners = upAdapter.listeners;
            if (listeners != null) {
                listeners.clear();
                upAdapter.listeners = null;
            }
            upAdapter = null;
        }
        // The episode grid adapter is unhooked from the episode listener in the same way.
        if (downAdapter != null) {
            downAdapter.delVodKindListener(jujiListener);
            downAdapter.recyclerView = null;
            ArrayList listeners = downAdapter.listeners;
            if (listeners != null) {
                listeners.clear();
                downAdapter.listeners = null;
            }
            downAdapter = null;
        }
        // The item listeners are cleared last, after both adapters have let go of them.
        if (pageListener != null) {
            pageListener.fragment = null;
            pageListener = null;
        }
        if (jujiListener != null) {
            jujiListener.fragment = null;
            jujiListener = null;
        }
    }

    @Override
    public final void execExStop() {
        super.execExStop();
        MLog.d(TAG, "execExStop");
        // Records the current position in movieUrl before stopping and releasing the player, so
        // that onResume and execExDestroy see where playback stopped.
        if (videoView != null) {
            if (movieUrl != null) {
                int curPos = videoView.getCurrentPosition();
                MLog.d(TAG, "curPos = " + curPos);
                movieUrl.setPlayProgress(curPos);
            }
            videoView.stopPlayback();
            videoView.release();
        }

        if (scrollRoot != null && (scrollRoot.isShown() || scrollRoot.getVisibility() == View.VISIBLE)) {
            if (scrollText != null) {
                scrollText.stopScroll();
            }
        }
    }


    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
        baseUrl = getString(R.string.cr_vod_host);
        // The handler and listeners are built here, before onCreateView wires them to the views.
        // TouchListener's constructor calls getActivity, which is already attached by onCreate.
        handler = new MessageHandler(this);
        screenWidth = ScreenUtils.getScreenWidth();
        clickListener = new ClickListener(this);
        touchListener = new TouchListener(this);
        focusListener = new FocusListener(this);
        keyListener = new KeyListener(this);
        pageListener = new PageListener(this);
        jujiListener = new JujiListener(this);

        // movie stays null if no arguments were set, and onCreateView then skips the detail load.
        Bundle args = getArguments();
        if (args != null) {
            movie = args.getParcelable(getString(R.string.load_datas));
        }
        upAdapter = new EpisodePageAdapter(getContext());
        downAdapter = new EpisodeListAdapter(getContext());
        // Each adapter reports selection, clicks and keys to its own listener: pages go to
        // PageListener and episodes to JujiListener.
        upAdapter.addRvItemListener(pageListener);
        downAdapter.addRvItemListener(jujiListener);
        preparedListener = new PreparedListener(this);
        infoListener = new InfoListener(this);
        errorListener = new ErrorListener(this);
        completionListener = new CompletionListener(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        MLog.d(TAG, "onCreateView " + rootView);
        // The view tree is built once and kept in rootView. A later call returns it unchanged,
        // without binding listeners again or reloading the detail.
        if (null == rootView) {
            hostActivity = getActivity();
            rootView = (ViewGroup) inflater.inflate(R.layout.cr_vod_detail_page, container, false);
            titleView = rootView.findViewById(R.id.movie_title_v);
            seekBar = rootView.findViewById(R.id.ui_seekbar);
            totalTimeView = rootView.findViewById(R.id.total_time_v);
            speedView = rootView.findViewById(R.id.speed_v);

            posterView = rootView.findViewById(R.id.details_small_img);
            detailTitleView = rootView.findViewById(R.id.details_main_title);
            directorView = rootView.findViewById(R.id.details_dy);
            actorView = rootView.findViewById(R.id.details_yy);
            overviewTextView = rootView.findViewById(R.id.details_overview_text);
            upList = rootView.findViewById(R.id.details_list_up);
            downList = rootView.findViewById(R.id.details_list_down);
            playButton = rootView.findViewById(R.id.details_op_play);
            favButton = rootView.findViewById(R.id.details_op_fav);
            fullButton = rootView.findViewById(R.id.details_op_fulls);
            jujiButton = rootView.findViewById(R.id.details_op_juji);
            opLayout = rootView.findViewById(R.id.details_op_root);
            playRootFrame = rootView.findViewById(R.id.detail_page_play_root_v);
            loadLayout = rootView.findViewById(R.id.detail_load_root_v);
            pageContentRoot = rootView.findViewById(R.id.detail_page_content_root_v);
            videoCtrlRoot = rootView.findViewById(R.id.detail_video_ctrl_root_v);
            loadSpeedView = rootView.findViewById(R.id.detail_load_speed_v);
            playTipsView = rootView.findViewById(R.id.detail_play_tips_v);
            operIconView = rootView.findViewById(R.id.detail_op_v);
            scrollRoot = rootView.findViewById(R.id.scroll_root);
            scrollText = rootView.findViewById(R.id.scroll_tv);

            // The four operation buttons share one click, one key and one focus listener, and each
            // listener tells them apart by view id.
            playButton.setOnClickListener(clickListener);
            jujiButton.setOnClickListener(clickListener);
            favButton.setOnClickListener(clickListener);
            fullButton.setOnClickListener(clickListener);

            playButton.setOnKeyListener(keyListener);
            jujiButton.setOnKeyListener(keyListener);
            favButton.setOnKeyListener(keyListener);
            fullButton.setOnKeyListener(keyListener);

            playButton.setOnFocusChangeListener(focusListener);
            jujiButton.setOnFocusChangeListener(focusListener);
            favButton.setOnFocusChangeListener(focusListener);
            fullButton.setOnFocusChangeListener(focusListener);

            upRootFrame = rootView.findViewById(R.id.details_list_root_up_v);
            downRootFrame = rootView.findViewById(R.id.details_list_root_down_v);
            overviewLayout = rootView.findViewById(R.id.details_overview);
            recyclerRoot = rootView.findViewById(R.id.details_rv_root);

            // Player callbacks and input go to the fragment's listeners. The touch listener feeds
            // the gesture detector used for swipe seeking and tap to pause.
            videoView = rootView.findViewById(R.id.video_view);
            videoView.setOnCompletionListener(completionListener);
            videoView.setOnPreparedListener(preparedListener);
            videoView.setOnInfoListener(infoListener);
            videoView.setOnErrorListener(errorListener);
            videoView.setOnKeyListener(keyListener);
            videoView.setOnTouchListener(touchListener);

            // Page titles run in one horizontal row, and episodes fill a grid that is MAX_COLUMN
            // wide.
            upList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            upList.setAdapter(upAdapter);
            upList.addItemDecoration(new PageItemDecoration(getContext()));

            spanCount = MAX_COLUMN;
            downList.setLayoutManager(new GridLayoutManager(hostActivity, spanCount));
            downList.setAdapter(downAdapter);
            downList.addItemDecoration(new EpisodeItemDecoration(getContext()));

            if (movie != null) {
                //取消上一次的详情加载后重新加载
                ResourceLoader manager = ResourceLoader.getInstance();
                Context context = getContext();
                // The task and its Future live on the shared ResourceLoader, so a load started by
                // an earlier detail page is cancelled before this one is submitted.
                if (manager.detailTask != null) {
                    manager.detailTask.cancel();
                    manager.detailTask = null;
                }
                Future future = manager.detailFuture;
                if (future != null) {
                    future.cancel(true);
                    manager.detailFuture = null;
                }
                // The new task is handed the fragment's handler and stored back on the loader, so
                // the next detail page can cancel it.
                manager.detailFuture = ExActManager.getInstance().submit(
                        manager.detailTask = new ResourceLoader.DetailTask(context, movie, handler));
            }

            // Shows the notice marquee, if one is configured, as soon as the view exists.
            Utils.sendMsg(handler, MSG_NOTICE_INFO);
        }
        return rootView;
    }

    /**
     * 切换页码
     */
    public static final class PageListener implements ItemEventListener {

        /**
         * Set on creation and cleared by execExDestroy; every callback returns early once it is
         * null.
         */
        public MovieDetailFragment fragment;

        public PageListener(MovieDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View view, int position) {}

        @Override
        public void onItemSelected(int page) {
            if (fragment == null) {
                return;
            }
            EpisodePageAdapter up = fragment.upAdapter;
            // Reloads the grid only when the page differs from the one already selected. For page
            // 2 with 95 episodes, start is 80, end is clipped from 120 to 95, and count is 15. If
            // episode 87 is playing, it becomes initPosition and selectedPos is 87 % 40 = 7;
            // otherwise selectedPos is 0 and playIndex is -1.
            if (page != up.selIndex) {
                up.setSelIndex(page);
                EpisodeListAdapter down = fragment.downAdapter;
                int initPosition = -1;
                int playPosition = fragment.movie.getPlayPos();
                int start = page * PER_PAGE;
                int end = start + PER_PAGE;
                // movieDetail must already be loaded here, because the episode count caps the last
                // page.
                int max = fragment.movieDetail.getPlayUrlNum();
                if (end > max) {
                    end = max;
                }
                if (start <= playPosition && playPosition < end) {
                    initPosition = playPosition;
                }
                MLog.d(TAG, String.format("loadDatas start=%d end=%d initPos=%d reqFocus=%b",
                        start, end, initPosition, false));
                // The old selected view and holder belong to the previous page's items, so they
                // are cleared before the range is swapped.
                down.selectedView = null;
                down.selectedHolder = null;
                down.rangeStart = start;
                down.rangeEnd = end;
                down.count = end - start;
                down.selectedPos = initPosition != -1 ? initPosition % PER_PAGE : 0;
                down.playIndex = initPosition;
                down.notifyDataSetChanged();
                // Runs after the grid rebinds, and passes the playing episode or -1.
                down.recyclerView.post(new EpisodeFocusRunnable(down, initPosition));

            }
        }

        @Override
        public void onItemKey(int position, int keyCode) {
            if (fragment == null) {
                return;
            }
            // UP hands focus from the page row back to the operation buttons, and DOWN hands it to
            // the episode grid. In both cases the page row blocks its descendants so it cannot
            // keep focus, and the move happens in a runnable posted to the target once the focus
            // flags are set.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP: {
                    //顶部页码列表UP事件
                    AppUtils.setFocusState(fragment.upRootFrame, false, false);
                    AppUtils.setFocusState(fragment.upList, false, false);
                    fragment.upRootFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    AppUtils.setFocusState(fragment.opLayout, true, false);
                    fragment.opLayout.post(new PageOpFocusRunnable(this));
                }
                break;
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    //顶部页码列表DOWN事件
                    AppUtils.setFocusState(fragment.upRootFrame, false, false);
                    AppUtils.setFocusState(fragment.upList, false, false);
                    fragment.upRootFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                    AppUtils.setFocusState(fragment.downRootFrame, true, false);
                    AppUtils.setFocusState(fragment.downList, true, true);
                    fragment.downList.post(new PageDownFocusRunnable(this));
                }
                break;
            }
        }
    }

    /**
     * 选集
     */
    public static final class JujiListener implements ItemEventListener {

        public MovieDetailFragment fragment;

        public JujiListener(MovieDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(int index) {
            MLog.d(TAG, String.format("JuJi Item onItemSelected %d", index));
            if (fragment == null) {
                return;
            }
            // Only remembers the highlighted slot within the page; nothing reloads.
            fragment.downAdapter.selectedPos = index;
        }

        @Override
        public void onItemClick(View view, int position) {
            if (fragment == null) {
                return;
            }
            // position is relative to the current page, so the absolute episode is rangeStart plus
            // position. For rangeStart 80 and position 5 that is episode 85, on page 85 / 40 = 2.
            int newIndex = fragment.downAdapter.rangeStart + position;
            // Clicking the episode that is already playing and prepared only switches to full
            // screen.
            if (newIndex == fragment.movie.getPlayPos() && fragment.isPrepared) {
                setFullScreen(fragment, true);
                return;
            }
            int page = newIndex / PER_PAGE;
            fragment.movie.setPlayPos(newIndex);
            EpisodePageAdapter up = fragment.upAdapter;
            // The page row is updated only when the new episode lies on a page other than
            // up.curPage, and its select listener, if set, is told first.
            if (up.curPage != page) {
                EpisodePageAdapter.OnSelectListener listener = up.kindSelectListener;
                if (listener != null) {
                    listener.onSelectChanged(up, false);
                }
                fragment.upAdapter.setPlayIndex(page);
            }
            // Moves the playing marker to the new episode, then asks ResourceLoader to start it
            // using the updated playPos.
            fragment.downAdapter.clearPlaying();
            fragment.downAdapter.setPlaying(newIndex);
            ResourceLoader.getInstance().play(fragment.getContext(),
                    fragment.movie, fragment.movieDetail, fragment.handler);
        }

        @Override
        public void onItemKey(int position, int keyCode) {
            if (fragment == null) {
                return;
            }
            // Only the top row, grid positions 0 to spanCount - 1 (0 to 9), leaves the grid on UP
            // and sends focus to the page row; UP on lower rows is left to the grid.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && position < fragment.spanCount) {
                //集数列表UP事件
                AppUtils.setFocusState(fragment.downRootFrame, false, false);
                AppUtils.setFocusState(fragment.downList, false, false);
                fragment.downRootFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                AppUtils.setFocusState(fragment.upRootFrame, true, false);
                AppUtils.setFocusState(fragment.upList, true, true);

                fragment.opLayout.post(new JujiOpFocusRunnable(this));
            }
        }
    }

    public static final class FocusListener implements View.OnFocusChangeListener {

        public MovieDetailFragment fragment;

        public FocusListener(MovieDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (fragment == null) {
                return;
            }
            int id = view.getId();
            if (hasFocus) {
                fragment.focusView = view;
                switch (id) {
                    // Focusing the Episodes button swaps the overview for the lists, and fills the
                    // lists only when they are not already shown.
                    case R.id.details_op_juji: {
                        if (fragment.overviewLayout.isShown()) {
                            fragment.overviewLayout.setVisibility(View.GONE);
                        }
                        if (!fragment.recyclerRoot.isShown()) {
                            // A playPos of -1 means no episode is chosen, so curPageIndex stays -1
                            // and page 0 is loaded; playPos 87 gives page 2.
                            int curPageIndex = -1;
                            int playPos = fragment.movie.getPlayPos();
                            if (playPos != -1) {
                                curPageIndex = playPos / PER_PAGE;
                            }
                            fragment.upAdapter.setPlayIndex(curPageIndex);
                            // Resetting the selection to -1 makes PageListener.onItemSelected see
                            // a changed page, so it reloads the grid even for the page that was
                            // loaded before.
                            fragment.upAdapter.setSelIndex(-1);
                            fragment.recyclerRoot.setVisibility(View.VISIBLE);
                            EpisodePageAdapter up = fragment.upAdapter;
                            // movieDetail must be loaded here; a null title list gives zero pages.
                            List<String> pageTitles = fragment.movieDetail.getPageTitles();
                            up.selectedView = null;
                            up.kindSelectListener = null;
                            up.pageTitles = pageTitles;
                            up.count = pageTitles == null ? 0 : pageTitles.size();
                            up.notifyDataSetChanged();
                            PageListener listener = fragment.pageListener;
                            if (listener != null) {
                                listener.onItemSelected(curPageIndex > 0 ? curPageIndex : 0);
                            }
                        }
                    }
                    break;
                    // Focusing Play hides the lists and brings the overview back, then requests
                    // focus on Play again in a posted runnable after the visibility change.
                    case R.id.details_op_play: {
                        if (fragment.recyclerRoot.isShown()) {
                            fragment.recyclerRoot.setVisibility(View.GONE);
                        }
                        if (!fragment.overviewLayout.isShown()) {
                            fragment.overviewLayout.setVisibility(View.VISIBLE);
                            fragment.playButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtils.setFocusState(fragment.playButton, true, true);
                                }
                            });
                        }
                    }
                    break;
                }
            }
        }
    }

    public static final class KeyListener implements View.OnKeyListener {

        public MovieDetailFragment fragment;

        public KeyListener(MovieDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only key-down events are handled; key-up events, and any event after teardown, fall
            // through unconsumed.
            if (event.getAction() == KeyEvent.ACTION_UP || fragment == null) {
                return false;
            }
            int id = view.getId();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER: {
                    // Centre or Enter on the player toggles pause once the stream is prepared, and
                    // shows the pause icon while paused.
                    if (id == R.id.video_view) {
                        if (fragment.isPrepared) {
                            if (fragment.videoView.isPlaying()) {
                                fragment.videoView.pause();
                                setOperIcon(fragment, true, R.drawable.ic_liv_stop);
                            } else {
                                fragment.videoView.start();
                                setOperIcon(fragment, false, 0);
                            }
                        }
                    }
                }
                break;
                case KeyEvent.KEYCODE_BACK: {
                    // Back on the player first closes the control bar, then leaves full screen,
                    // because the page content is hidden only in full screen. Either step consumes
                    // the key; otherwise Back passes on.
                    if (id == R.id.video_view) {
                        if (fragment.videoCtrlRoot.isShown()) {
                            Utils.sendMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR_HIDE);
                            return true;
                        }
                        if (!fragment.pageContentRoot.isShown()) {
                            setFullScreen(fragment, false);
                            return true;
                        }
                    }
                }
                break;

                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // DOWN is handled only on the Full Screen, Episodes and Favourite buttons;
                    // other views return false so that normal focus search applies.
                    if (id != R.id.details_op_fulls && id != R.id.details_op_juji
                            && id != R.id.details_op_fav) {
                        fragment.pageContentRoot.isShown();
                        return false;
                    }
                    //操作按钮DOWN事件，焦点移到页码列表
                    if (fragment.upAdapter.count > 0) {
                        AppUtils.setFocusState(fragment.opLayout, false, false);
                        fragment.opLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        AppUtils.setFocusState(fragment.upRootFrame, true, false);
                        AppUtils.setFocusState(fragment.upList, true, true);
                        int selIndex = fragment.upAdapter.selIndex;
                        int playPos = fragment.movie.getPlayPos();
                        int page = selIndex == -1 ? playPos / PER_PAGE : selIndex;
                        fragment.upAdapter.setSelIndex(page);
                        // Descendants are allowed again and the selection is applied only after
                        // the current key event, so the page row takes focus once its flags are in
                        // place.
                        fragment.upList.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.upRootFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                EpisodePageAdapter up = fragment.upAdapter;
                                up.setSelection(up.selIndex);
                            }
                        });
                    }
                    // The event is returned unconsumed even when focus was moved.
                    return false;
                }

                // On the player, the first RIGHT shows the control bar synced to the player and
                // starts its one-second refresh. Each later RIGHT moves the target 30 s ahead,
                // caps it at durationMs and shows the preview.
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    if (id == R.id.video_view) {
                        Utils.removeMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR_HIDE);
                        if (fragment.videoCtrlRoot.isShown()) {
                            Utils.removeMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR);
                            Utils.removeMsg(fragment.handler, MSG_UPDATE_VIDEO_SEEKBAR);
                            fragment.playPositionMs += fragment.seekStepMs;
                            if (fragment.playPositionMs > fragment.durationMs) {
                                fragment.playPositionMs = fragment.durationMs;
                            }
                            showSeekProgress(fragment, fragment.playPositionMs);
                            // The seek is delayed 500 ms, and the pending one is removed on each
                            // press, so a burst of presses seeks only once. Three presses from 60
                            // 000 ms give one seek to 150 000 ms.
                            Utils.sendMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR, 500L);
                            setOperIcon(fragment, true, R.drawable.ic_liv_right);
                        } else {
                            fragment.videoCtrlRoot.setVisibility(View.VISIBLE);
                            updateControlSeekBar(fragment);
                            fragment.playPositionMs = fragment.videoView.getCurrentPosition();
                            Utils.sendMsg(fragment.handler, MSG_UPDATE_VIDEO_SEEKBAR, 1000L);
                        }
                        // Every press restarts the five-second timer that hides the control bar.
                        Utils.sendMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR_HIDE, 5000L);
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    // Works like RIGHT, but steps back 30 s and stops at 0.
                    if (id == R.id.video_view) {
                        Utils.removeMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR_HIDE);
                        if (fragment.videoCtrlRoot.isShown()) {
                            Utils.removeMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR);
                            Utils.removeMsg(fragment.handler, MSG_UPDATE_VIDEO_SEEKBAR);
                            fragment.playPositionMs -= fragment.seekStepMs;
                            if (fragment.playPositionMs < 0) {
                                fragment.playPositionMs = 0;
                            }
                            showSeekProgress(fragment, fragment.playPositionMs);
                            Utils.sendMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR, 500L);
                            setOperIcon(fragment, true, R.drawable.ic_liv_left);
                        } else {
                            fragment.videoCtrlRoot.setVisibility(View.VISIBLE);
                            updateControlSeekBar(fragment);
                            fragment.playPositionMs = fragment.videoView.getCurrentPosition();
                            Utils.sendMsg(fragment.handler, MSG_UPDATE_VIDEO_SEEKBAR, 1000L);
                        }
                        Utils.sendMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR_HIDE, 5000L);
                    }
                }
                break;
            }
            return false;
        }
    }

    public static final class ClickListener implements View.OnClickListener {

        public MovieDetailFragment fragment;

        public ClickListener(MovieDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if (fragment == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.details_op_play: {
                    if (fragment.isPrepared) {
                        setFullScreen(fragment, true);
                    } else {
                        // Before the player is prepared, Play starts loading through
                        // ResourceLoader; Full Screen does nothing until then.
                        ResourceLoader.getInstance().play(fragment.getContext(),
                                fragment.movie, fragment.movieDetail, fragment.handler);
                    }
                }
                break;

                // Full Screen acts only once the player is prepared.
                case R.id.details_op_fulls: {
                    if (fragment.isPrepared) {
                        setFullScreen(fragment, true);
                    }
                }
                break;

                case R.id.details_op_fav: {
                    // The favourite toggle waits for the detail to load and changes only the local
                    // flag and the button text.
                    if (fragment.movieDetail != null) {
                        fragment.isFavorite = !fragment.isFavorite;
                        fragment.favButton.setText(fragment.getString(fragment.isFavorite ?
                                R.string.vod_unfav : R.string.vod_fav));
                    }
                }
                break;
            }
        }
    }

    /**
     * Runs the fragment's UI updates from messages sent by its own listeners and by the loader
     * requests it is handed. The fragment is read once per message, and a null fragment means the
     * page is gone.
     */
    public static final class MessageHandler extends Handler {

        public MovieDetailFragment fragment;

        public MessageHandler(MovieDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            MovieDetailFragment fragment = this.fragment;
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                // Redraws the control bar from the player and re-posts itself every second until a
                // hide, a seek key or a swipe removes it.
                case MSG_UPDATE_VIDEO_SEEKBAR: {
                    //更新播放控制栏的进度条
                    updateControlSeekBar(fragment);
                    Utils.sendMsg(this, MSG_UPDATE_VIDEO_SEEKBAR, 1000L);
                }
                break;

                // msg.obj is the speed text, which goes to the loading overlay and to the control
                // bar, whichever of them are visible.
                case MSG_UPDATE_SPEED_PROGRESS: {
                    String loadSpeed = (String) msg.obj;
                    if (fragment.loadLayout.isShown()) {
                        fragment.loadSpeedView.setText(loadSpeed);
                    }

                    if (fragment.videoCtrlRoot.isShown()) {
                        fragment.speedView.setText(loadSpeed);
                    }
                }
                break;

                case MSG_SHOW_LOAD: {
                    // msg.obj is the Boolean passed by showLoading.
                    boolean isShow = (boolean) msg.obj;
                    if (fragment.loadLayout != null) {
                        fragment.loadLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
                    }
                    if (isShow) {
                        // Speed measuring starts only while the control bar is hidden. Any earlier
                        // task is stopped first so that only one runs, and the new task is given
                        // this handler.
                        if (!fragment.videoCtrlRoot.isShown()) {
                            //开始检测网速
                            ResourceLoader manager = ResourceLoader.getInstance();
                            manager.stopSpeedTask();
                            manager.speedFuture = ExActManager.getInstance().submit(
                                    manager.speedTask = new ResourceLoader.SpeedTask(this));
                        }
                    } else {
                        // Hiding the overlay stops measuring unless the control bar is still
                        // shown.
                        if (!fragment.videoCtrlRoot.isShown()) {
                            ResourceLoader.getInstance().stopSpeedTask();
                        }
                    }
                }
                break;


                // Fills the detail views, then publishes movieDetail for the favourite button,
                // episode lists and play path.
                case MSG_SHOW_DETAIL_CONTENT: {
                    VODMovie movie = fragment.movie;
                    if (movie != null) {
                        fragment.isFavorite = movie.getIsFav();
                    }
                    VODMovieDetail detail = null;
                    // Reads the first stored VODMovieDetail row. When the table is empty, nothing
                    // is shown and movieDetail stays null.
                    List<VODMovieDetail> datas = DbManager.getInstance().dbHelper.daoSession
                            .getVODMovieDetailDao().queryBuilder().list();
                    if (datas != null && datas.size() > 0) {
                        detail = datas.get(0);
                    }
                    if (detail != null) {
                        String title = detail.getTitle();
                        if (!TextUtils.isEmpty(title)) {
                            Resources res = fragment.getResources();
                            // ts marks where the title ends, so the first ts characters get the
                            // large size and the rest of the formatted line gets the small one.
                            // For a 6-character title the spans are [0, 6) and [6, length).
                            int ts = title.length();
                            String text = fragment.getString(R.string.detail_title_fmt, title, detail.getArea(),
                                    detail.getLanguage(), detail.getYear(), detail.getDuration());
                            SpannableString ss = new SpannableString(text);
                            ss.setSpan(new AbsoluteSizeSpan((int) res.getDimension(
                                    R.dimen.cr_vod_details_main_title_big_textsize)), 0, ts, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            ss.setSpan(new AbsoluteSizeSpan((int) res.getDimension(
                                            R.dimen.cr_vod_details_main_title_small_textsize)), ts, text.length(),
                                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            fragment.detailTitleView.setText(ss);
                        }

                        fragment.directorView.setText(fragment.getString(R.string.detail_dy_fmt, detail.getDirector()));
                        fragment.actorView.setText(fragment.getString(R.string.detail_yy_fmt, detail.getActor()));
                        fragment.overviewTextView.setText(fragment.getString(R.string.detail_overview_fmt, detail.getContent()));


                        // The button text follows the stored favourite state, which is the same
                        // value isFavorite was reset to above.
                        fragment.favButton.setText(fragment.getString(fragment.movie.getIsFav() ?
                                R.string.vod_unfav : R.string.vod_fav));

                        // The poster path is appended to baseUrl and drawn through
                        // CircleTransform.
                        Glide.with(fragment.hostActivity)
                                .load(String.format("%s%s", fragment.baseUrl, detail.getImgUrl()))
                                .transform(new CircleTransform()).into(fragment.posterView);

                        // Focus goes to Play in a posted runnable, after the new texts are set.
                        fragment.playButton.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.setFocusState(MessageHandler.this.fragment.playButton, true, true);
                            }
                        });

                        // The Episodes button is shown only when there is more than one play URL.
                        if (detail.getPlayUrlNum() > 1) {
                            fragment.jujiButton.setVisibility(View.VISIBLE);
                        } else {
                            fragment.jujiButton.setVisibility(View.GONE);
                        }
                        fragment.movieDetail = detail;
                    }
                }
                break;

                case MSG_SWITCH_MOVIE_URL: {
                    // Before switching, the position of the stream being left is saved so that it
                    // can be resumed later.
                    fragment.playTipsView.setVisibility(View.GONE);
                    if (fragment.movieUrl != null) {
                        fragment.movieUrl.setPlayProgress(fragment.videoView.getCurrentPosition());
                        DbManager.getInstance().saveProgress(fragment.movieUrl);
                    }
                    // The new VODMovieUrl arrives in the message bundle under the same load_datas
                    // key that the arguments use.
                    fragment.movieUrl = msg.getData().getParcelable(fragment.getString(R.string.load_datas));
                    if (fragment.movieUrl != null) {
                        int max = fragment.movieDetail.getPlayUrlNum();
                        String title = fragment.movieDetail.getTitle();
                        // With several episodes the title shows a 1-based number, so urlIndex 4 is
                        // shown as episode 5.
                        if (max > 1) {
                            title = fragment.getString(R.string.detail_seekbar_title_fmt, title, fragment.movieUrl.getUrlIndex() + 1);
                        }
                        fragment.titleView.setText(title);
                        // Playback starts at the new URL's stored progress, and the loading
                        // overlay stays until PreparedListener or a buffering end hides it.
                        fragment.videoView.setVideoPath(String.format("%s%s", fragment.baseUrl, fragment.movieUrl.getUrl()));
                        fragment.videoView.seekTo(fragment.movieUrl.getPlayProgress());
                        fragment.videoView.start();
                        showLoading(fragment, true);
                    }
                }
                break;

                case MSG_NOTICE_INFO: {
                    // The notice text and its duration in seconds come from the AppAdapter config.
                    // Empty text hides the bar at once with a delay of 0, and a duration of 15
                    // hides it after 15 000 ms.
                    AppAdapter config = AppAdapter.getInstance();
                    String text = config.getStr(fragment.getString(R.string.notice_text));
                    long time = config.getLong(fragment.getString(R.string.notice_duration));
                    boolean isTextEmpty = TextUtils.isEmpty(text);
                    if (!isTextEmpty) {
                        fragment.scrollText.setTextSize(fragment.getResources().getDimension(R.dimen.cr_vod_detail_scroll_text_size));
                        fragment.scrollRoot.setVisibility(View.VISIBLE);
                        fragment.scrollText.stopScroll();
                        fragment.scrollText.setContent(text);
                    }
                    //时长为-1且有公告时一直显示
                    if (time != -1 || isTextEmpty) {
                        Utils.sendMsg(this, MSG_NOTICE_INFO_HIDE, isTextEmpty ? 0L : time * 1000L);
                    }
                }
                break;

                case MSG_NOTICE_INFO_HIDE: {
                    fragment.scrollText.stopScroll();
                    fragment.scrollRoot.setVisibility(View.GONE);
                }
                break;

                case MSG_VIDEOCTRL_SEEKBAR: {
                    // Applies the delayed seek: it hides the direction icon, seeks to
                    // playPositionMs, resumes playback and restarts the one-second refresh.
                    setOperIcon(fragment, false, 0);
                    // A target equal to the full duration is pulled back 30 s, so 2 400 000 ms
                    // becomes 2 370 000 ms and the seek lands short of the end.
                    if (fragment.playPositionMs == fragment.durationMs) {
                        fragment.playPositionMs -= 30 * 1000;
                    }
                    fragment.videoView.seekTo(fragment.playPositionMs);
                    fragment.videoView.start();
                    Utils.sendMsg(this, MSG_UPDATE_VIDEO_SEEKBAR, 1000L);
                }
                break;

                case MSG_VIDEOCTRL_SEEKBAR_HIDE: {
                    // Pending seeks and refresh ticks are dropped along with the hide, so nothing
                    // redraws the hidden bar.
                    Utils.removeMsg(this, MSG_VIDEOCTRL_SEEKBAR);
                    Utils.removeMsg(this, MSG_UPDATE_VIDEO_SEEKBAR);
                    fragment.videoCtrlRoot.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    public static final class CompletionListener implements IMediaPlayer.OnCompletionListener {

        public MovieDetailFragment fragment;

        public CompletionListener(MovieDetailFragment f) {
            fragment = f;
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (fragment == null) {
                return;
            }
            // The stream is no longer prepared, pending seek and refresh messages are dropped, the
            // progress resets to 0, and the bar is drawn at full duration.
            fragment.isPrepared = false;
            Utils.removeMsg(fragment.handler, MSG_UPDATE_VIDEO_SEEKBAR);
            Utils.removeMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR);
            fragment.movieUrl.setPlayProgress(0);
            showSeekProgress(fragment, fragment.durationMs);
            int maxUrlNum = fragment.movieDetail.getPlayUrlNum();
            // playPos is 0-based, so with 12 URLs the last episode is playPos 11, and when it ends
            // the tips view is shown. An earlier episode instead advances playPos and plays the
            // next one.
            if (maxUrlNum == fragment.movie.getPlayPos() + 1) {
                fragment.playTipsView.setVisibility(View.VISIBLE);
            } else {
                if (maxUrlNum > 1) {
                    fragment.movie.setPlayPos(fragment.movie.getPlayPos() + 1);
                    ResourceLoader.getInstance().play(fragment.getContext(),
                            fragment.movie, fragment.movieDetail, fragment.handler);
                }
            }
        }
    }

    public static final class ErrorListener implements IMediaPlayer.OnErrorListener {

        public MovieDetailFragment fragment;

        public ErrorListener(MovieDetailFragment f) {
            fragment = f;
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            if (fragment == null) {
                return false;
            }
            // Clearing isPrepared stops keys, taps and full screen from acting on the failed
            // stream; returning false reports the error as not handled.
            fragment.isPrepared = false;
            return false;
        }
    }

    public static final class InfoListener implements IMediaPlayer.OnInfoListener {

        public MovieDetailFragment fragment;

        public InfoListener(MovieDetailFragment f) {
            fragment = f;
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (fragment == null) {
                return false;
            }
            // Buffering start and end show and hide the loading overlay through the handler, and
            // the end also hides the tips view if it is showing.
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    showLoading(fragment, true);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    showLoading(fragment, false);
                    if (fragment.playTipsView.isShown()) {
                        fragment.playTipsView.setVisibility(View.GONE);
                    }
                    break;
            }
            return false;
        }
    }

    public static final class PreparedListener implements IMediaPlayer.OnPreparedListener {

        public MovieDetailFragment fragment;

        public PreparedListener(MovieDetailFragment f) {
            fragment = f;
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (fragment == null) {
                return;
            }
            // Marks the stream ready, hides the loading overlay and records its length, so 5 432
            // 100 ms gives durationSec 5432. The total in movieUrl feeds the progress check at
            // teardown.
            fragment.isPrepared = true;
            showLoading(fragment, false);
            fragment.durationMs = fragment.videoView.getDuration();
            fragment.durationSec = fragment.videoView.getDuration() / 1000;
            fragment.totalTimeView.setText(AppUtils.formatDuration(fragment.durationSec));
            fragment.movieUrl.setPlayTotalProgress(fragment.durationMs);
        }
    }

    public static final class TouchListener implements View.OnTouchListener {

        public GestureHelper gestureDetector;

        public TouchListener(MovieDetailFragment fragment) {
            gestureDetector = new GestureHelper(fragment.getActivity(), new GestureListener(fragment));
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            // Every event goes to the gesture helper and the touch is always consumed, so the
            // video view keeps receiving the moves and the up that follow a down.
            boolean res = gestureDetector.onTouchEvent(ev);
            MLog.d(TAG, "onTouch " + res);
            return true;
        }
    }

    public static final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        public MovieDetailFragment fragment;
        /**
         * Percent, from 0 to 100, that the last swipe ended on; a new swipe made while paused
         * starts from it.
         */
        public int downProgress;

        public GestureListener(MovieDetailFragment f) {
            fragment = f;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Nothing happens before the stream is prepared. Pending seek and refresh messages are
            // cancelled because a new touch may start a new swipe; at 600 000 of 2 400 000 ms
            // while playing, the swipe starts from 25 percent.
            if (fragment == null || !fragment.isPrepared) {
                return false;
            }
            Utils.removeMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR);
            Utils.removeMsg(fragment.handler, MSG_UPDATE_VIDEO_SEEKBAR);
            MLog.d(TAG, "onDown " + fragment.startProgress + " old");
            // While playing, a new swipe starts from the player's position as a percent, worked
            // out in long. While paused, it resumes from the percentage the previous swipe ended
            // on (0 before any swipe).
            fragment.startProgress = fragment.videoView.isPlaying()
                    ? (int) (fragment.videoView.getCurrentPosition() * 100L / fragment.durationMs) : downProgress;
            MLog.d(TAG, "onDown " + fragment.startProgress + " new");
            // Each gesture starts undecided, and onScroll switches it to mode 3 once it is
            // horizontal.
            fragment.gestureMode = 0;

            // The refresh restarts in one second and the bar hides after five seconds unless a
            // swipe reschedules them.
            Utils.sendMsg(fragment.handler, MSG_UPDATE_VIDEO_SEEKBAR, 1000L);
            Utils.sendMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR_HIDE, 5000L);
            return false;
        }


        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        /**
         * @param e1        The first down motion event that started the scrolling.
         *                  // 开始滑动的ACTION_DOWN
         * @param e2        The move motion event that triggered the current onScroll.
         *                  // 移动到当前的ACTION_MOVE
         * @param distanceX The distance along the X axis that has been scrolled since the last
         *                  call to onScroll. This is NOT the distance between {@code e1}
         *                  and {@code e2}. 从上次调用onScroll以来沿X轴滚动的距离。这不是e1和e2之间的距离。
         * @param distanceY The distance along the Y axis that has been scrolled since the last
         *                  call to onScroll.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            /* 滑动事件在这里 */
            MLog.d(TAG, String.format("onScroll distanceX=%f distanceY=%f", distanceX, distanceY));
            if (fragment == null || !fragment.isPrepared) {
                return true;
            }
            switch (fragment.gestureMode) {
                case 0: {
                    // distanceX and distanceY are per-step deltas, so a step of -12 and 3 px gives
                    // 12 - 3 = 9 > 1 and locks the gesture as a seek. Vertical or tiny steps leave
                    // the mode at 0.
                    if ((Math.abs(distanceX) - Math.abs(distanceY)) > fragment.touchSlop) {
                        fragment.gestureMode = 3;
                        /* 手指移动 */
                        Utils.removeMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR_HIDE);
                        Utils.removeMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR);
                        // The control bar is opened and synced only if it is hidden, but its hide
                        // timer restarts either way.
                        if (!fragment.videoCtrlRoot.isShown()) {
                            fragment.videoCtrlRoot.setVisibility(View.VISIBLE);
                            updateControlSeekBar(fragment);
                            Utils.sendMsg(fragment.handler, MSG_UPDATE_VIDEO_SEEKBAR, 1000L);
                        }
                        Utils.sendMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR_HIDE, 5000L);
                    }
                }
                break;
                case 3: {
                    // dx is measured from the gesture's first down, not from the last step, so the
                    // target follows the finger's total travel.
                    float dx = e2.getX() - e1.getX();
                    Utils.removeMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR_HIDE);
                    Utils.removeMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR);
                    Utils.removeMsg(fragment.handler, MSG_UPDATE_VIDEO_SEEKBAR);
                    // One full screen width equals 100 percent. Starting at 25, a 270 px drag on a
                    // 1080 px screen gives 50 after clamping to 0..100, and 50 percent of 2 400
                    // 000 ms is 1 200 000 ms.
                    float fChange = fragment.startProgress +
                            (dx / fragment.screenWidth) * 100;
                    downProgress = (int) fChange;
                    if (downProgress > 100L) {
                        downProgress = 100;
                    } else if (downProgress < 0) {
                        downProgress = 0;
                    }
                    // The product is computed in long, because a duration times 100 can exceed the
                    // int range for long videos.
                    fragment.playPositionMs = (int) ((long) fragment.durationMs * downProgress / 100L);
                    showSeekProgress(fragment, fragment.playPositionMs);
                    // The seek waits 500 ms and is re-posted on every step, so it fires once the
                    // finger pauses or lifts. The handler seeks to fragment.playPositionMs.
                    Utils.sendMsgArg12(fragment.handler, fragment.playPositionMs, downProgress, MSG_VIDEOCTRL_SEEKBAR, 500L);
                    int drawable;
                    // The direction icon follows the sign of the total travel, not the last step.
                    if (dx > 0) {
                        drawable = R.drawable.ic_liv_right;
                    } else {
                        drawable = R.drawable.ic_liv_left;
                    }
                    setOperIcon(fragment, true, drawable);
                    Utils.sendMsg(fragment.handler, MSG_VIDEOCTRL_SEEKBAR_HIDE, 5000L);
                }
                break;
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (fragment == null) {
                return true;
            }
            // A single tap toggles pause, as Enter does on the player.
            if (fragment.isPrepared) {
                if (fragment.videoView.isPlaying()) {
                    fragment.videoView.pause();
                    setOperIcon(fragment, true, R.drawable.ic_liv_stop);
                } else {
                    fragment.videoView.start();
                    setOperIcon(fragment, false, 0);
                }
            }
            return true;
        }
    }


    /**
     * Reads the player position into playPositionMs and draws it as a percent of durationSec. At
     * 90 500 ms of 3600 s, 100 * 90.5 / 3600 = 2.51 is shown as 2, with the time text from the
     * whole 90 s; nothing is drawn while durationSec is 0.
     */
    public static void updateControlSeekBar(MovieDetailFragment fragment) {
        fragment.playPositionMs = fragment.videoView.getCurrentPosition();
        float fChange = (fragment.playPositionMs / 1000.0f);
        if (fragment.durationSec != 0) {
            int progress = (int) (100.0f * fChange / fragment.durationSec);
            MLog.d(TAG, "upateVideoCtrlSeekBar progress=" + progress);
            fragment.seekBar.setProgress(progress);
            fragment.seekBar.setCurProgress(progress);
            fragment.seekBar.setNumText(AppUtils.formatDuration((int) fChange));
        }
    }

    /**
     * Passing resId 0 with isShow false hides the icon and clears its background.
     */
    public static void setOperIcon(MovieDetailFragment fragment, boolean isShow, int resId) {
        if (fragment.operIconView != null) {
            fragment.operIconView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            fragment.operIconView.setBackgroundResource(resId);
        }
    }

    /**
     * Full screen hides the page content and stretches the play frame to match its parent, and
     * leaving it restores the fixed height from resources. The runnable is posted to run after
     * this change.
     */
    public static void setFullScreen(MovieDetailFragment fragment, boolean isFullScreen) {
        ViewGroup.LayoutParams params = fragment.playRootFrame.getLayoutParams();
        if (isFullScreen) {
            fragment.pageContentRoot.setVisibility(View.GONE);
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            fragment.playRootFrame.setLayoutParams(params);
        } else {
            fragment.pageContentRoot.setVisibility(View.VISIBLE);
            params.height = (int) fragment.getResources().getDimension(R.dimen.cr_vod_detail_page_play_root_v_height);
            fragment.playRootFrame.setLayoutParams(params);
        }
        fragment.playRootFrame.invalidate();
        fragment.playRootFrame.post(new FullScreenRunnable(fragment, isFullScreen));
    }


    /**
     * Same arithmetic as updateControlSeekBar, but it draws a given position without reading the
     * player; it is used for seek previews and for the end-of-stream bar.
     */
    public static void showSeekProgress(MovieDetailFragment fragment, int progress) {
        float fChange = progress / 1000.0f;
        if (fragment.durationSec != 0) {
            int v = (int) (100.0f * fChange / fragment.durationSec);
            fragment.seekBar.setProgress(v);
            fragment.seekBar.setCurProgress(v);
            fragment.seekBar.setNumText(AppUtils.formatDuration((int) fChange));
        }
    }

    /**
     * Visibility changes go through MSG_SHOW_LOAD so that they also start or stop the speed task,
     * and the flag travels as msg.obj.
     */
    public static void showLoading(MovieDetailFragment fragment, boolean show) {
        Utils.sendMsg(fragment.handler, show, MSG_SHOW_LOAD);
    }


}
