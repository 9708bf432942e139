package com.linklib.data;

/**
 * The app's configuration for the account library: login host, device type, app id/key, file
 * provider, the content tag that picks notice and images, and whether tips are shown.
 */
public final class Dev {
    public static Dev ins;

    public String innerHost;
    public int devType;
    public String appID;
    public String appKey;
    public String provider;
    public String contentTag;
    public boolean showTips;

    public static synchronized Dev Ins() {
        if (ins == null) {
            ins = new Dev();
        }
        return ins;
    }

    public int getDevType() {
        return devType;
    }

    public String getContentTag() {
        return contentTag;
    }

    public void setInnerHost(String innerHost) {
        this.innerHost = innerHost;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }
}
