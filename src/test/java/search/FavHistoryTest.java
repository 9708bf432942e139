/*
 * Robolectric tests of the favourites/history page, each run once on the VOD screen (cr false) and
 * once on the adult screen (cr true). open() empties both movie kinds in the database, stores 13
 * favourites and 3 history entries, and opens the page through Screens.open. It keeps the three
 * lists, which are the kinds column, the action column and the movie grid, and waits for the
 * "Kind|Total N" header. Key presses go through Screens.key, which also moves focus the way the
 * window would. confirm() accepts whichever dialog came last, so deletions only take effect after
 * it is called.
 */
package search;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.models.vod.datas.VODMovie;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import adapter.MovieAdapter;
import db.DbManager;
import start.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static search.Screens.focused;
import static search.Screens.item;
import static search.Screens.key;

/** Favourites and history, on the VOD screen's page and the adult screen's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class FavHistoryTest {
    /**
     * false is the VOD screen and true is the adult screen. Each test loops over both and calls
     * open() again on every pass.
     */
    private static final boolean[] BOTH = {false, true};
    private Fragment f;
    private View root;
    private RecyclerView kinds, actions, grid;

    /**
     * The mid is zero-padded to two digits, so movie(3) gives mid "m03" and title "t3", and
     * movie(14) gives "m14".
     */
    private static VODMovie movie(int n) {
        VODMovie m = new VODMovie();
        m.setMid(String.format("m%02d", n));
        m.setTitle("t" + n);
        return m;
    }

    /** 13 favourites and 3 history entries, as the detail page stores them, then the page. */
    private void open(boolean cr) {
        TestEnv.reset();
        DbManager db = DbManager.getInstance();
        // Both kinds are cleared before saving. false is history, as countMovies(false) counting
        // the three history entries shows. The "Total 13" check relies on starting from only these
        // entries.
        db.deleteMovies(true, null);
        db.deleteMovies(false, null);
        // Favourites are m01 to m13 and history is m20 to m22.
        for (int i = 1; i <= 13; i++) db.saveFavorite(movie(i), true);
        for (int i = 20; i <= 22; i++) db.saveHistory(movie(i));
        f = Screens.open(cr, true);
        root = f.getView();
        kinds = root.findViewById(R.id.fav_history_kind_l_list);
        actions = root.findViewById(R.id.fav_history_kind_r_list);
        grid = root.findViewById(R.id.fav_history_content_list);
        assertTrue(kindText("Favourites|Total 13"));
    }

    private boolean kindText(String s) {
        // Polls the header for up to 3000 ms, because the page fills it after loading.
        return TestEnv.waitFor(() -> text(R.id.fav_history_content_kind_v).equals(s), 3000);
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void toGrid() {
        // The first RIGHT moves from the first kind into the action column. The second moves into
        // the grid's first movie.
        key(kinds, 0, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, focused(grid));
    }

    private static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The latest dialog may be an androidx or a platform AlertDialog. Either way it must be
        // showing, and its positive button is clicked.
        Button b = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        b.performClick();
    }

    @Test
    public void opensOnFavourites() {
        for (boolean cr : BOTH) {
            open(cr);
            assertEquals(2, kinds.getAdapter().getItemCount());
            assertEquals("Favourites", ((TextView) item(kinds, 0)).getText().toString());
            assertEquals("History", ((TextView) item(kinds, 1)).getText().toString());
            // The adult page holds 12 movies and the VOD page 10. With 13 favourites that is two
            // pages on either screen, hence "1/2".
            assertEquals(cr ? 12 : 10, grid.getAdapter().getItemCount());
            assertEquals("1/2", text(R.id.fav_history_content_page_v));
            DbManager.getInstance().saveFavorite(movie(14), true);
            // The 14th favourite is saved while the page is open. Pausing and resuming the
            // activity makes the header show it.
            Screens.controller.pause().resume();
            assertTrue(kindText("Favourites|Total 14"));
        }
    }

    @Test
    public void switchesKindAndPages() {
        for (boolean cr : BOTH) {
            open(cr);
            // Focusing a kind is enough to switch to it; no click is needed.
            item(kinds, 1).requestFocus();
            assertTrue(kindText("History|Total 3"));
            assertEquals(3, grid.getAdapter().getItemCount());
            item(kinds, 0).requestFocus();
            assertTrue(kindText("Favourites|Total 13"));
            toGrid();
            // The item that pages down on DOWN sits at a different position on each screen's grid.
            // UP on item 0 of page 2 returns to page 1.
            key(grid, cr ? 6 : 5, KeyEvent.KEYCODE_DPAD_DOWN);
            assertTrue(TestEnv.waitFor(() -> text(R.id.fav_history_content_page_v).equals("2/2"), 3000));
            key(grid, 0, KeyEvent.KEYCODE_DPAD_UP);
            assertTrue(TestEnv.waitFor(() -> text(R.id.fav_history_content_page_v).equals("1/2"), 3000));
            if (!cr) {
                MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
                ((app.vod.favhistory.FavHistoryFragment) f).gestureListener.onFling(e, e, 0, -3000);
                assertTrue(TestEnv.waitFor(() -> text(R.id.fav_history_content_page_v).equals("2/2"), 3000));
            }
        }
    }

    @Test
    public void deletesOneMovie() {
        for (boolean cr : BOTH) {
            open(cr);
            if (!cr) {
                // focus on the kinds: a long press on a movie only asks, its release opens nothing
                View movie = item(grid, 1);
                float x = movie.getLeft() + 5, y = movie.getTop() + 5;
                long t = SystemClock.uptimeMillis();
                // A long press is simulated by sending DOWN, pumping past the system long-press
                // timeout plus 200 ms, then sending UP.
                grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                TestEnv.pump(ViewConfiguration.getLongPressTimeout() + 200);
                grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                TestEnv.pump(300);
                // The page is still on top, so the release opened no detail. confirm() then
                // deletes the pressed favourite, 13 to 12.
                assertSame(f, Screens.top());
                confirm();
                assertTrue(kindText("Favourites|Total 12"));
            }
            // history's last movie, the grid reached again from the action column: after the
            // delete a movie of the reloaded page has focus
            item(kinds, 1).requestFocus();
            assertTrue(kindText("History|Total 3"));
            // RIGHT, RIGHT, LEFT, RIGHT goes from the kinds column to the actions, into the grid,
            // back to the actions and into the grid again, so the grid is reached from the action
            // column.
            key(kinds, 1, KeyEvent.KEYCODE_DPAD_RIGHT);
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            key(KeyEvent.KEYCODE_DPAD_LEFT);
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            MovieAdapter adapter = (MovieAdapter) grid.getAdapter();
            // The mid of the third history entry is read before the delete so the database can be
            // checked afterwards.
            String mid = adapter.getItem(2).getMid();
            key(grid, 2, KeyEvent.KEYCODE_MENU);
            confirm();
            // A dialog is still showing right after confirming. Once the header drops to Total 2
            // it has closed.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(kindText("History|Total 2"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(DbManager.getInstance().queryMovies(false, 0, 99).stream().noneMatch(m -> m.getMid().equals(mid)));
            assertTrue(focused(grid) >= 0);
            // no movie at the selection: nothing is deleted, the kind is not emptied
            adapter.selectedPosition = -1;
            key(KeyEvent.KEYCODE_MENU);
            confirm();
            TestEnv.pump(500);
            assertEquals(2, DbManager.getInstance().countMovies(false));
        }
    }

    @Test
    public void emptiesKind() {
        for (boolean cr : BOTH) {
            open(cr);
            // RIGHT from Favourites lands on the first action. CENTER on it then asks for
            // confirmation.
            key(kinds, 0, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(0, focused(actions));
            key(KeyEvent.KEYCODE_DPAD_CENTER);
            confirm();
            assertTrue(kindText("Favourites|Total 0"));
            assertEquals(0, grid.getAdapter().getItemCount());
            // Emptying favourites leaves the 3 history rows untouched.
            assertEquals(3, DbManager.getInstance().countMovies(false));
        }
    }

    @Test
    public void movesFocusBetweenColumns() {
        for (boolean cr : BOTH) {
            open(cr);
            // Focus goes from the grid to the actions, to the kinds, back to the actions and back
            // to the grid, landing on position 0 each time.
            toGrid();
            key(KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals(0, focused(actions));
            key(KeyEvent.KEYCODE_DPAD_LEFT);
            assertEquals(0, focused(kinds));
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(0, focused(actions));
            key(KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals(0, focused(grid));
        }
    }

    @Test
    public void movieOpensDetail() {
        for (boolean cr : BOTH) {
            open(cr);
            item(grid, 0).performClick();
            TestEnv.pump(300);
            // The adult page opens MovieDetailFragment and the VOD page opens VodDetailFragment.
            assertTrue(cr ? Screens.top() instanceof app.search.MovieDetailFragment
                    : Screens.top() instanceof app.vod.favhistory.VodDetailFragment);
            // back on the page, its grid's touch listener is still added once
            Screens.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            TestEnv.pump(300);
            assertSame(f, Screens.top());
            // After BACK, the grid has 0 touch listeners on the adult page and 1 on the VOD page.
            // Returning from the detail must not add a second one.
            assertEquals(cr ? 0 : 1, TestEnv.touchListeners(grid));
        }
    }
}
