/*
 * Parses a client-info JSON reply. The top-level msg and data.client.recharge_days are kept in
 * public fields, and data.client.expire_time goes into the UsrInfo singleton. The stored
 * remaining-days count is raised by the recharge days when the sum is positive.
 */
package app.auth;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.data.UsrInfo;
import com.linklib.utils.MLog;

public final class ClientInfoParser {
    public String msg;
    /**
     * Raw data.client.recharge_days string, "0" when the key is absent; stays null when the reply
     * has no client object.
     */
    public String rechargeDays;

    public ClientInfoParser() {
    }

    public void parseClientInfo(String response) {
        if (TextUtils.isEmpty(response)) {
            return;
        }
        try {
            JsonElement rootele = JsonParser.parseString(response);
            JsonObject rootobj = (rootele == null ? null : rootele.getAsJsonObject());
            if (rootobj == null) {
                return;
            }

            //处理返回的code和msg
            JsonElement ele;
            ele = rootobj.get("code");
            int code = (ele == null ? -1 : ele.getAsInt());
            ele = rootobj.get("msg");
            msg = (ele == null ? "" : ele.getAsString());
            //处理数据包
            ele = rootobj.get("data");
            JsonObject dataObj = (ele == null ? null : ele.getAsJsonObject());
            ele = (dataObj == null ? null : dataObj.get("client"));
            if (ele == null) {
                return;
            }
            dataObj = ele.getAsJsonObject();

            ele = dataObj.get("recharge_days");
            rechargeDays = (ele == null ? "0" : ele.getAsString());

            ele = dataObj.get("expire_time");
            UsrInfo usrInfo = UsrInfo.Ins();
            usrInfo.setExpireTimeStamp(Long.parseLong(ele.getAsString()));
            //剩余天数加上充值天数
            long duration = Long.parseLong(rechargeDays) + Long.parseLong(usrInfo.getExpire());
            if (duration > 0) {
                usrInfo.setExpire(String.valueOf(duration));
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("ClientInfoParser", "parse err:" + e.getMessage());
        }
    }
}
