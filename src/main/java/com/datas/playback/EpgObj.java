package com.datas.playback;

import android.text.TextUtils;

/**
 * One programme of a channel's EPG: its title, start and end as timestamps, and start and end as
 * display times.
 */
public class EpgObj {
    public String title;
    public String playTimestamp;
    public String endTimestamp;
    public String showPlayTime;
    public String showEndTime;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPlayTimestamp(String playTimestamp) {
        this.playTimestamp = playTimestamp;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setShowPlayTime(String showPlayTime) {
        this.showPlayTime = showPlayTime;
    }

    public void setShowEndTime(String showEndTime) {
        this.showEndTime = showEndTime;
    }

    /** A programme needs a title and both timestamps. */
    public boolean isDataOk() {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(playTimestamp)
                && !TextUtils.isEmpty(endTimestamp);
    }
}
