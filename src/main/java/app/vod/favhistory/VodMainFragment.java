/*
 * Runs a three-level video browser: a left kind list, a right list of the kinds loaded for the
 * chosen left row, and a movie grid. Requests go through the shared ResourceLoader, whose replies
 * arrive at MessageHandler: left kinds trigger loadKindItems for left row 0, right kinds select
 * row 0 and queue the first-page load, and each page refills the grid. The list listeners and
 * FlingListener turn selection, clicks, keys and flings into new requests, reaching the fragment
 * through plain fields that execExDestroy clears. Which area may hold focus is recorded in each
 * root's descendant focusability.
 */
package app.vod.favhistory;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;

import adapter.CategoryAdapter;
import adapter.CategoryScrollTask;
import adapter.FilterKindAdapter;
import app.vod.adapter.KindLeftAdapter;
import app.vod.adapter.KindLeftRefreshTask;
import adapter.MovieAdapter;
import adapter.MovieScrollTask;
import adapter.YearAdapter;
import base.BaseFragment;
import gesture.RecyclerFlingListener;
import listener.ItemEventListener;
import loader.ResourceLoader;
import popup.FilterPopup;
import decoration.GridSpacingDecoration;
import popup.MenuPopup;
import events.EventBusHelper;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class VodMainFragment extends BaseFragment {

    public static final String TAG = VodMainFragment.class.getSimpleName();
    public View rootView;
    public FrameLayout kindLeftRoot; // 上一级列表根容器
    public FrameLayout kindRightRoot; // 当前级别列表根容器
    public FrameLayout contentRoot; // 详细内容列表根容器
    public TextView kindInfoText;
    public TextView pageInfoText;
    public RecyclerView kindLeftList; // 直接上级列表
    public RecyclerView kindRightList; // 当前级别列表
    public RecyclerView contentList; // 详细内容列表
    public KindLeftAdapter leftKindAdapter;
    public CategoryAdapter rightKindAdapter;
    public MovieAdapter contentAdapter;
    /**
     * Kind whose movies the grid pages through: set to right row 0 by message 2, by a right-row
     * change, and by message 5 from an open filter popup; flings and message 5 read it, and while
     * it is null flings request nothing.
     */
    public VODKind currentKind;
    /**
     * Built in onCreate and passed to every ResourceLoader request made here, so load results come
     * back through it.
     */
    public MessageHandler messageHandler;
    public MainActivity mainActivity;
    /**
     * Created on the first showMenuPopup call and reused after that; execExDestroy clears its
     * links back to this fragment.
     */
    public MenuPopup menuPopup;
    public LeftKindListener leftKindListener;
    public RightKindListener rightKindListener;
    public ContentListener contentListener;
    public FlingListener flingListener;// 接收fling事件分页
    /**
     * Null means no filter is in force: message 2 and a right-kind switch drop it, while message 5
     * and the flings read its kind and filter when present.
     */
    public FilterPopup filterPopup; // 过滤列表
    /**
     * Holds the ResourceLoader singleton; the listeners and handler call getInstance directly, so
     * reset and cancelLoad here act on the same shared loader they use.
     */
    public ResourceLoader vodManager;

    public ImageView voiceButton;
    public TextView tipsView;

    /**
     * Tears down in place: unregisters from the event bus, stops the shared loader, and cuts the
     * popup, adapter, fling and handler links back to this fragment and its views.
     */
    @Override
    public final void execExDestroy() {

        super.execExDestroy();
        MLog.d(TAG, "execExDestroy");

        EventBusHelper.getInstance().unregister(this);

        vodManager.reset();
        vodManager.cancelLoad();
        vodManager = null;

        // The menu popup's callback keeps this fragment as owner; that link, the popup's item
        // listener and its anchor view are cleared before the popup itself is dropped.
        if(menuPopup != null) {

            menuPopup.itemListener = null;
            menuPopup.anchorView = null;
            if(menuPopup.callback != null) {

                menuPopup.callback.owner = null;
                menuPopup.callback = null;

            }
            menuPopup = null;

        }

        if(leftKindAdapter != null) {

            leftKindAdapter.recyclerView = null;
            leftKindAdapter.itemListener = null;
            leftKindAdapter.release();
            leftKindAdapter = null;

        }

        // release also clears FlingListener.fragment.
        if(flingListener != null) {

            flingListener.release();
            flingListener = null;

        }

        if(rightKindAdapter != null) {

            rightKindAdapter.recycler = null;
            rightKindAdapter.listener = null;
            rightKindAdapter.release();
            rightKindAdapter = null;

        }

        if(messageHandler != null) {

            // A null token removes every pending message and callback, so a queued message such as
            // a pending 5 is dropped instead of running after teardown.
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler.fragment = null;
            messageHandler = null;

        }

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
        // While covered no row may take focus, so the view's return does not hand it to the
        // first kind row; onResume reopens the view and restores the selection.
        if(rootView != null) {

            ((ViewGroup) rootView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        }

    }
    /**
     * Reopens the root through post after the current main-thread work, then restores the
     * selection of the first region still open, checking the grid, the right list and the left
     * list in that order; a region with no items gets no selection call. Depends on onCreateView
     * having set the roots and lists.
     */
    @Override
    public final void onResume() {

        super.onResume();
        MLog.d(TAG, "onResume");

        // 恢复当前可获得焦点区域内的选中项
        rootView.post(() -> ((ViewGroup) rootView).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS));
        boolean requestFocus;
        if(contentRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {

            // selectedPosition is kept current by ContentListener.onItemSelected, so the grid
            // returns to the last highlighted movie.
            requestFocus = contentAdapter != null && contentAdapter.itemCount > 0;
            if(requestFocus) {

                contentList.post(() -> contentAdapter.setSelection(contentAdapter.selectedPosition));

            }

        } else if(kindRightRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {

            requestFocus = rightKindAdapter != null && rightKindAdapter.count > 0;
            if(requestFocus) {

                kindRightList.post(() -> rightKindAdapter.setSelection(rightKindAdapter.selected));

            }

        } else if(kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {

            requestFocus = leftKindAdapter != null && leftKindAdapter.count > 0;
            if(requestFocus) {

                kindRightList.post(() -> leftKindAdapter.setSelection(leftKindAdapter.selected));

            }

        }

    }

    @Override
    public final void onStart() {

        super.onStart();
        MLog.d(TAG, "onStart");

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");

    }

    /**
     * Creates the handler and the three list listeners before any view exists, since onCreateView
     * hands these listeners to the adapters it builds.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");

        messageHandler = new MessageHandler(this);

        leftKindListener = new LeftKindListener(this);
        contentListener = new ContentListener(this);
        rightKindListener = new RightKindListener(this);

        new ArrayList<>();
        vodManager = ResourceLoader.getInstance();

    }

    /**
     * Every view, adapter and listener is built only while its field is still null, so a repeated
     * call returns the same rootView with its lists and adapters intact; only the tips click
     * listener is replaced each time. The left and right lists are vertical, the grid has 5
     * columns with GridSpacingDecoration, and FlingListener is attached as an item touch listener
     * so gestures on the grid page it or open the menu.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {

        MLog.d(TAG, "onCreateView");

        FragmentActivity activity = getActivity();

        if(mainActivity == null) {

            // mainActivity gives message 1 access to the activity's handler.
            mainActivity = (MainActivity)getActivity();

        }

        if(rootView == null) {

            rootView = inflater.inflate(R.layout.vod_main_fragment, container, false);

        }

        if(kindLeftRoot == null) {

            kindLeftRoot = rootView.findViewById(R.id.main_kind_l_root);

        }

        if(kindRightRoot == null) {

            kindRightRoot = rootView.findViewById(R.id.main_kind_r_root);

        }

        if(contentRoot == null) {

            contentRoot = rootView.findViewById(R.id.main_content_root);

        }

        if(kindInfoText == null) {

            kindInfoText = rootView.findViewById(R.id.main_content_kind_v);

        }

        if(pageInfoText == null) {

            pageInfoText = rootView.findViewById(R.id.main_content_page_v);

        }

        if(kindLeftList == null) {

            kindLeftList = rootView.findViewById(R.id.main_kind_l_list);
            LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            kindLeftList.setLayoutManager(manager);

        }

        if(kindRightList == null) {

            kindRightList = rootView.findViewById(R.id.main_kind_r_list);
            LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
            kindRightList.setLayoutManager(manager);

        }

        if(contentList == null) {

            contentList = rootView.findViewById(R.id.main_content_list);
            GridLayoutManager manager = new GridLayoutManager(activity, 5);
            contentList.setLayoutManager(manager);

            contentList.addItemDecoration(new GridSpacingDecoration(getContext()));

        }

        if(leftKindAdapter == null) {

            leftKindAdapter = new KindLeftAdapter(kindLeftList);
            kindLeftList.setAdapter(leftKindAdapter);
            leftKindAdapter.addRvItemListener(leftKindListener);

        }

        if(rightKindAdapter == null) {

            rightKindAdapter = new CategoryAdapter(kindRightList);
            kindRightList.setAdapter(rightKindAdapter);
            rightKindAdapter.addRvItemListener(rightKindListener);

        }

        if(voiceButton == null) {

            voiceButton = rootView.findViewById(R.id.voice_btn);
            voiceButton.setOnClickListener(new VoiceClickListener(this));

        }

        if(contentAdapter == null) {

            contentAdapter = new MovieAdapter(contentList);
            contentList.setAdapter(contentAdapter);
            contentAdapter.addRvItemListener(contentListener);
            // Grid items start focusable; message 3 turns this off when a page comes back empty
            // while the grid holds focus, and on again when a later page has movies.
            contentAdapter.setItemFocusable(true);

        }

        if(flingListener == null) {

            flingListener = new FlingListener(this, contentList);
            contentList.addOnItemTouchListener(flingListener);

        }

        if(tipsView == null) {

            tipsView = rootView.findViewById(R.id.main_tips_v);

        }

        tipsView.setOnClickListener(new TipsClickListener(this));

        return rootView;

    }

    /**
     * Message codes: 1 left kinds, 2 right kinds, 3 a movie page, 5 load the first page, 6 toast,
     * 23 filter data. The class is static and holds the fragment in a plain field, which
     * execExDestroy clears. It is built in onCreate, so it uses that thread's Looper.
     */
    public static final class MessageHandler extends Handler {

        public VodMainFragment fragment;

        public MessageHandler(VodMainFragment fragment) {

            this.fragment = fragment;

        }
        @SuppressWarnings("All")
        @Override
        public void handleMessage(Message msg) {

            // Cleared by execExDestroy, so late messages are ignored.
            if(fragment == null) {

                return;

            }
            Bundle bundle;

            switch(msg.what) {

                // Replaces the left list in place: the old list is emptied before the new one is
                // set, the count follows the new size (0 for a null list), and a
                // KindLeftRefreshTask is posted to run after the adapter change.
                case 1 -> {

                    bundle = msg.getData();
                    if(bundle != null) {

                        if(fragment.leftKindAdapter != null) {

                            ArrayList<VODKind> datas = bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                            KindLeftAdapter adapter = fragment.leftKindAdapter;
                            List<VODKind> oldItems = adapter.items;
                            if(oldItems != null) {

                                oldItems.clear();
                                adapter.items = null;

                            }
                            adapter.items = datas;
                            adapter.count = datas == null ? 0 : datas.size();
                            adapter.notifyDataSetChanged();
                            adapter.recyclerView.post(new KindLeftRefreshTask(adapter));

                            // With at least one left kind, loadKindItems is called for row 0
                            // straight away, so the right list fills without waiting for the user
                            // to choose a row.
                            if(fragment.leftKindAdapter.count > 0) {

                                ResourceLoader manager = ResourceLoader.getInstance();
                                manager.loadKindItems(fragment.getContext(), fragment.messageHandler, fragment.leftKindAdapter.getKind(0));

                            }

                        }

                    }
                    // Message 42 goes to the activity's handler even when the bundle was null or
                    // the adapter gone.
                    if(fragment.mainActivity != null) {

                        Utils.sendMsg(fragment.mainActivity.getHandler(), 42);

                    }

                }

                // Same replacement steps as message 1, applied to the right list with a
                // CategoryScrollTask.
                case 2 -> {

                    bundle = msg.getData();
                    if(bundle != null) {

                        if(fragment.rightKindAdapter != null) {

                            // 子类列表更新,重新获取影视列表
                            ArrayList<VODKind> datas = bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                            CategoryAdapter adapter = fragment.rightKindAdapter;
                            List<VODKind> oldItems = adapter.items;
                            if(oldItems != null) {

                                oldItems.clear();
                                adapter.items = null;

                            }
                            adapter.items = datas;
                            adapter.count = datas == null ? 0 : datas.size();
                            adapter.notifyDataSetChanged();
                            adapter.recycler.post(new CategoryScrollTask(adapter));

                        }

                        // 获取该节点下的电影，默认选中0
                        if(fragment.rightKindAdapter.count > 0) {

                            fragment.currentKind = fragment.rightKindAdapter.getKind(0);
                            // Another left kind: the old kind's filter no longer applies to msg 5.
                            fragment.filterPopup = null;
                            Utils.sendMsg(fragment.messageHandler, 5);

                        }

                    }

                }

                // Refills the grid the same way, then settles focus: an empty page while the grid
                // holds focus moves focus to the right kind list, and a page with movies reopens a
                // grid that was blocked.
                case 3 -> {

                    bundle = msg.getData();
                    if(bundle != null && fragment.contentAdapter != null) {

                        // 更新影视列表
                        ArrayList<VODMovie> datas = bundle.getParcelableArrayList(fragment.getString(R.string.load_datas));
                        MovieAdapter adapter = fragment.contentAdapter;
                        List<VODMovie> oldItems = adapter.movies;
                        if(oldItems != null) {

                            oldItems.clear();
                            adapter.movies = null;

                        }
                        adapter.movies = datas;
                        adapter.itemCount = datas == null ? 0 : datas.size();
                        adapter.notifyDataSetChanged();
                        adapter.recyclerView.post(new MovieScrollTask(adapter));

                        // itemCount <= 0 covers both a null and an empty page list.
                        if(fragment.contentAdapter.itemCount <= 0) {

                            // 子项列表获取失败,如果当前焦点在子项列表内部,设置焦点都在父项分类列表
                            if(fragment.contentRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {

                                // Both kind lists are closed first, so no kind row takes the focus
                                // the grid gives up; the chosen right row gets it below.
                                fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                fragment.contentAdapter.setItemFocusable(false);
                                if(fragment.contentAdapter.focusListener != null) {

                                    fragment.contentAdapter.focusListener.onFocusChanged(fragment.contentAdapter, false);

                                }
                                AppUtils.setFocusState(fragment.contentRoot, false, false);
                                AppUtils.setFocusState(fragment.contentList, false, false);

                                fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                AppUtils.setFocusState(fragment.kindRightRoot, true, false);
                                AppUtils.setFocusState(fragment.kindRightList, true, true);
                                // The post runs after this message returns, so both kind roots
                                // reopen and the selected right row is highlighted only once the
                                // focus hand-over above is in place.
                                fragment.kindRightList.post(() -> {

                                    fragment.kindLeftRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    fragment.kindRightRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                    fragment.rightKindAdapter.highlightSelection();

                                });

                            }

                        } else if(fragment.contentRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {

                            // A page with movies opens the grid an empty page blocked.
                            fragment.contentRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                            fragment.contentAdapter.setItemFocusable(true);

                        }

                        Resources res = fragment.getResources();
                        String originStr = bundle.getString(fragment.getString(R.string.kind_info_key));

                        // "|"之前(含)用大字号，其余用小字号
                        int starIndex = originStr.indexOf("|") + 1;
                        SpannableString span = new SpannableString(originStr);
                        span.setSpan(new AbsoluteSizeSpan((int)res.getDimension(R.dimen.vod_main_kind_big_textsize)), 0, starIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        span.setSpan(new AbsoluteSizeSpan((int)res.getDimension(R.dimen.vod_main_kind_small_textsize)), starIndex >= 0 ? starIndex : 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        fragment.kindInfoText.setText(span);

                        fragment.pageInfoText.setText(bundle.getString(res.getString(R.string.page_info_key)));

                    }

                    Objects.requireNonNull(fragment.contentListener);

                }

                // Requests the first movie page of currentKind with reply code 3. With a filter
                // popup, the popup's kind replaces currentKind, so later flings page that kind
                // too, and its currentFilter goes along; otherwise the filter is an empty string.
                case 5 -> {

                    String filter = "";
                    if(fragment.hasFilterPopup()) {

                        fragment.currentKind = fragment.filterPopup.currentKind;
                        filter = fragment.filterPopup.currentFilter;

                    }
                    ResourceLoader manager = ResourceLoader.getInstance();
                    manager.loadFirstPage(fragment.getContext(), fragment.messageHandler, fragment.currentKind, 3, filter);

                }

                // A toast is shown only when the bundle carries exactly four ints, passed in order
                // to AppUtils.showToast; any other count, a missing array or a null bundle shows
                // nothing.
                case 6 -> {

                    bundle = msg.getData();
                    if(bundle != null) {

                        String info = bundle.getString(fragment.getString(R.string.info_key));
                        int[] params = bundle.getIntArray(fragment.getString(R.string.toast_params_key));
                        int size = params == null ? 0 : params.length;

                        if(size == 4) {

                            AppUtils.showToast(fragment.getActivity(), info, params[0], params[1], params[2], params[3]);

                        }

                    }

                }

                // Fills an existing filter popup's category list and year list, both reset to
                // selection 0; with no filter popup the data is dropped.
                case 23 -> {

                    bundle = msg.getData();
                    if(bundle != null) {

                        ArrayList<VODKind> categories = bundle.getParcelableArrayList(fragment.getString(R.string.load_filter_category_datas));
                        @SuppressWarnings("unused")
                        ArrayList<VODKind> areas = bundle.getParcelableArrayList(fragment.getString(R.string.load_filter_area_datas));
                        @SuppressWarnings("unused")
                        ArrayList<VODKind> languages = bundle.getParcelableArrayList(fragment.getString(R.string.load_filter_language_datas));

                        FilterPopup filterPopup = fragment.filterPopup;
                        if(filterPopup != null) {

                            FilterKindAdapter categoryAdapter = filterPopup.categoryAdapter;
                            ArrayList<VODKind> oldCategories = categoryAdapter.items;
                            if(oldCategories != null) {

                                oldCategories.clear();
                                categoryAdapter.items = null;

                            }
                            categoryAdapter.items = categories;
                            categoryAdapter.count = categories == null ? 0 : categories.size();
                            categoryAdapter.selected = 0;
                            categoryAdapter.notifyDataSetChanged();

                            // 年份列表：从当前年份起共41项
                            YearAdapter yearAdapter = filterPopup.yearAdapter;
                            yearAdapter.textColor = filterPopup.textColor;
                            yearAdapter.currentYear = Calendar.getInstance().get(Calendar.YEAR);
                            yearAdapter.count = 41;
                            yearAdapter.selected = 0;
                            yearAdapter.notifyDataSetChanged();

                            // An already visible popup is shown again with its stored category and
                            // area so it reflects the new lists.
                            if (filterPopup.popupWindow.isShowing()) {

                                filterPopup.show(null, null, filterPopup.selectedCategory, filterPopup.selectedArea, filterPopup.categoryAdapter);

                            }

                        }

                    }

                }

            }
        }

    }

    /**
     * Fling down and fling up each cancel pending work and request another page as message 3. They
     * differ only in the prev argument of loadPage: false for down, true for up. A single tap
     * opens the menu.
     */
    public static final class FlingListener extends RecyclerFlingListener {

        public VodMainFragment fragment;

        public FlingListener(VodMainFragment owner, RecyclerView target) {

            super(target);
            this.fragment = owner;

        }
        @Override
        public void onIdle() {

        }
        /**
         * A tap on the grid opens the same menu the tips view opens.
         */
        @Override
        public void onSingleTap(View v) {

            fragment.showMenuPopup();

        }
        /**
         * Pending loader work is cancelled before the request, and nothing is requested while
         * currentKind is null, such as before message 2 has chosen a kind. The filter is the
         * popup's currentFilter when one exists, else an empty string.
         */
        @Override
        public void onFlingDown() {

            ResourceLoader manager = ResourceLoader.getInstance();
            manager.cancelLoad();
            manager.cancelTask();

            if(fragment.currentKind != null) {

                String industry = "";
                if(fragment.hasFilterPopup()) {

                    industry = fragment.filterPopup.currentFilter;

                }

                manager.loadPage(
                        fragment.getContext(),
                        fragment.messageHandler,
                        fragment.currentKind,
                        false,
                        false,
                        3,
                        industry
                );

            }

        }
        /**
         * Follows onFlingDown, with the same cancellation, null-kind and filter rules.
         */
        @Override
        public void onFlingUp() {

            MLog.d(TAG, "onFlingUp");
            ResourceLoader manager = ResourceLoader.getInstance();
            manager.cancelLoad();
            manager.cancelTask();

            if(fragment.currentKind != null) {

                String industry = "";
                if(fragment.hasFilterPopup()) {

                    industry = fragment.filterPopup.currentFilter;

                }

                manager.loadPage(
                        fragment.getContext(),
                        fragment.messageHandler,
                        fragment.currentKind,
                        true,
                        false,
                        3,
                        industry
                );

            }

        }
        @Override
        public void release() {

            super.release();

            fragment = null;

        }

    }

    /**
     * Tracks the grid selection for onResume, opens a movie's detail page on click and pages on
     * the grid's UP and DOWN keys.
     */
    public static final class ContentListener implements ItemEventListener {

        public VodMainFragment fragment;

        public ContentListener(VodMainFragment fragment) {

            this.fragment = fragment;

        }

        @Override
        public void onItemSelected(int position) {

            if(fragment == null) {

                return;

            }
            fragment.contentAdapter.selectedPosition = position;

        }

        /**
         * Opens VodDetailFragment for the clicked movie through MainActivity.changeFragment; a
         * host of another type, or a position that yields no movie, changes nothing.
         */
        @SuppressWarnings("All")
        @Override
        public void onItemClick(View v, int position) {

            if(fragment == null) {

                return;

            }
            MovieAdapter adapter = fragment.contentAdapter;
            VODMovie movie = null;
            try {

                movie = adapter.movies.get(position);

            } catch(Exception e) {

                // 列表为空或越界时忽略

            }
            if(movie != null) {

                FragmentActivity activity = fragment.getActivity();
                if(activity instanceof MainActivity) {

                    ((MainActivity)activity).changeFragment(VodDetailFragment.newInstance(fragment.getContext(), movie));

                }

            }

        }

        /**
         * UP on the first row loads the previous page and DOWN the next one, as a fling does; DOWN
         * on the first row of a page with more rows only moves down.
         */
        @Override
        public void onItemKey(int position, int keyCode) {

            // Without flingListener, as after execExDestroy, keys do not page.
            if(fragment == null || fragment.flingListener == null) {

                return;

            }
            MovieAdapter adapter = fragment.contentAdapter;
            // With spanCount 5 and 12 items: UP at position 3 pages back; DOWN at 3 only moves
            // down since 5 < 12; DOWN at 7 pages forward. With 4 items, DOWN at 2 pages forward,
            // because 5 < 4 fails and there is no row below.
            boolean firstRow = position < adapter.spanCount;
            if(keyCode == KeyEvent.KEYCODE_DPAD_UP && firstRow) {

                fragment.flingListener.onFlingUp();

            } else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && !(firstRow && adapter.spanCount < adapter.itemCount)) {

                fragment.flingListener.onFlingDown();

            }

        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {

        }

    }

    /**
     * Switches the grid to another right-hand kind when the highlighted or clicked row differs
     * from the stored selection; choosing the stored row again does nothing. A switch cancels and
     * resets the shared loader, updates selected and currentKind, discards any filter popup, and
     * queues message 5 through Utils.sendMsg.
     */
    public static final class RightKindListener implements ItemEventListener {

        public VodMainFragment fragment;

        public RightKindListener(VodMainFragment fragment) {

            this.fragment = fragment;

        }

        @Override
        public void onItemSelected(int position) {

            MLog.d(TAG, "CKind onItemSelected " + position);

            if(fragment == null) {

                return;

            }

            if(position != fragment.rightKindAdapter.selected) {

                ResourceLoader manager = ResourceLoader.getInstance();
                manager.cancelLoad();
                manager.reset();

                fragment.rightKindAdapter.selected = position;
                fragment.currentKind = fragment.rightKindAdapter.getKind(position);

                // The popup is dismissed and its callback, window and selections are cleared
                // before fragment.filterPopup is dropped, so message 5 finds no popup and loads
                // currentKind with an empty filter.
                if(fragment.hasFilterPopup()) {

                    FilterPopup filterPopup = fragment.filterPopup;
                    filterPopup.dismiss();
                    filterPopup.callback = null;
                    filterPopup.popupWindow = null;
                    filterPopup.selectedArea = null;
                    filterPopup.selectedCategory = null;
                    fragment.filterPopup = null;

                }
                Utils.sendMsg(fragment.messageHandler, 5, 100L);

            }

        }
        @SuppressWarnings("All")
        @Override
        public void onItemClick(View v, int position) {

            if(fragment == null) {

                return;

            }

            // True when the right root blocks descendants; only then is the selection highlighted
            // before the switch and shown again through rightKindAdapter.show after it.
            boolean currentFocused = fragment.kindRightRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
            if(currentFocused) {

                fragment.rightKindAdapter.highlightSelection();

            }

            if (position != fragment.rightKindAdapter.selected) {

                ResourceLoader manager = ResourceLoader.getInstance();
                manager.cancelLoad();
                manager.reset();

                fragment.rightKindAdapter.selected = position;
                fragment.currentKind = fragment.rightKindAdapter.getKind(position);

                if(fragment.hasFilterPopup()) {

                    FilterPopup filterPopup = fragment.filterPopup;
                    filterPopup.dismiss();
                    filterPopup.callback = null;
                    filterPopup.popupWindow = null;
                    filterPopup.selectedArea = null;
                    filterPopup.selectedCategory = null;
                    fragment.filterPopup = null;

                }
                Utils.sendMsg(fragment.messageHandler, 5, 100L);

            }

            if(currentFocused) {

                fragment.rightKindAdapter.show();

            }

        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {

        }

    }

    /**
     * Reloads the right list when another left row is highlighted or clicked: the shared loader is
     * cancelled and reset, selected is updated, and loadKindItems is called with this handler for
     * the reply. Choosing the stored row again requests nothing.
     */
    public static final class LeftKindListener implements ItemEventListener {

        public VodMainFragment fragment;

        public LeftKindListener(VodMainFragment fragment) {

            this.fragment = fragment;

        }
        @Override
        public void onItemSelected(int position) {

            MLog.d(TAG, String.format("PKind onItemSelected %d", position));

            if(fragment == null) {

                return;

            }

            if(position != fragment.leftKindAdapter.selected) {

                ResourceLoader manager = ResourceLoader.getInstance();
                manager.cancelLoad();
                manager.reset();

                fragment.leftKindAdapter.selected = position;
                manager = ResourceLoader.getInstance();
                manager.loadKindItems(fragment.getContext(), fragment.messageHandler, fragment.leftKindAdapter.getKind(position));

            }

        }
        @SuppressWarnings("All")
        @Override
        public void onItemClick(View v, int position) {

            if(fragment == null) {

                return;

            }

            // When the left root blocks descendants, the previously selected row is painted white
            // and given handleFocus(true) before the switch, and the row at the new selected
            // position gets selectedTextColor after it. If the same row is clicked, both steps hit
            // it and it ends with selectedTextColor. A row that is not laid out has no holder and
            // is skipped.
            boolean leftKindFocused = fragment.kindLeftRoot.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS;
            KindLeftAdapter.KindViewHolder holder;

            if(leftKindFocused) {

                holder = (KindLeftAdapter.KindViewHolder) fragment.leftKindAdapter.recyclerView.findViewHolderForAdapterPosition(fragment.leftKindAdapter.selected);
                if(holder != null) {

                    holder.label.setTextColor(Color.WHITE);
                    holder.handleFocus(true);

                }

            }

            if(position != fragment.leftKindAdapter.selected) {

                ResourceLoader manager = ResourceLoader.getInstance();
                manager.cancelLoad();
                manager.reset();

                fragment.leftKindAdapter.selected = position;
                manager = ResourceLoader.getInstance();
                manager.loadKindItems(fragment.getContext(), fragment.messageHandler, fragment.leftKindAdapter.getKind(position));

            }

            if(leftKindFocused) {

                holder = (KindLeftAdapter.KindViewHolder) fragment.leftKindAdapter.recyclerView.findViewHolderForAdapterPosition(fragment.leftKindAdapter.selected);
                if(holder != null) {

                    holder.label.setTextColor(fragment.leftKindAdapter.selectedTextColor);

                }

            }

        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {

        }

    }

    public final boolean hasFilterPopup() {

        return filterPopup != null;

    }

    /**
     * Creates the MenuPopup once and reuses it on later calls; it is shown centred over rootView,
     * so the view must already exist. Called from the tips view click and from a single tap on the
     * grid.
     */
    public final void showMenuPopup() {

        if(menuPopup == null) {

            menuPopup = new MenuPopup(this);

        }
        menuPopup.popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

    }

}
