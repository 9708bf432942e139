/*
 * Favorites/history screen laid out in three columns: a left list of two fixed kinds, a right
 * action list with one "empty" row, and a five-column movie grid. The listeners and gestures call
 * ResourceLoader.loadPage or deleteMovies with dataHandler, and FavDataHandler applies the
 * replies. Message 3 replaces the grid contents, rewrites the kind and page labels and closes any
 * progress dialog. Message 6 shows a toast. D-pad focus moves between columns in a fixed order:
 * the column being left is set to FOCUS_BLOCK_DESCENDANTS, and a posted task reopens the target
 * with FOCUS_AFTER_DESCENDANTS before requesting focus. Those blocking states are also read back
 * to tell which column is active.
 */
package app.vod.favhistory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.linklib.utils.MLog;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.vod.adapter.KindLeftAdapter;
import app.vod.adapter.KindLeftRefreshTask;
import app.vod.adapter.KindRightAdapter;
import app.vod.adapter.KindRightRefreshTask;
import adapter.MovieAdapter;
import adapter.MovieScrollTask;
import base.BaseFragment;
import decoration.GridSpacingDecoration;
import listener.ItemEventListener;
import loader.ResourceLoader;
import events.EventBusHelper;
import app.util.AppUtils;
import gesture.RecyclerFlingListener;

public class FavHistoryFragment extends BaseFragment {

    public static final String TAG = FavHistoryFragment.class.getSimpleName();

    /**
     * Each view, adapter and listener below is created at most once, in onCreateView, and kept;
     * later onCreateView calls reuse them through their null checks.
     */
    public View rootView;
    public FrameLayout kindLeftRoot;
    public FrameLayout kindRightRoot;
    public FrameLayout contentRoot;

    public RecyclerView kindLeftList;
    public RecyclerView kindRightList;
    public RecyclerView contentList;

    public TextView kindText;
    public TextView pageText;

    /**
     * At most one progress dialog is held: showProgress dismisses the previous one first, and
     * FavDataHandler message 3 dismisses and clears it.
     */
    public ProgressDialog progressDialog;

    /**
     * getCurKind on this adapter decides which kind every load and delete in this class targets.
     */
    public KindLeftAdapter kindLeftAdapter;
    public KindRightAdapter kindRightAdapter;
    public MovieAdapter movieAdapter;

    /**
     * Created in onCreate so they exist when onCreateView registers them. execExDestroy clears the
     * fragment reference only in dataHandler and movieListener.
     */
    public KindListListener kindLeftListener;
    public MovieListListener movieListener;
    public EmptyKindListener kindRightListener;
    public FlingGestureListener gestureListener;
    public FavDataHandler dataHandler;

    @Override
    public final void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        MLog.d(TAG, "onActivityCreated");
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        MLog.d(TAG, "onCreate");

