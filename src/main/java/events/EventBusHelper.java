package events;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import base.BaseFragment;

/**
 * The fragment stack shared by the screens: BaseActivity.changeFragment pushes, popFragment pops.
 * The top is the last entry of fragments.
 */
public final class EventBusHelper {
    private static EventBusHelper instance;

    public List<Fragment> fragments = new ArrayList<>();
    public int count;

    public static synchronized EventBusHelper getInstance() {
        if (instance == null) {
            instance = new EventBusHelper();
        }
        return instance;
    }

    public void push(Fragment fragment) {
        fragments.add(fragment);
        count = fragments.size();
    }

    // Pops the top fragment off the stack and off the activity's back stack.
    public void popFragment(Activity activity) {
        if (count == 0) {
            return;
        }
        Fragment top = fragments.remove(count - 1);
        count = fragments.size();
        if (top instanceof BaseFragment) {
            // Stopped first (a detail page stops its player and keeps the position), then destroyed.
            ((BaseFragment) top).execExStop();
            ((BaseFragment) top).execExDestroy();
        }
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
        }
    }

    // Drops a subscriber: a fragment leaves the stack without any view change.
    public void unregister(Object subscriber) {
        if (fragments.remove(subscriber)) {
            count = fragments.size();
        }
    }
}
