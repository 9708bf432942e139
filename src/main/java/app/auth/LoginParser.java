/*
 * Turns a login reply into app state. parseLoginResponse first clears per-call state, then handles
 * an empty reply and an HTML page (its title text becomes msg). Otherwise it reads the JSON: code
 * and msg; under data.app the contact text, a notice, image URLs picked by the device content tag,
 * and an upgrade list merged from the own package, packages listed in resources and server
 * entries; under data.client the expiry, credentials and a token whose embedded time gives
 * remainTime. Every path ends in applyUserInfo, which maps code onto UsrInfo flags and stores
 * credentials, and callers then read results through the getters.
 */
package app.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linklib.R;
import com.linklib.data.Dev;
import com.linklib.data.UpdateApp;
import com.linklib.data.UsrInfo;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.CYUtil;
import com.linklib.utils.HostUtil;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.MLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LoginParser {
    /**
     * -1 after resetState and on every non-JSON reply; otherwise whatever JsonHelper reads for
     * "code".
     */
    public int code = -1;
    public String msg;
    public AppAdapter adapter;
    public Context context;
    public boolean noticeChanged;
    public boolean imageChanged;
    /**
     * -1 after resetState and kept when saveNotice finds no change; otherwise the saved duration,
     * 0 for a cleared notice.
     */
    public long noticeDuration;
    /**
     * Seeded by resetState from the stored notice so saveNotice can compare the server text with
     * what was last saved.
     */
    public String notice;
    public String userId;
    public String password;
    public boolean needPay;
    /**
     * Set either by code 10015 in applyUserInfo or by an already expired token in
     * parseLoginResponse.
     */
    public boolean needPS;
    public SimpleDateFormat timeFormat;
    /**
     * Holds UpdateApp entries; cleared by resetState and refilled during each parse.
     */
    public ArrayList upgradeList;


    /**
     * Milliseconds until the token should be treated as due, two minutes early when there is room;
     * 0 when no token time was parsed.
     */
    public long remainTime;

    /**
     * context and adapter must be set before resetState, because it reads the stored notice
     * through both; the given credentials survive resets since resetState never touches them.
     */
    public LoginParser(Context context, String usrId, String password) {
        this.context = context;
        adapter = AppAdapter.getInstance();
        timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        upgradeList = new ArrayList();
        resetState();
        userId = usrId;
        this.password = password;
    }

    /**
     * Compares against the notice loaded by resetState and writes storage only on a change.
     * Example: stored "A", new "A" leaves storage alone and noticeDuration at -1; stored "A", new
     * "" removes the text and saves duration 0. An empty stored notice always counts as changed,
     * so an empty incoming one is re-saved as removed with 0.
     */
    public void saveNotice(String notice, long duration) {
        String keyNotice = context.getString(R.string.notice_text);
        String keyDuration = context.getString(R.string.notice_duration);
        if (TextUtils.isEmpty(this.notice) || !notice.equals(this.notice)) {
            noticeChanged = true;
            this.notice = notice;
        }
        if (noticeChanged) {
            if (TextUtils.isEmpty(this.notice)) {
                adapter.remove(keyNotice);
                noticeDuration = 0;
            } else {
                adapter.saveStr(keyNotice, this.notice);
                noticeDuration = duration;
            }
            adapter.saveLong(keyDuration, noticeDuration);
        }
    }

    /**
     * Returns true only for codes 0, 10012, 10017 and 10020. 10015 also clears the CYUtil cache
     * and sets needPS, and 10016 sets needPay. The parser's own flags are only raised here, never
     * lowered, so a needPS set from token expiry survives.
     */
    public boolean applyUserInfo() {
        UsrInfo usrInfo = UsrInfo.Ins();
        usrInfo.setMsgStr(msg);
        boolean isOk = false;
        switch (code) {
            case 0:
            case 10012:
            case 10017:
            case 10020: {
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(false);
                isOk = true;
                break;
            }
            case 10015:
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(true);
                CYUtil.clear(context);
                needPS = true;
                break;
            case 10016: {
                usrInfo.setNeedPay(true);
                usrInfo.setNeedPS(false);
                needPay = true;
                break;
            }
            default: {
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(false);
            }
            break;
        }
        Dev dev = Dev.Ins();
        // Devices whose type equals 17177171 skip every credential write below.
        if (dev.getDevType() != 17177171) {
            // The parser's credentials, possibly replaced by client_id and password from the
            // reply, overwrite UsrInfo only when both are non-empty.
            if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)) {
                usrInfo.setUsrID(userId);
                usrInfo.setUsrPS(password);
            }
            // Writes whenever UsrInfo holds both values, even if they came from an earlier login
            // rather than this reply.
            if (!TextUtils.isEmpty(usrInfo.getUsrID()) && !TextUtils.isEmpty(usrInfo.getUsrPS())) {
                //记录下用户名和密码
                usrInfo.writeUserInfo(context);
            }
        }
        return isOk;
    }

    /**
     * ver "1-1-2" skips the notice and image sections; all other parts run for any ver.
     */
    public boolean parseLoginResponse(String retData, String ver) {
        resetState();
        if (TextUtils.isEmpty(retData)) {
            msg = "JNULL";
            code = -1;
            return applyUserInfo();
        }

        // Example: "<html><head><title>502</title></head>" gives startTag 19 and endTag 22, so msg
        // becomes "502" and code stays -1.
        int startTag = retData.indexOf("<head><title>") + "<head><title>".length();
        int endTag = retData.indexOf("</title></head>");
        int diff;
        if (startTag > 0 && endTag > 0 && (diff = endTag - startTag) > 0) {
            msg = retData.substring(startTag, startTag + diff);
            code = -1;
            return applyUserInfo();
        }

        // A syntax error or a root that is not an object both end up as msg "JFmtErr".
        JsonObject rootObj = null;
        try {
            rootObj = JsonParser.parseString(retData).getAsJsonObject();
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("LoginParser", "LoginParser parse: " + e.getMessage());
        }
        if (rootObj == null) {
            msg = "JFmtErr";
            code = -1;
            return applyUserInfo();
        }
        code = JsonHelper.getAsInt(rootObj, "code");
        msg = JsonHelper.getAsString(rootObj, "msg");

        JsonObject apiObj = JsonHelper.getAsObject(rootObj, "data");
        if (apiObj != null) {
            //读取app内容
            JsonObject appObj = JsonHelper.getAsObject(apiObj, "app");
            if (appObj != null) {
                //联系我们
                String key = context.getString(R.string.contact_key);
                String val = JsonHelper.getAsString(appObj, "contact");
                adapter.saveStr(key, val);
            }
            if (appObj != null && (TextUtils.isEmpty(ver) || !ver.equals("1-1-2"))) {
                //读取公告
                String tag = Dev.Ins().getContentTag();
                // A missing notice object, a missing or empty array for this device's tag, or
                // empty text all clear the stored notice through saveNotice("", 0).
                JsonObject noticeObj = JsonHelper.getAsObject(appObj, "notice");
                if (noticeObj == null) {
                    saveNotice("", 0);
                } else {
                    JsonArray noticeArr = JsonHelper.getAsArray(noticeObj, tag);
                    int arrLen = noticeArr == null ? 0 : noticeArr.size();
                    if (arrLen <= 0) {
                        saveNotice("", 0);
                    } else {
                        // Only the first array element is used; later notices are ignored.
                        noticeObj = noticeArr.get(0).getAsJsonObject();
                        String txt = JsonHelper.getAsString(noticeObj, "txt");
                        if (TextUtils.isEmpty(txt)) {
                            saveNotice("", 0);
                        } else {
                            String timeSec = JsonHelper.getAsString(noticeObj, "time");
                            long duration = 0;
                            try {
                                // The server sends seconds, kept as seconds: the pages and the
                                // home screen turn them into ms. A missing or non-numeric value
                                // leaves 0.
                                duration = Long.parseLong(timeSec);
                            } catch (Exception e) {
                            }
                            saveNotice(txt, duration);
                        }
                    }
                }
            }
            //读取图片
            if (appObj != null && (TextUtils.isEmpty(ver) || !ver.equals("1-1-2"))) {
                String tag = Dev.Ins().getContentTag();
                JsonObject imageObj = JsonHelper.getAsObject(appObj, "img");
                if (imageObj != null) {
                    JsonArray imagesArr = JsonHelper.getAsArray(imageObj, tag);
                    int arrLen = imagesArr == null ? 0 : imagesArr.size();
                    // A missing or empty image array changes nothing, so the cached URLs stay;
                    // this differs from the notice, which is cleared.
                    if (arrLen > 0) {
                        // imageChanged is set when a URL is not already cached or when the list
                        // got shorter: old [a, b] with new [a] caches [a].
                        // Empty and repeated URLs are dropped.
                        List<String> oldImages = adapter.getSysImgUrls(context);
                        ArrayList<String> newImages = new ArrayList<>(arrLen);
                        int oldNums = oldImages == null ? 0 : oldImages.size();
                        JsonElement tmpEle;
                        String tmpStr;
                        for (int i = 0; i < arrLen; ++i) {
                            tmpEle = imagesArr.get(i);
                            tmpStr = tmpEle.getAsString();
                            if (!TextUtils.isEmpty(tmpStr) && newImages.indexOf(tmpStr) < 0) {
                                if (oldNums <= 0 || oldImages.indexOf(tmpStr) < 0) {
                                    imageChanged = true;
                                }
                                newImages.add(tmpStr);
                            }
                        }
                        // Example: old [a, b] with new [b, a] finds no unseen URL and equal sizes,
                        // so nothing is cached; a change of order alone is not saved.
                        if (newImages.size() != oldNums) {
                            imageChanged = true;
                        }
                        if (imageChanged) {
                            adapter.cacheSysImgUrls(context, newImages);
                        }
                    }
                }
            }
            //升级相关，
            if (upgradeList != null) {
                upgradeList.clear();
                if (appObj != null) {
                    JsonArray updateArr = JsonHelper.getAsArray(appObj, "upgrade");
                    int mulUpdateLen = updateArr == null ? 0 : updateArr.size();
                    if (mulUpdateLen != 0) {//判断升级是否需要更新
                        Resources res = context.getResources();
                        // Each package entry is "name-flag" split on "-"; only the first two parts
                        // are read, and tips are matched to packages by index.
                        String[] pckList = res.getStringArray(R.array.key_need_check_update_packages);
                        String[] tips = res.getStringArray(R.array.key_need_check_update_tips);
                        String defTips = res.getString(R.string.self_check_update_tips);

                        int pckLen = pckList == null ? 0 : pckList.length;
                        int tipLen = tips == null ? 0 : tips.length;

                        //先解析pckList和tips，再跟服务器的比较去除重复的
                        PackageManager pckManager = context.getPackageManager();
                        // Keyed by package name, so a later resource entry for the same name
                        // replaces an earlier one.
                        androidx.collection.ArrayMap<String, UpdateApp> appMap = new androidx.collection.ArrayMap<>();
                        //先放入自己的包
                        String packageName = context.getPackageName();
                        try {
                            // If the own package lookup fails, the app itself is not a candidate
                            // in this merge; the self-upgrade check further down can still add it.
                            PackageInfo info = pckManager.getPackageInfo(packageName, 0);
                            UpdateApp updateApp = new UpdateApp();
                            updateApp.setPackageName(packageName);
                            updateApp.setVersion(info.versionCode);
                            updateApp.setTips(defTips);
                            appMap.put(packageName, updateApp);
                        } catch (Exception e) {
                        }
                        //这时需要自己判断是否需要升级
                        for (int i = 0; i < pckLen; ++i) {
                            String value = pckList[i];
                            if (TextUtils.isEmpty(value) || value.equals(packageName)) {
                                continue;
                            }
                            String[] strings = value.split("-");
                            if (strings.length < 2) {
                                continue;
                            }
                            String pckName = strings[0];
                            MLog.d("LoginParser", "parseUpgrade " + pckName);
                            // A flag-"0" package that is not installed keeps version 0, so any
                            // positive server version counts as newer.
                            int version = 0;
                            PackageInfo info = null;
                            try {
                                info = pckManager.getPackageInfo(pckName, 0);
                                version = info.versionCode;
                            } catch (PackageManager.NameNotFoundException e) {
                            }
                            if (!strings[1].equals("0")) {//0总是加入升级列表
                                if (!strings[1].equals("1") || info == null) {//1为安装才升级，否则就不升级，-1及其它等同于不理会
                                    continue;
                                }
                            }
                            //如果也ok，判断一下，存入升级列表
                            UpdateApp updateApp = new UpdateApp();
                            updateApp.setPackageName(pckName);
                            // Example: three packages with two tips give the third package
                            // defTips.
                            updateApp.setTips(i < tipLen ? tips[i] : defTips);
                            updateApp.setVersion(version);
                            appMap.put(pckName, updateApp);
                        }
                        //最后再跟服务器对比一下
                        for (int i = 0; i < mulUpdateLen; ++i) {
                            JsonObject updateObj = updateArr.get(i).getAsJsonObject();
                            String pckName = JsonHelper.getAsString(updateObj, "packagename");
                            UpdateApp updateApp = appMap.getOrDefault(pckName, null);
                            if (updateApp == null) {//包不对，不理会
                                continue;
                            }
                            String verStr = JsonHelper.getAsString(updateObj, "version");
                            int version = 0;
                            try {
                                version = Integer.parseInt(verStr);
                            } catch (Exception e) {
                            }
                            if (version <= updateApp.getVersion()) {//服务器的版本等于或者小于当前的，不执行升级
                                appMap.remove(pckName);
                                continue;
                            }
                            //服务器的版本高于当前，修改一下升级url
                            String url = JsonHelper.getAsString(updateObj, "url");
                            // A candidate with no url, or one the server never mentions, gets no
                            // url and is left out of upgradeList below.
                            if (TextUtils.isEmpty(url)) {
                                continue;
                            }
                            updateApp.setUrl(url);
                        }
                        //都准备完毕，存入节点列表
                        for (String key : appMap.keySet()) {
                            UpdateApp updateApp = appMap.getOrDefault(key, null);
                            if (!TextUtils.isEmpty(updateApp.url)) {
                                upgradeList.add(updateApp);
                            }
                        }
                    }
                }
            }
            //检查一下自身升级
            if (appObj != null) {
                UpdateApp updateApp = new UpdateApp();
                updateApp.setPackageName(context.getPackageName());
                if (upgradeList.indexOf(updateApp) < 0) {
                    String version = JsonHelper.getAsString(appObj, "upgrade_version");
                    String url = JsonHelper.getAsString(appObj, "upgrade_url");
                    String tips = JsonHelper.getAsString(appObj, "upgrade_notes");
                    if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(url)) {
                        try {
                            int versionCode = Integer.parseInt(version);
                            PackageInfo info = context.getPackageManager().getPackageInfo(updateApp.getPackageName(), 0);
                            updateApp.setVersion(info.versionCode);
                            if (updateApp.getVersion() < versionCode) {
                                // Empty upgrade_notes fall back to the same default tips used for
                                // the merged list.
                                updateApp.setTips(TextUtils.isEmpty(tips) ? context.getString(R.string.self_check_update_tips) : tips);
                                updateApp.setUrl(url);
                                upgradeList.add(updateApp);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }//检查自身升级

            // client_id and password replace the parser's credentials here, so the applyUserInfo
            // call at the end stores the server's values.
            JsonObject clientObj = JsonHelper.getAsObject(apiObj, "client");
            if (clientObj != null) {
                String expTime = JsonHelper.getAsString(clientObj, "expire_time");
                String clientId = JsonHelper.getAsString(clientObj, "client_id");
                String password = JsonHelper.getAsString(clientObj, "password");
                String expDays = JsonHelper.getAsString(clientObj, "duration");
                String tokenStr = JsonHelper.getAsString(clientObj, "token");
                MLog.d("LoginParser", "expireTime = " + expTime);
                MLog.d("LoginParser", "duration = " + expDays);
                long serverTime = JsonHelper.getAsLong(clientObj, "time");
                UsrInfo usrInfo = UsrInfo.Ins();
                try {
                    long expireTime = Long.parseLong(expTime);
                    usrInfo.setExpireTimeStamp(expireTime);
                } catch (Exception e) {
                    // A missing or non-numeric expire_time stores 0.
                    usrInfo.setExpireTimeStamp(0);
                }
                if (!TextUtils.isEmpty(clientId)) {
                    userId = clientId;
                }
                if (!TextUtils.isEmpty(password)) {
                    this.password = password;
                }
                if (!TextUtils.isEmpty(expDays)) {
                    usrInfo.setExpire(expDays);
                }
                // An empty token clears both the token and its time in UsrInfo.
                if (TextUtils.isEmpty(tokenStr)) {
                    usrInfo.setUsrTOKEN("");
                    usrInfo.setTokenTime(0);
                } else {
                    usrInfo.setUsrTOKEN(tokenStr);
                    // The token time is only derived when the reply carries a non-zero server time
                    // in seconds and the token has exactly five "-" parts, the second being a
                    // seconds timestamp.
                    if (serverTime != 0) {
                        String[] strings = tokenStr.split("-");
                        if (strings.length == 5) {
                            String sValidTime = strings[1];
                            long serverTimes = new Date(serverTime * 1000L).getTime();
                            long devTimes = System.currentTimeMillis();
                            // Taking the later of device and server clock means a device clock
                            // running behind cannot stretch the remaining time.
                            long curTimes = Math.max(devTimes, serverTimes);

                            long sTokenValid = Long.parseLong(sValidTime);
                            Date date = new Date(sTokenValid * 1000L);
                            MLog.d("LoginParser", "tokenTime " + timeFormat.format(date));
                            MLog.d("LoginParser", "ser Time "
                                    + timeFormat.format(new Date(serverTimes)));
                            MLog.d("LoginParser", "dev Time " + devTimes);
                            MLog.d("LoginParser", "cur Time " + curTimes);
                            sTokenValid = date.getTime();
                            // Example: token part 1700000600 s and curTimes 1700000000000 ms give
                            // 600000 ms; that is over two minutes, so 480000 is kept. A result of
                            // 0 or less sets needPS, and 1 to 120000 ms is kept as is.
                            remainTime = sTokenValid - curTimes;
                            needPS = remainTime <= 0;
                            if (!needPS && remainTime > 2 * 60 * 1000) {
                                remainTime -= 2 * 60 * 1000;//提前两分钟触发
                            }
                            usrInfo.setSysTime(curTimes);
                            usrInfo.setTokenTime(sTokenValid);
                        }
                    } //if(serverTime != 0)
                }
            } //clientObj

            // The whole data object goes to HostUtil; this only runs when data is present.
            HostUtil.Ins().handleServerHosts(context, apiObj);
        } //if(apiObj != null)

        // Runs last so that credentials replaced from the client object are the ones stored.
        return applyUserInfo();
    }

    /**
     * Clears per-parse results but keeps userId and password, and reloads notice from storage so
     * each parse compares against the last saved notice.
     */
    public void resetState() {
        if (upgradeList != null) {
            upgradeList.clear();
        }
        needPay = needPS = noticeChanged = imageChanged = false;
        code = -1;
        msg = null;
        noticeDuration = -1;

        remainTime = 0;

        notice = (adapter == null ? "" : adapter.getStr(context.getString(R.string.notice_text)));
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public long getRemainTime() {
        return remainTime;
    }

    public long getNoticeDuration() {
        return noticeDuration;
    }

    public String getNotice() {
        return notice;
    }

    /**
     * Returns the live list, which the next parse clears and refills.
     */
    public List<UpdateApp> getUpgradeList() {
        return upgradeList;
    }

    public String getPassword() {
        return password;
    }

    public boolean isImageChanged() {
        return imageChanged;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public boolean isNeedPS() {
        return needPS;
    }

    public boolean isNoticeChanged() {
        return noticeChanged;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
