package com.voiceprj.db.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One catalogue title the voice search looks in: the spoken title, the movie id and its poster.
 */
public class TitleData implements Parcelable {

    public String srcText;
    public String mid;
    public String img;

    public TitleData(String srcText, String mid, String img) {
        this.srcText = srcText;
        this.mid = mid;
        this.img = img;
    }

    public String getSrcText() {
        return srcText;
    }

    public String getMid() {
        return mid;
    }

    public String getImg() {
        return img;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(srcText);
        dest.writeString(mid);
        dest.writeString(img);
    }

    public static final Creator<TitleData> CREATOR = new Creator<TitleData>() {
        @Override
        public TitleData createFromParcel(Parcel in) {
            return new TitleData(in.readString(), in.readString(), in.readString());
        }

        @Override
        public TitleData[] newArray(int size) {
            return new TitleData[size];
        }
    };

    @Override
    public String toString() {
        return "TitleData{" + srcText + ", " + mid + "}";
    }
}
