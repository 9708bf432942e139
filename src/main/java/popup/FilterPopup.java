package popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.linklib.utils.Utils;
import com.models.vod.datas.VODKind;

import adapter.FilterKindAdapter;
import adapter.YearAdapter;
import app.vod.favhistory.VodMainFragment;
import loader.ResourceLoader;

/**
 * The filter of the VOD screen: a category column and a year column. Its lists arrive from the
 * loader as message 23 of the screen. Confirming makes the chosen category the screen's kind and
 * the chosen year its filter, then reloads the first page (message 5).
 */
public class FilterPopup {
    public VodMainFragment fragment;
    public VODKind currentKind;
    public String currentFilter = "";
    public FilterKindAdapter categoryAdapter;
    public YearAdapter yearAdapter;
    public int textColor;
    public PopupWindow popupWindow;
    public View anchorView;
    public VODKind selectedCategory;
    public VODKind selectedArea;
    public Callback callback;

    public FilterPopup(VodMainFragment fragment) {
        this.fragment = fragment;
        Context context = fragment.getContext();
        currentKind = fragment.currentKind;
        textColor = context.getResources().getColor(R.color.vod_kind_selected_text);
        callback = new Callback(this);
        View content = LayoutInflater.from(context).inflate(R.layout.vod_filter_popup, null);
        categoryAdapter = new FilterKindAdapter(textColor);
        setList(content.findViewById(R.id.filter_category_list), categoryAdapter);
        yearAdapter = new YearAdapter(textColor);
        setList(content.findViewById(R.id.filter_year_list), yearAdapter);
        content.findViewById(R.id.filter_ok).setOnClickListener(callback);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.vod_popup_bg)));
        ResourceLoader.getInstance().loadFilters(context, fragment.messageHandler, currentKind);
    }

    private static void setList(RecyclerView list, RecyclerView.Adapter<?> adapter) {
        list.setLayoutManager(new LinearLayoutManager(list.getContext(), RecyclerView.VERTICAL, false));
        list.setAdapter(adapter);
    }

    /**
     * Shows the popup over anchor (null: the last one) for kind (null: the current one), with
     * category marked in categories; re-lays it out when it is already showing.
     */
    public void show(View anchor, VODKind kind, VODKind category, VODKind area, FilterKindAdapter categories) {
        if (anchor != null) anchorView = anchor;
        if (kind != null) currentKind = kind;
        selectedCategory = category;
        selectedArea = area;
        for (int i = 0; category != null && categories.items != null && i < categories.items.size(); i++) {
            if (category.getName() != null && category.getName().equals(categories.items.get(i).getName())) {
                categories.selected = i;
                categories.notifyDataSetChanged();
                break;
            }
        }
        if (popupWindow.isShowing()) {
            popupWindow.update();
        } else if (anchorView != null) {
            popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        }
    }

    public void dismiss() {
        if (popupWindow != null) popupWindow.dismiss();
    }

    /** The OK button: takes the chosen category and year and reloads the first page. */
    public static class Callback implements View.OnClickListener {
        public FilterPopup owner;

        public Callback(FilterPopup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            VODKind category = owner.categoryAdapter.getKind(owner.categoryAdapter.selected);
            if (category != null) {
                owner.selectedCategory = category;
                owner.currentKind = category;
            }
            YearAdapter years = owner.yearAdapter;
            owner.currentFilter = years.count > 0 ? String.valueOf(years.getYear(years.selected)) : "";
            owner.dismiss();
            Utils.sendMsg(owner.fragment.messageHandler, 5);
        }
    }
}
