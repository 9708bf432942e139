/*
 * Key presses build two strings in step: inputEdit shows the keys pressed, and inputBuffer holds
 * their pinyin form, which becomes the name of hotSearchKind. Each input change queues message 5
 * to UiHandler, which cancels the loader and asks ResourceLoader for the first page. Results come
 * back as message 3 and fill movieGrid. The D-pad listeners move focus among the tabs, the key
 * grid and the results by blocking descendant focus on the container being left, then posting a
 * task that unblocks the target. Up and down presses at the result grid's rows, and flings,
 * request further pages.
 */
package app.vod.favhistory;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.coorchice.library.SuperTextView;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.MLog;
import com.linklib.utils.Utils;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;

import app.adapter.KeyAdapter;
import adapter.MovieAdapter;
import adapter.MovieScrollTask;

import base.BaseFragment;

import loader.ResourceLoader;

import listener.ItemEventListener;

import gesture.RecyclerFlingListener;

import events.EventBusHelper;
import app.util.AppUtils;

import decoration.GridSpacingDecoration;
import app.widget.KeyItemDecoration;
import app.widget.T9Popup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Search screen with an on-screen keyboard (pinyin or zhuyin, full or 9-key layout) whose typed
 * text drives paged result loads. Every listener and the handler keeps a back-reference `fragment`
 * that execExDestroy sets to null, so callbacks that arrive afterwards return early.
 */
public class SearchFragment extends BaseFragment implements T9Popup.KeyHost {
    public final static String TAG = SearchFragment.class.getSimpleName();
    public View rootView;

    public LinearLayout inputRoot;
    public FrameLayout keyRootContainer;
    public LinearLayout keyRoot;
    public RecyclerView keyList;
    public SuperTextView pinyinTab, zhuyinTab, fullKeyTab, t9KeyTab;
    public EditText inputEdit;
    public TextView inputText, pageInfoText;

    public FrameLayout movieRootContainer;
    public RecyclerView movieList;

    /**
     * zhuyinToPinyinKeys is read by the same index as zhuyinKeys and the key positions:
     * onKeyPressed appends entry idx for a typed zhuyin key, and del looks up the last shown key
     * in zhuyinKeys to know how many buffer chars to drop.
     */
    public String[] pinyinKeys, zhuyinKeys, zhuyinToPinyinKeys;

    public KeyAdapter keyAdapter;
    public GridLayoutManager keyLayoutManager;

    public KeyItemDecoration keyDecoration;

    /**
     * Request descriptor passed to every ResourceLoader call; its name holds the hot-search label
     * while inputBuffer is empty and the buffer text otherwise.
     */
    public VODKind hotSearchKind;
    public String hotSearchName;
    public MovieAdapter movieGrid;

    public TabClickListener clickListener;

    public KeyDownListener keyListener;
    public PagingTouchListener pagingTouchListener;

    public AppAdapter appPrefs;
    /**
     * As applyInputMode reads them, inputType 0 is pinyin, 1 zhuyin and 2 hides the keyboard for
     * direct typing in inputEdit; keyType 0 is the full layout and any other value the 9-key one.
     */
    public int inputType;// 输入法
    public int keyType;// 键盘

    public T9Popup keyPopup;
    public UiHandler uiHandler;
    /**
     * In zhuyin mode each key appends its pinyin mapping here, while inputEdit shows the key
     * itself, so the two can differ in length.
     */
    public StringBuilder inputBuffer;// 拼音键盘的缓冲区

    /**
     * Horizontal padding for the key list, chosen in applyInputMode by whether the full or the
     * 9-key layout is shown.
     */
    public int fullPaddingLeft;
    public int t9PaddingLeft;
    public int fullPaddingRight;
    public int t9PaddingRight;

    public KeyItemListener keyItemListener;

