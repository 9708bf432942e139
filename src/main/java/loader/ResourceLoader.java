package loader;

import android.content.Context;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;

import com.android.hellotv.mobile.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.linklib.utils.HostUtil;
import com.linklib.utils.MLog;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.utils.AppMain;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import db.DbManager;
import manager.ExActManager;

/**
 * 类描述: 影视资源加载. Loads kinds, movie pages, filters, details and play urls from the VOD
 * catalogue (the data host, or R.string.cr_vod_host for the adult screens), and the favourites
 * and history pages from the database, on ExActManager's executor. Answers by message:
 * 1 root kinds, 2 child kinds (load_datas = ArrayList&lt;VODKind&gt;), 3 a movie page
 * (load_datas = ArrayList&lt;VODMovie&gt;, kind_info_key, page_info_key), 6 a toast (info_key,
 * toast_params_key), 7 detail stored, 8 play url (load_datas = VODMovieUrl), 10 speed text,
 * 23 filter lists. Every answer carries a new list: the screens empty the previous one.
 * <p>
 * Query types: 0 pinyin and 1 zhuyin initials (the kind's name holds the typed letters in pinyin),
 * 2 title text, 3 a kind's movies, where text is the filter: values (category, area, language or
 * year, e.g. the year the filter popup picked) a movie must all match. An empty search text gives
 * the hot list.
 */
public class ResourceLoader {
    private static final String TAG = "ResourceLoader";
    // Movies per catalogue (cache) page: a multiple of every ui page size.
    private static final int CACHE_PAGE_SIZE = 120;
    private static final int EPISODES_PER_PAGE = 40;
    private static final Gson GSON = new Gson();
    private static final Type KINDS = new TypeToken<ArrayList<VODKind>>() {}.getType();
    private static final Type MOVIES = new TypeToken<ArrayList<VODMovie>>() {}.getType();
    private static ResourceLoader ins;

    public LoadTask loadTask;
    public Future<?> loadFuture;
    public List<VODKind> kindList; // root kinds
    public List<VODMovie> itemList; // movies of the cached catalogue page
    private String cacheKey; // query and page itemList holds
    private int cacheCount; // movies the query found
    private Future<?> pageFuture, kindFuture;
    private volatile int pageSeq, kindSeq; // raised on cancel: an older answer is dropped
    public UrlTask urlTask;
    public Future<?> urlFuture;
    public DetailTask detailTask;
    public Future<?> detailFuture;
    public SpeedTask speedTask;
    public Future<?> speedFuture;

    public static synchronized ResourceLoader getInstance() {
        if (ins == null)
            ins = new ResourceLoader();
        return ins;
    }

    public synchronized void cancelLoad() {
        pageSeq++;
        if (pageFuture != null) {
            pageFuture.cancel(true);
            pageFuture = null;
        }
    }

    public synchronized void cancelTask() {
        kindSeq++;
        if (kindFuture != null) {
            kindFuture.cancel(true);
            kindFuture = null;
        }
    }

    /**
     * Drops the cached catalogue page.
     */
    public synchronized void reset() {
        itemList = null;
        cacheKey = null;
    }

    public void loadKindItems(Context ctx, Handler handler, VODKind kind) {
        cancelTask();
        final int seq = kindSeq;
        kindFuture = ExActManager.getInstance().submit(() -> {
            ArrayList<VODKind> kinds = getKinds(ctx, kind.getKid());
            if (seq != kindSeq)
                return;
            if (kinds == null)
                sendToast(ctx, handler, R.string.load_failed);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(ctx.getString(R.string.load_datas), kinds);
            Utils.sendMsg(handler, bundle, 2);
        });
    }

