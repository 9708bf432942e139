package app.search;

import android.view.ViewGroup;

import app.util.AppUtils;
import app.vod.adapter.EpisodePageAdapter;

/**
 * Posted by MovieDetailFragment.setFullScreen once the layout has changed. Full screen: the video
 * view takes focus. Back from full screen: the page strip and episode grid follow the playing
 * episode (it may have moved on), focus returns to the Play or Full Screen button that had it, or
 * else to the playing cell of the grid, and the video view gives up focus.
 */
public final class FullScreenRunnable
        implements Runnable {
    public final MovieDetailFragment fragment;
    public final boolean isFullScreen;

    public FullScreenRunnable(MovieDetailFragment fragment, boolean isFullScreen) {
        this.fragment = fragment;
        this.isFullScreen = isFullScreen;
    }

    @Override
    public final void run() {
        if (fragment.videoView == null)
            return;
        if (isFullScreen) {
            fragment.videoView.setFocusableInTouchMode(true);
            AppUtils.setFocusState(fragment.videoView, true, true);
            return;
        }
        int playPos = fragment.movie.getPlayPos();
        // 40 episodes a page.
        int page = playPos / 40;
        EpisodePageAdapter up = fragment.upAdapter;
        if (up.curPage != page) {
            if (up.kindSelectListener != null) {
                up.kindSelectListener.onSelectChanged(up, false);
            }
            up.setPlayIndex(page);
            up.setSelIndex(-1);
            fragment.downAdapter.notifyDataSetChanged();
            if (fragment.pageListener != null) {
                fragment.pageListener.onItemSelected(Math.max(page, 0));
            }
        }
        fragment.downAdapter.clearPlaying();
        fragment.downAdapter.setPlaying(playPos);
        if (fragment.focusView == fragment.playButton || fragment.focusView == fragment.fullButton) {
            AppUtils.setFocusState(fragment.focusView, true, true);
        } else if (fragment.downRootFrame.getDescendantFocusability() == ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            fragment.downAdapter.setSelection(Math.max(playPos % 40, 0));
        }
        fragment.videoView.setFocusableInTouchMode(false);
        AppUtils.setFocusState(fragment.videoView, false, false);
    }
}
