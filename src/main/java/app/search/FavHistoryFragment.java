/*
 * Shows a left list with two fixed kinds (favorites and history), a right list holding one
 * empty-data item, and a six-column movie grid, and moves remote-control focus among these three
 * panes. Pages are requested from the ResourceLoader singleton with the fragment's handler;
 * FavHistoryHandler fills the grid, sets the kind and page labels, and sends focus to the empty
 * item when a page comes back empty. The listener classes answer D-pad keys by switching pane
 * focusability with AppUtils.setFocusState and descendant focusability, then post runnables that
 * request focus in the target pane after the current key event. onCreate must run before
 * onCreateView, because the adapters register the listeners created there.
 */
package app.search;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.linklib.utils.MLog;
import com.models.crvod.newvod.MainActivity;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;

import base.BaseFragment;
import loader.ResourceLoader;
import listener.ItemEventListener;
import decoration.GridSpacingDecoration;
import app.util.AppUtils;
import app.util.MultiTypeHolder;
import app.vod.adapter.KindLeftAdapter;
import app.vod.adapter.KindRightAdapter;
import adapter.MovieAdapter;
import app.vod.favhistory.CancelDialogListener;
import app.vod.favhistory.DismissDialogListener;

import java.util.ArrayList;

public class FavHistoryFragment extends BaseFragment {
    public FrameLayout kindLeftRoot;
    public FrameLayout kindRightRoot;
    public FrameLayout contentRoot;
    public TextView kindTextView;
    public TextView pageTextView;
    public RecyclerView kindLeftList;
    public RecyclerView kindRightList;
    public RecyclerView contentList;
    public KindLeftAdapter kindAdapter;
    public KindRightAdapter emptyAdapter;
    public MovieAdapter movieAdapter;

    /**
     * Created in onCreate on the calling thread's Looper; it handles what 6 (toast request) and
     * what 3 (page loaded) and ignores every other code.
     */
    public FavHistoryHandler handler;
    public KindListener kindListener;
    public EmptyMovieListener emptyListener;
    public MovieListener movieListener;
    /**
     * Held so that a page-loaded message or execExDestroy can dismiss it; showProgressDialog
     * replaces any dialog still held here.
     */
    public ProgressDialog progressDialog;
    /**
     * Kept across calls, so a repeated onCreateView reuses the same inflated tree and the null
     * checks below skip setup already done.
     */
    public View view;

    public static final String TAG = FavHistoryFragment.class.getSimpleName();