    /**
     * The category, area and language lists of a kind's filter (message 23).
     */
    public void loadFilters(Context ctx, Handler handler, VODKind kind) {
        cancelTask();
        final int seq = kindSeq;
        kindFuture = ExActManager.getInstance().submit(() -> {
            JsonObject json = getJson(host(ctx) + "/vod/filters?kid=" + kind.getKid());
            if (seq != kindSeq)
                return;
            if (json == null) {
                sendToast(ctx, handler, R.string.load_failed);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(ctx.getString(R.string.load_filter_category_datas), GSON.fromJson(json.get("category"), KINDS));
            bundle.putParcelableArrayList(ctx.getString(R.string.load_filter_area_datas), GSON.fromJson(json.get("area"), KINDS));
            bundle.putParcelableArrayList(ctx.getString(R.string.load_filter_language_datas), GSON.fromJson(json.get("language"), KINDS));
            Utils.sendMsg(handler, bundle, 23);
        });
    }

    public void loadFirstPage(Context ctx, Handler handler, VODKind kind, int type, String text) {
        kind.setUiPageIndex(-1);
        kind.setUiPageTotalNum(0);
        loadPage(ctx, handler, kind, false, false, type, text);
    }

    /**
     * The favourites / history kinds, or a kind's movies without filter.
     */
    public void loadPage(Context ctx, Handler handler, VODKind kind, boolean prev, boolean refresh) {
        loadPage(ctx, handler, kind, prev, refresh, 3, "");
    }

    /**
     * Loads the previous or next ui page of the kind, or its current one again (refresh). Before a
     * first or after a last page only a toast answers.
     */
    public void loadPage(Context ctx, Handler handler, VODKind kind, boolean prev, boolean refresh, int type, String text) {
        int index = kind.getUiPageIndex();
        int target = refresh ? Math.max(index, 0) : prev ? index - 1 : index + 1;
        if (index >= 0 && kind.getUiPageTotalNum() > 0 && (target < 0 || target >= kind.getUiPageTotalNum())) {
            sendToast(ctx, handler, prev ? R.string.page_first : R.string.page_last);
            return;
        }
        cancelLoad();
        final int seq = pageSeq;
        pageFuture = ExActManager.getInstance().submit(() -> loadPage(ctx, handler, kind, Math.max(target, 0), type, text, seq));
    }

    private void loadPage(Context ctx, Handler handler, VODKind kind, int target, int type, String text, int seq) {
        String name = kind.getName();
        boolean fav = type == 3 && ctx.getString(R.string.fav_jl).equals(name);
        // Two rows a page, since the screens page on DOWN from any row but the first: 4 search,
        // 6 cr and 5 VOD columns.
        int size = type < 3 ? 8 : isCr(ctx) ? 12 : 10;
        ArrayList<VODMovie> movies = new ArrayList<>();
        int count;
        if (fav || (type == 3 && ctx.getString(R.string.history_jl).equals(name))) {
            DbManager db = DbManager.getInstance();
            count = (int) db.countMovies(fav);
            target = Math.min(target, Math.max((count - 1) / size, 0));
            movies.addAll(db.queryMovies(fav, target * size, size));
        } else {
            String query = type == 3 ? "/vod/movies?kid=" + kind.getKid() + "&filter=" + Uri.encode(text)
                    : "/vod/search?type=" + type + "&key="
                    + Uri.encode(TextUtils.isEmpty(text) ? "" : type == 2 ? text : name);
            query = host(ctx) + query;
            // A page past the end (the list got shorter) moves to the last page, so at most two
            // catalogue pages are asked for.
            for (int i = 0; ; i++) {
                int cachePage = target * size / CACHE_PAGE_SIZE;
                String key = query + "#" + cachePage;
                List<VODMovie> items = null;
                synchronized (this) {
                    if (key.equals(cacheKey) && itemList != null && kind.getCachePageTotalNum() > 0) {
                        items = itemList;
                        count = cacheCount;
                    } else {
                        count = 0;
                    }
                }
                if (items == null) {
                    JsonObject json = getJson(query + "&page=" + cachePage + "&size=" + CACHE_PAGE_SIZE);
                    if (seq != pageSeq)
                        return;
                    if (json == null) {
                        sendToast(ctx, handler, R.string.load_failed);
                        return;
                    }
                    count = json.get("total").getAsInt();
                    items = GSON.fromJson(json.get("movies"), MOVIES);
                    kind.setCachePageTotalNum((count + CACHE_PAGE_SIZE - 1) / CACHE_PAGE_SIZE);
                    synchronized (this) {
                        itemList = items;
                        cacheKey = key;
                        cacheCount = count;
                    }
                }
                int last = Math.max((count - 1) / size, 0);
                if (target <= last || i > 0) {
                    int from = Math.min(target * size - cachePage * CACHE_PAGE_SIZE, items.size());
                    movies.addAll(items.subList(from, Math.min(from + size, items.size())));
                    break;
                }
                target = last;
            }
        }
        if (seq != pageSeq)
            return;
        int pages = (count + size - 1) / size;
        kind.setUiPageIndex(target);
        kind.setUiPageTotalNum(pages);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ctx.getString(R.string.load_datas), movies);
        bundle.putString(ctx.getString(R.string.kind_info_key),
                ctx.getString(R.string.kind_info_fmt, type < 3 ? "(" + name + ")" : name, count));
        bundle.putString(ctx.getString(R.string.page_info_key),
                ctx.getString(R.string.page_info_fmt, pages == 0 ? 0 : target + 1, pages));
        MLog.d(TAG, "page " + kind.getName() + " " + (target + 1) + "/" + pages);
        Utils.sendMsg(handler, bundle, 3);
    }

