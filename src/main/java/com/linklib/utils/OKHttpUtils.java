/*
 * Holds one lazily built OkHttp client for all callers and runs each request synchronously on the
 * calling thread, so get and post belong off the main thread. Every failure comes back as null and
 * is logged with the url. After release, the next request builds a new client.
 */
package com.linklib.utils;

import android.app.Application;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's one HTTP client, with blocking get/post helpers that give the body of a successful
 * answer, or null.
 * <p>
 * The system property {@code hellotv.hosts} ("host=address:port,...") sends every request for a
 * listed host to that address and port instead, keeping the Host header, so the hosts named in
 * the code stay as they are (used to reach the stand-in servers on this machine).
 */
public final class OKHttpUtils {
    private static final String TAG = "OKHttpUtils";
    public static OKHttpUtils ins;

    public OkHttpClient client;

    public static synchronized OKHttpUtils getIns() {
        if (ins == null) {
            ins = new OKHttpUtils();
        }
        return ins;
    }

    public synchronized void initNetTools(Application application) {
        // Later calls keep the existing client; a connect waits up to 10 seconds and each read up
        // to 15.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(new HostMapInterceptor())
                    .build();
        }
    }

    public synchronized void release() {
        if (client != null) {
            client.dispatcher().executorService().shutdown();
            client.connectionPool().evictAll();
            client = null;
        }
    }

    public String get(String url, Map<String, String> headers) {
        return execute(url, null, headers);
    }

    public String post(String url, Map<String, String> form, Map<String, String> headers) {
        // A null form becomes an empty one so the request is still a POST, because execute treats
        // a null form as a GET.
        return execute(url, form == null ? Collections.<String, String>emptyMap() : form, headers);
    }

    /** A GET when form is null, else a form POST. */
    private String execute(String url, Map<String, String> form, Map<String, String> headers) {
        OkHttpClient httpClient;
        // The client is read under the lock, so a concurrent release cannot null the field between
        // the check and its use.
        synchronized (this) {
            if (client == null) {
                initNetTools(null);
            }
            httpClient = client;
        }
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
            if (form != null) {
                FormBody.Builder body = new FormBody.Builder();
                for (Map.Entry<String, String> entry : form.entrySet()) {
                    body.add(entry.getKey(), entry.getValue());
                }
                builder.post(body.build());
            }
            // try-with-resources closes the response on every path, the early return included.
            try (Response response = httpClient.newCall(builder.build()).execute()) {
                // Any non-2xx code, such as 404, gives null after logging the url and code.
                if (!response.isSuccessful() || response.body() == null) {
                    MLog.e(TAG, url + " -> " + response.code());
                    return null;
                }
                return response.body().string();
            }
        } catch (Exception e) {
            // Bad urls, timeouts and I/O errors all end here as null.
            MLog.e(TAG, url + " -> " + e);
            return null;
        }
    }

    /** Rewrites a request whose host is listed in hellotv.hosts. */
    public static final class HostMapInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            // The property is read for each request, so a change applies without rebuilding the
            // client; when it is unset the single empty entry never matches.
            String hosts = System.getProperty("hellotv.hosts", "");
            for (String entry : hosts.split(",")) {
                int eq = entry.indexOf('=');
                // eq > 0 skips entries with nothing before '='; names are trimmed and compared to
                // the request host ignoring case.
                if (eq > 0 && entry.substring(0, eq).trim().equalsIgnoreCase(url.host())) {
                    String target = entry.substring(eq + 1).trim();
                    int colon = target.lastIndexOf(':');
                    HttpUrl.Builder mapped = url.newBuilder().host(colon > 0 ? target.substring(0, colon) : target);
                    if (colon > 0) {
                        mapped.port(Integer.parseInt(target.substring(colon + 1)));
                    }
                    // Host keeps the original name, adding the port only when it is not the
                    // scheme's default: a.test:8080, but plain a.test on port 80 for http.
                    request = request.newBuilder().url(mapped.build())
                            .header("Host", url.port() == HttpUrl.defaultPort(url.scheme())
                                    ? url.host() : url.host() + ":" + url.port())
                            .build();
                    break;
                }
            }
            return chain.proceed(request);
        }
    }
}
