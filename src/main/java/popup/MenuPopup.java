/*
 * Builds a focusable popup whose three entries (search, favourites/history, filter) share one
 * ItemClickListener, which closes the menu and passes the clicked id and the screen's root view to
 * Callback.onMenuItem. The filter entry creates the screen's FilterPopup once, keeps it on the
 * fragment and re-shows it with its own earlier category and area, so past choices stay marked.
 * The other two entries replace the fragment through BaseActivity.changeFragment.
 */
package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.android.hellotv.mobile.R;
import com.models.vod.base.BaseActivity;

import app.vod.favhistory.FavHistoryFragment;
import app.vod.favhistory.SearchFragment;
import app.vod.favhistory.VodMainFragment;

/**
 * The menu of the VOD screen: search, favourites/history and the filter popup.
 */
public class MenuPopup {
    public PopupWindow popupWindow;
    // The screen's root view, over which the filter popup is shown.
    public View anchorView;
    public View.OnClickListener itemListener;
    public Callback callback;

    public MenuPopup(VodMainFragment fragment) {
        Context context = fragment.getContext();
        // The root view is read once here, so the fragment must have built it before the menu is
        // made.
        anchorView = fragment.rootView;
        callback = new Callback(fragment);
        itemListener = new ItemClickListener(this);
        View content = LayoutInflater.from(context).inflate(R.layout.vod_menu_popup, null);
        content.findViewById(R.id.menu_search).setOnClickListener(itemListener);
        content.findViewById(R.id.menu_fav_history).setOnClickListener(itemListener);
        content.findViewById(R.id.menu_filter).setOnClickListener(itemListener);
        // The last argument makes the window focusable, so it takes key input while shown.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.vod_popup_bg)));
    }

    /** Closes the menu, then lets the callback act on the chosen entry. */
    public static class ItemClickListener implements View.OnClickListener {
        public MenuPopup owner;

        public ItemClickListener(MenuPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // The menu is closed first, so it is gone before the filter popup or the new fragment
            // appears.
            owner.popupWindow.dismiss();
            if (owner.callback != null) {
                owner.callback.onMenuItem(v.getId(), owner.anchorView);
            }
        }
    }

    public static class Callback {
        public VodMainFragment owner;

        public Callback(VodMainFragment owner) {
            this.owner = owner;
        }

        public void onMenuItem(int id, View anchor) {
            if (owner == null) return;
            FragmentActivity activity = owner.getActivity();
            if (id == R.id.menu_filter) {
                // Lazily created and cached on the fragment, so its loaded lists and last choices
                // outlive each opening.
                if (owner.filterPopup == null) {
                    owner.filterPopup = new FilterPopup(owner);
                }
                FilterPopup filterPopup = owner.filterPopup;
                // A null kind keeps the kind the filter popup already holds.
                filterPopup.show(anchor, null, filterPopup.selectedCategory, filterPopup.selectedArea, filterPopup.categoryAdapter);
            } else if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).changeFragment(id == R.id.menu_search ? new SearchFragment() : new FavHistoryFragment());
            }
        }
    }
}
