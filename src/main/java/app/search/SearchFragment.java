/*
 * Runs a VOD search screen where typed keys build a query and results arrive page by page in a
 * grid. onCreate builds the settings handle, listeners, handler and the single hotKind query, and
 * must run before onCreateView, which inflates once, wires both grids and sends the first
 * SEARCH_MOVIES. Each key press updates inputBuffer and the edit field, renames hotKind and sends
 * SEARCH_MOVIES after 200 ms; the handler restarts ResourceLoader from the first page, and
 * LOAD_MOVIE_CALLBACK replaces the results and header text. D-pad presses at grid edges request
 * more pages or move focus between tabs, keys and results.
 */
package app.search;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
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
import com.models.crvod.newvod.MainActivity;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.adapter.KeyAdapter;
import adapter.MovieAdapter;
import adapter.MovieScrollTask;
import base.BaseFragment;
import listener.ItemEventListener;
import loader.ResourceLoader;
import app.util.AppUtils;
import app.util.MultiTypeHolder;
import app.widget.KeyItemDecoration;
import decoration.GridSpacingDecoration;
import app.widget.T9Popup;

/**
 * Search screen with a key grid (pinyin or zhuyin, full or T9 layout) and a result grid. D-pad
 * focus moves between them by blocking descendant focus on the side being left. Listeners and the
 * handler hold the fragment in an owner field; execExDestroy clears several of these so late callbacks return
 * early.
 */
public class SearchFragment extends BaseFragment implements T9Popup.KeyHost {

    public static final String TAG = SearchFragment.class.getSimpleName();

    public View rootView;
    public RecyclerView keyRecycler,movieRecycler;
    public SuperTextView pinyinView,zhuyinView,fullKeyView,t9KeyView;
    public LinearLayout keyRootLayout,inputRootLayout;
    public EditText inputEdit;
    public TextView inputTitleView,pageInfoView;
    public FrameLayout keyFrame,moviesFrame;

    /**
     * Horizontal paddings of the key grid for the full and T9 layouts, read once in onCreate and
     * applied by switchKeyboard.
     */
    public int paddingLeftFull, paddingLeftT9, paddingRightFull, paddingRightT9;
    public AppAdapter settingsAdapter;
    /**
     * One query object reused for every search: its name is the hot-search title while the buffer
     * is empty, otherwise the buffer text, and its pid and kid stay -1.
     */
    public VODKind hotKind;
    public KeyItemDecoration keyItemDecoration;
    public KeyAdapter keyAdapter;
    public KeyClickListener keyClickListener;
    public KeyOnKeyListener keyListener;
    public KeyItemListener keyItemListener;
    public MovieItemListener movieItemListener;
    public MovieAdapter movieAdapter;
    public String[] pinyinKeys;
    public String[] zhuyinKeys;
    public String hotSearchName;
    /**
     * inputType is 0 for pinyin, 1 for zhuyin and 2 for direct entry with no key grid; keyType 0
     * is the full layout and any other value T9. A -1 read from settings is replaced by a default
     * in onCreateView.
     */
    public int keyType, inputType;
    public GridLayoutManager keyLayoutManager;
    /**
     * Holds the pinyin letters of what was typed, which can differ from the edit text: a zhuyin
     * key shows its symbol there but adds its mapped pinyin letters here.
     */
    public StringBuilder inputBuffer;
    public SearchHandler handler;
    /**
     * Built on the first multi-character key press and reused afterwards; execExDestroy dismisses
     * it and drops its references.
     */
    public T9Popup popup;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // The view is inflated and wired only once; later calls return the same view, so typed
        // text and results are kept.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.vod_search_layout, container, false);
            keyFrame = rootView.findViewById(R.id.search_key_rv_root_v);
            keyRecycler = rootView.findViewById(R.id.search_key_rv);
            pinyinView = rootView.findViewById(R.id.search_pinyin_v);
            zhuyinView = rootView.findViewById(R.id.search_zhuyin_v);
            fullKeyView = rootView.findViewById(R.id.search_fullkey_v);
            t9KeyView = rootView.findViewById(R.id.search_t9key_v);
            keyRootLayout = rootView.findViewById(R.id.search_key_root_v);
            inputEdit = rootView.findViewById(R.id.search_input_v);
            inputRootLayout = rootView.findViewById(R.id.search_input_root_v);
            inputTitleView = rootView.findViewById(R.id.search_input_text_v);
            pageInfoView = rootView.findViewById(R.id.search_movies_page_v);
            moviesFrame =  rootView.findViewById(R.id.search_movies_root_v);
            movieRecycler = rootView.findViewById(R.id.search_content_list);