    /**
     * Takes the movie (null: every movie) out of the favourites or history kind, then loads the
     * kind again from its first page.
     */
    public void deleteMovies(Context ctx, VODKind kind, VODMovie movie, boolean prev, boolean refresh, Handler handler) {
        DbManager.getInstance().deleteMovies(ctx.getString(R.string.fav_jl).equals(kind.getName()), movie);
        kind.setUiPageIndex(-1);
        kind.setUiPageTotalNum(0);
        loadPage(ctx, handler, kind, prev, refresh);
    }

    /**
     * Stores the movie's favourite state; with a handler the kind's page is loaded again.
     */
    public void saveFavorite(Context ctx, VODKind kind, VODMovie movie, boolean fav, boolean refresh, Handler handler) {
        DbManager.getInstance().saveFavorite(movie, fav);
        movie.setIsFav(fav);
        if (handler != null)
            loadPage(ctx, handler, kind, false, refresh);
    }

    public void play(Context ctx, VODMovie movie, VODMovieDetail detail, Handler handler) {
        if (urlFuture != null) {
            urlFuture.cancel(true);
            urlFuture = null;
        }
        if (urlTask != null) {
            urlTask.cancel();
            urlTask = null;
        }
        urlFuture = ExActManager.getInstance().submit(urlTask = new UrlTask(ctx, movie, detail, handler));
    }

    public void stopSpeedTask() {
        if (speedTask != null) {
            speedTask.stopped = true;
            speedTask = null;
        }
        if (speedFuture != null) {
            speedFuture.cancel(true);
            speedFuture = null;
        }
    }

    static boolean isCr(Context ctx) {
        return ctx instanceof com.models.crvod.newvod.MainActivity;
    }

