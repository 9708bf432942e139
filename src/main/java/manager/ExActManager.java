package manager;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.android.hellotv.mobile.R;
import com.linklib.data.UpdateApp;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.models.vod.datas.VODMovie;
import com.utils.AppMain;
import com.voiceprj.datas.MeanParser;
import com.voiceprj.db.datas.TitleData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import account.ActManager;
import app.auth.ClientInfoParser;
import app.auth.LoginParser;
import app.auth.ServerHostParser;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import speechdata.JumpApp;
import voice.SpeechPlayer;

/**
 * The activation manager. Logins, card payments and user changes are posted to the login server
 * (the inner host of the app conf); its answers go through the app.auth parsers and reach the
 * listeners. The activation state is set from the login answer and from nothing else.
 */
public class ExActManager extends ActManager {
    private static final String TAG = "ExActManager";
    // the server's answer while it has not decided on this device yet: the login asks again
    public static final int CODE_WAIT = 202;
    private static final long WAIT_MS = 3000L;

    public static ExActManager ins;

    public boolean inited;

    private volatile boolean acted;
    // the code of the last login answer, -1 before any
    public volatile int lastCode = -1;

    public static ExActManager getInstance() {
        if (ins == null) {
            synchronized (ExActManager.class) {
                if (ins == null) {
                    ins = new ExActManager();
                }
            }
        }
        return ins;
    }

    public boolean isActed() {
        return acted;
    }

    /** Logs in with the stored user. Unless forced, a login on its way is not started again. */
    public void loadAct(Context context, boolean force) {
        Future<Task> running = futures.get(LoginTask.class.getSimpleName());
        if (!force && running != null && !running.isDone()) {
            MLog.d(TAG, "loadAct: a login is running");
            return;
        }
        runTask(new LoginTask(this, context, null, null));
    }

    /** Logs in as another user; the answer comes through onAct like any login. */
    public void changeUsr(Context context, String usrId, String usrPs) {
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
        runTask(new LoginTask(this, context, usrId, usrPs));
    }

    /** Recharges with a card; the answer comes through onPay. */
    public void payCard(Context context, String cardNum, String cardPs) {
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
        runTask(new PayTask(this, context, cardNum, cardPs));
    }

    /** Runs a task, keeping it until stopAll; a running task of the same kind is stopped first. */
    public void runTask(Task task) {
        String key = task.getClass().getSimpleName();
        Task old = tasks.put(key, task);
        if (old != null) {
            old.stop();
        }
        Future<Task> oldFuture = futures.put(key, executor.submit(task, task));
        if (oldFuture != null) {
            oldFuture.cancel(true);
        }
    }

