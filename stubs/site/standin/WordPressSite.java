// Stand-in for the WordPress site the app reads: the JSON API plugin calls (?json=...) plus the four
// verse PHP scripts and /media/ files, serving made-up data from stubs/site/data.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a loopback HTTP server whose single handler merges query parameters with the form body of a
 * POST, then routes each request to the plugin calls, the verse scripts, the media folder or a
 * 404. Any exception thrown while answering becomes a 500 reply carrying the exception text. Every
 * {BASE} in the data is replaced with the server's own address, so links in the data lead back to
 * this server, and port 0 picks a free port. Categories and posts are only read after
 * construction. Added verses and vote counts stay in memory, are shared by all requests under the
 * site's lock, and are gone when the process ends, unlike a site backed by a database.
 */
public class WordPressSite {
    private static final Path DIR = Path.of("stubs/site");

    private final HttpServer server;
    private final String base;
    private final List<JSONObject> categories = new ArrayList<>();
    private final List<JSONObject> posts = new ArrayList<>(); // newest first
    private final List<JSONObject> verses = new ArrayList<>(); // guarded by this

    private WordPressSite(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String text = Files.readString(DIR.resolve("data.json"), StandardCharsets.UTF_8).replace("{BASE}", base);
        try {
            JSONObject data = new JSONObject(text);
            addAll(categories, data.getJSONArray("categories"));
            addAll(posts, data.getJSONArray("posts"));
            addAll(verses, data.getJSONArray("verses"));
        } catch (JSONException e) {
            throw new IOException("bad data.json: " + e.getMessage(), e);
        }
        posts.sort((a, b) -> {
            int c = b.optString("date").compareTo(a.optString("date"));
            return c != 0 ? c : Integer.compare(b.optInt("id"), a.optInt("id"));
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
    }

    public static WordPressSite start(int port) throws IOException {
        WordPressSite site = new WordPressSite(port);
        site.server.start();
        return site;
    }

    public String baseUrl() {
        return base;
    }

    public static void main(String[] args) throws Exception {
        WordPressSite site = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(site.baseUrl());
        Thread.currentThread().join();
    }

    private static void addAll(List<JSONObject> list, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
            if (method.equals("POST")) {
                p.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            if (path.equals("/") && p.containsKey("json")) {
                String json = api(p);
                if (json == null) send(ex, 404, "text/plain", "Not found");
                else send(ex, 200, "application/json", json);
            } else if (path.equals("/getverse.php")) {
                synchronized (this) {
                    JSONArray out = new JSONArray();
                    for (int i = verses.size() - 1; i >= 0; i--) out.put(verseJson(verses.get(i)));
                    send(ex, 200, "application/json", out.toString());
                }
            } else if (path.equals("/addverse.php") && method.equals("POST")) {
                send(ex, 200, "text/plain", String.valueOf(addVerse(p.get("fromuser"), p.get("verse"))));
            } else if ((path.equals("/voteup.php") || path.equals("/votedown.php")) && method.equals("POST")) {
                String key = path.equals("/voteup.php") ? "voteup" : "votedown";
                Integer count = vote(p.get("verseid"), key, p.get("mode"));
                if (count == null) send(ex, 404, "text/plain", "No such verse");
                else send(ex, 200, "text/plain", String.valueOf(count));
            } else if (path.startsWith("/media/")) {
                String name = path.substring("/media/".length());
                Path file = DIR.resolve("media").resolve(name);
                if (!Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", "Not found");
                } else {
                    String type = name.endsWith(".png") ? "image/png"
                            : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
                    send(ex, 200, type, Files.readAllBytes(file));
                }
            } else {
                send(ex, 404, "text/plain", "Not found");
            }
        } catch (Exception e) { // JSONException is checked on Android, unchecked in newer org.json
            send(ex, 500, "text/plain", "Error: " + e);
        } finally {
            ex.close();
        }
    }

    /** Answers a JSON API plugin call, or null if the method is unknown. */
    private String api(Map<String, String> p) throws JSONException {
        String method = p.get("json");
        int count = intParam(p, "count", 10), page = intParam(p, "page", 1);
        if (method.equals("get_category_index")) {
            JSONArray list = new JSONArray();
            for (JSONObject c : categories) list.put(categoryJson(c));
            return new JSONObject().put("status", "ok").put("count", list.length()).put("categories", list).toString();
        }
        if (method.equals("get_recent_posts")) return postPage(posts, count, page).toString();
        if (method.equals("get_category_posts")) {
            JSONObject cat = findCategory(intParam(p, "category_id", -1));
            if (cat == null) return new JSONObject().put("status", "error").put("error", "Not found.").toString();
            List<JSONObject> chosen = new ArrayList<>();
            for (JSONObject post : posts) if (hasCategory(post, cat.getInt("id"))) chosen.add(post);
            return postPage(chosen, count, page).put("category", categoryJson(cat)).toString();
        }
        return null;
    }

    private JSONObject postPage(List<JSONObject> list, int count, int page) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * count; i >= 0 && i < page * count && i < list.size(); i++) {
            out.put(postJson(list.get(i)));
        }
        return new JSONObject().put("status", "ok").put("count", out.length()).put("count_total", list.size())
                .put("pages", (list.size() + count - 1) / count).put("posts", out);
    }

    private JSONObject postJson(JSONObject post) throws JSONException {
        JSONObject out = new JSONObject(post.toString());
        JSONArray ids = post.getJSONArray("categories"), cats = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject c = findCategory(ids.getInt(i));
            if (c != null) cats.put(categoryJson(c));
        }
        out.put("categories", cats);
        if (!out.has("tags")) out.put("tags", new JSONArray());
        if (!out.has("attachments")) out.put("attachments", new JSONArray());
        return out;
    }

    private JSONObject categoryJson(JSONObject cat) throws JSONException {
        int n = 0;
        for (JSONObject post : posts) if (hasCategory(post, cat.getInt("id"))) n++;
        return new JSONObject(cat.toString()).put("post_count", n);
    }

    private JSONObject findCategory(int id) {
        for (JSONObject c : categories) if (c.optInt("id") == id) return c;
        return null;
    }

    private static boolean hasCategory(JSONObject post, int id) throws JSONException {
        JSONArray ids = post.getJSONArray("categories");
        for (int i = 0; i < ids.length(); i++) if (ids.getInt(i) == id) return true;
        return false;
    }

    private static JSONObject verseJson(JSONObject v) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[] {"id", "verse", "username", "createdate", "voteup", "votedown"}) {
            out.put(key, v.optString(key));
        }
        return out;
    }

    private synchronized int addVerse(String user, String text) throws JSONException {
        int id = 0;
        for (JSONObject v : verses) id = Math.max(id, v.optInt("id"));
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        verses.add(new JSONObject().put("id", id + 1).put("verse", text).put("username", user)
                .put("createdate", now).put("voteup", 0).put("votedown", 0));
        return id + 1;
    }

    private synchronized Integer vote(String verseId, String key, String mode) throws JSONException {
        int id = Integer.parseInt(verseId), delta = Integer.parseInt(mode);
        for (JSONObject v : verses) {
            if (v.optInt("id") == id) {
                int count = v.optInt(key) + delta;
                v.put(key, count);
                return count;
            }
        }
        return null;
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        return p.containsKey(key) ? Integer.parseInt(p.get(key)) : fallback;
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
