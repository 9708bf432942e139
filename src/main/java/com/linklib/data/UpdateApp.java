package com.linklib.data;

import android.text.TextUtils;

/**
 * An upgrade candidate: package, installed (then offered) version, tips and apk url. Two entries
 * are equal when they name the same package.
 */
public final class UpdateApp {
    public String packageName;
    public int version;
    public String tips;
    public String url;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UpdateApp && TextUtils.equals(packageName, ((UpdateApp) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}