        // onCreateView hands these objects to the adapters, so they are built here, before the
        // view is created.
        dataHandler = new FavDataHandler(this);
        kindLeftListener = new KindListListener(this);
        movieListener = new MovieListListener(this);
        kindRightListener = new EmptyKindListener(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        MLog.d(TAG, "onCreateView");

        final FragmentActivity activity = getActivity();

        // All lookups are guarded by null checks, so a second onCreateView returns the same tree
        // with its adapters, data and listeners intact instead of rebuilding them.
        if (this.rootView == null) {
            this.rootView = inflater
                    .inflate(R.layout.vod_fav_history_fragment, container, false);
        }

        if (this.kindLeftRoot == null) {
            this.kindLeftRoot = rootView.findViewById(R.id.fav_history_kind_l_root);
        }

        if (this.kindRightRoot == null) {
            this.kindRightRoot = rootView.findViewById(R.id.fav_history_kind_r_root);
        }

        if (this.contentRoot == null) {
            this.contentRoot = rootView.findViewById(R.id.fav_history_content_root);
        }

        if (this.kindText == null) {
            this.kindText = rootView.findViewById(R.id.fav_history_content_kind_v);
        }

        if (this.pageText == null) {
            this.pageText = rootView.findViewById(R.id.fav_history_content_page_v);
        }

        if (this.kindLeftList == null) {
            this.kindLeftList = rootView.findViewById(R.id.fav_history_kind_l_list);
            this.kindLeftList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }

        if (this.kindRightList == null) {
            this.kindRightList = rootView.findViewById(R.id.fav_history_kind_r_list);
            this.kindRightList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }

        if (this.contentList == null) {
            this.contentList = rootView.findViewById(R.id.fav_history_content_list);
            // MovieListListener's row and column edge checks use movieAdapter.spanCount rather
            // than this column count, so the two must agree for the edges to match the layout.
            this.contentList.setLayoutManager(
                    new GridLayoutManager(activity, 5));
            this.contentList.addItemDecoration(new GridSpacingDecoration(getContext()));
        }

        // The left column is filled locally with two kinds: position 0 is favorites and position 1
        // is history, named from string resources. Any previous items list is emptied before the
        // new one and its count replace it.
        if (this.kindLeftAdapter == null) {
            kindLeftAdapter = new KindLeftAdapter(kindLeftList);
            kindLeftList.setAdapter(this.kindLeftAdapter);
            this.kindLeftAdapter.addRvItemListener(kindLeftListener);
            ArrayList<VODKind> leftDatas = new ArrayList<>();
            VODKind favKind = new VODKind();
            favKind.setName(getString(R.string.fav_jl));
            leftDatas.add(favKind);
            VODKind hisKind = new VODKind();
            hisKind.setName(getString(R.string.history_jl));
            leftDatas.add(hisKind);
            KindLeftAdapter leftAdapter = this.kindLeftAdapter;
            List<VODKind> oldDatas = leftAdapter.items;
            if (oldDatas != null) {
                oldDatas.clear();
                leftAdapter.items = null;
            }
            leftAdapter.items = leftDatas;
            leftAdapter.count = leftDatas.size();
            leftAdapter.notifyDataSetChanged();
            // The refresh task is posted to the list's queue, so it runs after the data change
            // above has been dispatched.
            leftAdapter.recyclerView.post(new KindLeftRefreshTask(leftAdapter));
        }

        // The right column holds one placeholder row, so its count is 1. KindListListener's
        // DPAD_RIGHT check (count > 0) then lets focus enter it, and clicking the row opens the
        // empty-kind dialog through EmptyKindListener.
        if (this.kindRightAdapter == null) {
            this.kindRightAdapter = new KindRightAdapter(kindRightList);
            this.kindRightList.setAdapter(this.kindRightAdapter);
            this.kindRightAdapter.addRvItemListener(kindRightListener);
            ArrayList<String> fakeDatas = new ArrayList<>();
            fakeDatas.add(getString(R.string.empty_datas));
            KindRightAdapter rightAdapter = this.kindRightAdapter;
            List<String> oldDatas = rightAdapter.datas;
            if (oldDatas != null) {
                oldDatas.clear();
                rightAdapter.datas = null;
            }
            rightAdapter.datas = fakeDatas;
            rightAdapter.count = fakeDatas.size();
            rightAdapter.notifyDataSetChanged();
            rightAdapter.recyclerView.post(new KindRightRefreshTask(rightAdapter));
        }

        if (this.movieAdapter == null) {
            this.movieAdapter = new MovieAdapter(contentList);
            this.contentList.setAdapter(this.movieAdapter);
            this.movieAdapter.addRvItemListener(movieListener);
            this.movieAdapter.setItemFocusable(true);
        }

        // Touch gestures on the grid: a long press opens the delete dialog, and flings page
        // through the current kind.
        if (gestureListener == null) {
            gestureListener = new FlingGestureListener(this, contentList);
            contentList.addOnItemTouchListener(gestureListener);
        }
        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
    }

