package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in for the VOD catalogue servers: the VOD data hosts and the adult VOD host
 * (R.string.cr_vod_host) the app's loader asks. One HTTP server on 127.0.0.1 serves the small
 * catalogue in stubs/catalogue.json, computing every answer per request:
 * <pre>
 * GET /vod/kinds?pid=P                         {"kinds":[{kid,pid,name}]}  (pid 0: root kinds)
 * GET /vod/movies?kid=K&filter=F&page=N&size=S {"total":T,"movies":[{mid,title,img}]}
 *     K a kind, a root kind (its children's movies too) or a filter category; F values
 *     (category, area, language or year, split by , ; | or spaces) a movie must all match
 * GET /vod/search?type=T&key=K&page=N&size=S   same answer; T 0/1: K = pinyin initials the title's
 *     initials start with, T 2: K = text in the title; empty K: all movies, hottest first
 * GET /vod/filters?kid=K                       {"category":[..],"area":[..],"language":[..]}: kinds,
 *     the categories with kid K * 1000 + n (loadable as kinds), area and language by name
 * GET /vod/detail?mid=M                        {title,area,language,year,duration,director,actor,
 *                                              content,imgUrl,playUrlNum}
 * GET /vod/url?mid=M&index=I                   {"url":"/media/M/I+1.mp4"}
 * GET /img/M.png                               a small poster
 * </pre>
 */
public class VodServer {
    private HttpServer server;
    private JsonArray kinds;
    private JsonArray movies;

    public int start(int port) throws IOException {
        File file = new File("stubs/catalogue.json");
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            JsonObject catalogue = JsonParser.parseReader(reader).getAsJsonObject();
            kinds = catalogue.getAsJsonArray("kinds");
            movies = catalogue.getAsJsonArray("movies");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        JsonObject answer = new JsonObject();
        try {
            switch (path) {
                case "/vod/kinds":
                    answer.add("kinds", select(kinds, k -> k.get("pid").getAsString().equals(q.get("pid"))));
                    break;
                case "/vod/movies": {
                    List<JsonObject> found = inKind(q.get("kid"));
                    Set<String> known = values(movies);
                    for (String part : q.getOrDefault("filter", "").trim().split("\\s*[,;|]\\s*")) {
                        for (String word : known.contains(part) ? new String[]{part} : part.split("\\s+")) {
                            if (!word.isEmpty())
                                found.removeIf(m -> !values(single(m)).contains(word));
                        }
                    }
                    page(answer, found, q);
                    break;
                }
                case "/vod/search": {
                    String key = q.getOrDefault("key", "").toLowerCase(Locale.ROOT);
                    boolean text = "2".equals(q.get("type"));
                    List<JsonObject> found = list(select(movies, m -> text
                            ? m.get("title").getAsString().toLowerCase(Locale.ROOT).contains(key)
                            : m.get("py").getAsString().toLowerCase(Locale.ROOT).startsWith(key)));
                    if (key.isEmpty())
                        found.sort(Comparator.comparingInt((JsonObject m) -> -m.get("hot").getAsInt()));
                    page(answer, found, q);
                    break;
                }
                case "/vod/filters": {
                    // A filter category offers its kind's filters again.
                    int kid = Integer.parseInt(q.get("kid"));
                    kid = kid >= 1000 ? kid / 1000 : kid;
                    List<JsonObject> found = inKind(String.valueOf(kid));
                    for (String field : new String[]{"category", "area", "language"}) {
                        JsonArray list = new JsonArray();
                        Set<String> names = new LinkedHashSet<>();
                        found.forEach(m -> names.add(m.get(field).getAsString()));
                        for (String name : names) {
                            JsonObject kind = new JsonObject();
                            kind.addProperty("kid", (field.equals("category") ? kid * 1000 : 0) + list.size() + 1);
                            kind.addProperty("pid", kid);
                            kind.addProperty("name", name);
                            list.add(kind);
                        }
                        answer.add(field, list);
                    }
                    break;
                }
                case "/vod/detail": {
                    JsonObject m = movie(q.get("mid"));
                    for (String field : new String[]{"title", "area", "language", "year", "duration", "director", "actor"})
                        answer.add(field, m.get(field));
                    answer.add("content", m.get("overview"));
                    answer.addProperty("imgUrl", "/img/" + q.get("mid") + ".png");
                    answer.add("playUrlNum", m.get("episodes"));
                    break;
                }
                case "/vod/url": {
                    JsonObject m = movie(q.get("mid"));
                    int index = Integer.parseInt(q.get("index"));
                    if (index < 0 || index >= m.get("episodes").getAsInt())
                        throw new IllegalArgumentException("no episode " + index);
                    answer.addProperty("url", "/media/" + q.get("mid") + "/" + (index + 1) + ".mp4");
                    break;
                }
                default:
                    if (path.startsWith("/img/") && path.endsWith(".png")) {
                        send(exchange, 200, "image/png", poster(path));
                        return;
                    }
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Movies of a kind, or of a root kind's children. A filter category of kind K (kid K * 1000 +
     * n) is K's movies of its n-th category.
     */
    private List<JsonObject> inKind(String kid) {
        int id = Integer.parseInt(kid);
        if (id >= 1000) {
            List<JsonObject> found = inKind(String.valueOf(id / 1000));
            List<String> categories = new ArrayList<>();
            found.forEach(m -> {
                if (!categories.contains(m.get("category").getAsString()))
                    categories.add(m.get("category").getAsString());
            });
            String category = categories.get(id % 1000 - 1);
            found.removeIf(m -> !m.get("category").getAsString().equals(category));
            return found;
        }
        Set<String> kids = new LinkedHashSet<>();
        kids.add(kid);
        for (JsonElement k : kinds) {
            if (k.getAsJsonObject().get("pid").getAsString().equals(kid))
                kids.add(k.getAsJsonObject().get("kid").getAsString());
        }
        return list(select(movies, m -> kids.contains(m.get("kid").getAsString())));
    }

    private JsonObject movie(String mid) {
        for (JsonElement m : movies) {
            if (m.getAsJsonObject().get("mid").getAsString().equals(mid))
                return m.getAsJsonObject();
        }
        throw new IllegalArgumentException("no movie " + mid);
    }

    /** One page of brief entries, and the number found. */
    private static void page(JsonObject answer, List<JsonObject> found, Map<String, String> q) {
        int size = Integer.parseInt(q.getOrDefault("size", "20"));
        int from = Math.min(Integer.parseInt(q.getOrDefault("page", "0")) * size, found.size());
        JsonArray list = new JsonArray();
        for (JsonObject m : found.subList(from, Math.min(from + size, found.size()))) {
            JsonObject brief = new JsonObject();
            brief.add("mid", m.get("mid"));
            brief.add("title", m.get("title"));
            brief.addProperty("img", "/img/" + m.get("mid").getAsString() + ".png");
            list.add(brief);
        }
        answer.addProperty("total", found.size());
        answer.add("movies", list);
    }

    /** Every category, area, language and year among the movies. */
    private static Set<String> values(JsonArray list) {
        Set<String> values = new LinkedHashSet<>();
        for (JsonElement m : list) {
            for (String field : new String[]{"category", "area", "language", "year"})
                values.add(m.getAsJsonObject().get(field).getAsString());
        }
        return values;
    }

    private static JsonArray single(JsonObject m) {
        JsonArray array = new JsonArray();
        array.add(m);
        return array;
    }

    private static JsonArray select(JsonArray list, Predicate<JsonObject> test) {
        JsonArray found = new JsonArray();
        for (JsonElement e : list) {
            if (test.test(e.getAsJsonObject()))
                found.add(e);
        }
        return found;
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        array.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static byte[] poster(String path) throws IOException {
        BufferedImage image = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++)
                image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null)
            return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