    public MovieItemListener movieItemListener;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        keyDecoration = new KeyItemDecoration(getContext());
        appPrefs = AppAdapter.getInstance();
        Resources resources = getResources();
        pinyinKeys = resources.getStringArray(R.array.pinyin_key_full);
        zhuyinKeys = resources.getStringArray(R.array.zhuyin_key_full);
        zhuyinToPinyinKeys = resources.getStringArray(R.array.zhuyin2pinyin_arr);
        // Starts at 6 columns for the full layout; applyInputMode sets 3 for the 9-key layout.
        keyLayoutManager = new GridLayoutManager(getActivity(), 6);
        clickListener = new TabClickListener(this);
        keyListener = new KeyDownListener(this);
        fullPaddingLeft = (int) resources.getDimension(R.dimen.vod_search_key_rv_paddingLeft_full);
        t9PaddingLeft = (int) resources.getDimension(R.dimen.vod_search_key_rv_paddingLeft_t9);
        fullPaddingRight = (int) resources.getDimension(R.dimen.vod_search_key_rv_paddingRight_full);
        t9PaddingRight = (int) resources.getDimension(R.dimen.vod_search_key_rv_paddingRight_t9);
        keyItemListener = new KeyItemListener(this);
        movieItemListener = new MovieItemListener(this);
        inputBuffer = new StringBuilder();
        uiHandler = new UiHandler(this);
        // The ids stay -1; only the name changes later, switched by onKeyPressed between the
        // hot-search label and the typed buffer.
        hotSearchKind = new VODKind();
        hotSearchKind.setName(hotSearchName = getString(R.string.hot_search));
        hotSearchKind.setPid(-1);
        hotSearchKind.setKid(-1);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
    // Views are inflated and wired only on the first call; later calls return the same rootView
    // without rebinding listeners or queuing another load.
    if(rootView==null)
    {
        rootView = inflater.inflate(R.layout.vod_search_layout, container, false);

        keyRootContainer = rootView.findViewById(R.id.search_key_rv_root_v);
        keyList = rootView.findViewById(R.id.search_key_rv);
        pinyinTab = rootView.findViewById(R.id.search_pinyin_v);
        zhuyinTab = rootView.findViewById(R.id.search_zhuyin_v);
        fullKeyTab = rootView.findViewById(R.id.search_fullkey_v);
        t9KeyTab = rootView.findViewById(R.id.search_t9key_v);
        keyRoot = rootView.findViewById(R.id.search_key_root_v);

        inputEdit = rootView.findViewById(R.id.search_input_v);
        inputRoot = rootView.findViewById(R.id.search_input_root_v);
        inputText = rootView.findViewById(R.id.search_input_text_v);
        pageInfoText = rootView.findViewById(R.id.search_movies_page_v);

        movieRootContainer = rootView.findViewById(R.id.search_movies_root_v);
        movieList = rootView.findViewById(R.id.search_content_list);
        // Fling gestures on the result grid request pages; execExDestroy releases this listener.
        movieList.addOnItemTouchListener(pagingTouchListener = new PagingTouchListener(SearchFragment.this, movieList));

        // A stored -1 is treated as unset: inputType then comes from the app locale's country, and
        // keyType falls back to the full layout.
        inputType = appPrefs.getInt(getString(R.string.type_input_key));
        keyType = appPrefs.getInt(getString(R.string.type_key_key));
        if (inputType == -1) {
            Locale locale = AppUtils.getAppLocale(getContext());
            String language = locale == null ? "unknown" : locale.getCountry();
            // Country code tw selects zhuyin (1); any other country, or a null locale read as
            // "unknown", selects pinyin (0).
            inputType = language.equalsIgnoreCase("tw") ? 1 : 0;
            MLog.d(TAG, String.format("language = %s", language));
        }
        keyType = keyType == -1 ? 0 : keyType;

        keyList.setLayoutManager(keyLayoutManager);
        keyList.addItemDecoration(keyDecoration);
        keyList.setAdapter(keyAdapter = new KeyAdapter(keyList));
        keyAdapter.addRvItemListener(keyItemListener);

        movieList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        movieList.addItemDecoration(new GridSpacingDecoration(getContext()));
        movieList.setAdapter(movieGrid = new MovieAdapter(movieList));
        movieGrid.addRvItemListener(movieItemListener);

        // Requests the first page at once, using hotSearchKind's initial hot-search name and the
        // still empty input text.
        Utils.sendMsg(uiHandler, 5);

        // Only the two layout tabs get the key listener, matching the ids KeyDownListener checks.
        pinyinTab.setOnClickListener(clickListener);
        zhuyinTab.setOnClickListener(clickListener);
        fullKeyTab.setOnClickListener(clickListener);
        t9KeyTab.setOnClickListener(clickListener);
        fullKeyTab.setOnKeyListener(keyListener);
        t9KeyTab.setOnKeyListener(keyListener);

        // Runs last because it needs the tabs, key list, adapter and decoration set up above; true
        // also moves focus to the active input tab.
        applyInputMode(true);
    }