    @Override
    public final void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
        // Reloads the current kind on every resume. This is the only loadPage call in the class
        // whose fifth argument is true. The UP-key and fling-up paths pass true as the fourth
        // argument; every other call passes false.
        ResourceLoader.getInstance().loadPage(getContext(), dataHandler, kindLeftAdapter.getCurKind(), false, true);
    }

    @Override
    public final void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public final void execExStop() {
        super.execExStop();
        MLog.d(TAG, "execExStop");
    }

    /**
     * Detaches each adapter from its list and listener, releases it and drops it. It then clears
     * the back-references of the gesture listener, dataHandler and movieListener, so callbacks
     * that still arrive hit their null-fragment guard and return.
     */
    @Override
    public final void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        EventBusHelper.getInstance().unregister(this);
        if (this.kindLeftAdapter != null) {
            this.kindLeftAdapter.recyclerView = null;
            this.kindLeftAdapter.itemListener = null;
            this.kindLeftAdapter.release();
            this.kindLeftAdapter = null;
        }

        if (this.gestureListener != null) {
            this.gestureListener.release();
            this.gestureListener = null;
        }

        if (this.kindRightAdapter != null) {
            this.kindRightAdapter.recyclerView = null;
            this.kindRightAdapter.itemListener = null;
            this.kindRightAdapter.release();
            this.kindRightAdapter = null;
        }

        if (this.movieAdapter != null) {
            this.movieAdapter.recyclerView = null;
            this.movieAdapter.itemListener = null;
            this.movieAdapter.release();
            this.movieAdapter = null;
        }

        if (this.dataHandler != null) {
            // Passing null removes every pending message and posted runnable on this handler, so
            // no queued load result is applied after teardown.
            this.dataHandler.removeCallbacksAndMessages(null);
            this.dataHandler.fragment = null;
            this.dataHandler = null;
        }
        if (this.movieListener != null) {
            this.movieListener.fragment = null;
            this.movieListener = null;
        }
    }

    /**
     * Confirms deleting the movie at movieAdapter.selectedPosition from the current kind (nothing
     * when there is none). The progress dialog shown here stays until dataHandler handles message 3.
     */
    public final void showDeleteDialog() {
        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.tips)).setMessage(
                getString(R.string.del_movie_from_fav_history,
                        kindLeftAdapter.getCurKind().getName())).setPositiveButton(
                R.string.del_movie, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MovieAdapter adapter = movieAdapter;
                        VODMovie movie = null;
                        // A selectedPosition of -1 (the value getChildAdapterPosition gives for a
                        // detached view), an index past the end, or a null movies list all throw
                        // here and leave movie null.
                        try {
                            movie = adapter.movies.get(adapter.selectedPosition);
                        } catch (Exception e) {
                            //无对应影片时为null
                        }
                        if (movie != null) {
                            showProgress(getString(R.string.deling));
                            ResourceLoader.getInstance().deleteMovies(getContext(), kindLeftAdapter.getCurKind(),
                                    movie, false, false, dataHandler);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DismissDialogListener()).create().show();
    }

    /**
     * Replaces any dialog already showing with a new one. Because it is non-cancelable, Back
     * cannot hide it; it stays until FavDataHandler's message 3 dismisses it.
     */
    public final void showProgress(String s) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(getActivity(), "", s);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Listener for the left kind column. A click or a selection switches the current kind, resets
     * its page state and loads a page. DPAD_RIGHT moves focus into the right action column.
     */
    public static final class KindListListener implements ItemEventListener {

        public FavHistoryFragment fragment;

        public KindListListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View v, int position) {
            if (this.fragment == null) {
                return;
            }
            // This is true when the left root is blocking its descendants, the state left behind
            // after focus moved right, for example on a touch click. In that case selection focus
            // is requested only for the duration of the switch and cleared again at the end.
            boolean leftFocused = this.fragment.kindLeftRoot.getDescendantFocusability() ==
                    ViewGroup.FOCUS_BLOCK_DESCENDANTS;
            if (leftFocused) {
                this.fragment.kindLeftAdapter.requestSelFocus();
            }
            KindLeftAdapter leftAdapter = fragment.kindLeftAdapter;
            // selected is set first, so getCurKind returns the newly chosen kind despite the
            // variable name. Its page index (-1) and total (0) are reset before loading.
            // Reselecting the current kind loads nothing.
            if (position != leftAdapter.selected) {
                leftAdapter.selected = position;
                VODKind oldKind = leftAdapter.getCurKind();
                oldKind.setUiPageIndex(-1);
                oldKind.setUiPageTotalNum(0);
                ResourceLoader.getInstance().loadPage(fragment.getContext(), fragment.dataHandler, oldKind, false, false);
            }
            if (leftFocused) {
                this.fragment.kindLeftAdapter.clearSelFocus();
            }
        }

        @Override
        public void onItemSelected(int position) {
            MLog.d(TAG, String.format("PKind onItemSelected %d", position));
            if (this.fragment == null) {
                return;
            }
            KindLeftAdapter leftAdapter = fragment.kindLeftAdapter;
            int oriIndex = leftAdapter.selected;
            // This is the same switch as in onItemClick. Both callbacks set selected first, so
            // selecting position 1 loads it once and a later click on position 1 loads nothing.
            if (position != oriIndex) {
                leftAdapter.selected = position;
                VODKind oldKind = leftAdapter.getCurKind();
                oldKind.setUiPageIndex(-1);
                oldKind.setUiPageTotalNum(0);
                ResourceLoader.getInstance().loadPage(fragment.getContext(),
                        this.fragment.dataHandler, oldKind, false, false);
            }
        }

        @Override
        public void onItemKey(int position, int code) {
            if (this.fragment == null) {
                return;
            }
            // Only DPAD_RIGHT is handled; other keys are ignored.
            switch (code) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Focus moves only when the right column has rows. The left column drops its
                    // selection focus and is blocked before the right root is made focusable.
                    // ShowKindRightAltTask then reopens the right root and requests focus there.
                    if (this.fragment.kindRightAdapter.count > 0) {
                        this.fragment.kindLeftAdapter.clearSelFocus();
                        AppUtils.setFocusState(this.fragment.kindLeftRoot, false, false);
                        AppUtils.setFocusState(this.fragment.kindLeftList, false, false);
                        this.fragment.kindLeftRoot.setDescendantFocusability(
                                ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        AppUtils.setFocusState(this.fragment.kindRightRoot, true, false);
                        this.fragment.contentList.post(new ShowKindRightAltTask(this));
                    }
                    break;
            }
        }
    }

    /**
     * Listener for the movie grid. A click opens the detail screen, a selection records the
     * focused position, MENU asks to delete, UP/DOWN at the edges page through the kind, and LEFT
     * from the first column moves focus to the right action column.
     */
    public static final class MovieListListener implements ItemEventListener {

        public FavHistoryFragment fragment;
        /**
         * The last paging key (DPAD_UP or DPAD_DOWN) that started a load, or -1. While it matches
         * the pressed key, no new load starts. FavDataHandler resets it to -1 on message 3.
         */
        public int cacheKeyCode;

        public MovieListListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
            cacheKeyCode = -1;
        }

        @Override
        public void onItemClick(View v, int position) {
            if (this.fragment == null) {
                return;
            }
            MovieAdapter adapter = this.fragment.movieAdapter;
            VODMovie movie = null;
            try {
                movie = adapter.movies.get(position);
            } catch (Exception e) {
                //无对应影片时不处理
            }
            // The detail screen opens only when the host activity is MainActivity; otherwise the
            // click does nothing.
            if (movie != null) {
                FragmentActivity activity = this.fragment.getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity)activity).changeFragment(
                            VodDetailFragment.newInstance(this.fragment.getContext(), movie));
                }
            }
        }

        @Override
        public void onItemSelected(int position) {
            MLog.d(TAG, String.format("movie onItemSelected %d", position));
            if (this.fragment == null) {
                return;
            }
            // Stored so that MENU and the delete dialog act on the focused item.
            this.fragment.movieAdapter.selectedPosition = position;
        }


        @Override
        public void onItemKey(final int position, int keyCode) {
            if (this.fragment == null) {
                return;
            }
            MLog.d(TAG, String.format("Movie onItemKey cacheKeyCode=%d", cacheKeyCode));
            ResourceLoader loader = ResourceLoader.getInstance();
            // Any key other than the cached one cancels the loader's running load. With the cache
            // at -1, every key press cancels, because no key code is -1.
            if (cacheKeyCode != keyCode) {
                loader.cancelLoad();
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    this.fragment.showDeleteDialog();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP://上边界返回上一页
                    // The item is in the first row: with spanCount 5, positions 0–4. A first UP
                    // there loads with the fourth argument true, which the comment above calls the
                    // previous page. A repeated UP before the reply starts nothing.
                    if (position < fragment.movieAdapter.spanCount) {
                        if (cacheKeyCode != KeyEvent.KEYCODE_DPAD_UP) {
                            loader.loadPage(this.fragment.getContext(),
                                    this.fragment.dataHandler, this.fragment.kindLeftAdapter.getCurKind(), true, false);
                            this.cacheKeyCode = keyCode;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN://下边界
                    // This loads unless the item is in the first row while more items exist than
                    // one row holds. With spanCount 5 and 12 items, DOWN at position 3 starts no
                    // load but position 7 does; with 4 items, every position loads.
                    if (!(position < fragment.movieAdapter.spanCount &&
                            fragment.movieAdapter.spanCount < fragment.movieAdapter.itemCount)) {
                        if (cacheKeyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                            loader.loadPage(this.fragment.getContext(),
                                    this.fragment.dataHandler, this.fragment.kindLeftAdapter.getCurKind(), false, false);
                            this.cacheKeyCode = keyCode;
                        }
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT://左边界
                    // The item is in the leftmost column: positions 0, 5, 10 with spanCount 5. The
                    // grid gives up focus and its root is blocked. ShowKindRightTask is posted to
                    // reopen the right column's root and focus its selection.
                    if (position % fragment.movieAdapter.spanCount == 0) {
                        fragment.movieAdapter.setItemFocusable(false);
                        MovieAdapter adapter = fragment.movieAdapter;
                        MovieAdapter.FocusListener selectListener = adapter.focusListener;
                        if (selectListener != null) {
                            selectListener.onFocusChanged(adapter, false);
                        }
                        AppUtils.setFocusState(fragment.contentRoot, false, false);
                        AppUtils.setFocusState(fragment.contentList, false, false);
                        fragment.contentRoot.setDescendantFocusability(
                                ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        AppUtils.setFocusState(fragment.kindRightRoot, true, false);
                        AppUtils.setFocusState(fragment.kindRightList, true, true);
                        fragment.kindRightList.post(new ShowKindRightTask(this));
                    }
                    break;
            }
        }
    }

    /**
     * Listener for the right action column. A click asks to empty the current kind, DPAD_RIGHT
     * enters the grid, and DPAD_LEFT returns to the left kinds. Selection changes are ignored.
     */
    public static final class EmptyKindListener implements ItemEventListener {

        public FavHistoryFragment fragment;

        public EmptyKindListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(View v, int position) {
            if (this.fragment == null) {
                return;
            }
            // The message names the current kind. Confirming runs EmptyMoviesConfirmListener;
            // cancelling only closes the dialog.
            new AlertDialog.Builder(this.fragment.getActivity()).setTitle(this.fragment.getString(R.string.tips)).setMessage(
                    this.fragment.getString(R.string.empty_movie_from_fav_history,
                            this.fragment.kindLeftAdapter.getCurKind().getName())).setPositiveButton(
                    R.string.empty_movie, new EmptyMoviesConfirmListener(this.fragment)).setNegativeButton(
                    R.string.cancel, new CancelDialogListener()).create().show();
        }

        @Override
        public void onItemSelected(int position) {

        }

        @Override
        public void onItemKey(int position, int code) {
            if (this.fragment == null) {
                return;
            }
            switch (code) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Focus enters the grid only when it has items. FocusContentTask then reopens
                    // the content root and selects item 0.
                    if (this.fragment.movieAdapter.itemCount > 0) {
                        this.fragment.movieAdapter.setItemFocusable(false);
                        this.fragment.kindRightAdapter.clearSelFocus();
                        AppUtils.setFocusState(this.fragment.kindRightRoot, false, false);
                        AppUtils.setFocusState(this.fragment.kindRightList, false, false);
                        this.fragment.kindRightRoot.setDescendantFocusability(
                                ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        AppUtils.setFocusState(this.fragment.contentRoot, true, false);
                        this.fragment.contentList.post(new FocusContentTask(this));
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // No item check is made here, since the left column always has its two fixed
                    // kinds. FocusKindLeftTask reopens the left root and restores its selection
                    // focus.
                    this.fragment.kindRightAdapter.clearSelFocus();
                    AppUtils.setFocusState(this.fragment.kindRightRoot, false, false);
                    AppUtils.setFocusState(this.fragment.kindRightList, false, false);
                    this.fragment.kindRightRoot.setDescendantFocusability(
                            ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    AppUtils.setFocusState(this.fragment.kindLeftRoot, true, false);
                    this.fragment.kindLeftList.post(new FocusKindLeftTask(this));
                    break;
            }
        }
    }


    /**
     * Applies loader replies on the looper of the thread that created it, which ran onCreate. Only
     * messages 6 and 3 are handled; any other what value does nothing.
     */
    public static final class FavDataHandler extends Handler {

        public FavHistoryFragment fragment;

        public FavDataHandler(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }


        @Override
        public void handleMessage(Message message) {
            if (fragment == null) {
                return;
            }
            switch (message.what) {
                case 6:
                    Bundle toastData = message.getData();
                    if (toastData != null) {
                        String toastInfo =
                                toastData.getString(this.fragment.getString(R.string.info_key));
                        int[] toastIntParams =
                                toastData.getIntArray(this.fragment.getString(R.string.toast_params_key));

                        // A toast needs exactly four int parameters. A missing array counts as
                        // length 0 and, like any other wrong length, ends handling without a
                        // toast.
                        if ((toastIntParams == null ? 0 : toastIntParams.length) != 4) {
                            return;
                        }
                        AppUtils.showToast(this.fragment.getActivity(), toastInfo,
                                toastIntParams[0],
                                toastIntParams[1],
                                toastIntParams[2],
                                toastIntParams[3]
                        );
                    }
                    break;
                case 3:
                    // The progress dialog is closed first, even when the reply carries no data.
                    if (this.fragment.progressDialog != null) {
                        this.fragment.progressDialog.dismiss();
                        this.fragment.progressDialog = null;
                    }
                    Bundle d = message.getData();
                    if (d != null) {
                        if (this.fragment.movieAdapter != null) {
                            MovieAdapter movieAdapter = this.fragment.movieAdapter;
                            List<VODMovie> loadedMovies = d.getParcelableArrayList(this.fragment.getString(R.string.load_datas));
                            // The adapter's previous list is emptied and then replaced. A null
                            // loaded list gives itemCount 0.
                            List<VODMovie> oldMovies = movieAdapter.movies;
                            if (oldMovies != null) {
                                oldMovies.clear();
                                movieAdapter.movies = null;
                            }
                            movieAdapter.movies = loadedMovies;
                            movieAdapter.itemCount = loadedMovies == null ? 0 : loadedMovies.size();
                            movieAdapter.notifyDataSetChanged();
                            movieAdapter.recyclerView.post(new MovieScrollTask(movieAdapter));

                            if (this.fragment.movieAdapter.itemCount <= 0) {
                                // The grid is now empty, the right column is not open and the left
                                // column is blocked, which is the state the D-pad handlers leave
                                // while the grid holds focus. Focus is moved to the right column
                                // with the same steps as DPAD_LEFT in MovieListListener.
                                if (this.fragment.kindRightRoot.getDescendantFocusability() != ViewGroup.FOCUS_AFTER_DESCENDANTS
                                        && this.fragment.kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                                    this.fragment.movieAdapter.setItemFocusable(false);
                                    MovieAdapter adapter = this.fragment.movieAdapter;
                                    MovieAdapter.FocusListener selectListener = adapter.focusListener;
                                    if (selectListener != null) {
                                        selectListener.onFocusChanged(adapter, false);
                                    }
                                    AppUtils.setFocusState(this.fragment.contentRoot, false, false);
                                    AppUtils.setFocusState(this.fragment.contentList, false, false);
                                    this.fragment.contentRoot.setDescendantFocusability(
                                            ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                    AppUtils.setFocusState(this.fragment.kindRightRoot, true, false);
                                    AppUtils.setFocusState(this.fragment.kindRightList, true, true);
                                    this.fragment.kindRightList.post(
                                            new Runnable() {
                                                @Override
                                                public final void run() {
                                                    FavDataHandler.this.fragment.kindRightRoot.setDescendantFocusability(
                                                            ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                                    FavDataHandler.this.fragment.kindRightAdapter.requestSelFocus();
                                                }
                                            }
                                    );
                                }
                            }
                            // The label text must start with the current kind's name. The first
                            // name length + 1 characters get the big size and the rest the small
                            // size. For example, a 2-character name in a 10-character label gives
                            // big 0–3 and small 3–10. A label shorter than name length + 1 makes
                            // setSpan throw.
                            Resources res = this.fragment.getResources();
                            String kindInfo = d.getString(this.fragment.getString(R.string.kind_info_key));
                            int kindLen = this.fragment.kindLeftAdapter.getCurKind().getName().length();
                            int kindIndex = kindLen + 1;
                            SpannableString spKind = new SpannableString(kindInfo);
                            AbsoluteSizeSpan s = new AbsoluteSizeSpan(
                                    (int) res.getDimension(R.dimen.vod_main_kind_big_textsize));
                            spKind.setSpan(s, 0, kindIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            s = new AbsoluteSizeSpan(
                                    (int) res.getDimension(R.dimen.vod_main_kind_small_textsize));

                            spKind.setSpan(s, kindIndex, spKind.length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            this.fragment.kindText.setText(spKind);
                            String pageInfo = d.getString(res.getString(R.string.page_info_key));
                            this.fragment.pageText.setText(pageInfo);
                        }
                    }
                    // The paging key cache is cleared on every message 3, even without data, so
                    // the next edge UP or DOWN can start a load again.
                    this.fragment.movieListener.cacheKeyCode = -1;
                    break;
            }
        }
    }


    /**
     * Touch gestures on the movie grid. A long press deletes through the dialog. Flinging down or
     * up cancels any running load and loads the next or previous page, but only while the grid has
     * items. A single tap does nothing.
     */
    public static final class FlingGestureListener extends RecyclerFlingListener {

        public FavHistoryFragment fragment;

        public FlingGestureListener(FavHistoryFragment fragment, RecyclerView recyclerView) {
            super(recyclerView);
            this.fragment = fragment;
        }

        @Override
        public final void onSingleTap(View v) {

        }

        @Override
        public final void onItemLongPress(View view) {
            if (this.fragment == null) {
                return;
            }
            // The value contentList gives for the pressed view becomes selectedPosition, the item
            // showDeleteDialog acts on.
            int position = this.fragment.contentList.getChildAdapterPosition(view);
            this.fragment.movieAdapter.selectedPosition = position;
            this.fragment.showDeleteDialog();
        }

        @Override
        public final void onFlingDown() {
            if (this.fragment == null) {
                return;
            }

            if (this.fragment.movieAdapter.itemCount > 0) {
                MLog.d(TAG, "onFlingDown");
                ResourceLoader loader = ResourceLoader.getInstance();
                loader.cancelLoad();
                loader.loadPage(this.fragment.getContext(), this.fragment.dataHandler,
                        this.fragment.kindLeftAdapter.getCurKind(), false, false);
            }
        }

        @Override
        public final void onFlingUp() {
            if (this.fragment == null) {
                return;
            }

            if (this.fragment.movieAdapter.itemCount > 0) {
                MLog.d(TAG, "onFlingUp");
                ResourceLoader loader = ResourceLoader.getInstance();
                loader.cancelLoad();
                loader.loadPage(this.fragment.getContext(), this.fragment.dataHandler,
                        this.fragment.kindLeftAdapter.getCurKind(), true, false);
            }
        }

        @Override
        public final void release() {
            super.release();
            // The fragment reference is cleared so gestures arriving after teardown return at
            // their null check.
            this.fragment = null;
        }
    }

}
