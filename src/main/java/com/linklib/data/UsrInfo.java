package com.linklib.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.utils.AppMain;

/**
 * The account state of this device: credentials, token, expiry and the flags from the last server
 * answer. writeUserInfo stores the credentials in the preferences file named by confName, and
 * setConfName reads them back at the next start.
 */
public final class UsrInfo {
    public static UsrInfo ins;

    public String usrID;
    public String usrPS;
    public String usrTOKEN;
    // remaining days, as the server sends them
    public String expire = "0";
    public long expireTimeStamp;
    public String msgStr;
    public boolean needPay;
    public boolean needPS;
    public long tokenTime;
    public long sysTime;
    public String confName;

    public static synchronized UsrInfo Ins() {
        if (ins == null) {
            ins = new UsrInfo();
        }
        return ins;
    }

    public void writeUserInfo(Context context) {
        context.getSharedPreferences(confName, Context.MODE_PRIVATE).edit()
                .putString("usr_id", usrID)
                .putString("usr_ps", usrPS)
                .apply();
    }

    public void release() {
        synchronized (UsrInfo.class) {
            if (ins == this) {
                ins = null;
            }
        }
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public String getUsrID() {
        return usrID;
    }

    public String getUsrPS() {
        return usrPS;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setExpireTimeStamp(long expireTimeStamp) {
        this.expireTimeStamp = expireTimeStamp;
    }

    public void setMsgStr(String msgStr) {
        this.msgStr = msgStr;
    }

    public void setNeedPay(boolean needPay) {
        this.needPay = needPay;
    }

    public void setNeedPS(boolean needPS) {
        this.needPS = needPS;
    }

    public void setUsrID(String usrID) {
        this.usrID = usrID;
    }

    public void setUsrPS(String usrPS) {
        this.usrPS = usrPS;
    }

    public void setUsrTOKEN(String usrTOKEN) {
        this.usrTOKEN = usrTOKEN;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
    }

    public void setSysTime(long sysTime) {
        this.sysTime = sysTime;
    }

    /** Names the credentials' preferences file and reads back what writeUserInfo stored there. */
    public void setConfName(String confName) {
        this.confName = confName;
        SharedPreferences prefs = AppMain.ctx().getSharedPreferences(confName, Context.MODE_PRIVATE);
        usrID = prefs.getString("usr_id", usrID);
        usrPS = prefs.getString("usr_ps", usrPS);
    }
}
