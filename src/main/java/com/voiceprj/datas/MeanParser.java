package com.voiceprj.datas;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.hellotv.mobile.R;
import com.voiceprj.db.datas.TitleData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import speechdata.JumpApp;
import speechdata.MeanType;

/**
 * The meaning of one recognised text: an app it names (an app_pck_arr entry "name-package-spoken
 * name"), or the title words it searches for with the hit count, and the paging state the result
 * screens keep (page size, page count, page index; -1 = no page yet).
 */
public class MeanParser implements Parcelable {

    public MeanType meanType = MeanType.MEAN_UNKNOWN;
    public String jumpAppName;
    public String jumpAppPck;
    public String queryDBCon;
    public int itemNum;
    public long itemIndex;
    public int dbLimit;
    public int pageNum;
    public int pageIndex = -1;
    /**
     * The title named exactly, opened at once by the result screen. Not parcelled.
     */
    public TitleData exactTitle;

    /**
     * An app is named by its entry name or its spoken name; the app of the asking screen (scope)
     * gets the "already using" answer. Any other text is looked up in the titles, null while they
     * are not loaded.
     */
    public MeanParser(Context context, JumpApp scope, String text, List<TitleData> titles) {
        queryDBCon = text == null ? "" : text.trim();
        if (queryDBCon.isEmpty()) {
            return;
        }
        String words = queryDBCon.toLowerCase(Locale.ROOT);
        for (String item : context.getResources().getStringArray(R.array.app_pck_arr)) {
            String[] parts = item.split("-");
            if (words.equals(parts[0].toLowerCase(Locale.ROOT)) || words.contains(parts[2].toLowerCase(Locale.ROOT))) {
                if (parts[0].equals(scope.name())) {
                    meanType = MeanType.MEAN_SELF;
                    jumpAppName = parts[2];
                    jumpAppPck = context.getPackageName();
                } else {
                    meanType = parts[0].equals(JumpApp.LIVE.name()) ? MeanType.MEAN_LIVE : MeanType.MEAN_JUMP;
                    jumpAppName = parts[0];
                }
                return;
            }
        }
        if (titles == null) {
            meanType = MeanType.MEAN_NO_DATA;
            return;
        }
        ArrayList<TitleData> hits = findTitles(titles, queryDBCon);
        itemNum = hits.size();
        meanType = itemNum > 0 ? MeanType.MEAN_TITLE : MeanType.MEAN_NO_CHANNEL;
        if (itemNum > 0 && hits.get(0).getSrcText().equalsIgnoreCase(queryDBCon)) {
            exactTitle = hits.get(0);
            itemIndex = 0;
        }
    }

    /**
     * The titles the words name, case ignored: titles equal to the words first, then those that
     * contain the words or are contained in them.
     */
    public static ArrayList<TitleData> findTitles(List<TitleData> titles, String text) {
        ArrayList<TitleData> hits = new ArrayList<>();
        String words = text.toLowerCase(Locale.ROOT);
        int exact = 0;
        for (TitleData title : titles) {
            String name = title.getSrcText().toLowerCase(Locale.ROOT);
            if (name.equals(words)) {
                hits.add(exact++, title);
            } else if (name.contains(words) || words.contains(name)) {
                hits.add(title);
            }
        }
        return hits;
    }

    public MeanType getMeanType() {
        return meanType;
    }

    public String getJumpAppName() {
        return jumpAppName;
    }

    public void setJumpAppName(String jumpAppName) {
        this.jumpAppName = jumpAppName;
    }

    public String getJumpAppPck() {
        return jumpAppPck;
    }

    public String getQueryDBCon() {
        return queryDBCon;
    }

    public int getItemNum() {
        return itemNum;
    }

    public long getItemIndex() {
        return itemIndex;
    }

    public int getDbLimit() {
        return dbLimit;
    }

    public void setDbLimit(int dbLimit) {
        this.dbLimit = dbLimit;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public MeanParser(Parcel in) {
        meanType = MeanType.values()[in.readInt()];
        jumpAppName = in.readString();
        jumpAppPck = in.readString();
        queryDBCon = in.readString();
        itemNum = in.readInt();
        itemIndex = in.readLong();
        dbLimit = in.readInt();
        pageNum = in.readInt();
        pageIndex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(meanType.ordinal());
        dest.writeString(jumpAppName);
        dest.writeString(jumpAppPck);
        dest.writeString(queryDBCon);
        dest.writeInt(itemNum);
        dest.writeLong(itemIndex);
        dest.writeInt(dbLimit);
        dest.writeInt(pageNum);
        dest.writeInt(pageIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MeanParser> CREATOR = new Creator<MeanParser>() {
        @Override
        public MeanParser createFromParcel(Parcel in) {
            return new MeanParser(in);
        }

        @Override
        public MeanParser[] newArray(int size) {
            return new MeanParser[size];
        }
    };

    @Override
    public String toString() {
        return "MeanParser{" + meanType + ", app=" + jumpAppName + "/" + jumpAppPck + ", con=" + queryDBCon
                + ", items=" + itemNum + ", page=" + pageIndex + "/" + pageNum + "}";
    }
}
