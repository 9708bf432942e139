package com.linklib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * The API hosts and the data hosts the server hands out, each list with a current entry. A failing
 * data host is left for the next one with switchNextDataHost.
 */
public final class HostUtil {
    public static HostUtil ins;

    public ArrayList<String> apiHosts = new ArrayList<>();
    public ArrayList<String> dataHosts = new ArrayList<>();
    public int apiIndex;
    public int dataIndex;

    public static synchronized HostUtil Ins() {
        if (ins == null) {
            ins = new HostUtil();
        }
        return ins;
    }

    public synchronized String getCurApiHost() {
        return apiHosts.isEmpty() ? null : apiHosts.get(apiIndex);
    }

    public synchronized String getCurDataHost() {
        return dataHosts.isEmpty() ? null : dataHosts.get(dataIndex);
    }

    public synchronized String switchNextDataHost() {
        if (!dataHosts.isEmpty()) {
            dataIndex = (dataIndex + 1) % dataHosts.size();
        }
        return getCurDataHost();
    }

    public synchronized void addApiHost(String host) {
        if (!TextUtils.isEmpty(host) && !apiHosts.contains(host)) {
            apiHosts.add(host);
        }
    }

    public synchronized void addDataHost(String host) {
        if (!TextUtils.isEmpty(host) && !dataHosts.contains(host)) {
            dataHosts.add(host);
        }
    }

    /**
     * Takes the hosts of a login answer's data object, data.server.host[].url: each url becomes a
     * data host and, with the current API host's last path part (as ServerHostParser), an API host.
     */
    public void handleServerHosts(Context context, JsonObject data) {
        JsonArray hosts = JsonHelper.getAsArray(JsonHelper.getAsObject(data, "server"), "host");
        if (hosts == null) {
            return;
        }
        String apiHost = getCurApiHost();
        String apiPath = TextUtils.isEmpty(apiHost) ? null
                : apiHost.substring(apiHost.lastIndexOf("/"));
        for (JsonElement ele : hosts) {
            String url = ele.isJsonObject() ? JsonHelper.getAsString(ele.getAsJsonObject(), "url") : null;
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            if (apiHost != null) {
                addApiHost(apiPath == null ? url : url + apiPath);
            }
            addDataHost(url);
        }
        MLog.d("HostUtil", "hosts api=" + apiHosts + " data=" + dataHosts);
    }

    public synchronized void release() {
        apiHosts.clear();
        dataHosts.clear();
        apiIndex = dataIndex = 0;
        if (ins == this) {
            ins = null;
        }
    }
}