        return rootView;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }
 
    @Override
    public final void onResume() {
        super.onResume();

        // 焦点在结果列表时，恢复上次选中的位置
        if (movieRootContainer.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            if ((movieGrid == null ? 0 : movieGrid.itemCount) > 0) {
                // Posted so the selection is applied after the view's queued work;
                // selectedPosition is the value MovieItemListener.onItemSelected last stored.
                movieRootContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        movieGrid.setSelection(movieGrid.selectedPosition);
                    }
                });
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void execExStop() {
        super.execExStop();
    }

    @Override
    public final void execExDestroy() {
        super.execExDestroy();

        EventBusHelper.getInstance().unregister(this);
        // Cancels any running page load and resets the shared loader state, the same pair
        // UiHandler runs before each first-page load.
        ResourceLoader.getInstance().cancelLoad();
        ResourceLoader.getInstance().reset();

        // The popup and its click listener are dismissed and unlinked from this fragment in both
        // directions, so neither holds a reference to the other.
        if (keyPopup != null) {
            keyPopup.popupWindow.dismiss();
            T9Popup.ClickListener popupListener = keyPopup.clickListener;
            if (popupListener != null) {
                popupListener.owner = null;
                keyPopup.clickListener = null;
            }
            keyPopup.owner = null;
            keyPopup.charViews = null;
            keyPopup.contentView = null;
            keyPopup.popupWindow = null;
            keyPopup = null;
        }

        if (uiHandler != null) {
            // fragment is cleared so handleMessage returns early if a message still arrives;
            // removeCallbacksAndMessages(null) drops every queued message and runnable, including
            // a pending delayed message 5.
            uiHandler.fragment = null;
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        if (clickListener != null) {
            clickListener.fragment = null;
            clickListener = null;
        }

        if (keyListener != null) {
            keyListener.fragment = null;
            keyListener = null;
        }

        if (pagingTouchListener != null) {
            // release() also nulls the listener's own fragment reference.
            pagingTouchListener.release();
            pagingTouchListener = null;
        }
    }

    

    @Override
    public final Handler getHandler() {
        return uiHandler;
    }

    /**
     * Handles a key click: "del" removes the last typed key, "empty" clears all, text longer than
     * one char opens the popup of that key's letters, and a single char is typed. Paths that
     * change input end by renaming hotSearchKind and queuing a new search; the popup path and
     * deletes on an empty buffer return first.
     */
    public final void onKeyPressed(View v, String text, int idx) {
        int textLen = text.length();
        if (text.equals("del")) {// 删除一个字符
            if (inputBuffer.length() == 0)
                return;
            // The last shown key goes, and with it what it added to the buffer: a zhuyin key its
            // whole pinyin mapping, any other key one letter.
            Editable shown = inputEdit.getText();
            int last = shown.length() - 1;
            // Only in zhuyin mode is the last shown char looked up in zhuyinKeys; -1 means one
            // buffer char goes. Example: the last char is zhuyinKeys[k], zhuyinToPinyinKeys[k] has
            // length 2 and the buffer has 5 chars, so index is 3 and the buffer keeps 3.
            int key = inputType == 1 ? Arrays.asList(zhuyinKeys).indexOf(shown.subSequence(last, last + 1).toString()) : -1;
            int index = inputBuffer.length() - (key < 0 ? 1 : zhuyinToPinyinKeys[key].length());
            shown.delete(last, last + 1);
            inputBuffer.setLength(index);
        } else if (text.equals("empty")) {// 清空所有
            // Returning early on an empty buffer avoids queuing a search for unchanged input.
            if (inputBuffer.length() == 0)
                return;
            inputBuffer.setLength(0);
            inputEdit.setText("");
        } else {
            if (textLen > 1) {// 输入多个字符
                if (keyPopup == null)
                    keyPopup = new T9Popup(SearchFragment.this);
                // 在弹窗中逐个显示该键上的字符
                if (!TextUtils.isEmpty(text)) {
                    // Line breaks in the key label only lay it out; they are stripped before the
                    // chars are spread over the popup's slots.
                    String chars = text.replaceAll("\n", "");
                    int count = chars.length();
                    int n;
                    for (n = 0; n < count; n++) {
                        keyPopup.charViews[n].setText(String.valueOf(chars.charAt(n)));
                    }
                    // Slots past the key's char count are blanked up to five, so a shorter key
                    // doesn't show letters left from the previous one.
                    for (; n < 5; n++) {
                        keyPopup.charViews[n].setText("");
                    }
                }
                keyPopup.contentView.setBackgroundResource(R.drawable.bg_t9_default);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // Gravity 0 with screen coordinates puts the popup at the key's on-screen position
                // shifted back by the popup's offsets; no search is queued on this path.
                keyPopup.popupWindow.showAtLocation(v, 0, location[0] - keyPopup.offsetX, location[1] - keyPopup.offsetY);
                return;
            }
            // idx is the key's grid position, so pinyinKeys and zhuyinToPinyinKeys have to follow
            // the key grid's order; inputType 2 adds nothing to the buffer.
            if (inputType == 0) {
                inputBuffer.append(pinyinKeys[idx]);
            } else if (inputType == 1) {
                inputBuffer.append(zhuyinToPinyinKeys[idx]);
            }
            // The visible text gets the key label itself, which in zhuyin mode differs from what
            // went into the buffer.
            inputEdit.getText().append(text);
        }

        // An empty buffer restores the hot-search label as the request name, and the cached page
        // total is zeroed before the new request.
        hotSearchKind.setName(inputBuffer.length() == 0 ? hotSearchName : inputBuffer.toString());
        hotSearchKind.setCachePageTotalNum(0);
        // Queued 200 ms ahead; when handled, case 5 cancels any load in progress before asking for
        // the first page.
        Utils.sendMsg(uiHandler, 5, 200L);
    }

    /**
     * Key grid listener: stores the selected key, turns clicks into onKeyPressed calls and moves
     * focus out of the grid at its top row and right edge.
     */
    public static final class KeyItemListener implements ItemEventListener {
        public SearchFragment fragment;

        public KeyItemListener(SearchFragment f) {
            fragment = f;
        }

        @Override
        public void onItemSelected(int position) {
            if (fragment == null)
                return;

            fragment.keyAdapter.selectedPosition = position;
        }

        @Override
        public void onItemKey(int position, int keyCode) {
            if (fragment == null)
                return;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Top row only: with 6 columns, positions 0 to 5 leave the grid upward; other
                    // rows just return.
                    if (position < fragment.keyLayoutManager.getSpanCount()) {
                        AppUtils.setFocusState(fragment.keyRootContainer, false, false);
                        AppUtils.setFocusState(fragment.keyList, false, false);

                        // Blocking descendants keeps the grid from taking focus back while it
                        // moves to the input row; the posted KeyRootFocusTask then unblocks
                        // keyRoot.
                        fragment.keyRootContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        fragment.inputRoot.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        AppUtils.setFocusState(fragment.inputRoot, true, false);

                        fragment.keyRoot.post(new KeyRootFocusTask(this));
                    }
                    return;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Focus leaves only from the rightmost column or the last key. With 6 columns,
                    // position 5 gives number 6 and 6 % 6 == 0, so it leaves; position 3 gives 4
                    // and returns; with 27 keys, position 26 leaves as the last key.
                    int number = (position + 1);
                    if ((number % fragment.keyLayoutManager.getSpanCount() != 0)
                            && (number != fragment.keyAdapter.itemCount)) {
                        return;
                    }
                    // With no results the method returns without changing focus.
                    if (fragment.movieGrid.itemCount > 0) {
                        fragment.movieGrid.setItemFocusable(true);
                        AppUtils.setFocusState(fragment.keyRootContainer, false, false);
                        AppUtils.setFocusState(fragment.keyList, false, false);

                        fragment.keyRootContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        AppUtils.setFocusState(fragment.movieRootContainer, true, false);

                        fragment.movieList.post(new MovieRootFocusTask(this));
                    }
                    return;
            }
        }

        @Override
        public void onItemClick(View v, int position) {
            if (fragment == null)
                return;

            fragment.keyAdapter.selectedPosition = position;
            String text;
            try {
                // Any exception reading the label, such as a bad index or null keys, leaves text
                // empty before onKeyPressed is called.
                text = fragment.keyAdapter.keys[fragment.keyAdapter.selectedPosition];
            } catch (Exception e) {
                e.printStackTrace();
                text = "";
                MLog.e("", "");
            }
            fragment.onKeyPressed(v, text, position);
        }
    }

    /**
     * Result grid listener: stores the selected result, hands focus to the key grid from the first
     * column, requests pages on up and down, and opens the detail screen on click.
     */
    public static final class MovieItemListener implements ItemEventListener {
        public SearchFragment fragment;
        /**
         * Direction of the last page request, or -1; it blocks a repeat request in the same
         * direction until UiHandler resets it when a result message arrives.
         */
        public int lastDirection = -1;

        public MovieItemListener(SearchFragment f) {
            fragment = f;
        }

        @Override
        public void onItemSelected(int position) {
            if (fragment == null)
                return;

            fragment.movieGrid.selectedPosition = position;
        }

        @Override
        public void onItemKey(int position, int keyCode) {
            if (fragment == null)
                return;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Leftmost column. With spanCount 4, that is positions 0, 4, 8 and so on.
                    if (position % fragment.movieGrid.spanCount == 0) {
                        // Result items become unfocusable and the adapter's focus listener is told
                        // focus is gone before focus moves to the key grid; the posted
                        // ResultsFocusTask then unblocks the key container and selects key 0.
                        fragment.movieGrid.setItemFocusable(false);
                        MovieAdapter.FocusListener focusListener = fragment.movieGrid.focusListener;
                        if (focusListener != null) {
                            focusListener.onFocusChanged(fragment.movieGrid, false);
                        }
                        AppUtils.setFocusState(fragment.movieRootContainer, false, false);
                        AppUtils.setFocusState(fragment.movieList, false, false);

                        fragment.movieRootContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        AppUtils.setFocusState(fragment.keyRootContainer, true, false);
                        AppUtils.setFocusState(fragment.keyList, true, true);

                        fragment.keyList.post(new ResultsFocusTask(this));
                    }
                    return;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // In the top row, asks for a page with the true flag, the same call onFlingUp
                    // makes, unless the last request was an up press still waiting for results.
                    if (position < fragment.movieGrid.spanCount && lastDirection != keyCode) {
                        ResourceLoader.getInstance().loadPage(fragment.getContext(), fragment.uiHandler, fragment.hotSearchKind, true, false,
                                fragment.inputType, fragment.inputEdit.getText().toString());
                        lastDirection = keyCode;
                    }
                    return;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Skips when the press is in the top row and a second row exists, or when a
                    // down request is still pending; otherwise requests a page with the false
                    // flag, as onFlingDown does.
                    if ((position < fragment.movieGrid.spanCount && fragment.movieGrid.spanCount < fragment.movieGrid.itemCount)
                            || (lastDirection == keyCode))
                        return;
                    ResourceLoader.getInstance().loadPage(fragment.getContext(), fragment.uiHandler, fragment.hotSearchKind, false, false,
                            fragment.inputType, fragment.inputEdit.getText().toString());
                    lastDirection = keyCode;
                    return;
            }
        }

        @Override
        public void onItemClick(View v, int position) {
            if (fragment == null)
                return;

            VODMovie info = null;
            try {
                // A bad position leaves info null and the click is ignored; only a MainActivity
                // host gets the detail fragment.
                info = fragment.movieGrid.movies.get(position);
            } catch (Exception e) {
            }
            if (info != null) {
                FragmentActivity ac = fragment.getActivity();
                if (ac instanceof MainActivity) {
                    ((MainActivity) ac).changeFragment(VodDetailFragment.newInstance(fragment.getContext(), info));
                }
            }
        }
    }

    public static final class KeyDownListener implements View.OnKeyListener {
        public SearchFragment fragment;

        public KeyDownListener(SearchFragment f) {
            fragment = f;
        }

        /**
         * 在全部键盘页签或9宫格页签上按下向下按键时，跳过输入区域，直接获取焦点到按键列表
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts on every action except ACTION_UP; returning false always lets the event go on
            // to the view's default handling.
            if ((fragment != null) && (event.getAction() != KeyEvent.ACTION_UP)) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    int vid = v.getId();
                    if (vid == R.id.search_fullkey_v || vid == R.id.search_t9key_v) {
                        // inputRoot and keyRoot lose focus and block descendants so focus skips to
                        // the key grid; keyRoot stays blocked until KeyRootFocusTask runs after an
                        // up press on the grid's top row.
                        AppUtils.setFocusState(fragment.inputRoot, false, false);
                        AppUtils.setFocusState(fragment.keyRoot, false, false);

                        fragment.inputRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        fragment.keyRoot.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                        AppUtils.setFocusState(fragment.keyRootContainer, true, false);
                        AppUtils.setFocusState(fragment.keyList, true, true);

                        // Posted so the grid container is unblocked and key 0 selected after the
                        // focus changes above are applied.
                        fragment.keyList.post(new Runnable() {
                            @Override
                            public void run() {
                                fragment.keyRootContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                fragment.keyAdapter.setSelection(0);
                            }
                        });
                    }
                }
            }
            return false;
        }
    }

    /**
     * Tab clicks switch input method or layout; each case calls applyInputMode only when the value
     * changes, so clicking the active tab keeps the typed text.
     */
    public static final class TabClickListener implements View.OnClickListener {
        public SearchFragment fragment;

        public TabClickListener(SearchFragment f) {
            fragment = f;
        }

        @Override
        public void onClick(View v) {
            if (fragment == null)
                return;

            switch (v.getId()) {
                case R.id.search_pinyin_v:
                    if (fragment.inputType != 0) {
                        fragment.inputType = 0;
                        fragment.applyInputMode(false);
                    }
                    return;
                case R.id.search_zhuyin_v:
                    if (fragment.inputType != 1) {
                        fragment.inputType = 1;
                        fragment.applyInputMode(false);
                    }
                    return;
                case R.id.search_fullkey_v:
                    if (fragment.keyType != 0) {
                        fragment.keyType = 0;
                        fragment.applyInputMode(false);
                    }
                    return;
                case R.id.search_t9key_v:
                    if (fragment.keyType != 1) {
                        fragment.keyType = 1;
                        fragment.applyInputMode(false);
                    }
                    return;
            }
        }
    }

    /**
     * Rebuilds the keyboard from inputType and keyType: picks key labels and column count, sets
     * the tab states and clears text and buffer. inputType 2 then hides the keyboard; the other
     * modes save both choices to preferences and reload the key grid.
     */
    public final void applyInputMode(boolean keepFocus) {
        String[] keys = null;
        SuperTextView focusTextView = null;
        // Defaults to the full 6-column layout; a 9-key choice sets 3 and inputType 2 sets 0,
        // meaning no keyboard. Any other inputType keeps 6 with null keys, which gives the grid
        // zero items.
        int spanCount = 6;
        switch (inputType) {
            case 0:// 拼音
                focusTextView = pinyinTab;
                pinyinTab.setShowState(true);
                zhuyinTab.setShowState(false);
                if (keyType != 0) {
                    keys = getResources().getStringArray(R.array.pinyin_key_t9);
                    fullKeyTab.setShowState(false);
                    t9KeyTab.setShowState(true);
                    spanCount = 3;
                } else {
                    keys = pinyinKeys;
                    fullKeyTab.setShowState(true);
                    t9KeyTab.setShowState(false);
                }
                break;
            case 1:// 注音
                focusTextView = zhuyinTab;
                pinyinTab.setShowState(false);
                zhuyinTab.setShowState(true);
                if (keyType != 0) {
                    keys = getResources().getStringArray(R.array.zhuyin_key_t9);
                    fullKeyTab.setShowState(false);
                    t9KeyTab.setShowState(true);
                    spanCount = 3;
                } else {
                    keys = zhuyinKeys;
                    fullKeyTab.setShowState(true);
                    t9KeyTab.setShowState(false);
                }
                break;
            // Only the pinyin and zhuyin tabs are turned off here; the layout tabs keep their
            // previous state.
            case 2:
                pinyinTab.setShowState(false);
                zhuyinTab.setShowState(false);
                spanCount = 0;
                break;
        }

        // Both the visible text and the buffer are cleared so they stay in step; no new search is
        // queued here.
        inputEdit.setText("");
        inputBuffer.setLength(0);

        if (spanCount == 0) {// 隐藏键盘，直接在输入框中输入
            keyRoot.setVisibility(View.INVISIBLE);
            keyRootContainer.setVisibility(View.INVISIBLE);
            AppUtils.setFocusState(inputEdit, true, true);
        } else {
            // Leaving inputType 2 turns off the field focus that the no-keyboard branch turned on.
            if (inputEdit.isFocusable()) {
                AppUtils.setFocusState(inputEdit, false, false);
            }

            boolean full = spanCount == 6;

            keyDecoration.fullKey = full;
            if (full) {
                keyList.setPadding(fullPaddingLeft, 0, fullPaddingRight, 0);
            } else {
                keyList.setPadding(t9PaddingLeft, 0, t9PaddingRight, 0);
            }

            // Only keyboard modes are saved, so inputType 2 is never written and the next
            // onCreateView reads the last keyboard mode.
            appPrefs.saveInt(getString(R.string.type_input_key), inputType);
            appPrefs.saveInt(getString(R.string.type_key_key), keyType);
            keyRoot.setVisibility(View.VISIBLE);
            keyRootContainer.setVisibility(View.VISIBLE);
            // Span count, labels, layout flag and itemCount are all set before
            // notifyDataSetChanged, so the grid rebinds once with matching values.
            keyLayoutManager.setSpanCount(spanCount);
            keyAdapter.keys = keys;
            keyAdapter.fullKey = full;
            keyAdapter.itemCount = keys != null ? keys.length : 0;
            keyAdapter.notifyDataSetChanged();
            // Only the onCreateView call passes true; tab clicks leave focus where it is.
            if (keepFocus) {
                AppUtils.setFocusState(focusTextView, true, true);
            }
        }
    }

    /**
     * Fling paging for the result grid: a fling down or up requests a page with the same flags as
     * the D-pad handlers, but only when results exist and without the lastDirection check.
     */
    public static final class PagingTouchListener extends RecyclerFlingListener {
        public SearchFragment fragment;

        public PagingTouchListener(SearchFragment fragment, RecyclerView view) {
            super(view);
            this.fragment = fragment;
        }

        @Override
        public final void onIdle() {

        }

        @Override
        public final void onSingleTap(View v) {

        }

        @Override
        public final void onFlingDown() {
            if (fragment.movieGrid.itemCount > 0) {
                ResourceLoader.getInstance().loadPage(fragment.getContext(), fragment.uiHandler, fragment.hotSearchKind, false, false,
                        fragment.inputType, fragment.inputEdit.getText().toString());
            }
        }

        @Override
        public final void onFlingUp() {
            if (fragment.movieGrid.itemCount > 0) {
                ResourceLoader.getInstance().loadPage(fragment.getContext(), fragment.uiHandler, fragment.hotSearchKind, true, false,
                        fragment.inputType, fragment.inputEdit.getText().toString());
            }
        }

        @Override
        public final void release() {
            super.release();
            // Nulling fragment after the base release unlinks the listener from this fragment.
            fragment = null;
        }
    }

    /**
     * Message codes: 3 delivers a result page, 5 starts a fresh first-page search, 14 dismisses
     * the 9-key popup and 6 shows a toast.
     */
    public static final class UiHandler extends Handler {
        public SearchFragment fragment;

        public UiHandler(SearchFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragment == null) return;
            switch (msg.what) {
                case 3:// 搜索结果已加载
                    Bundle pkg = msg.getData();
                    if (pkg != null) {
                        if (fragment.movieGrid != null) {
                            ArrayList infos = pkg.getParcelableArrayList(fragment.getString(R.string.load_datas));
                            MovieAdapter grid = fragment.movieGrid;
                            List oldDatas = grid.movies;
                            // The old list is cleared before the new one from the bundle takes its
                            // place; itemCount follows the new size, 0 when the bundle holds no
                            // list.
                            if (oldDatas != null) {
                                oldDatas.clear();
                                grid.movies = null;
                            }
                            grid.movies = infos;
                            grid.itemCount = infos != null ? infos.size() : 0;
                            grid.notifyDataSetChanged();
                            // MovieScrollTask is posted so it runs after the data change reaches
                            // the grid.
                            grid.recyclerView.post(new MovieScrollTask(grid));
                            String nameSelected = pkg.getString(fragment.getString(R.string.kind_info_key));
                            // Colours the typed text inside the label. end is the request name's
                            // length plus one: with label "(abc)..." and name "abc", start is 0,
                            // end is 4 and chars 1 to 3, "abc", are coloured. An empty buffer sets
                            // end to -1, so the plain label is shown.
                            int start = nameSelected.indexOf("(");
                            int end = fragment.inputBuffer.length() == 0 ? -1 : (fragment.hotSearchKind.getName().length() + 1);
                            boolean doMatch = (start >= 0) && ((end > start) && (end < nameSelected.length()));
                            if (doMatch) {
                                SpannableString string = new SpannableString(nameSelected);
                                string.setSpan(new ForegroundColorSpan(Color.parseColor("#1478fb")), start + 1, end,
                                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                fragment.inputText.setText(string);
                            } else {
                                fragment.inputText.setText(nameSelected);
                            }
                            fragment.pageInfoText.setText(pkg.getString(fragment.getString(R.string.page_info_key)));
                        }
                    }
                    // Reset on every result message, even one without data, so the next up or down
                    // press can request another page.
                    fragment.movieItemListener.lastDirection = -1;
                    break;
                case 5:// 加载搜索结果
                    // Cancel and reset run before each first-page load; the query uses the visible
                    // input text with inputType.
                    ResourceLoader.getInstance().cancelLoad();
                    ResourceLoader.getInstance().reset();
                    ResourceLoader.getInstance().loadFirstPage(fragment.getContext(), fragment.uiHandler, fragment.hotSearchKind,
                            fragment.inputType, fragment.inputEdit.getText().toString());
                    break;
                case 14:// 关闭9宫格弹窗
                    if (fragment.keyPopup != null) {
                        // Only dismissed, not released, so onKeyPressed can show the same popup
                        // again.
                        fragment.keyPopup.popupWindow.dismiss();
                    }
                    break;
                case 6:// 显示提示
                    pkg = msg.getData();
                    if (pkg != null) {
                        String info = pkg.getString(fragment.getString(R.string.info_key));
                        int[] params = pkg.getIntArray(fragment.getString(R.string.toast_params_key));
                        // The toast is shown only when exactly four int params come with the text;
                        // otherwise the message is dropped.
                        if ((params == null ? 0 : params.length) == 4) {
                            AppUtils.showToast(fragment.getActivity(), info, params[0], params[1], params[2], params[3]);
                        }
                    }
                    break;
            }
        }
    }
}
