/*
 * Moves focus on the detail screen according to the play position. In touch mode it focuses the
 * video view. Otherwise it switches the episode page list to the page holding the play position
 * (40 per page). It then focuses either the given play or fullscreen button or, when the lower
 * list is open, the playing episode, and takes focus away from the video view.
 */
package app.vod.favhistory;

import android.view.View;
import android.view.ViewGroup;

import com.linklib.utils.Utils;

import app.vod.adapter.EpisodePageAdapter;
import app.util.AppUtils;

public final class PlayPosFocusTask implements Runnable {

    public final VodDetailFragment owner;
    public final boolean useTouchMode;
    public final View view;

    public PlayPosFocusTask(VodDetailFragment owner, boolean useTouchMode, View view) {
        this.owner = owner;
        this.useTouchMode = useTouchMode;
        this.view = view;
    }

    @Override
    public final void run() {
        if (useTouchMode) {
            owner.videoView.setFocusableInTouchMode(true);
            AppUtils.setFocusState(owner.videoView, true, true);
        } else {
            int currentPlayPos = owner.movie.getPlayPos();
            //切换UI中的片列表，每页40集
            int targetIndex = currentPlayPos / 40;
            EpisodePageAdapter upAdapter = owner.upAdapter;
            int oriIndex = upAdapter.curPage;
            if (oriIndex != targetIndex) {//切换当前集列表
                // The page is switched only when it differs. The old selection is notified of its
                // loss, the play page is set, the selection index is cleared to -1, the episode
                // list is refreshed and pageListener is told about the new page.
                EpisodePageAdapter.OnSelectListener selectListener = upAdapter.kindSelectListener;
                if (selectListener != null) {
                    selectListener.onSelectChanged(upAdapter, false);
                }
                owner.upAdapter.setPlayIndex(targetIndex);
                owner.upAdapter.setSelIndex(-1);
                owner.downAdapter.notifyDataSetChanged();
                if (this.owner.pageListener != null) {
                    owner.pageListener.onItemSelected(Math.max(targetIndex, 0));
                }
            }
            if (this.view == owner.playButton || this.view == owner.fullscreenButton) {
                AppUtils.setFocusState(view, true, true);
            } else {
                if (owner.downListRoot.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {

                    owner.downListRoot.post(new Runnable() {
                        @Override
                        public void run() {
                            int playPos = owner.movie.getPlayPos();
                            // The remainder gives the item within the page: 85 gives item 5.
                            // Java's remainder keeps the sign, so -1 gives -1, which is clamped to
                            // item 0.
                            int playPosPage = playPos % 40;
                            playPosPage = playPosPage < 0 ? 0 : playPosPage;
                            owner.downAdapter.setSelection(playPosPage);

                            owner.downAdapter.notifyDataSetChanged();
                            owner.downAdapter.clearPlaying(); owner.downAdapter.setPlaying(playPos);

                        }
                    });
                }
            }
            owner.videoView.setFocusableInTouchMode(false);
            AppUtils.setFocusState(owner.videoView, false, false);
        }
    }
}
