/*
 * Reads a server-list reply with Gson's streaming JsonReader, keeping the top-level code and msg
 * and collecting every data.server.host[].url string into hosts. The readers nest (readData,
 * readHostEntry, readHostArray, readUrlEntry), each opening its own object or array and closing it
 * in finally. parseResponse then maps code onto UsrInfo flags as LoginParser does and registers
 * each url with HostUtil as a data host, and also as an API host when a usable current API host
 * exists. Finally it prefixes relative entries in paths with the current data host.
 */
package app.auth;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.linklib.data.UsrInfo;
import com.linklib.utils.AppAdapter;
import com.linklib.utils.CYUtil;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public final class ServerHostParser {
    public String msg;
    public Context context;

    public boolean needPay;
    public boolean needPSFlag;
    public boolean dataFlag;
    /**
     * Recreated at the start of every parseResponse call; entries not starting with "http" are
     * rewritten in place.
     */
    public ArrayList paths;
    public int code;
    /**
     * Filled by readUrlEntry, so it must be non-null before any read method runs; parseResponse
     * creates it before reading.
     */
    public ArrayList hosts;
    public ArrayList apiList;

    public ServerHostParser(Context context) {
        this.context = context;
    }

    /**
     * Returns true only for codes 0, 10012, 10017 and 10020; an empty reply returns false before
     * code or UsrInfo are touched.
     */
    public boolean parseResponse(String retStr) {
        if (apiList != null) {
            apiList.clear();
            apiList = null;
        }
        if (paths != null) {
            paths.clear();
            paths = null;
        }
        paths = new ArrayList();
        apiList = new ArrayList();
        hosts = new ArrayList();
        // All flags and results are reset first, so a failed read leaves code -1 and msg null.
        dataFlag = needPSFlag = needPay = false;
        code = -1;
        msg = null;
        AppAdapter.getInstance();

        if (TextUtils.isEmpty(retStr)) {
            return false;
        }

        JsonToken token;
        StringReader strReader = new StringReader(retStr);
        JsonReader reader = new JsonReader(strReader);
        // Any read error stops the loop and is only logged; values read before it, including hosts
        // already collected, are still used below.
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                token = reader.peek();
                if (JsonToken.NAME.equals(token)) {
                    String name = reader.nextName();
                    if (name.equals("code")) {
                        code = reader.nextInt();
                    } else if (name.equals("msg")) {
                        msg = reader.nextString();
                    } else if (name.equals("data")) {
                        readData(reader);
                    } else {
                        reader.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e("ServerHostParser", "");
        } finally {
            try {
                // Closing may fail when reading stopped midway; such errors are ignored so the
                // readers are still closed.
                reader.endObject();
            } catch (Exception e) {
            }
            try {
                reader.close();
            } catch (Exception e) {
            }
            try {
                strReader.close();
            } catch (Exception e) {
            }
        }

        boolean result = false;
        UsrInfo usrInfo = UsrInfo.Ins();
        // 10015 updates UsrInfo, clears the CYUtil cache and sets needPSFlag.
        switch (code) {
            // These four codes clear both UsrInfo flags and make the method return true.
            case 0:
            case 10012:
            case 10017:
            case 10020: {
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(false);
                result = true;
            }
            break;
            case 10015: {
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(true);
                needPSFlag = true;
                //清空缓存
                CYUtil.clear(context);
            }
            break;
            case 10016: {
                usrInfo.setNeedPay(true);
                usrInfo.setNeedPS(false);
                needPay = true;
            }
            break;
            default: {
                usrInfo.setNeedPay(false);
                usrInfo.setNeedPS(false);
            }
            break;
        }

        HostUtil hostUtil = HostUtil.Ins();

        //分别添加到各自的列表里保存起来
        int hostLen = hosts.size();
        String httpHost = hostUtil.getCurApiHost();
        String httpKey = null;
        if (!TextUtils.isEmpty(httpHost)) {
            int index = httpHost.lastIndexOf("/");
            httpKey = httpHost.substring(index);
        }
        // An empty or all-digit current host adds no API hosts; every url is still added as a data
        // host below.
        boolean addKey = !TextUtils.isEmpty(httpHost) && !TextUtils.isDigitsOnly(httpHost);
        String tmpHost;
        String tmpStr;
        for (int i = 0; i < hostLen; ++i) {
            tmpHost = (String) hosts.get(i);
            if (addKey) {
                tmpStr = String.format("%s%s", tmpHost, httpKey);
                hostUtil.addApiHost(tmpStr);
            }
            hostUtil.addDataHost(tmpHost);
        }

        //重新设置
        httpHost = hostUtil.getCurDataHost();
        addKey = !TextUtils.isEmpty(httpHost);
        int pathLen = paths.size();
        int pathIdx;
        for (pathIdx = 0; pathIdx < pathLen; ++pathIdx) {
            tmpStr = (String) paths.get(pathIdx);
            if (!tmpStr.startsWith("http") && addKey) {//替换所有地址
                tmpStr = String.format("%s%s", httpHost, paths.get(pathIdx));
                paths.set(pathIdx, tmpStr);
            }
        }

        return result;
    }

    /**
     * Only the "server" key is descended into; every other key under data is skipped whole.
     */
    public void readData(JsonReader jd) {
        try {
            jd.beginObject();
            String name;
            while (jd.hasNext()) {
                JsonToken token = jd.peek();
                if (JsonToken.NAME.equals(token)) {
                    name = jd.nextName();
                    if (name.equals("server")) {
                        readHostEntry(jd);
                    } else {
                        jd.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                jd.endObject();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Array elements that are not objects are skipped, so a bare string in the host array adds
     * nothing.
     */
    public void readHostArray(JsonReader jd) {
        try {
            jd.beginArray();
            while (jd.hasNext()) {
                JsonToken token = jd.peek();
                if (JsonToken.BEGIN_OBJECT.equals(token)) {
                    readUrlEntry(jd);
                } else {
                    jd.skipValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                jd.endArray();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each "url" string found is appended to hosts; repeated urls are kept.
     */
    public void readUrlEntry(JsonReader jd) {
        try {
            jd.beginObject();
            while (jd.hasNext()) {
                JsonToken token = jd.peek();
                if (JsonToken.NAME.equals(token)) {
                    if (jd.nextName().equals("url")) {
                        hosts.add(jd.nextString());
                    } else {
                        jd.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                jd.endObject();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the "host" key of a server object is read as an array of url objects.
     */
    public void readHostEntry(JsonReader jd) {
        try {
            jd.beginObject();
            while (jd.hasNext()) {
                JsonToken token = jd.peek();
                if (JsonToken.NAME.equals(token)) {
                    if (jd.nextName().equals("host")) {
                        readHostArray(jd);
                    } else {
                        jd.skipValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                jd.endObject();
            } catch (Exception e) {
            }
        }
    }

    public int getCode() {
        return code;
    }

    public List<String> getPaths() {
        return paths;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isNeedPay() {
        return needPay;
    }

    public boolean isNeedPSFlag() {
        return needPSFlag;
    }

    public boolean isDataFlag() {
        return dataFlag;
    }

    /**
     * Lets a caller mark the need-password signal as handled without parsing again.
     */
    public void clearNeedPSFlag() {
        needPSFlag = false;
    }

    public void clearDataFlag() {
        dataFlag = false;
    }
}