    public Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }

    /** The form every request carries: what is asked, and who asks. */
    public Map<String, String> form(Context context, String action) {
        Map<String, String> form = new HashMap<>();
        form.put("action", action);
        form.put("appid", String.valueOf(appConf.appID));
        form.put("appkey", String.valueOf(appConf.appKey));
        form.put("devtype", String.valueOf(appConf.devType));
        form.put("pck", context.getPackageName());
        return form;
    }

    /** Posts to the login addresses in turn and gives the first answer, or null. */
    public String post(Map<String, String> form) {
        if (hostList.isEmpty() && !TextUtils.isEmpty(appConf.innerHost)) {
            hostList.add(appConf.innerHost);
            hostUtil.addApiHost(appConf.innerHost);
        }
        for (String host : hostList) {
            String body = OKHttpUtils.getIns().post(host, form, null);
            MLog.d(TAG, "post " + form.get("action") + " " + host + " -> " + body);
            if (body != null) {
                return body;
            }
        }
        return null;
    }

    public static class LoginTask extends Task {
        public ExActManager manager;
        public Context context;
        public String usrId;
        public String usrPs;

        /** usrId null logs in with the stored user. */
        public LoginTask(ExActManager manager, Context context, String usrId, String usrPs) {
            this.manager = manager;
            this.context = context.getApplicationContext();
            this.usrId = usrId;
            this.usrPs = usrPs;
        }

        @Override
        public void run() {
            ExActManager m = manager;
            m.contextRef = new WeakReference<>(context);
            boolean change = usrId != null;
            String id = change ? usrId : m.usrInfo.getUsrID();
            String ps = change ? usrPs : m.usrInfo.getUsrPS();
            Map<String, String> form = m.form(context, change ? "change" : "login");
            form.put("usrid", id == null ? "" : id);
            form.put("usrps", ps == null ? "" : ps);
            String ver = null;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                ver = info.versionName;
                form.put("ver", String.valueOf(info.versionCode));
            } catch (Exception e) {
                MLog.e(TAG, "no package info " + e);
            }
            LoginParser parser = new LoginParser(context, id, ps);
            boolean ok;
            while (true) {
                String body = m.post(form);
                if (stopped) {
                    return;
                }
                ok = parser.parseLoginResponse(body, ver);
                m.lastCode = parser.getCode();
                if (m.lastCode != CODE_WAIT) {
                    break;
                }
                try {
                    Thread.sleep(WAIT_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (stopped) {
                return;
            }
            // The activation state comes from the server's answer only.
            final boolean actOk = ok;
            m.acted = actOk;
            String msg = parser.getMsg();
            MLog.d(TAG, "login code=" + parser.getCode() + " acted=" + actOk + " msg=" + msg);
            // The API hosts the answer gave become further login addresses.
            for (String host : m.hostUtil.apiHosts) {
                if (!m.hostList.contains(host)) {
                    m.hostList.add(host);
                }
            }
            String notice = parser.getNotice();
            long duration = parser.getNoticeDuration();
            if (duration >= 0) {
                m.dispatch(l -> l.onInfo(notice, duration));
            }
            if (!TextUtils.isEmpty(m.usrInfo.usrTOKEN)) {
                m.dispatch(l -> l.onToken());
            }
            m.dispatch(l -> l.onAct(actOk, msg));
            String contact = m.appAdapter.getStr(context.getString(R.string.contact_key));
            Handler handler = m.handlerRef == null ? null : m.handlerRef.get();
            if (actOk && !TextUtils.isEmpty(contact)) {
                Utils.sendMsg(handler, contact, 39);
            }
            List<UpdateApp> upgrades = parser.getUpgradeList();
            for (UpdateApp app : upgrades) {
                if (!TextUtils.isEmpty(app.url) && !m.pendingList.contains(app)) {
                    m.pendingList.add(app);
                    m.singleExecutor.submit(new DownloadTask(m, context, app));
                }
            }
        }
    }

    public static class PayTask extends Task {
        public ExActManager manager;
        public Context context;
        public String cardNum;
        public String cardPs;

        public PayTask(ExActManager manager, Context context, String cardNum, String cardPs) {
            this.manager = manager;
            this.context = context.getApplicationContext();
            this.cardNum = cardNum;
            this.cardPs = cardPs;
        }

        @Override
        public void run() {
            Map<String, String> form = manager.form(context, "recharge");
            form.put("usrid", String.valueOf(manager.usrInfo.getUsrID()));
            form.put("card", cardNum);
            form.put("cardps", cardPs);
            String body = manager.post(form);
            if (stopped) {
                return;
            }
            ClientInfoParser parser = new ClientInfoParser();
            parser.parseClientInfo(body);
            long days = 0;
            try {
                days = Long.parseLong(parser.rechargeDays);
            } catch (Exception e) {
                MLog.d(TAG, "no recharge days");
            }
            // Paid means the server added days to this device.
            boolean paid = days > 0;
            String msg = parser.msg;
            manager.dispatch(l -> l.onPay(paid, msg));
        }
    }

    /** Waits while the server's login answer is "not decided yet", then asks the screen to reload (48). */
    public static class Wait202CodeTask extends Task {
        public Handler handler;

        public Wait202CodeTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            ExActManager m = getInstance();
            m.handlerRef = new WeakReference<>(handler);
            while (!stopped && m.lastCode == CODE_WAIT) {
                try {
                    Thread.sleep(WAIT_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (!stopped) {
                Utils.sendMsg(handler, 48);
            }
        }
    }

    /** After activation, asks the server for its host list (ServerHostParser). */
    public static class HostLoginTask extends Task {
        public ExActManager manager;
        public Context context;

        public HostLoginTask(ExActManager manager, Context context) {
            this.manager = manager;
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            String host = manager.hostUtil.getCurApiHost();
            if (TextUtils.isEmpty(host)) {
                return;
            }
            String body = OKHttpUtils.getIns().post(host, manager.form(context, "host"),
                    manager.getHeaders(context, true));
            if (stopped) {
                return;
            }
            ServerHostParser parser = new ServerHostParser(context);
            boolean ok = parser.parseResponse(body);
            MLog.d(TAG, "host login " + ok + " hosts=" + parser.hosts);
        }
    }

    /** Downloads an upgrade apk into the cache and offers it through onUpdate. */
    public static class DownloadTask extends Task {
        public ExActManager manager;
        public Context context;
        public UpdateApp app;

        public DownloadTask(ExActManager manager, Context context, UpdateApp app) {
            this.manager = manager;
            this.context = context;
            this.app = app;
        }

        @Override
        public void run() {
            OkHttpClient client = OKHttpUtils.getIns().client;
            File file = new File(context.getCacheDir(), app.packageName + ".apk");
            try (Response response = client.newCall(new Request.Builder().url(app.url).build()).execute();
                 InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(file)) {
                if (!response.isSuccessful()) {
                    throw new IOException("http " + response.code());
                }
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0 && !stopped) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                MLog.e(TAG, "download " + app.url + " " + e);
                file.delete();
                manager.pendingList.remove(app);
                return;
            }
            manager.pendingList.remove(app);
            if (!stopped) {
                String tips = app.tips;
                manager.dispatch(l -> l.onUpdate(file, tips));
            }
        }
    }

    // the item lookup of the voice result screens; a new click cancels the running one
    public Future itemTask;

    /**
     * Posts to target the page parser.getPageIndex() of the titles its words name, dbLimit titles
     * a page: 43 for the first page of a new query (index -1, which becomes 0), 47 for the others.
     * A title submitted with the query rides along for the result screen to open.
     */
    public void queryPage(Handler target, MeanParser parser, TitleData submitted) {
        boolean first = parser.getPageIndex() < 0;
        if (first) {
            parser.setPageIndex(0);
        }
        ArrayList<TitleData> hits = MeanParser.findTitles(SpeechPlayer.getInstance().titles, parser.getQueryDBCon());
        int from = Math.min(parser.getPageIndex() * parser.getDbLimit(), hits.size());
        ArrayList<TitleData> page = new ArrayList<>(hits.subList(from, Math.min(from + parser.getDbLimit(), hits.size())));
        MLog.d(TAG, "queryPage " + parser + " -> " + page.size());
        Bundle data = new Bundle();
        data.putParcelable(AppMain.res().getString(R.string.speech_mean_parser), parser);
        data.putParcelable(AppMain.res().getString(R.string.speech_oth_app_submit_titledata), submitted);
        data.putParcelableArrayList(AppMain.res().getString(R.string.speech_final_page_result), page);
        Utils.sendMsg(target, data, first ? 43 : 47);
    }

    /**
     * Opens a clicked voice result: the parent screen says which title opens (44); the result
     * screen gets it as a movie (46), or without one the VOD screen is asked to open it (45).
     */
    public static class ItemClickTask implements Runnable {
        public Handler resultHandler;
        public Handler parentHandler;
        public MeanParser parser;
        public TitleData data;

        public ItemClickTask(Handler resultHandler, Handler parentHandler, MeanParser parser, TitleData data) {
            this.resultHandler = resultHandler;
            this.parentHandler = parentHandler;
            this.parser = parser;
            this.data = data;
        }

        @Override
        public void run() {
            if (data == null) {
                return;
            }
            Bundle speak = new Bundle();
            speak.putString(AppMain.res().getString(R.string.speech_final_speak),
                    AppMain.res().getString(R.string.speech_open_chal_fmt, data.getSrcText()));
            Utils.sendMsg(parentHandler, speak, 44);
            Bundle bundle = new Bundle();
            if (resultHandler != null) {
                VODMovie movie = new VODMovie();
                movie.setTitle(data.getSrcText());
                movie.setMid(data.getMid());
                movie.setImg(data.getImg());
                bundle.putParcelable(AppMain.res().getString(R.string.speech_sel_movie), movie);
                Utils.sendMsg(resultHandler, bundle, 46);
            } else {
                parser.setJumpAppName(JumpApp.VOD.name());
                bundle.putParcelable(AppMain.res().getString(R.string.speech_mean_parser), parser);
                bundle.putParcelable(AppMain.res().getString(R.string.speech_oth_app_submit_titledata), data);
                Utils.sendMsg(parentHandler, bundle, 45);
            }
        }
    }

}