    public static String host(Context ctx) {
        String host = isCr(ctx) ? ctx.getString(R.string.cr_vod_host) : HostUtil.Ins().getCurDataHost();
        return host != null && host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    static JsonObject getJson(String url) {
        String body = OKHttpUtils.getIns().get(url, null);
        try {
            JsonElement json = body == null ? null : JsonParser.parseString(body);
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (Exception e) {
            MLog.e(TAG, url + " " + e);
            return null;
        }
    }

    /**
     * Every catalogue movie, the titles voice searches in (SpeechPlayer.InitDatasTask); null when
     * the catalogue does not answer.
     */
    public ArrayList<VODMovie> loadAllMovies(Context ctx) {
        JsonObject json = getJson(host(ctx) + "/vod/search?type=2&key=&page=0&size=" + Integer.MAX_VALUE);
        return json == null ? null : GSON.fromJson(json.get("movies"), MOVIES);
    }

    static ArrayList<VODKind> getKinds(Context ctx, int pid) {
        JsonObject json = getJson(host(ctx) + "/vod/kinds?pid=" + pid);
        return json == null ? null : GSON.fromJson(json.get("kinds"), KINDS);
    }

    static void sendToast(Context ctx, Handler handler, int resId) {
        Bundle bundle = new Bundle();
        bundle.putString(ctx.getString(R.string.info_key), ctx.getString(resId));
        bundle.putIntArray(ctx.getString(R.string.toast_params_key), new int[]{Gravity.CENTER, 0, 0, 24});
        Utils.sendMsg(handler, bundle, 6);
    }

    /**
     * Root kinds (message 1); the kinds loaded once are kept in kindList.
     */
    public static class LoadTask implements Runnable {
        public ResourceLoader loader;
        public Context context;
        public Handler handler;
        public volatile boolean stopped;

        public LoadTask(ResourceLoader loader, Context context, Handler handler) {
            this.loader = loader;
            this.context = context;
            this.handler = handler;
        }

        public void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            List<VODKind> kinds = loader.kindList;
            if (kinds == null || kinds.isEmpty())
                kinds = getKinds(context, 0);
            if (stopped)
                return;
            Bundle bundle = new Bundle();
            if (kinds == null) {
                sendToast(context, handler, R.string.load_failed);
            } else {
                loader.kindList = kinds;
                bundle.putParcelableArrayList(context.getString(R.string.load_datas), new ArrayList<>(kinds));
            }
            Utils.sendMsg(handler, bundle, 1);
        }
    }

    /**
     * Loads the detail into the database (message 7) and gives the movie its stored favourite
     * state and last played episode.
     */
    public static class DetailTask implements Runnable {
        public Context context;
        public VODMovie movie;
        public Handler handler;
        public volatile boolean cancelled;

        public DetailTask(Context context, VODMovie movie, Handler handler) {
            this.context = context;
            this.movie = movie;
            this.handler = handler;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            JsonObject json = getJson(host(context) + "/vod/detail?mid=" + Uri.encode(movie.getMid()));
            if (cancelled || json == null)
                return;
            VODMovieDetail detail = GSON.fromJson(json, VODMovieDetail.class);
            ArrayList<String> titles = new ArrayList<>();
            int num = detail.getPlayUrlNum();
            for (int i = 0; i < num; i += EPISODES_PER_PAGE)
                titles.add(context.getString(R.string.page_title_fmt, i + 1, Math.min(i + EPISODES_PER_PAGE, num)));
            detail.setPageTitles(titles);
            DbManager db = DbManager.getInstance();
            db.saveDetail(detail);
            VODMovie row = db.findMovie(movie.getMid());
            movie.setIsFav(row != null && row.getIsFav());
            if (row != null && row.getPlayTime() > 0 && row.getPlayPos() < num)
                movie.setPlayPos(row.getPlayPos());
            if (!cancelled)
                Utils.sendMsg(handler, 7);
        }
    }

    /**
     * The play url of the movie's episode playPos with its stored progress (message 8); the movie
     * goes first in the history.
     */
    public static class UrlTask implements Runnable {
        public Context context;
        public VODMovie movie;
        public VODMovieDetail detail;
        public Handler handler;
        public volatile boolean cancelled;

        public UrlTask(Context context, VODMovie movie, VODMovieDetail detail, Handler handler) {
            this.context = context;
            this.movie = movie;
            this.detail = detail;
            this.handler = handler;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            int index = movie.getPlayPos();
            if (detail != null)
                index = Math.max(Math.min(index, detail.getPlayUrlNum() - 1), 0);
            JsonObject json = getJson(host(context) + "/vod/url?mid=" + Uri.encode(movie.getMid()) + "&index=" + index);
            if (cancelled || json == null)
                return;
            DbManager db = DbManager.getInstance();
            VODMovieUrl movieUrl = db.findUrl(movie.getMid(), index);
            if (movieUrl == null)
                movieUrl = new VODMovieUrl(movie.getMid(), index);
            movieUrl.setUrl(json.get("url").getAsString());
            db.saveHistory(movie);
            Bundle bundle = new Bundle();
            bundle.putParcelable(context.getString(R.string.load_datas), movieUrl);
            if (!cancelled)
                Utils.sendMsg(handler, bundle, 8);
        }
    }

    /**
     * Reports the download speed every second (message 10) until stopSpeedTask.
     */
    public static class SpeedTask implements Runnable {
        public Handler handler;
        public volatile boolean stopped;

        public SpeedTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            long last = TrafficStats.getTotalRxBytes();
            while (!stopped) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                long now = TrafficStats.getTotalRxBytes();
                long kb = now < 0 || last < 0 ? 0 : (now - last) / 1024;
                last = now;
                if (!stopped)
                    Utils.sendMsg(handler, AppMain.res().getString(R.string.speed_fmt, kb), 10);
            }
        }
    }
}
