package search;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.vod.favhistory.VodMainFragment;
import events.EventBusHelper;
import start.TestEnv;

/** Opens the search or favourites/history screens as the app does, and presses keys. */
final class Screens {
    static Activity activity;
    static ActivityController<? extends Activity> controller;

    private Screens() {
    }

    /** The adult VOD screen past its password (msg 25), or the VOD screen's menu entry; fav: MENU / the menu's fav entry. */
    static Fragment open(boolean cr, boolean fav) {
        TestEnv.servers();
        TestEnv.dataHost();
        TestEnv.setActed(true);
        if (cr) {
            controller = Robolectric.buildActivity(com.models.crvod.newvod.MainActivity.class).setup();
            com.models.crvod.newvod.MainActivity a = (com.models.crvod.newvod.MainActivity) controller.get();
            activity = a;
            a.msgHandler.sendEmptyMessage(25);
            TestEnv.pump(200);
            if (fav) key(KeyEvent.KEYCODE_MENU);
        } else {
            controller = Robolectric.buildActivity(com.models.vod.newvod.MainActivity.class).setup();
            activity = controller.get();
            TestEnv.pump(200);
            VodMainFragment main = (VodMainFragment) top();
            main.showMenuPopup();
            main.menuPopup.popupWindow.getContentView().findViewById(fav ? R.id.menu_fav_history : R.id.menu_search).performClick();
        }
        TestEnv.pump(300);
        return top();
    }

    static Fragment top() {
        EventBusHelper helper = EventBusHelper.getInstance();
        return helper.fragments.get(helper.count - 1);
    }

    /** A key pressed on the focused view, as the window hands it on. */
    static void key(int code) {
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        int dir = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focus = current();
        // What the window does with an arrow no view took: the next view in that direction gets focus.
        View next = handled || dir == 0 || focus == null ? null : focus.focusSearch(dir);
        if (next != null) next.requestFocus(dir);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        TestEnv.pump(300);
    }

    static View current() {
        return activity.getWindow().getDecorView().findFocus();
    }

    static View item(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** Focuses the item of a list and presses a key on it. */
    static void key(RecyclerView list, int position, int code) {
        item(list, position).requestFocus();
        key(code);
    }

    static int focused(RecyclerView list) {
        View f = current();
        return f == null || f.getParent() != list ? -1 : list.getChildAdapterPosition(f);
    }
}