            // Settings, layout manager, decoration, listeners and handler are created in onCreate; that
            // must have run first or these are null.
            inputType = settingsAdapter.getInt(getString(R.string.type_input_key));
            keyType = settingsAdapter.getInt(getString(R.string.type_key_key));
            // Example: country code "TW" (any case) gives zhuyin (1); any other code, or "unknown"
            // when no locale is found, gives pinyin (0).
            if (inputType == -1) {

                Locale locale = AppUtils.getAppLocale(getContext());
                String lang = locale != null ? locale.getCountry() : "unknown";
                inputType = lang.equalsIgnoreCase("tw") ? 1 : 0;     //默认注音,其它拼音

                MLog.d(TAG,String.format("language = %s",lang));
            }
            if (keyType == -1) {
                keyType = 0; //默认满键盘
            }

            // The span count set here is 6 from onCreate; switchKeyboard changes it to 6 or 3 per
            // layout.
            keyRecycler.setLayoutManager(keyLayoutManager);
            keyRecycler.addItemDecoration(keyItemDecoration);
            keyRecycler.setAdapter(keyAdapter = new KeyAdapter(keyRecycler));
            keyAdapter.addRvItemListener(keyItemListener);

            // Results use a fixed four-column grid; MovieItemListener reads movieAdapter.spanCount
            // for its row and column edges.
            movieRecycler.setLayoutManager(new GridLayoutManager(getActivity(),4));
            movieRecycler.addItemDecoration(new GridSpacingDecoration(getContext()));
            movieRecycler.setAdapter(movieAdapter = new MovieAdapter(movieRecycler));
            movieAdapter.addRvItemListener(movieItemListener);

            // The first search goes out right away with hotKind still named after the hot-search
            // title, before any key is pressed.
            Utils.sendMsg(handler, SearchHandler.SEARCH_MOVIES);

            // All four tabs switch the keyboard on click, but only the full and T9 tabs get the
            // key listener, so D-pad DOWN from them jumps into the key grid.
            pinyinView.setOnClickListener(keyClickListener);
            zhuyinView.setOnClickListener(keyClickListener);
            fullKeyView.setOnClickListener(keyClickListener);
            t9KeyView.setOnClickListener(keyClickListener);
            fullKeyView.setOnKeyListener(keyListener);
            t9KeyView.setOnKeyListener(keyListener);

