/*
 * Holds a category and the paging state of its list, and passes both between components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the six fields in one fixed order. A
 * field added to one must be added at the same place in the other, or every later value is read
 * into the wrong field.
 */
package com.models.vod.datas;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述: 影视分类. Besides its name and ids it carries the loader's paging state: the ui page
 * shown (-1 before the first load) and the page totals, in ui pages and in the catalogue's
 * (cache) pages.
 */
public class VODKind implements Parcelable {
    private String name;
    private int pid;
    private int kid;
    private int cachePageTotalNum;
    /**
     * -1 marks a kind whose list has not been loaded yet. A kind built with the no-argument
     * constructor starts there, while one read from a parcel takes whatever index was written.
     */
    private int uiPageIndex = -1;
    private int uiPageTotalNum;

    public VODKind() {
    }

    /**
     * Reads in the order writeToParcel writes: name, pid, kid, cachePageTotalNum, uiPageIndex,
     * uiPageTotalNum.
     */
    protected VODKind(Parcel in) {
        name = in.readString();
        pid = in.readInt();
        kid = in.readInt();
        cachePageTotalNum = in.readInt();
        uiPageIndex = in.readInt();
        uiPageTotalNum = in.readInt();
    }

    public static final Creator<VODKind> CREATOR = new Creator<VODKind>() {
        @Override
        public VODKind createFromParcel(Parcel in) {
            return new VODKind(in);
        }

        @Override
        public VODKind[] newArray(int size) {
            return new VODKind[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(pid);
        dest.writeInt(kid);
        dest.writeInt(cachePageTotalNum);
        dest.writeInt(uiPageIndex);
        dest.writeInt(uiPageTotalNum);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getKid() {
        return kid;
    }

    public void setKid(int kid) {
        this.kid = kid;
    }

    public int getCachePageTotalNum() {
        return cachePageTotalNum;
    }

    public void setCachePageTotalNum(int cachePageTotalNum) {
        this.cachePageTotalNum = cachePageTotalNum;
    }

    public int getUiPageIndex() {
        return uiPageIndex;
    }

    public void setUiPageIndex(int uiPageIndex) {
        this.uiPageIndex = uiPageIndex;
    }

    public int getUiPageTotalNum() {
        return uiPageTotalNum;
    }

    public void setUiPageTotalNum(int uiPageTotalNum) {
        this.uiPageTotalNum = uiPageTotalNum;
    }
}
