/*
 * Carries one movie between screens as a Parcelable and is also the entity VODMovieDao stores. Its
 * fields are package-private so the DAO in the same package reads and binds them directly. The
 * parcel carries only mid, title, img, isFav and playPos. id, favTime and playTime are not
 * written, so a copy rebuilt from a parcel has a null id and both times at 0.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述: 影片. A catalogue entry (mid, title, poster) and, when stored by VODMovieDao, a row of
 * the favourites / history lists: isFav with favTime, and the last played episode playPos with
 * playTime (0 = not in the history).
 */
public class VODMovie implements Parcelable {
    /**
     * Row key, null until the DAO inserts the row and writes the new row id back.
     */
    Long id;
    String mid;
    String title;
    String img;
    boolean isFav;
    int playPos;
    long favTime;
    long playTime;

    public VODMovie() {
    }

    /**
     * Must read in the same order writeToParcel writes.
     */
    protected VODMovie(Parcel in) {
        mid = in.readString();
        title = in.readString();
        img = in.readString();
        // isFav travels as an int, 1 for true and 0 for false, since it is written with writeInt.
        isFav = in.readInt() != 0;
        playPos = in.readInt();
    }

    public static final Creator<VODMovie> CREATOR = new Creator<VODMovie>() {
        @Override
        public VODMovie createFromParcel(Parcel in) {
            return new VODMovie(in);
        }

        @Override
        public VODMovie[] newArray(int size) {
            return new VODMovie[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mid);
        dest.writeString(title);
        dest.writeString(img);
        dest.writeInt(isFav ? 1 : 0);
        dest.writeInt(playPos);
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public boolean getIsFav() {
        return isFav;
    }

    public void setIsFav(boolean isFav) {
        this.isFav = isFav;
    }

    public int getPlayPos() {
        return playPos;
    }

    public void setPlayPos(int playPos) {
        this.playPos = playPos;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public void setFavTime(long favTime) {
        this.favTime = favTime;
    }

    @Override
    public String toString() {
        return "VODMovie{mid=" + mid + ", title=" + title + ", playPos=" + playPos + ", isFav=" + isFav + "}";
    }
}