    @Override
    public final void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        MLog.d(TAG, "onActivityCreated");

    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        MLog.d(TAG, "onCreate");
        // The listeners must exist before onCreateView registers them with the adapters; each one
        // keeps this fragment, but only handler's reference is cleared in execExDestroy.
        handler = new FavHistoryHandler(this);
        kindListener = new KindListener(this);
        movieListener = new MovieListener(this);
        emptyListener = new EmptyMovieListener(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        MLog.d(TAG, "onCreateView");
        FragmentActivity activity = getActivity();
        if (view == null) {
            view = inflater.inflate(R.layout.cr_vod_fav_history_fragment,container, false);
        }

        if (kindLeftRoot == null) {
            kindLeftRoot = view.findViewById(R.id.fav_history_kind_l_root);
        }

        if (kindRightRoot == null) {
            kindRightRoot = view.findViewById(R.id.fav_history_kind_r_root);
        }

        if (contentRoot == null) {
            contentRoot = view.findViewById(R.id.fav_history_content_root);
        }

        if (kindTextView == null) {
            kindTextView = view.findViewById(R.id.fav_history_content_kind_v);
        }

        if (pageTextView == null) {
            pageTextView = view.findViewById(R.id.fav_history_content_page_v);
        }

        if (kindLeftList == null) {
            kindLeftList = view.findViewById(R.id.fav_history_kind_l_list);
            kindLeftList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }

        if (kindRightList == null) {
            kindRightList = view.findViewById(R.id.fav_history_kind_r_list);
            kindRightList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        }

        if (contentList == null) {
            contentList = view.findViewById(R.id.fav_history_content_list);
            // MovieListener finds rows and the left edge from movieAdapter.spanCount, not from
            // this 6.
            contentList.setLayoutManager(new GridLayoutManager(activity, 6));
            // Added inside the null check, so the spacing decoration is attached once even if the
            // view is created again.
            contentList.addItemDecoration(new GridSpacingDecoration(getContext()));
        }

        if (kindAdapter == null) {
            // The kind list gets exactly two entries, favorites then history; later loads use
            // whichever entry kindAdapter.selected points at, read back through getCurKind.
            kindAdapter = new KindLeftAdapter(kindLeftList);
            kindLeftList.setAdapter(kindAdapter);
            kindAdapter.addRvItemListener(kindListener);
            ArrayList<VODKind> kinds = new ArrayList<>();
            VODKind favKind = new VODKind();
            favKind.setName(getString(R.string.fav_jl));
            kinds.add(favKind);
            VODKind historyKind = new VODKind();
            historyKind.setName(getString(R.string.history_jl));
            kinds.add(historyKind);
            kindAdapter.update(kinds);
        }

        if (emptyAdapter == null) {
            // The right list holds a single empty-data item; clicking it asks whether to empty the
            // current kind, and focus is sent to it when the grid has nothing to show.
            emptyAdapter = new KindRightAdapter(kindRightList);
            kindRightList.setAdapter(emptyAdapter);
            emptyAdapter.addRvItemListener(emptyListener);
            ArrayList<String> emptys = new ArrayList<>();
            emptys.add(getString(R.string.empty_datas));
            emptyAdapter.update(emptys);
        }

        if (movieAdapter == null) {
            movieAdapter = new MovieAdapter(contentList);
            contentList.setAdapter(movieAdapter);
            movieAdapter.addRvItemListener(movieListener);
            // Movie items start focusable; the left-key and empty-page paths turn this off before
            // focus leaves the grid.
            movieAdapter.setItemFocusable(true);
        }
        return view;
    }

    /**
     * Handles keys and selection on the left kind list.
     */
    public static final class KindListener implements ItemEventListener {
        public FavHistoryFragment fragment;

        public KindListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemKey(int position, int keyCode) {
            if (fragment == null) {
                return;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right does nothing while the right list has no items, so focus never moves into
                // an empty pane.
                if (fragment.emptyAdapter.count <= 0) {
                    return;
                }
                KindLeftAdapter.KindViewHolder vh = (KindLeftAdapter.KindViewHolder) fragment.kindAdapter.recyclerView.findViewHolderForAdapterPosition(fragment.kindAdapter.selected);
                if (null != vh) {
                    // Recolors the selected label so the chosen kind stays marked after focus
                    // leaves the left list.
                    vh.label.setTextColor(fragment.kindAdapter.selectedTextColor);
                }
                AppUtils.setFocusState(fragment.kindLeftRoot, false, false);
                AppUtils.setFocusState(fragment.kindLeftList, false, false);
                // Blocking the left root's descendants keeps focus search from jumping back into
                // it; KindFocusRunnable then reopens the right root and focuses the empty item
                // once this key event is finished.
                fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                AppUtils.setFocusState(fragment.kindRightRoot, true, false);
                fragment.contentList.post(new KindFocusRunnable(this));
            }
        }

        @Override
        public final void onItemSelected(int position) {
            MLog.d(TAG, String.format("PKind onItemSelected %d", position));
            if (null == fragment) {
                return;
            }

            // Selecting the kind that is already selected returns early, so no reload happens.
            if (position == fragment.kindAdapter.selected) {
                return;
            }
            fragment.kindAdapter.selected = position;
            VODKind kind = fragment.kindAdapter.getCurKind();
            // Resets the kind's paging to index -1 and total 0 before the request, so the load
            // starts from a fresh state for this kind.
            kind.setUiPageIndex(-1);
            kind.setUiPageTotalNum(0);
            // The handler is passed so the loader can report the page back to it, where what 3
            // updates the grid and labels.
            ResourceLoader.getInstance().loadPage(fragment.getContext(), fragment.handler,
                    kind,false,false);
        }

