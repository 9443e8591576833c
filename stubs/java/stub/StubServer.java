package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Local stand-in for every outside host the app calls, for tests and the start command: one HTTP server on
 * 127.0.0.1 (ephemeral port). The app reaches it through com.evvolia.app.api.HostConfig, which turns
 * https://HOST/path into http://127.0.0.1:PORT/HOST/path, so the first path segment names the host replaced:
 * <ul>
 * <li>app-backend.example (AuthApi's absolute paths arrive as /api/...): the app's back end, in memory: users, tokens, favourites, playlists, the
 * shared playlist with its per-user quota, listening stats, avatars, heartbeat, announcement.</li>
 * <li>www.yinyueku.cn/api.php: search, url, pic and lyric over the catalogue in stubs/catalog.json.</li>
 * <li>music.163.com: search, song detail, album, song page, outer media url.</li>
 * <li>evvolia-android.pages.dev/version.json and downloads.example: the update manifest (version set by a test)
 * and the APK file.</li>
 * <li>the lyric hosts (Netease eapi, QQ musicu.fcg, Kugou, Lrclib): LyricHosts.</li>
 * <li>/audio/ID.wav and /cover/ID.png: the catalogue's audio (16-bit PCM WAV, a tone as long as the song) and
 * covers (one solid disc each).</li>
 * </ul>
 */
public final class StubServer implements AutoCloseable {
    private static final Gson GSON = new Gson();
    private static final int SAMPLE_RATE = 8000;

    private final HttpServer server;
    private final List<JsonObject> catalog = new ArrayList<>();
    /** Every request as "METHOD /host/path?query", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    // Settings a test may change.
    public volatile String versionName = "1.0.0";
    public volatile int versionCode = 1;
    public volatile boolean forceUpdate = false;
    public volatile boolean versionHostFails = false;
    public volatile String announcementTitle = "欢迎使用 EvvoLia";
    public volatile String announcementContent = "这是一条测试公告。";
    public volatile int announcementMinReadSeconds = 1;
    public volatile String announcementUpdatedAt = "2026-12-01 08:00:00";
    /** When true, audio requests ignore Range and answer 200 with the whole file. */
    public volatile boolean ignoreRange = false;
    /** Audio ids whose url answers 404 once (the app must fetch a fresh url). */
    public final List<String> brokenAudioOnce = new CopyOnWriteArrayList<>();
    /** Audio ids whose next whole-file answer breaks off halfway (the connection drops), once. */
    public final List<String> cutAudioOnce = new CopyOnWriteArrayList<>();
    /** While set, ranged (206) answers wait until it opens. */
    public volatile CountDownLatch holdRanges;
    public final int sharedQuota = 4;

    // Back-end state.
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> favorites = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> playlists = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> playlistSongs = new ConcurrentHashMap<>();
    private final List<JsonObject> shared = new CopyOnWriteArrayList<>();
    private final Map<String, Long> listeningMs = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(100);
    private final Map<String, byte[]> audioCache = new ConcurrentHashMap<>();

    public StubServer() throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/catalog.json"))).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("songs")) catalog.add(e.getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    /** The base address for HostConfig.base. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How many requests so far started with the given "METHOD /host/path" prefix. */
    public long count(String prefix) {
        return requests.stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    // ---------------------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            Map<String, String> q = parseQuery(query);
            String[] parts = path.split("/", 3);
            String host = parts.length > 1 ? parts[1] : "";
            String rest = parts.length > 2 ? "/" + parts[2] : "/";
            switch (host) {
                case "app-backend.example": backend(ex, rest, q); break;
                case "api": backend(ex, path, q); break; // AuthApi's absolute paths drop the host segment
                case "www.yinyueku.cn": yinyueku(ex, q); break;
                case "music.163.com": netease(ex, rest, q); break;
                case "evvolia-android.pages.dev": version(ex); break;
                case "downloads.example": ranged(ex, "application/vnd.android.package-archive", apk()); break;
                case "audio": audio(ex, rest.substring(1).replace(".wav", "")); break;
                case "cover": send(ex, 200, "image/png", cover(rest.substring(1).replace(".png", ""))); break;
                default:
                    if (!LyricHosts.handle(this, ex, host, rest, q)) json(ex, 404, error("unknown host " + host));
            }
        } catch (RuntimeException e) {
            json(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    // --- app back end -----------------------------------------------------------------------------------------

    private void backend(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        boolean post = ex.getRequestMethod().equals("POST");
        JsonObject body = post ? JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(),
            StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
        switch ((post ? "POST " : "GET ") + path) {
            case "POST /api/auth/register": {
                String name = str(body, "username");
                if (name.isEmpty() || str(body, "password").isEmpty()) { json(ex, 200, result(false, "用户名和密码不能为空")); return; }
                synchronized (users) {
                    if (users.containsKey(name)) { json(ex, 200, result(false, "用户名已存在")); return; }
                    JsonObject user = new JsonObject();
                    user.addProperty("userId", "u" + ids.incrementAndGet());
                    user.addProperty("username", name);
                    user.addProperty("qq", str(body, "qq"));
                    user.addProperty("password", str(body, "password"));
                    user.addProperty("registerTime", Instant.now().toString());
                    users.put(name, user);
                }
                json(ex, 200, result(true, "注册成功"));
                return;
            }
            case "POST /api/auth/login": {
                JsonObject user = users.get(str(body, "username"));
                if (user == null || !str(user, "password").equals(str(body, "password"))) {
                    json(ex, 200, result(false, "用户名或密码错误"));
                    return;
                }
                user.addProperty("lastLoginTime", Instant.now().toString());
                JsonObject out = result(true, "登录成功");
                JsonObject info = user.deepCopy();
                info.remove("password");
                out.add("user", info);
                out.addProperty("token", "token-" + str(user, "userId") + "-" + ids.incrementAndGet());
                out.addProperty("expires_at", Instant.now().plusSeconds(86400).toString());
                json(ex, 200, out);
                return;
            }
            case "POST /api/auth/heartbeat":
                json(ex, 200, result(findUser(str(body, "user_id")) != null, null));
                return;
            case "POST /api/auth/avatar": {
                JsonObject user = findUser(str(body, "user_id"));
                if (user != null) user.addProperty("avatar", str(body, "avatar"));
                JsonObject out = result(user != null, null);
                out.addProperty("avatar", str(body, "avatar"));
                json(ex, 200, out);
                return;
            }
            case "GET /api/announcement": {
                JsonObject out = new JsonObject();
                out.addProperty("title", announcementTitle);
                out.addProperty("content", announcementContent);
                out.addProperty("min_read_seconds", announcementMinReadSeconds);
                out.addProperty("updated_at", announcementUpdatedAt);
                json(ex, 200, out);
                return;
            }
            case "POST /api/favorites": {
                List<JsonObject> list = favorites.computeIfAbsent(str(body, "user_id"), k -> new CopyOnWriteArrayList<>());
                list.removeIf(f -> str(f, "song_id").equals(str(body, "song_id")));
                JsonObject row = songRow(body);
                list.add(row);
                JsonObject out = result(true, "收藏成功");
                out.addProperty("id", str(row, "id"));
                json(ex, 200, out);
                return;
            }
            case "POST /api/favorites/remove": {
                List<JsonObject> list = favorites.getOrDefault(str(body, "user_id"), Collections.emptyList());
                boolean removed = list.removeIf(f -> str(f, "song_id").equals(str(body, "song_id")));
                json(ex, 200, result(removed, removed ? "已取消收藏" : "收藏不存在"));
                return;
            }
            case "GET /api/favorites":
                json(ex, 200, array(favorites.getOrDefault(q.getOrDefault("user_id", ""), Collections.emptyList())));
                return;
            case "POST /api/playlists": {
                if (str(body, "name").isEmpty()) { json(ex, 200, result(false, "歌单名称不能为空")); return; }
                JsonObject p = new JsonObject();
                String id = "p" + ids.incrementAndGet();
                p.addProperty("id", id);
                p.addProperty("user_id", str(body, "user_id"));
                p.addProperty("name", str(body, "name"));
                p.addProperty("description", str(body, "description"));
                p.addProperty("created_at", Instant.now().toString());
                p.addProperty("updated_at", Instant.now().toString());
                playlists.put(id, p);
                playlistSongs.put(id, new CopyOnWriteArrayList<>());
                JsonObject out = result(true, "创建成功");
                out.addProperty("id", id);
                json(ex, 200, out);
                return;
            }
            case "POST /api/playlists/delete": {
                JsonObject p = ownPlaylist(body);
                if (p != null) { playlists.remove(str(p, "id")); playlistSongs.remove(str(p, "id")); }
                json(ex, 200, result(p != null, p != null ? "已删除" : "歌单不存在"));
                return;
            }
            case "GET /api/playlists": {
                JsonArray out = new JsonArray();
                for (JsonObject p : playlists.values()) {
                    if (!str(p, "user_id").equals(q.getOrDefault("user_id", ""))) continue;
                    JsonObject row = p.deepCopy();
                    List<JsonObject> songs = playlistSongs.getOrDefault(str(p, "id"), Collections.emptyList());
                    row.addProperty("song_count", songs.size());
                    if (!songs.isEmpty()) row.addProperty("cover", str(songs.get(0), "song_cover"));
                    out.add(row);
                }
                json(ex, 200, out);
                return;
            }
            case "POST /api/playlists/songs": {
                JsonObject p = ownPlaylist(body);
                if (p == null) { json(ex, 200, result(false, "歌单不存在")); return; }
                List<JsonObject> songs = playlistSongs.get(str(p, "id"));
                if (songs.stream().anyMatch(s -> str(s, "song_id").equals(str(body, "song_id")))) {
                    json(ex, 200, result(false, "歌曲已在歌单中"));
                    return;
                }
                JsonObject row = songRow(body);
                row.addProperty("playlist_id", str(p, "id"));
                songs.add(row);
                json(ex, 200, result(true, "添加成功"));
                return;
            }
            case "POST /api/playlists/songs/remove": {
                JsonObject p = ownPlaylist(body);
                boolean removed = p != null && playlistSongs.get(str(p, "id"))
                    .removeIf(s -> str(s, "song_id").equals(str(body, "song_id")));
                json(ex, 200, result(removed, removed ? "已移除" : "歌曲不在歌单中"));
                return;
            }
            case "GET /api/playlists/songs": {
                JsonObject p = playlists.get(q.getOrDefault("playlist_id", ""));
                boolean own = p != null && str(p, "user_id").equals(q.getOrDefault("user_id", ""));
                json(ex, 200, array(own ? playlistSongs.get(str(p, "id")) : Collections.emptyList()));
                return;
            }
            case "GET /api/playlists/shared":
                json(ex, 200, array(shared));
                return;
            case "POST /api/playlists/shared/songs": {
                String user = str(body, "user_id");
                long used = shared.stream().filter(s -> str(s, "user_id").equals(user)).count();
                if (used >= sharedQuota) { json(ex, 403, error("推荐次数已用完")); return; }
                if (shared.stream().anyMatch(s -> str(s, "song_id").equals(str(body, "song_id")))) {
                    json(ex, 409, error("这首歌已在共享歌单中"));
                    return;
                }
                JsonObject row = songRow(body);
                row.addProperty("username", str(body, "username"));
                shared.add(row);
                JsonObject out = result(true, "推荐成功");
                out.addProperty("remaining", sharedQuota - used - 1);
                json(ex, 200, out);
                return;
            }
            case "POST /api/playlists/shared/songs/remove": {
                boolean removed = shared.removeIf(s -> str(s, "user_id").equals(str(body, "user_id"))
                    && str(s, "song_id").equals(str(body, "song_id")));
                json(ex, removed ? 200 : 404, result(removed, removed ? "已移除推荐" : "只能移除自己的推荐"));
                return;
            }
            case "GET /api/playlists/shared/user-count": {
                String user = q.getOrDefault("user_id", "");
                JsonObject out = new JsonObject();
                out.addProperty("user_id", user);
                out.addProperty("count", shared.stream().filter(s -> str(s, "user_id").equals(user)).count());
                out.addProperty("max", sharedQuota);
                json(ex, 200, out);
                return;
            }
            case "POST /api/stats/listening":
                listeningMs.put(str(body, "user_id"), body.get("total_ms").getAsLong());
                json(ex, 200, result(true, null));
                return;
            case "GET /api/stats/listening": {
                JsonObject out = new JsonObject();
                out.addProperty("user_id", q.getOrDefault("user_id", ""));
                out.addProperty("total_ms", listeningMs.getOrDefault(q.getOrDefault("user_id", ""), 0L));
                out.addProperty("updated_at", Instant.now().toString());
                json(ex, 200, out);
                return;
            }
            default:
                json(ex, 404, error("no such endpoint " + path));
        }
    }

    /** The listening total the back end holds for a user (ms), or null. */
    public Long listeningMs(String userId) {
        return listeningMs.get(userId);
    }

    /** The user record (without the password check) by id, or null. */
    public JsonObject findUser(String userId) {
        return users.values().stream().filter(u -> str(u, "userId").equals(userId)).findFirst().orElse(null);
    }

    private JsonObject ownPlaylist(JsonObject body) {
        JsonObject p = playlists.get(str(body, "playlist_id"));
        return p != null && str(p, "user_id").equals(str(body, "user_id")) ? p : null;
    }

    private JsonObject songRow(JsonObject body) {
        JsonObject row = new JsonObject();
        row.addProperty("id", "r" + ids.incrementAndGet());
        for (String k : new String[] {"user_id", "song_id", "song_name", "song_artist", "song_album", "song_cover",
                "song_lyric", "song_url", "song_source", "song_sign"}) {
            if (body.has(k) && !body.get(k).isJsonNull()) row.add(k, body.get(k));
        }
        row.addProperty("created_at", Instant.now().toString());
        return row;
    }

    // --- music hosts ------------------------------------------------------------------------------------------

    /** Catalogue songs whose name or artist holds every word of the keyword (case-insensitive). */
    public List<JsonObject> search(String keyword) {
        List<JsonObject> out = new ArrayList<>();
        String[] words = keyword.toLowerCase().trim().split("\\s+");
        for (JsonObject s : catalog) {
            String text = (str(s, "name") + " " + str(s, "artist")).toLowerCase();
            boolean all = !keyword.isBlank();
            for (String w : words) all &= text.contains(w);
            if (all) out.add(s);
        }
        return out;
    }

    public JsonObject song(String id) {
        String bare = id.contains("_") ? id.substring(id.lastIndexOf('_') + 1) : id;
        return catalog.stream().filter(s -> str(s, "id").equals(bare)).findFirst().orElse(null);
    }

    private void yinyueku(HttpExchange ex, Map<String, String> q) throws IOException {
        String types = q.getOrDefault("types", "");
        if (types.equals("search")) {
            JsonArray out = new JsonArray();
            int count = Integer.parseInt(q.getOrDefault("count", "20"));
            for (JsonObject s : search(q.getOrDefault("name", ""))) {
                if (out.size() >= count) break;
                JsonObject row = new JsonObject();
                row.addProperty("id", str(s, "id"));
                row.addProperty("name", str(s, "name"));
                JsonArray artists = new JsonArray();
                artists.add(str(s, "artist"));
                row.add("artist", artists);
                row.addProperty("album", str(s, "album"));
                row.addProperty("pic_id", str(s, "id"));
                row.addProperty("url_id", str(s, "id"));
                row.addProperty("lyric_id", str(s, "id"));
                row.addProperty("source", str(s, "source"));
                row.addProperty("sign", str(s, "sign"));
                row.addProperty("time", s.get("duration").getAsInt());
                out.add(row);
            }
            json(ex, 200, out);
            return;
        }
        JsonObject s = song(q.getOrDefault(types.equals("lyric") ? "song" : "id", q.getOrDefault("id", "")));
        if (s == null) s = song(q.getOrDefault("id", ""));
        JsonObject out = new JsonObject();
        if (s == null) { json(ex, 200, error("歌曲不存在")); return; }
        switch (types) {
            case "url": out.addProperty("url", base() + "/audio/" + str(s, "id") + ".wav"); break;
            case "pic": out.addProperty("url", base() + "/cover/" + str(s, "id") + ".png"); break;
            case "lyric": out.addProperty("lyric", str(s, "lyric")); out.addProperty("tlyric", str(s, "translation")); break;
            default: json(ex, 400, error("unknown types " + types)); return;
        }
        json(ex, 200, out);
    }

    private void netease(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.startsWith("/api/search/get/web")) {
            JsonArray songs = new JsonArray();
            for (JsonObject s : search(q.getOrDefault("s", ""))) songs.add(neteaseSong(s));
            JsonObject result = new JsonObject();
            result.add("songs", songs);
            result.addProperty("songCount", songs.size());
            JsonObject out = new JsonObject();
            out.add("result", result);
            out.addProperty("code", 200);
            json(ex, 200, out);
        } else if (path.startsWith("/api/song/detail")) {
            String id = q.getOrDefault("id", q.getOrDefault("ids", "").replaceAll("[\\[\\]\\s]", ""));
            JsonObject s = song(id);
            JsonArray songs = new JsonArray();
            if (s != null) songs.add(neteaseSong(s));
            JsonObject out = new JsonObject();
            out.add("songs", songs);
            out.addProperty("code", 200);
            json(ex, 200, out);
        } else if (path.startsWith("/api/v1/album/")) {
            String albumId = path.substring("/api/v1/album/".length());
            JsonObject album = new JsonObject();
            album.addProperty("id", albumId);
            album.addProperty("picUrl", base() + "/cover/" + albumId.replace("a", "") + ".png");
            JsonObject out = new JsonObject();
            out.add("album", album);
            out.addProperty("code", 200);
            json(ex, 200, out);
        } else if (path.startsWith("/song/media/outer/url")) {
            JsonObject s = song(q.getOrDefault("id", "").replace(".mp3", ""));
            if (s == null) { json(ex, 404, error("歌曲不存在")); return; }
            ex.getResponseHeaders().set("Location", base() + "/audio/" + str(s, "id") + ".wav");
            ex.sendResponseHeaders(302, -1);
        } else if (path.startsWith("/song")) {
            JsonObject s = song(q.getOrDefault("id", ""));
            String html = "<html><head><meta property=\"og:image\" content=\""
                + (s == null ? "" : base() + "/cover/" + str(s, "id") + ".png") + "\"></head></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            json(ex, 404, error("no such path " + path));
        }
    }

    private JsonObject neteaseSong(JsonObject s) {
        JsonObject song = new JsonObject();
        song.addProperty("id", Long.parseLong(str(s, "id")));
        song.addProperty("name", str(s, "name"));
        JsonArray artists = new JsonArray();
        JsonObject artist = new JsonObject();
        artist.addProperty("name", str(s, "artist"));
        artists.add(artist);
        song.add("artists", artists);
        song.add("ar", artists);
        JsonObject album = new JsonObject();
        album.addProperty("id", "a" + str(s, "id"));
        album.addProperty("name", str(s, "album"));
        album.addProperty("picUrl", base() + "/cover/" + str(s, "id") + ".png");
        song.add("album", album);
        song.add("al", album);
        song.addProperty("duration", s.get("duration").getAsLong() * 1000);
        song.addProperty("dt", s.get("duration").getAsLong() * 1000);
        return song;
    }

    // --- update host ------------------------------------------------------------------------------------------

    private void version(HttpExchange ex) throws IOException {
        if (versionHostFails) { json(ex, 503, error("unavailable")); return; }
        JsonObject android = new JsonObject();
        android.addProperty("version", versionName);
        android.addProperty("versionCode", versionCode);
        android.addProperty("releaseDate", "2026-12-01");
        android.addProperty("downloadUrl", "EvvoLia-" + versionName + ".apk");
        android.addProperty("changelog", "测试更新");
        android.addProperty("forceUpdate", forceUpdate);
        JsonObject out = new JsonObject();
        out.add("android", android);
        json(ex, 200, out);
    }

    /** The "APK" the update job downloads: a small zip-like file tagged with the version. */
    public byte[] apk() {
        byte[] tag = ("PK\u0003\u0004EvvoLia " + versionName + " (" + versionCode + ")\n").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[64 * 1024];
        System.arraycopy(tag, 0, out, 0, tag.length);
        return out;
    }

    // --- media ------------------------------------------------------------------------------------------------

    private void audio(HttpExchange ex, String id) throws IOException {
        JsonObject s = song(id);
        if (s == null || brokenAudioOnce.remove(id)) { json(ex, 404, error("audio not found")); return; }
        if (cutAudioOnce.remove(id)) {
            byte[] body = audioBytes(id);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body, 0, body.length / 2);
            ex.getResponseBody().flush();
            return; // handle() closes the exchange short of its length, which drops the connection
        }
        ranged(ex, "audio/wav", audioBytes(id));
    }

    /** A file body with HEAD and Range (206) support, unless ignoreRange is set (then 200 with the whole file). */
    private void ranged(HttpExchange ex, String type, byte[] body) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", type);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        if (range != null && range.startsWith("bytes=") && !ignoreRange) {
            CountDownLatch hold = holdRanges;
            if (hold != null) try { hold.await(); } catch (InterruptedException e) { throw new IOException(e); }
            String[] bounds = range.substring(6).split("-", -1);
            int start = Integer.parseInt(bounds[0]);
            int end = bounds[1].isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(bounds[1]), body.length - 1);
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            ex.sendResponseHeaders(206, end - start + 1);
            try (OutputStream out = ex.getResponseBody()) { out.write(body, start, end - start + 1); }
            return;
        }
        send(ex, 200, type, body);
    }

    /** The bytes the server serves for a catalogue song's audio. */
    public byte[] audioBytes(String id) {
        JsonObject s = song(id);
        return audioCache.computeIfAbsent(str(s, "id"), k -> wav(s.has("audio") ? s.get("audio").getAsInt()
            : s.get("duration").getAsInt(), 220 + 55 * (Integer.parseInt(k) % 8)));
    }

    /** A WAV file: 16-bit PCM mono at 8 kHz, a tone of the given pitch. */
    static byte[] wav(int seconds, int hz) {
        int dataSize = seconds * SAMPLE_RATE * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVEfmt ".getBytes()).putInt(16)
            .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
            .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataSize);
        for (int i = 0; i < seconds * SAMPLE_RATE; i++) b.putShort((short) (6000 * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE)));
        return b.array();
    }

    /** A 64x64 PNG: one solid disc whose colour follows the song id. */
    static byte[] cover(String id) {
        int h = id.hashCode();
        int r = 80 + (h & 0x7f), g = 80 + ((h >> 7) & 0x7f), bl = 80 + ((h >> 14) & 0x7f);
        int w = 64;
        byte[] raw = new byte[w * (w * 4 + 1)];
        for (int y = 0, i = 0; y < w; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                double dx = x - w / 2.0 + .5, dy = y - w / 2.0 + .5;
                boolean in = dx * dx + dy * dy <= w * w / 4.0;
                raw[i++] = (byte) r; raw[i++] = (byte) g; raw[i++] = (byte) bl; raw[i++] = (byte) (in ? 255 : 0);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length + 64];
        int n = d.deflate(buf);
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(w).putInt(w).put((byte) 8).put((byte) 6).put((byte) 0)
            .put((byte) 0).put((byte) 0);
        ByteBuffer out = ByteBuffer.allocate(8 + 25 + 12 + n + 12);
        out.put(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.array(), 13);
        chunk(out, "IDAT", buf, n);
        chunk(out, "IEND", new byte[0], 0);
        return out.array();
    }

    private static void chunk(ByteBuffer out, String type, byte[] data, int len) {
        out.putInt(len).put(type.getBytes(StandardCharsets.US_ASCII)).put(data, 0, len);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data, 0, len);
        out.putInt((int) crc.getValue());
    }

    // --- helpers ----------------------------------------------------------------------------------------------

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject result(boolean ok, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", ok);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", message);
        o.addProperty("message", message);
        return o;
    }

    private static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    static Map<String, String> parseQuery(String query) {
        Map<String, String> q = new LinkedHashMap<>();
        if (query == null) return q;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            q.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
