/*
 * Drives the page strip: setTitles loads the tab labels, setSelIndex moves the activated look,
 * setPlayIndex moves the selected look, and setSelection focuses a tab. Both looks are set
 * directly on holders that are laid out, and again in onBindViewHolder from selIndex and curPage,
 * so a tab scrolled out and back gets them too. kindSelectListener and selectedView track the
 * holder now carrying each look, so the old one can be cleared without a rebind.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;

import java.util.ArrayList;
import java.util.List;

import adapter.ItemEventHolder;
import listener.ItemEventListener;

/**
 * Page strip of a detail page: one tab per page of 40 episodes. selIndex is the page the episode
 * grid shows (activated), curPage the page holding the playing episode (selected). A focused tab
 * reports onItemSelected, a key on it onItemKey (not consumed, so focus search goes on) and a click
 * onItemClick.
 */
public class EpisodePageAdapter extends RecyclerView.Adapter<EpisodePageAdapter.PageHolder> {
    public Context context;
    public RecyclerView recyclerView;
    /**
     * Shared by every tab through itemListeners; addRvItemListener skips a listener already in the
     * list.
     */
    public ArrayList<ItemEventListener> listeners = new ArrayList<>();
    public List<String> pageTitles;
    public int count;
    /**
     * -1 means no tab is activated; holderAt returns null for it, so nothing gets marked.
     */
    public int selIndex = -1;
    public int curPage = -1;
    // The holder showing the playing marker.
    public OnSelectListener kindSelectListener;
    // The tab at selIndex.
    public View selectedView;

    public interface OnSelectListener {
        void onSelectChanged(EpisodePageAdapter adapter, boolean selected);
    }

    public EpisodePageAdapter(Context context) {
        this.context = context;
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listeners != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void delVodKindListener(ItemEventListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    public void setTitles(List<String> titles) {
        // The stored holder references belong to the old titles; clearing them lets
        // onBindViewHolder set them again for the new ones.
        selectedView = null;
        kindSelectListener = null;
        pageTitles = titles;
        // count, not pageTitles.size(), is the item count; a null list gives zero tabs.
        count = titles == null ? 0 : titles.size();
        notifyDataSetChanged();
    }

    public void setSelIndex(int index) {
        selIndex = index;
        // The previous tab is deactivated first, so at most one tab is activated. Example:
        // setSelIndex(2) then setSelIndex(-1) leaves no tab activated, since holderAt(-1) is null.
        if (selectedView != null)
            selectedView.setActivated(false);
        selectedView = null;
        PageHolder holder = holderAt(index);
        if (holder != null) {
            holder.itemView.setActivated(true);
            selectedView = holder.itemView;
        }
    }

    public void setPlayIndex(int page) {
        // The old holder's onSelectChanged drops its selected look and also clears itself from
        // kindSelectListener.
        if (kindSelectListener != null)
            kindSelectListener.onSelectChanged(this, false);
        curPage = page;
        PageHolder holder = holderAt(page);
        // With the tab not laid out, only curPage changes; onBindViewHolder applies the look when
        // the tab appears.
        if (holder != null)
            holder.onSelectChanged(this, true);
    }

    // Gives the tab focus, once it is laid out.
    public void setSelection(int position) {
        // Negative or out-of-range positions, such as a selIndex of -1, are ignored.
        if (recyclerView == null || position < 0 || position >= count)
            return;
        ItemEventHolder.requestFocusAt(recyclerView, position);
    }

    public PageHolder holderAt(int position) {
        if (recyclerView == null || position < 0)
            return null;
        // Returns null for a tab that is not laid out; callers treat that as nothing to mark.
        return (PageHolder) recyclerView.findViewHolderForAdapterPosition(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Holder lookups and focus requests go through this reference, which is null while
        // detached.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_detail_page, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        holder.label.setText(pageTitles == null ? "" : pageTitles.get(position));
        holder.onSelectChanged(this, position == curPage);
        holder.itemView.setActivated(position == selIndex);
        // Keeps selectedView on the view showing selIndex; a recycled view rebound to another
        // position is released, so setSelIndex won't deactivate the wrong tab.
        if (position == selIndex)
            selectedView = holder.itemView;
        else if (selectedView == holder.itemView)
            selectedView = null;
    }

    public class PageHolder extends ItemEventHolder implements OnSelectListener {
        public final TextView label;

        public PageHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView;
        }

        @Override
        public void onSelectChanged(EpisodePageAdapter adapter, boolean selected) {
            itemView.setSelected(selected);
            // A holder only clears kindSelectListener when it is the one recorded, so a stale
            // holder cannot wipe out the current one.
            if (selected)
                adapter.kindSelectListener = this;
            else if (adapter.kindSelectListener == this)
                adapter.kindSelectListener = null;
        }

        @Override
        public List<ItemEventListener> itemListeners() {
            // Every tab dispatches to the adapter's one listener list.
            return listeners;
        }
    }
}