            //设置默认键盘
            switchKeyboard( true);
        }
        return rootView;
    }

    /**
     * Creates every field onCreateView reads, plus the shared hotKind query object.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyItemDecoration = new KeyItemDecoration(getContext());
        settingsAdapter = AppAdapter.getInstance();
        Resources resources = getResources();
        pinyinKeys = resources.getStringArray(R.array.pinyin_key_full);
        zhuyinKeys = resources.getStringArray(R.array.zhuyin_key_full);
        // Six columns match the full layout; switchKeyboard resets the span count each time the
        // layout changes.
        keyLayoutManager = new GridLayoutManager(getActivity(), 6);
        keyClickListener = new KeyClickListener(this);
        keyListener = new KeyOnKeyListener(this);


        paddingLeftFull = (int)resources.getDimension(R.dimen.cr_vod_search_key_rv_paddingLeft_full);
        paddingLeftT9 = (int)resources.getDimension(R.dimen.cr_vod_search_key_rv_paddingLeft_t9);
        paddingRightFull = (int)resources.getDimension(R.dimen.cr_vod_search_key_rv_paddingRight_full);
        paddingRightT9 = (int)resources.getDimension(R.dimen.cr_vod_search_key_rv_paddingRight_t9);
        keyItemListener = new KeyItemListener(this);
        movieItemListener = new MovieItemListener(this);
        inputBuffer = new StringBuilder();
        // The handler is passed to ResourceLoader with every load call and receives the
        // SEARCH_MOVIES, LOAD_MOVIE_CALLBACK, TOAST_INFO and DELAY_SHUT_POPUP messages.
        handler = new SearchHandler(this);
        hotKind = new VODKind();
        hotSearchName = getString(R.string.hot_search);
        hotKind.setName(hotSearchName);
        // onKeyPressed later renames this object and sets its cached page total to 0 for each new
        // query.
        hotKind.setPid(-1);
        hotKind.setKid(-1);
    }

    /**
     * 根据类型切换键盘(拼音,注音),类型(TK9或满键盘)
     */
    public final void switchKeyboard(boolean autoFocus) {
        // page doubles as the key grid's span count: 6 for the full layout, 3 for T9, and 0 hides
        // the grid for direct entry.
        int page = 0;
        SuperTextView activeView = null;
        String[] keys = null;

        switch (inputType) {
            case 0: //拼音
                activeView = pinyinView;
                pinyinView.setShowState(true);
                zhuyinView.setShowState(false);
                // T9 arrays are read from resources on each switch, while the full arrays were
                // cached in onCreate.
                if (keyType != 0) {
                    keys = getResources().getStringArray(R.array.pinyin_key_t9);
                    fullKeyView.setShowState(false);
                    t9KeyView.setShowState(true);
                    page = 3;
                } else {
                    keys = pinyinKeys;
                    fullKeyView.setShowState(true);
                    t9KeyView.setShowState(false);
                    page = 6;
                }
                break;
            case 1: //注音
                activeView = zhuyinView;
                pinyinView.setShowState(false);
                zhuyinView.setShowState(true);
                if (keyType != 0) {
                    keys = getResources().getStringArray(R.array.zhuyin_key_t9);
                    fullKeyView.setShowState(false);
                    t9KeyView.setShowState(true);
                    page = 3;
                } else {
                    keys = zhuyinKeys;
                    fullKeyView.setShowState(true);
                    t9KeyView.setShowState(false);
                    page = 6;
                }
                break;
            case 2: //隐藏按键,直接输入
                pinyinView.setShowState(false);
                zhuyinView.setShowState(false);
                page = 0;
                break;
            // Any other inputType leaves keys null, so the grid shows six columns with no keys.
            default:
                page = 6;
                break;
        }
        // Every switch clears the typed text and the buffer, even when only the layout changes; no
        // new search is sent here.
        inputEdit.setText("");
        inputBuffer.setLength(0);

        // Direct entry hides both key areas and focuses the edit field; this branch saves no
        // settings, so inputType 2 is never written back here.
        if (page == 0) {
            keyRootLayout.setVisibility(View.INVISIBLE);
            keyFrame.setVisibility(View.INVISIBLE);
            AppUtils.setFocusState(inputEdit, true, true);
        } else {
            // With a grid shown, the edit field is taken out of focus so the D-pad moves only over
            // tabs and keys.
            if (inputEdit.isFocusable()) {
                AppUtils.setFocusState(inputEdit, false, false);
            }

            boolean isFullKey = page == 6;
            // Decoration and adapter both get fullKey, so spacing and item layout follow the
            // chosen layout.
            keyItemDecoration.fullKey = isFullKey;
            if (isFullKey) {
                keyRecycler.setPadding(paddingLeftFull,0,paddingRightFull,0);
            } else {
                keyRecycler.setPadding(paddingLeftT9,0,paddingRightT9,0);
            }

            // Both choices are saved only when a grid is shown; onCreateView reads them back on
            // the next visit.
            settingsAdapter.saveInt(getString(R.string.type_input_key), inputType);
            settingsAdapter.saveInt(getString(R.string.type_key_key), keyType);
            keyRootLayout.setVisibility(View.VISIBLE);
            keyFrame.setVisibility(View.VISIBLE);
            keyLayoutManager.setSpanCount(page);
            keyAdapter.keys = keys;
            keyAdapter.fullKey = isFullKey;
            // Null keys give zero items, which leaves the grid empty.
            keyAdapter.itemCount = keys != null ? keys.length : 0;
            keyAdapter.notifyDataSetChanged();
            // Only onCreateView passes true; tab clicks pass false so focus stays on the clicked tab.
            if (autoFocus) {
                AppUtils.setFocusState(activeView, true, true);
            }
        }
    }


    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // On return with focus left inside the result grid and results present, the last selected
        // result is selected again; the post runs this after the current resume pass.
        if ((moviesFrame.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) && (movieAdapter!= null ? movieAdapter.itemCount : 0) > 0) {
            moviesFrame.post(new Runnable() {
                @Override
                public void run() {
                    movieAdapter.setSelection(movieAdapter.selectedPosition);
                }
            });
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
        // The shared loader singleton is cancelled and reset so work started for this screen stops
        // with it.
        MultiTypeHolder.getInstance().removeFragment(this);
        ResourceLoader.getInstance().cancelLoad();
        ResourceLoader.getInstance().reset();
        // The popup and its click listener point back to this fragment, so the window is dismissed
        // and every back reference is cleared.
        if (popup != null) {
            popup.popupWindow.dismiss();
            T9Popup.ClickListener popupListener = popup.clickListener;
            if (popupListener != null) {
                popupListener.owner = null;
                popup.clickListener = null;
            }
            popup.owner = null;
            popup.charViews = null;
            popup.contentView = null;
            popup.popupWindow = null;
            popup = null;
        }

        // owner is cleared first so any message that still reaches handleMessage returns early;
        // removeCallbacksAndMessages(null) then drops all queued messages, including a pending
        // delayed SEARCH_MOVIES.
        if (handler != null) {
            handler.owner = null;
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (keyClickListener != null) {
            keyClickListener.owner = null;
            keyClickListener = null;
        }

        if (keyListener != null) {
            keyListener.owner = null;
            keyListener = null;
        }
    }

    @Override
    public final Handler getHandler() {
        // Returns null once execExDestroy has run.
        return handler;
    }

    /**
     * key is the label at position i of keyAdapter.keys, or "" when that lookup failed; i also
     * indexes pinyinKeys or zhuyin2pinyin_arr for single-character keys.
     */
    public final void onKeyPressed(View view, String key, int i) {
        int len = key.length();
        switch (key) {
            // The labels "empty" and "del" edit the input; both return without searching when the
            // buffer is already empty.
            case "empty": //清空
                if (inputBuffer.length() == 0) return;
                inputBuffer.setLength(0);
                inputEdit.setText("");
                break;
            case "del": {
                if (inputBuffer.length() == 0) return;
                // The last shown key goes, and with it what it added to the buffer: a zhuyin key
                // its whole pinyin mapping (zhuyin2pinyin_arr), any other key one letter.
                Editable shown = inputEdit.getText();
                len = shown.length();
                // Worked case: if the last shown symbol is zhuyinKeys[k] and its mapping has 2
                // letters, the buffer shrinks by 2; in pinyin mode, or when the symbol is not
                // found (k = -1), it shrinks by 1.
                int k = inputType == 1 ? Arrays.asList(zhuyinKeys).indexOf(shown.subSequence(len - 1, len).toString()) : -1;
                inputBuffer.setLength(inputBuffer.length()
                        - (k < 0 ? 1 : getResources().getStringArray(R.array.zhuyin2pinyin_arr)[k].length()));
                shown.delete(len - 1, len);
            }
            break;
            default:
                // Labels longer than one character, other than "empty" and "del", open the
                // candidate popup; nothing is typed and no search is sent.
                if (len > 1) {
                    //多个字显示弹窗
                    if (popup == null) {
                        popup = new T9Popup(this);
                    }
                    if (!TextUtils.isEmpty(key)) {
                        //逐个填入候选字,其余位置清空
                        String chars = key.replaceAll("\n", "");
                        int charLen = chars.length();
                        int index;
                        for (index = 0; index < charLen; index++) {
                            popup.charViews[index].setText(String.valueOf(chars.charAt(index)));
                        }
                        // Slots from the last candidate up to index 5 are blanked, so the popup
                        // holds at most five candidates.
                        for (; index < 5; index++) {
                            popup.charViews[index].setText("");
                        }
                    }
                    popup.contentView.setBackgroundResource(R.drawable.bg_t9_default);
                    int[] location = new int[2];
                    // The popup sits at the key's screen position minus its offsets: a key at
                    // (400, 300) with offsets (20, 10) shows it at (380, 290).
                    view.getLocationOnScreen(location);
                    popup.popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                            location[0] - popup.offsetX, location[1] - popup.offsetY);
                    return;
                } else {
                    // The buffer takes the pinyin letter at the same position (zhuyin keys through
                    // zhuyin2pinyin_arr); the edit text takes the label itself.
                    inputBuffer.append(inputType == 1 ? getResources().getStringArray(R.array.zhuyin2pinyin_arr)[i] : pinyinKeys[i]);
                    inputEdit.getText().append(key);
                }
                break;
        }
        // Every edit renames the query, and an emptied buffer brings back the hot-search title.
        hotKind.setName(inputBuffer.length() == 0 ? hotSearchName : inputBuffer.toString());
        // The cached page total is reset to 0 so paging starts over for the new query.
        hotKind.setCachePageTotalNum(0);
        // Sent 200 ms later; the handler then cancels any running load and requests the first
        // page.
        Utils.sendMsg(handler,SearchHandler.SEARCH_MOVIES,200L);
    }


    /**
     * Drives the result grid: a click opens the detail screen, selection is recorded for onResume,
     * UP and DOWN at the edges request pages, and LEFT from the first column hands focus to the
     * keys.
     */
    public static final class MovieItemListener implements ItemEventListener {
        public SearchFragment owner;
        //上次触发翻页加载的方向,加载完成后重置
        public int lastDirection = -1;

        public MovieItemListener(SearchFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemClick(View itemView, int position) {
            if (owner == null) return;

            // A position outside the list, or a null list, throws inside the try and is swallowed,
            // so nothing opens.
            VODMovie vodMovie = null;
            try {
                vodMovie = owner.movieAdapter.movies.get(position);
            } catch (Exception e) {}
            if (vodMovie != null) {
                FragmentActivity activity = owner.getActivity();
                // The detail screen opens only when the host activity is MainActivity; otherwise
                // the click does nothing.
                if (activity instanceof MainActivity) {
                    ((MainActivity)activity).changeFragment(MovieDetailFragment.newInstance(owner.getContext(),vodMovie));
                }

            }
        }

        @Override
        public final void onItemSelected(int i) {
            if (owner == null) return;

            // onResume selects this position again when the screen comes back.
            owner.movieAdapter.selectedPosition = i;
        }

        @Override
        public final void onItemKey(int i, int keyCode) {
            if (owner == null) return;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP: {
                    // UP from the top row calls loadPage with true, where DOWN passes false;
                    // lastDirection allows only one such request per direction until
                    // LOAD_MOVIE_CALLBACK resets it to -1.
                    if (i < owner.movieAdapter.spanCount) {
                        if (lastDirection != keyCode) {
                            ResourceLoader.getInstance().loadPage(owner.getContext(), owner.handler,
                                    owner.hotKind, true, false,
                                    owner.inputType, owner.inputEdit.getText().toString());
                            lastDirection = keyCode;
                        }
                    }
                }
                break;
                case KeyEvent.KEYCODE_DPAD_DOWN: {
                    // DOWN from the first row is skipped when there is more than one row; from any
                    // other row it requests the next page. With four columns and 12 results, i = 2
                    // is skipped and i = 5 loads; with 3 results, i = 2 loads.
                    if ((i < owner.movieAdapter.spanCount && owner.movieAdapter.spanCount < owner.movieAdapter.itemCount) || lastDirection == keyCode) {
                        break;
                    }

                    ResourceLoader.getInstance().loadPage(owner.getContext(), owner.handler,
                            owner.hotKind, false, false,
                            owner.inputType, owner.inputEdit.getText().toString());
                    lastDirection = keyCode;
                }
                break;

                case KeyEvent.KEYCODE_DPAD_LEFT: //左移到key
                    // Only the first column hands focus back, where i % spanCount == 0, e.g. 0, 4
                    // and 8 with four columns. Items are made unfocusable and the frame blocks
                    // descendants before the key side opens, so focus cannot fall back into the
                    // grid.
                    if (i % owner.movieAdapter.spanCount == 0) {
                        owner.movieAdapter.setItemFocusable(false);
                        MovieAdapter adapter = owner.movieAdapter;
                        MovieAdapter.FocusListener focusListener = adapter.focusListener;
                        if (focusListener != null) {
                            focusListener.onFocusChanged(adapter, false);
                        }
                        AppUtils.setFocusState(owner.moviesFrame,false,false);
                        AppUtils.setFocusState(owner.movieRecycler,false,false);
                        owner.moviesFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        AppUtils.setFocusState(owner.keyFrame, true, false);
                        AppUtils.setFocusState(owner.keyRecycler, true, true);
                        // First-key selection is posted so it runs after the focus changes above.
                        owner.keyRecycler.post(new FocusKeyListTask(this));
                    }
                    break;
            }
        }
    }

    /**
     * Drives the key grid: selection is recorded, RIGHT at a row end moves focus to the results,
     * UP from the top row moves it to the tabs, and clicks go to onKeyPressed.
     */
    public static final class KeyItemListener implements ItemEventListener {
        public SearchFragment owner;

        public KeyItemListener(SearchFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onItemSelected(int i) {
            if (owner == null) return;

            owner.keyAdapter.selectedPosition = i;
        }

        @Override
        public final void onItemKey(int i, int keyCode) {
            if (owner == null) return;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // After the increment, a multiple of the span count or the key count marks
                    // a row end. With 6 columns, key 5 gives 6. Nothing moves while there are no
                    // results.
                    i++;
                    // Example for the last, short row: with six columns and 28 keys, key 27 gives
                    // 28, which equals the key count.
                    if ((i % owner.keyLayoutManager.getSpanCount() == 0
                            || i == owner.keyAdapter.itemCount) && owner.movieAdapter.itemCount > 0) {
                        // Result items become focusable again here, which undoes what the LEFT
                        // handler in MovieItemListener did.
                        owner.movieAdapter.setItemFocusable(true);
                        AppUtils.setFocusState(owner.keyFrame,false,false);
                        AppUtils.setFocusState(owner.keyRecycler,false,false);
                        owner.keyFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        AppUtils.setFocusState(owner.moviesFrame, true, false);
                        owner.movieRecycler.post(new FocusMoviesTask(this));
                    }
                }
                break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    // UP from the top row, where i is below the span count, blocks the key grid,
                    // opens the row above it, and leaves the final focus to FocusKeyRootTask after
                    // posting.
                    if (i < owner.keyLayoutManager.getSpanCount()) {
                        AppUtils.setFocusState(owner.keyFrame,false,false);
                        AppUtils.setFocusState(owner.keyRecycler,false,false);
                        owner.keyFrame.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                        owner.inputRootLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        AppUtils.setFocusState(owner.inputRootLayout, true, false);
                        owner.keyRootLayout.post(new FocusKeyRootTask(this));

                    }
                    break;
            }
        }

        @Override
        public final void onItemClick(View itemView, int position) {
            if (owner == null) return;

            KeyAdapter adapter = owner.keyAdapter;
            String key;
            // The tapped key becomes the selected one, so label and position agree.
            adapter.selectedPosition = position;
            try {
                // A bad index falls back to an empty key.
                key = adapter.keys[adapter.selectedPosition];
            } catch (Exception e) {
                e.printStackTrace();
                key = "";
                MLog.e("", "");
            }
            // The clicked position goes on as i, which onKeyPressed uses to look up the pinyin
            // letters for single-character keys.
            owner.onKeyPressed(itemView, key, position);
        }
    }

    /**
     * A tab click changes only the setting it names and rebuilds the keyboard; clicking the tab
     * that is already active does nothing, so typed text stays.
     */
    public static final class KeyClickListener implements View.OnClickListener {
        public SearchFragment owner;

        public KeyClickListener(SearchFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            if (owner == null) return;

            switch (view.getId()) {
                case R.id.search_fullkey_v:
                    if (owner.keyType != 0) {
                        owner.keyType = 0;
                        owner.switchKeyboard( false);
                    }
                    break;
                case R.id.search_t9key_v:
                    if (owner.keyType != 1) {
                        owner.keyType = 1;
                        owner.switchKeyboard(false);
                    }
                    break;
                case R.id.search_zhuyin_v:
                    if (owner.inputType != 1) {
                        owner.inputType = 1;
                        owner.switchKeyboard(false);
                    }
                    break;
                case R.id.search_pinyin_v:
                    if (owner.inputType != 0) {
                        owner.inputType = 0;
                        owner.switchKeyboard(false);
                    }
                    break;
            }
        }
    }

    /**
     * On DOWN from the full or T9 tab, the rows above the grid block descendants, focus moves into
     * the key grid and the first key is selected after posting.
     */
    public static final class KeyOnKeyListener implements View.OnKeyListener {
        public SearchFragment owner;

        public KeyOnKeyListener(SearchFragment owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onKey(View v, int keyCode, KeyEvent event) {
            if (owner == null) return false;

            // Acts on every action except ACTION_UP, so repeated key-down events also move focus;
            // onKey always returns false, so the event is never consumed here.
            if (event.getAction() != KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        switch (v.getId()) {
                            case R.id.search_fullkey_v:
                            case R.id.search_t9key_v:
                                AppUtils.setFocusState(owner.inputRootLayout,false,false);
                                AppUtils.setFocusState(owner.keyRootLayout,false,false);
                                owner.inputRootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                owner.keyRootLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                                AppUtils.setFocusState(owner.keyFrame, true, false);
                                AppUtils.setFocusState(owner.keyRecycler, true, true);
                                // Does the same as FocusKeyListTask once the focus changes above
                                // have taken effect.
                                owner.keyRecycler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        owner.keyFrame.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                        owner.keyAdapter.setSelection(0);
                                    }
                                });
                                break;

                        }
                        break;
                }
            }

            return false;
        }
    }

    /**
     * Created in onCreate, so it dispatches on the main thread's looper; every case reads the
     * fragment through owner.
     */
    public static final class SearchHandler extends Handler {

        private static final int LOAD_MOVIE_CALLBACK = 3;
        private static final int SEARCH_MOVIES = 0x5;
        private static final int TOAST_INFO = 6;
        private static final int DELAY_SHUT_POPUP = 14;
        public SearchFragment owner;

        public SearchHandler(SearchFragment owner) {
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
            if (owner == null) return;

            switch (msg.what) {
                // The toast shows only when exactly four int parameters arrive; any other count or
                // a missing array shows nothing.
                case TOAST_INFO:
                    Bundle toastBundle = msg.getData();
                    if (toastBundle != null) {
                        String info = toastBundle.getString(owner.getString(R.string.info_key));
                        int[] flags = toastBundle.getIntArray(owner.getString(R.string.toast_params_key));
                        int flagLen = flags != null ? flags.length : 0;
                        if (flagLen == 4) {
                            AppUtils.showToast(owner.getActivity(), info, flags[0],
                                    flags[1], flags[2], flags[3]);
                        }
                    }
                    break;
                case LOAD_MOVIE_CALLBACK:
                    MovieAdapter msgAdapter = owner.movieAdapter;
                    if (msgAdapter != null) {
                        Bundle data = msg.getData();
                        if (data != null) {
                            List<VODMovie> listDatas = data.getParcelableArrayList(owner.getString(R.string.load_datas));
                            List<VODMovie> oldDatas = msgAdapter.movies;
                            if (oldDatas != null) {
                                // Each load replaces the whole result list rather than appending
                                // to it, and the item count follows the new list, 0 when it is
                                // null.
                                oldDatas.clear();
                                msgAdapter.movies = null;
                            }
                            msgAdapter.movies = listDatas;
                            msgAdapter.itemCount = listDatas != null ? listDatas.size() : 0;
                            msgAdapter.notifyDataSetChanged();
                            // MovieScrollTask is posted so that it runs after the adapter change
                            // has been handed to the grid.
                            msgAdapter.recyclerView.post(new MovieScrollTask(msgAdapter));
                            String kindInfo = data.getString(owner.getString(R.string.kind_info_key));
                            int infoBraces = kindInfo.indexOf("(");

                            //高亮括号内的搜索词
                            int colorIndex = owner.inputBuffer.length() == 0 ? -1 : owner.hotKind.getName().length() + 1;
                            // The highlight starts after the first "(" and ends at the query
                            // length plus one. With kindInfo "(abc) 12" and query "abc",
                            // colorIndex is 4, so characters 1 to 3 are colored; an empty buffer
                            // gives -1 and plain text.
                            if (infoBraces >= 0 && (colorIndex > infoBraces) && (colorIndex < kindInfo.length())) {
                                SpannableString ss = new SpannableString(kindInfo);
                                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#1478fb")), infoBraces + 1, colorIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                owner.inputTitleView.setText(ss);
                            } else {
                                owner.inputTitleView.setText(kindInfo);
                            }
                            owner.pageInfoView.setText(data.getString(owner.getString(R.string.page_info_key)));
                        }
                    }
                    // Reset after every callback, with or without data, so the next edge press can
                    // request another page.
                    owner.movieItemListener.lastDirection = -1;
                    break;

                case DELAY_SHUT_POPUP:
                    // The popup is only hidden here and stays built for the next multi-character
                    // key.
                    if (owner.popup != null)
                        owner.popup.popupWindow.dismiss();
                    break;
                case SEARCH_MOVIES:
                    // cancelLoad and reset come before loadFirstPage, so each search starts the
                    // loader over from the first page.
                    ResourceLoader.getInstance().cancelLoad();
                    ResourceLoader.getInstance().reset();
                    // The loader gets the edit text, the shown labels, while hotKind's name holds
                    // the pinyin buffer, so in zhuyin mode the two differ.
                    ResourceLoader.getInstance().loadFirstPage(owner.getContext(), owner.handler,
                            owner.hotKind,
                            owner.inputType, owner.inputEdit.getText().toString());
                    break;
            }
        }
    }
}