        @Override
        public final void onItemClick(View View, int position) {

        }
    }

    public static final class FavHistoryHandler extends Handler {
        public FavHistoryFragment fragment;

        public FavHistoryHandler(FavHistoryFragment instance) {
            fragment = instance;
        }

        @Override
        public final void handleMessage(Message msg) {
            if (fragment == null) {
                return;
            }
            // The values 6 and 3 must match the codes the loader posts; any other code falls
            // through the switch with no effect.
            int code =  msg.what;
            switch (code) {
                // toast request
                case 6: {
                    Bundle extras = msg.getData();
                    if(extras != null) {
                        String info = extras.getString(fragment.getString(R.string.info_key));
                        int[] tps = extras.getIntArray(fragment.getString(R.string.toast_params_key));
                        int resolId = 0;
                        // resolId only holds the length of the toast parameter array, 0 when the
                        // array is absent.
                        if (tps == null) {
                            resolId = 0;
                        } else {
                            resolId = tps.length;
                        }
                        // The toast is shown only when exactly four ints are present, passed in
                        // order as tps[0] to tps[3]; any other length drops the toast without
                        // notice.
                        if (resolId == 4) {
                            AppUtils.showToast(fragment.getActivity(), info, tps[0], tps[1], tps[2], tps[3]);
                        }
                    }
                    break;
                }
                // movie page loaded
                case 3: {
                    // The progress dialog is closed first, even when the message carries no
                    // extras.
                    if (fragment.progressDialog!= null) {
                        fragment.progressDialog.dismiss();
                        fragment.progressDialog = null;
                    }
                    Bundle extras = msg.getData();
                    if(extras != null && null != fragment.movieAdapter){
                        ArrayList<VODMovie> movies = extras.getParcelableArrayList(fragment.getString(R.string.load_datas));
                        fragment.movieAdapter.update(movies);
                        // An empty page moves focus only while the right root is not open and the
                        // left root is blocked, so focus is pushed out of an emptied grid but left
                        // alone while it sits in the left list.
                        if (fragment.movieAdapter.itemCount <= 0) {
                            if (fragment.kindRightRoot.getDescendantFocusability() != ViewGroup.FOCUS_AFTER_DESCENDANTS
                                    && fragment.kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                                fragment.movieAdapter.setItemFocusable(false);
                                if (null != fragment.movieAdapter.focusListener) {
                                    fragment.movieAdapter.focusListener.onFocusChanged(fragment.movieAdapter,false);
                                }
                                AppUtils.setFocusState(fragment.contentRoot, false,false);
                                AppUtils.setFocusState(fragment.contentList, false,false);
                                fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                AppUtils.setFocusState(fragment.kindRightRoot, true,false);
                                AppUtils.setFocusState(fragment.kindRightList, true,true);
                                // Posted so the right root reopens and the empty item takes focus
                                // only after the focus changes above have been applied.
                                fragment.kindRightList.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                        fragment.emptyAdapter.requestSelFocus();
                                    }
                                });
                            }
                        }
                        Resources resources = fragment.getResources();
                        String kindName = extras.getString(fragment.getString(R.string.kind_info_key));
                        // Characters up to the current kind name's length plus one are drawn large
                        // and the rest small; with the name "Fav" and kindName "Fav 12 items",
                        // "Fav " is large and "12 items" small. kindName must be non-null and at
                        // least that long, or building or spanning the string throws.
                        int kindIndex = fragment.kindAdapter.getCurKind().getName().length() + 1;
                        SpannableString kss = new SpannableString(kindName);
                        AbsoluteSizeSpan fbigSize = new AbsoluteSizeSpan((int) resources.getDimension(R.dimen.cr_vod_main_kind_big_textsize));
                        kss.setSpan(fbigSize, 0, kindIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        AbsoluteSizeSpan fsmallSize = new AbsoluteSizeSpan((int) resources.getDimension(R.dimen.cr_vod_main_kind_small_textsize));
                        kss.setSpan(fsmallSize, kindIndex, kss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        fragment.kindTextView.setText(kss);
                        fragment.pageTextView.setText(extras.getString(fragment.getString(R.string.page_info_key)));
                    }
                    // Cleared after every page message, even one without extras, so the next UP or
                    // DOWN at a grid edge can start another load.
                    fragment.movieListener.lastKeyCode = -1;
                    break;
                }
            }
        }
    }

    /**
     * Handles keys, selection and clicks in the movie grid.
     */
    public static final class MovieListener implements ItemEventListener {
        public FavHistoryFragment fragment;
        /**
         * The key that last started a page load, -1 when none is pending; while it matches,
         * repeated presses of that key start no new load.
         */
        public int lastKeyCode;

        public MovieListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
            lastKeyCode = -1;
        }

        @Override
        public final void onItemKey(int position, int keyCode) {
            if (fragment == null) {
                return;
            }
            MLog.d(TAG, String.format("Movie onItemKey cacheKeyCode=%d", lastKeyCode));
            ResourceLoader plyManager = ResourceLoader.getInstance();
            // Any key other than the remembered one cancels the pending load before it is
            // handled.
            if (lastKeyCode != keyCode) {
                plyManager.cancelLoad();
            }

            switch (keyCode) {
                // Menu asks for confirmation naming the current kind, and only the positive
                // button's DeleteMovieClickListener acts on it.
                case KeyEvent.KEYCODE_MENU:
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                    String info = fragment.getString(R.string.tips);
                    builder.setTitle(info);
                    info = fragment.getString(R.string.del_movie_from_fav_history, fragment.kindAdapter.getCurKind().getName());
                    builder.setMessage(info);
                    builder.setPositiveButton(R.string.del_movie, new DeleteMovieClickListener(fragment));
                    builder.setNegativeButton(R.string.cancel, new DismissDialogListener());
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Up loads only from the first row: with spanCount 6, positions 0 to 5; a
                    // second Up before the handler resets lastKeyCode is ignored.
                    if (position < fragment.movieAdapter.spanCount) {
                        if (lastKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            break;
                        }
                        plyManager.loadPage(fragment.getContext(), fragment.handler,
                                fragment.kindAdapter.getCurKind(), true, false);
                        lastKeyCode = keyCode;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down from the first row is ignored only when there is more than one row:
                    // with spanCount 6 and 10 items, position 3 does nothing and position 7 loads;
                    // with 4 items, any position loads.
                    if ((position < fragment.movieAdapter.spanCount)
                            && (fragment.movieAdapter.spanCount < fragment.movieAdapter.itemCount)) {
                        break;
                    }
                    if (lastKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        break;
                    }
                    plyManager.loadPage(fragment.getContext(), fragment.handler,
                            fragment.kindAdapter.getCurKind(), false, false);
                    lastKeyCode = keyCode;
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left acts only in the first column, for example positions 0, 6 and 12 with 6
                    // columns. spanCount must be nonzero.
                    if (position % fragment.movieAdapter.spanCount == 0) {
                        // From the first column, the grid items and content pane lose focusability
                        // and the right pane gains it; MovieFocusRunnable then reopens the right
                        // root and focuses the empty item.
                        fragment.movieAdapter.setItemFocusable(false);
                        if (null != fragment.movieAdapter.focusListener) {
                            fragment.movieAdapter.focusListener.onFocusChanged(fragment.movieAdapter,false);
                        }
                        AppUtils.setFocusState(fragment.contentRoot, false,false);
                        AppUtils.setFocusState(fragment.contentList, false,false);
                        fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        AppUtils.setFocusState(fragment.kindRightRoot, true,false);
                        AppUtils.setFocusState(fragment.kindRightList, true,true);
                        fragment.kindRightList.post(new MovieFocusRunnable(this));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onItemSelected(int position) {
            MLog.d(TAG, String.format("movie onItemSelected %d", position));
            if (fragment == null) {
                return;
            }
            // Stored in the adapter so the grid keeps track of the selected position.
            fragment.movieAdapter.selectedPosition = position;
        }

        @Override
        public final void onItemClick(View view, int position) {
            if (fragment == null) {
                return;
            }
            // Nothing happens when the position has no movie or the host is not MainActivity;
            // otherwise the detail fragment replaces this one.
            VODMovie movie = fragment.movieAdapter.getItem(position);
            if (movie != null) {
                FragmentActivity activity = fragment.getActivity();
                if (activity instanceof MainActivity) {
                    ((MainActivity)activity).changeFragment(MovieDetailFragment.newInstance(fragment.getContext(), movie));
                }
            }
        }
    }

    /**
     * Handles keys and clicks on the single empty-data item in the right list.
     */
    public static final class EmptyMovieListener implements ItemEventListener {
        public FavHistoryFragment fragment;

        public EmptyMovieListener(FavHistoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemKey(int position, int keyCode) {
            if (fragment == null) {
                return;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left clears the item's selection focus, blocks the right pane, makes the
                    // left root focusable and posts KindListFocusRunnable to finish the move.
                    fragment.emptyAdapter.clearSelFocus();
                    AppUtils.setFocusState(fragment.kindRightRoot, false,false);
                    AppUtils.setFocusState(fragment.kindRightList, false,false);
                    fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    AppUtils.setFocusState(fragment.kindLeftRoot, true,false);
                    fragment.kindLeftList.post(new KindListFocusRunnable(this));
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Right moves on only when the grid has items; movie items are made
                    // unfocusable first, and ContentListFocusRunnable is posted to handle the
                    // content list.
                    if (fragment.movieAdapter.itemCount > 0) {
                        fragment.movieAdapter.setItemFocusable(false);
                        fragment.emptyAdapter.clearSelFocus();
                        AppUtils.setFocusState(fragment.kindRightRoot, false,false);
                        AppUtils.setFocusState(fragment.kindRightList, false,false);
                        fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        AppUtils.setFocusState(fragment.contentRoot, true,false);
                        fragment.contentList.post(new ContentListFocusRunnable(this));
                    }
                    break;
            }
        }

        @Override
        public final void onItemClick(View view, int position) {
            if (fragment == null) {
                return;
            }
            // The dialog names the current kind, and only EmptyMoviesClickListener on the positive
            // button empties it.
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            String info = fragment.getString(R.string.tips);
            builder.setTitle(info);
            info = fragment.getString(R.string.empty_movie_from_fav_history, fragment.kindAdapter.getCurKind().getName());
            builder.setMessage(info);
            builder.setPositiveButton(R.string.empty_movie, new EmptyMoviesClickListener(fragment));
            builder.setNegativeButton(R.string.cancel, new CancelDialogListener());
            AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public final void onItemSelected(int position) {

        }
    }

    /**
     * Any held dialog is dismissed first, so at most one is referenced; it can't be cancelled by
     * the user and closes on the next page-loaded message or in execExDestroy.
     */
    public final void showProgressDialog(String info) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(getActivity(),"", info);
        progressDialog.setCancelable(false);
        progressDialog.show();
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
        // Each resume reloads the current kind, with the last flag true unlike every key-driven
        // load; this needs kindAdapter, which onCreateView creates.
        ResourceLoader.getInstance().loadPage(
                getContext(),
                handler,
                kindAdapter.getCurKind(),
                false,
                true);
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

    @Override
    public final void execExDestroy() {
        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");
        MultiTypeHolder.getInstance().removeFragment(this);
        if (null != kindAdapter) {
            // The adapter's view and context references are cleared before release, then the field
            // itself.
            kindAdapter.recyclerView = null;
            kindAdapter.context = null;
            kindAdapter.release();
            kindAdapter = null;
        }
        if (null != emptyAdapter) {
            emptyAdapter.recyclerView = null;
            emptyAdapter.context = null;
            emptyAdapter.release();
            emptyAdapter = null;
        }
        // The page-loaded message that would dismiss a showing progress dialog is removed below.
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (null != handler) {
            // A null token removes every pending message and posted runnable on this handler.
            handler.removeCallbacksAndMessages(null);
            // With fragment cleared, handleMessage returns at once if the loader still posts to
            // this handler.
            handler.fragment = null;
            handler = null;
        }
    }
}
