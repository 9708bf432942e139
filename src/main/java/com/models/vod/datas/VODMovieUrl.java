/*
 * Holds one episode of a movie, with its url and its play progress, stored by VODMovieUrlDao and
 * passed between components as a Parcelable. The public constructor fixes the movie id and episode
 * index, which have no setters. The package-private one is for the DAO, which fills the fields
 * from a cursor row. The id stays null until the row is inserted.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述: 影片播放地址, one episode (urlIndex) of a movie with its play progress, both in ms.
 * VODMovieUrlDao stores one row per movie and episode.
 */
public class VODMovieUrl implements Parcelable {
    Long id;
    String mid;
    int urlIndex;
    String url;
    int playProgress;
    int playTotalProgress;

    /**
     * Used by VODMovieUrlDao.readEntity; the fields stay empty until the row is read into them.
     */
    VODMovieUrl() {
    }

    public VODMovieUrl(String mid, int urlIndex) {
        this.mid = mid;
        this.urlIndex = urlIndex;
    }

    protected VODMovieUrl(Parcel in) {
        // A leading int flags the id, matching writeToParcel: 0 means null, and 1 means a long
        // follows. Reading a long without the flag would shift every later field.
        id = in.readInt() != 0 ? in.readLong() : null;
        mid = in.readString();
        urlIndex = in.readInt();
        url = in.readString();
        playProgress = in.readInt();
        playTotalProgress = in.readInt();
    }

    public static final Creator<VODMovieUrl> CREATOR = new Creator<VODMovieUrl>() {
        @Override
        public VODMovieUrl createFromParcel(Parcel in) {
            return new VODMovieUrl(in);
        }

        @Override
        public VODMovieUrl[] newArray(int size) {
            return new VODMovieUrl[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id != null ? 1 : 0);
        if (id != null)
            dest.writeLong(id);
        dest.writeString(mid);
        dest.writeInt(urlIndex);
        dest.writeString(url);
        dest.writeInt(playProgress);
        dest.writeInt(playTotalProgress);
    }

    public String getMid() {
        return mid;
    }

    public int getUrlIndex() {
        return urlIndex;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(int playProgress) {
        this.playProgress = playProgress;
    }

    public int getPlayTotalProgress() {
        return playTotalProgress;
    }

    public void setPlayTotalProgress(int playTotalProgress) {
        this.playTotalProgress = playTotalProgress;
    }
}
