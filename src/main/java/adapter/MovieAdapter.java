package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.hellotv.mobile.R;
import com.bumptech.glide.Glide;
import com.models.vod.datas.VODMovie;

import java.util.List;

import app.util.AppUtils;
import listener.ItemEventListener;
import loader.ResourceLoader;

/**
 * The movie grid of the VOD and cr screens: a poster and a title per item. The grid's layout
 * manager must be set before the adapter is made, since spanCount is read from it.
 */
public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.MovieHolder> {

    public interface FocusListener {
        void onFocusChanged(MovieAdapter adapter, boolean focused);
    }

    public RecyclerView recyclerView;
    public List<VODMovie> movies;
    public int itemCount;
    public int selectedPosition;
    public int spanCount;
    private boolean itemFocusable = true;
    public ItemEventListener itemListener;
    public FocusListener focusListener;

    public MovieAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
    }

    public void addRvItemListener(ItemEventListener listener) {
        itemListener = listener;
    }

    public VODMovie getItem(int position) {
        return (movies == null || position < 0 || position >= movies.size()) ? null : movies.get(position);
    }

    public void update(List<VODMovie> list) {
        movies = list;
        itemCount = list == null ? 0 : list.size();
        notifyDataSetChanged();
        if (recyclerView != null) {
            recyclerView.post(new MovieScrollTask(this));
        }
    }

    /**
     * false keeps focus out of the items (focus is in another pane); true lets them take it.
     */
    public void setItemFocusable(boolean focusable) {
        itemFocusable = focusable;
        if (recyclerView == null) return;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            AppUtils.setFocusState(recyclerView.getChildAt(i), focusable, false);
        }
    }

    /**
     * Selects the item and gives it focus; when it is not laid out yet, it is scrolled to and
     * focused after the next layout pass.
     */
    public void setSelection(final int position) {
        if (recyclerView == null || position < 0 || position >= itemCount) return;
        selectedPosition = position;
        setItemFocusable(true);
        ItemEventHolder.requestFocusAt(recyclerView, position);
    }

    public void release() {
        itemListener = null;
        focusListener = null;
        recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @NonNull
    @Override
    public MovieHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MovieHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.movie_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MovieHolder holder, int position) {
        VODMovie movie = getItem(position);
        AppUtils.setFocusState(holder.itemView, itemFocusable, false);
        holder.title.setText(movie == null ? "" : movie.getTitle());
        // The image path is on the catalogue host (the adult screens' own host there).
        Glide.with(holder.poster.getContext()).load(movie == null ? null : ResourceLoader.host(holder.poster.getContext()) + movie.getImg())
                .placeholder(R.drawable.movie_poster_default).into(holder.poster);
    }

    public class MovieHolder extends ItemEventHolder {
        public ImageView poster;
        public TextView title;

        public MovieHolder(View view) {
            super(view);
            poster = view.findViewById(R.id.movie_item_poster);
            title = view.findViewById(R.id.movie_item_title);
        }

        @Override
        public List<ItemEventListener> itemListeners() {
            return listOf(itemListener);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus && focusListener != null) focusListener.onFocusChanged(MovieAdapter.this, true);
            super.onFocusChange(v, hasFocus);
        }
    }
}
