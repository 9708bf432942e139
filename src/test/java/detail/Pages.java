/*
 * Opens a detail page the way the app does. It builds the real screen activity, waits for the grid
 * to fill, clicks the movie so the detail page is pushed, then returns that page once its
 * movieDetail has arrived. The current page is read from EventBusHelper's fragment list, and each
 * open starts with TestEnv.reset. The last activity built stays in vodActivity or crActivity, so
 * tests can send keys and Back to it.
 */
package detail;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.models.vod.datas.VODMovie;

import org.robolectric.Robolectric;

import java.util.List;

import adapter.MovieAdapter;
import app.search.MovieDetailFragment;
import app.search.SearchFragment;
import app.vod.favhistory.VodDetailFragment;
import app.vod.favhistory.VodMainFragment;
import events.EventBusHelper;
import start.TestEnv;

import static org.junit.Assert.assertTrue;

/** Opens a detail page as the app does: the movie clicked on the VOD grid or the adult search grid. */
final class Pages {
    static com.models.vod.newvod.MainActivity vodActivity;
    static com.models.crvod.newvod.MainActivity crActivity;

    private Pages() {
    }

    @SuppressWarnings("unchecked")
    static <T> T top() {
        EventBusHelper helper = EventBusHelper.getInstance();
        return helper.count == 0 ? null : (T) helper.fragments.get(helper.count - 1);
    }

    /** The VOD screen, the root kind named kind chosen, then the movie mid clicked on the grid. */
    static VodDetailFragment vod(String kind, String mid) {
        TestEnv.reset();
        TestEnv.servers();
        TestEnv.dataHost();
        TestEnv.setActed(true);
        vodActivity = Robolectric.buildActivity(com.models.vod.newvod.MainActivity.class).setup().get();
        VodMainFragment main = top();
        assertTrue(TestEnv.waitFor(() -> main.contentAdapter != null && main.contentAdapter.itemCount > 0, 8000));
        // Every kind whose name equals kind is selected through the same listener the kind list
        // uses; when none matches, the grid keeps its default kind.
        for (int i = 0; i < main.leftKindAdapter.items.size(); i++)
            if (main.leftKindAdapter.items.get(i).getName().equals(kind))
                main.leftKindListener.onItemSelected(i);
        click(main.contentList, main.contentAdapter, mid);
        VodDetailFragment page = top();
        assertTrue(TestEnv.waitFor(() -> page.movieDetail != null, 8000));
        TestEnv.pump(100);
        return page;
    }

    /** The adult screen past its password gate (its own message 25), then mid clicked on the hot list. */
    static MovieDetailFragment cr(String mid) {
        TestEnv.reset();
        TestEnv.servers();
        crActivity = Robolectric.buildActivity(com.models.crvod.newvod.MainActivity.class).setup().get();
        crActivity.msgHandler.sendEmptyMessage(25);
        // Lets the gate message run, so SearchFragment is the top page before it is read.
        TestEnv.pump(100);
        SearchFragment search = top();
        click(search.movieRecycler, search.movieAdapter, mid);
        MovieDetailFragment page = top();
        assertTrue(TestEnv.waitFor(() -> page.movieDetail != null, 8000));
        TestEnv.pump(100);
        return page;
    }

    static void click(RecyclerView list, MovieAdapter adapter, String mid) {
        // A one-element array lets the lambda store the index. waitFor retries while the list is
        // still null or lacks mid, and indexOf returns −1 in both cases.
        int[] pos = {-1};
        assertTrue(mid, TestEnv.waitFor(() -> (pos[0] = indexOf(adapter.movies, mid)) >= 0, 8000));
        TestEnv.pump(100);
        // Scrolling first binds a holder at pos, so findViewHolderForAdapterPosition after the
        // pump returns a view to click.
        list.scrollToPosition(pos[0]);
        TestEnv.pump(100);
        list.findViewHolderForAdapterPosition(pos[0]).itemView.performClick();
    }

    private static int indexOf(List<VODMovie> movies, String mid) {
        for (int i = 0; movies != null && i < movies.size(); i++)
            if (mid.equals(movies.get(i).getMid()))
                return i;
        return -1;
    }

    /**
     * Sends a down and an up to view and returns whether the down was handled; the up's result is
     * ignored.
     */
    static boolean key(View view, int keyCode) {
        boolean down = view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return down;
    }
}
