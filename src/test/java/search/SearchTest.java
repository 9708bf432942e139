/*
 * Robolectric tests of the search page, each run once on the VOD screen (cr false) and once on the
 * adult screen (cr true). open() sets the saved keyboard choices to -1 and calls reopen().
 * reopen() resets the environment, opens the page through Screens.open(cr, false), keeps the key
 * grid and the result grid, and waits for results. Keys are typed by focusing an item of the key
 * grid and pressing CENTER through Screens.key. Results are then checked through the header text
 * "(query)|Total N" and the page counter.
 */
package search;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.linklib.utils.AppAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import adapter.MovieAdapter;
import app.adapter.KeyAdapter;
import app.widget.T9Popup;
import start.Hosts;
import start.TestEnv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static search.Screens.focused;
import static search.Screens.item;
import static search.Screens.key;

/** Search, on the VOD screen's search and the adult screen's search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SearchTest {
    /**
     * false is the VOD screen and true is the adult screen. Each test runs both in one loop and
     * reopens the page every pass.
     */
    private static final boolean[] BOTH = {false, true};
    private View root;
    private RecyclerView keys, grid;

    /** The screen with no saved keyboard choice. */
    private Fragment open(boolean cr) {
        TestEnv.reset();
        // Both keyboard preferences, the input kind and the key layout, are written as -1, so the
        // page starts with no stored choice.
        for (int key : new int[]{R.string.type_input_key, R.string.type_key_key}) {
            AppAdapter.getInstance().saveInt(RuntimeEnvironment.getApplication().getString(key), -1);
        }
        return reopen(cr);
    }

    /**
     * Unlike open(), this keeps the stored keyboard choice, which lets a test check what the page
     * restores.
     */
    private Fragment reopen(boolean cr) {
        TestEnv.reset();
        Fragment f = Screens.open(cr, false);
        root = f.getView();
        keys = root.findViewById(R.id.search_key_rv);
        grid = root.findViewById(R.id.search_content_list);
        // The hot list loads after the page opens, so this waits up to 5000 ms for a non-empty
        // grid.
        assertTrue(TestEnv.waitFor(() -> grid.getAdapter().getItemCount() > 0, 5000));
        return f;
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private boolean header(String s) {
        // Polls the header for up to 3000 ms, because the search runs after the key press.
        return TestEnv.waitFor(() -> text(R.id.search_input_text_v).equals(s), 3000);
    }

    private String[] array(int id) {
        // Reads a string-array resource so it can be compared with the key adapter's keys.
        return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
    }

    /** From the start focus (the pinyin or zhuyin tab) down into the key grid. */
    private void toKeys() {
        // Two DOWN presses go from the start tab into the key grid's first key.
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, focused(keys));
    }

    private void press(int position) {
        key(keys, position, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    @Test
    public void opensOnHotList() {
        for (boolean cr : BOTH) {
            open(cr);
            // A page holds 8 movies in 4 columns. With 36 hot results that is 36 / 8 = 4.5,
            // rounded up to 5 pages, hence "1/5".
            assertEquals(8, grid.getAdapter().getItemCount());
            assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            assertEquals("星际边缘", ((MovieAdapter) grid.getAdapter()).movies.get(0).getTitle());
            assertEquals("(Hot search)|Total 36", text(R.id.search_input_text_v));
            assertEquals("1/5", text(R.id.search_movies_page_v));
            Object poster = item(grid, 0).findViewById(R.id.movie_item_poster).getTag(R.id.glide_custom_view_target_tag);
            // The Glide target tag on the poster names its model URL. The host is Hosts.CR_VOD on
            // the adult screen and Hosts.DATA on the VOD screen.
            assertTrue(String.valueOf(poster).contains("model=http://" + (cr ? Hosts.CR_VOD : Hosts.DATA) + "/img/m"));
        }
    }

    @Test
    public void tabsPickKeysAndAreKept() {
        for (boolean cr : BOTH) {
            open(cr);
            KeyAdapter adapter = (KeyAdapter) keys.getAdapter();
            assertArrayEquals(array(R.array.pinyin_key_full), adapter.keys);
            root.findViewById(R.id.search_zhuyin_v).performClick();
            // The zhuyin tab keeps the full layout with 6 columns. The T9 tab then switches to the
            // zhuyin T9 keys with 3 columns.
            assertArrayEquals(array(R.array.zhuyin_key_full), adapter.keys);
            assertEquals(6, ((GridLayoutManager) keys.getLayoutManager()).getSpanCount());
            root.findViewById(R.id.search_t9key_v).performClick();
            assertArrayEquals(array(R.array.zhuyin_key_t9), adapter.keys);
            assertEquals(3, ((GridLayoutManager) keys.getLayoutManager()).getSpanCount());
            root.findViewById(R.id.search_pinyin_v).performClick();
            reopen(cr);
            // After choosing pinyin with T9 still active, reopening restores the pinyin T9 keys,
            // so both choices were saved.
            assertArrayEquals(array(R.array.pinyin_key_t9), ((KeyAdapter) keys.getAdapter()).keys);
            AppAdapter prefs = AppAdapter.getInstance();
            prefs.saveInt(root.getContext().getString(R.string.type_input_key), -1);
            prefs.saveStr(root.getContext().getString(R.string.app_language), "zh-TW");
            reopen(cr);
            // With the input kind cleared and the language set to zh-TW, the page picks zhuyin and
            // keeps the saved T9 layout.
            assertArrayEquals(array(R.array.zhuyin_key_t9), ((KeyAdapter) keys.getAdapter()).keys);
            prefs.saveStr(root.getContext().getString(R.string.app_language), "");
        }
    }

    @Test
    public void typingSearchesAndHighlights() {
        for (boolean cr : BOTH) {
            open(cr);
            toKeys();
            // a tapped key types that key, not the focused one
            item(keys, 7).performClick();
            assertEquals("h", text(R.id.search_input_v));
            assertTrue(TestEnv.waitFor(() -> text(R.id.search_input_text_v).startsWith("(h)|"), 3000));
            // Key 37 clears the input, 23 types "x" and 9 types "j", which leaves "xj".
            press(37);
            press(23);
            press(9);
            assertEquals("xj", text(R.id.search_input_v));
            assertTrue(header("(xj)|Total 1"));
            Spanned title = (Spanned) ((TextView) root.findViewById(R.id.search_input_text_v)).getText();
            ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
            assertEquals(1, spans.length);
            // The one colour span covers characters 1 to 3 of the header, which is the typed "xj"
            // inside the parentheses.
            assertEquals(1, title.getSpanStart(spans[0]));
            assertEquals(3, title.getSpanEnd(spans[0]));
            assertEquals("星际边缘", ((MovieAdapter) grid.getAdapter()).movies.get(0).getTitle());
            // Key 36 removes the last character, so "xj" becomes "x" with 7 results. Key 37 then
            // clears the input and brings back the hot list.
            press(36);
            assertEquals("x", text(R.id.search_input_v));
            assertTrue(header("(x)|Total 7"));
            press(37);
            assertEquals("", text(R.id.search_input_v));
            assertTrue(header("(Hot search)|Total 36"));
            root.findViewById(R.id.search_zhuyin_v).performClick();
            TestEnv.pump(200);
            // On the zhuyin keys, position 13 types "ㄒ". The header then shows the same "(x)"
            // search as pinyin with 7 results.
            press(13);
            assertEquals("ㄒ", text(R.id.search_input_v));
            assertTrue(header("(x)|Total 7"));
        }
    }

    @Test
    public void t9GroupOpensPopup() {
        for (boolean cr : BOTH) {
            Fragment f = open(cr);
            root.findViewById(R.id.search_t9key_v).performClick();
            toKeys();
            // On the T9 keys, position 8 opens a popup of five characters instead of typing.
            press(8);
            T9Popup popup = cr ? ((app.search.SearchFragment) f).popup : ((app.vod.favhistory.SearchFragment) f).keyPopup;
            assertTrue(popup.popupWindow.isShowing());
            String[] chars = new String[5];
            for (int i = 0; i < 5; i++) chars[i] = popup.charViews[i].getText().toString();
            assertEquals(Arrays.asList("9", "w", "x", "y", "z"), Arrays.asList(chars));
            // Picking "x" from the popup types it, queues message 14 on the page's handler, and
            // closes the popup.
            popup.charViews[2].performClick();
            assertTrue(cr ? ((app.search.SearchFragment) f).handler.hasMessages(14)
                    : ((app.vod.favhistory.SearchFragment) f).uiHandler.hasMessages(14));
            assertEquals("x", text(R.id.search_input_v));
            assertTrue(header("(x)|Total 7"));
            assertFalse(popup.popupWindow.isShowing());
        }
    }

    @Test
    public void pagesAndMovesFocus() {
        for (boolean cr : BOTH) {
            Fragment f = open(cr);
            toKeys();
            // RIGHT from key 5 moves into the result grid at position 0.
            key(keys, 5, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(0, focused(grid));
            // DOWN on position 4, the start of the second row of 4, turns to page 2 and puts focus
            // back on position 0.
            key(grid, 4, KeyEvent.KEYCODE_DPAD_DOWN);
            assertTrue(TestEnv.waitFor(() -> text(R.id.search_movies_page_v).equals("2/5"), 3000));
            assertEquals(0, focused(grid));
            // From there, UP returns to page 1 and LEFT goes back to the keys. UP from the first
            // key reaches a tab inside search_key_root_v, and DOWN returns to key 0.
            key(KeyEvent.KEYCODE_DPAD_UP);
            assertTrue(TestEnv.waitFor(() -> text(R.id.search_movies_page_v).equals("1/5"), 3000));
            key(KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals(0, focused(keys));
            key(KeyEvent.KEYCODE_DPAD_UP);
            View tab = Screens.current();
            assertEquals(R.id.search_key_root_v, ((View) tab.getParent()).getId());
            key(KeyEvent.KEYCODE_DPAD_DOWN);
            assertEquals(0, focused(keys));
            if (!cr) {
                MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
                ((app.vod.favhistory.SearchFragment) f).pagingTouchListener.onFling(e, e, 0, -3000);
                assertTrue(TestEnv.waitFor(() -> text(R.id.search_movies_page_v).equals("2/5"), 3000));
            }
        }
    }

    @Test
    public void resultOpensDetail() {
        for (boolean cr : BOTH) {
            open(cr);
            item(grid, 0).performClick();
            TestEnv.pump(300);
            // The first result opens MovieDetailFragment on the adult screen and VodDetailFragment
            // on the VOD screen.
            assertTrue(cr ? Screens.top() instanceof app.search.MovieDetailFragment
                    : Screens.top() instanceof app.vod.favhistory.VodDetailFragment);
        }
    }
}
