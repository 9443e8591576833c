/*
 * Answers the five lyric hosts from the server's catalogue. handle() first checks the host,
 * answers 404 for any host listed in down, reads the body and then dispatches; each host routine
 * builds its reply with obj() and sends it through StubServer.json. All timed lyrics come from the
 * catalogue song's "lyric" LRC: parseLrc turns it into Line records whose words get evenly split
 * timings, and each routine writes those in its own bracket syntax. Unknown paths get 404, and a
 * song that is not found gives empty lyrics, or 404 for the download path.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The lyric hosts of the stub server (see StubServer): answered from the same catalogue, each in its client's shape.
 * <ul>
 * <li>interface.music.163.com/eapi/...: form params=HEX, AES-128-ECB with the app's placeholder key (as
 * LyricApiCrypto writes it): cloudsearch/pc and song/lyric/v1 (lrc, tlyric, romalrc and word-timed yrc).</li>
 * <li>u.y.qq.com/cgi-bin/musicu.fcg: GetSession, DoSearchForQQMusicLite, GetPlayLyricInfo (QRC XML, plain text).</li>
 * <li>mobilecdn.kugou.com song search; lyrics.kugou.com search (candidates) and download (Base64 of plain KRC, with
 * the translation in its [language:] tag).</li>
 * <li>lrclib.net/api: search and get (line-level LRC).</li>
 * </ul>
 * Word timings come from each catalogue LRC line, split evenly across its words (per word where the text has
 * spaces, else per character); the catalogue's "translation" LRC serves the translation tracks.
 */
public final class LyricHosts {
    /** Lyric hosts that answer 404, as a source that is down (tests add and clear names). */
    public static final Set<String> down = ConcurrentHashMap.newKeySet();

    private static final Pattern LRC_LINE = Pattern.compile("^\\[(\\d+):(\\d+)\\.(\\d+)\\](.*)$");

    private LyricHosts() {}

    /** Answers a request for one of the lyric hosts; false when the host is not one of them. */
    static boolean handle(StubServer stub, HttpExchange ex, String host, String path, Map<String, String> q)
            throws IOException {
        if (!List.of("interface.music.163.com", "u.y.qq.com", "mobilecdn.kugou.com", "lyrics.kugou.com", "lrclib.net")
                .contains(host)) return false;
        if (down.contains(host)) { StubServer.json(ex, 404, StubServer.error("down")); return true; }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        switch (host) {
            case "interface.music.163.com": netease(stub, ex, path, body); break;
            case "u.y.qq.com": qq(stub, ex, JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("request")); break;
            case "mobilecdn.kugou.com": kugouSearch(stub, ex, q); break;
            case "lyrics.kugou.com": kugouLyrics(stub, ex, path, q); break;
            default: lrclib(stub, ex, path, q);
        }
        return true;
    }

    // --- Netease eapi -----------------------------------------------------------------------------------------

    private static void netease(StubServer stub, HttpExchange ex, String path, String body) throws IOException {
        JsonObject args = JsonParser.parseString(eapiPlaintext(body).split("-36cd479b6b5-")[1]).getAsJsonObject();
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        if (path.equals("/eapi/cloudsearch/pc")) {
            JsonArray songs = new JsonArray();
            for (JsonObject s : stub.search(StubServer.str(args, "s"))) {
                songs.add(obj("id", id(s), "name", StubServer.str(s, "name"), "ar", artists(s),
                    "al", obj("name", StubServer.str(s, "album")), "dt", ms(s)));
            }
            out.add("result", obj("songs", songs, "songCount", songs.size()));
        } else if (path.equals("/eapi/song/lyric/v1")) {
            JsonObject s = stub.song(StubServer.str(args, "id"));
            StringBuilder yrc = new StringBuilder();
            for (Line l : s == null ? List.<Line>of() : lines(s)) {
                yrc.append('[').append(l.start).append(',').append(l.dur).append(']');
                for (int i = 0; i < l.words.size(); i++) {
                    yrc.append('(').append(l.wordStart(i)).append(',').append(l.wordDur(i)).append(",0)").append(l.words.get(i));
                }
                yrc.append('\n');
            }
            out.add("lrc", obj("lyric", s == null ? "" : StubServer.str(s, "lyric")));
            out.add("tlyric", obj("lyric", s == null ? "" : StubServer.str(s, "translation")));
            out.add("romalrc", obj("lyric", ""));
            out.add("yrc", obj("lyric", yrc.toString()));
        } else {
            StubServer.json(ex, 404, StubServer.error("no such path " + path));
            return;
        }
        StubServer.json(ex, 200, out);
    }

    /** The request as the app's LyricApiCrypto writes it: "params=" + hex of AES-128-ECB (PKCS#7) with its key. */
    private static String eapiPlaintext(String body) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8), "AES"));
            String hex = body.substring(body.indexOf('=') + 1);
            byte[] data = new byte[hex.length() / 2];
            for (int i = 0; i < data.length; i++) data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            return new String(c.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException("bad eapi params", e);
        }
    }

    // --- QQ Music musicu.fcg ----------------------------------------------------------------------------------

    private static void qq(StubServer stub, HttpExchange ex, JsonObject request) throws IOException {
        JsonObject param = request.getAsJsonObject("param");
        JsonObject data = new JsonObject();
        switch (StubServer.str(request, "method")) {
            case "GetSession":
                data.add("session", obj("uid", "0", "sid", "stub-session", "userip", "127.0.0.1"));
                break;
            case "DoSearchForQQMusicLite": {
                JsonArray items = new JsonArray();
                for (JsonObject s : stub.search(StubServer.str(param, "query"))) {
                    items.add(obj("id", id(s), "title", StubServer.str(s, "name"), "singer", artists(s),
                        "album", obj("name", StubServer.str(s, "album")), "interval", s.get("duration").getAsInt()));
                }
                data.add("body", obj("item_song", items));
                break;
            }
            case "GetPlayLyricInfo": {
                JsonObject s = stub.song(StubServer.str(param, "songID"));
                StringBuilder qrc = new StringBuilder();
                for (Line l : s == null ? List.<Line>of() : lines(s)) {
                    qrc.append('[').append(l.start).append(',').append(l.dur).append(']');
                    for (int i = 0; i < l.words.size(); i++) {
                        qrc.append(l.words.get(i)).append('(').append(l.wordStart(i)).append(',').append(l.wordDur(i)).append(')');
                    }
                    qrc.append('\n');
                }
                String content = qrc.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replace("'", "&apos;");
                String trans = s == null ? "" : StubServer.str(s, "translation");
                data.addProperty("songID", StubServer.str(param, "songID"));
                data.addProperty("lyric", s == null ? "" : "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<QrcInfos>\n"
                    + "<LyricInfo LyricCount=\"1\">\n<Lyric_1 LyricType=\"1\" LyricContent=\"" + content + "\"/>\n"
                    + "</LyricInfo>\n</QrcInfos>");
                data.addProperty("trans", trans);
                data.addProperty("roma", "");
                data.addProperty("qrc_t", s == null ? 0 : 1);
                data.addProperty("lrc_t", s == null ? 0 : 1);
                data.addProperty("trans_t", trans.isEmpty() ? 0 : 1);
                data.addProperty("roma_t", 0);
                break;
            }
            default:
                data.addProperty("error", "unknown method");
        }
        StubServer.json(ex, 200, obj("code", 0, "request", obj("code", 0, "data", data)));
    }

    // --- Kugou ------------------------------------------------------------------------------------------------

    private static void kugouSearch(StubServer stub, HttpExchange ex, Map<String, String> q) throws IOException {
        JsonArray info = new JsonArray();
        for (JsonObject s : stub.search(q.getOrDefault("keyword", ""))) {
            info.add(obj("hash", "kg" + StubServer.str(s, "id"), "songname", StubServer.str(s, "name"),
                "singername", StubServer.str(s, "artist"), "album_name", StubServer.str(s, "album"),
                "duration", s.get("duration").getAsInt(), "audio_id", id(s)));
        }
        StubServer.json(ex, 200, obj("status", 1, "data", obj("info", info)));
    }

    private static void kugouLyrics(StubServer stub, HttpExchange ex, String path, Map<String, String> q) throws IOException {
        JsonObject out = new JsonObject();
        if (path.equals("/search")) {
            JsonArray candidates = new JsonArray();
            JsonObject s = stub.song(q.getOrDefault("hash", "").replace("kg", ""));
            if (s != null) candidates.add(obj("id", StubServer.str(s, "id"), "accesskey", "ak" + StubServer.str(s, "id"),
                "nickname", "stub", "duration", ms(s), "score", 60));
            out.addProperty("status", 200);
            out.add("candidates", candidates);
        } else if (path.equals("/download")) {
            JsonObject s = stub.song(q.getOrDefault("id", ""));
            if (s == null || !q.getOrDefault("accesskey", "").equals("ak" + StubServer.str(s, "id"))) {
                StubServer.json(ex, 404, StubServer.error("no lyric"));
                return;
            }
            out.addProperty("status", 200);
            out.addProperty("fmt", "krc");
            out.addProperty("content", Base64.getEncoder().encodeToString(krc(s).getBytes(StandardCharsets.UTF_8)));
        } else {
            StubServer.json(ex, 404, StubServer.error("no such path " + path));
            return;
        }
        StubServer.json(ex, 200, out);
    }

    /** Plain KRC: [start,dur]&lt;offset,dur,0&gt;word (offsets from the line start), translation in [language:]. */
    private static String krc(JsonObject s) {
        StringBuilder krc = new StringBuilder("[ti:" + StubServer.str(s, "name") + "]\n[ar:" + StubServer.str(s, "artist") + "]\n");
        List<Line> lines = lines(s);
        Map<Integer, String> trans = new HashMap<>();
        for (Line t : parseLrc(StubServer.str(s, "translation"))) trans.put(t.start, t.text);
        if (!trans.isEmpty()) {
            JsonArray rows = new JsonArray();
            for (Line l : lines) {
                JsonArray row = new JsonArray();
                row.add(trans.getOrDefault(l.start, ""));
                rows.add(row);
            }
            JsonArray content = new JsonArray();
            content.add(obj("language", 0, "type", 1, "lyricContent", rows));
            JsonObject language = obj("content", content, "version", 1);
            krc.append("[language:").append(Base64.getEncoder().encodeToString(language.toString()
                .getBytes(StandardCharsets.UTF_8))).append("]\n");
        }
        for (Line l : lines) {
            krc.append('[').append(l.start).append(',').append(l.dur).append(']');
            for (int i = 0; i < l.words.size(); i++) {
                krc.append('<').append(l.wordStart(i) - l.start).append(',').append(l.wordDur(i)).append(",0>").append(l.words.get(i));
            }
            krc.append('\n');
        }
        return krc.toString();
    }

    // --- Lrclib -----------------------------------------------------------------------------------------------

    private static void lrclib(StubServer stub, HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.equals("/api/search")) {
            JsonArray out = new JsonArray();
            for (JsonObject s : stub.search(q.getOrDefault("q", ""))) out.add(lrclibRow(s));
            StubServer.json(ex, 200, out);
        } else if (path.startsWith("/api/get/") && stub.song(path.substring(9)) != null) {
            JsonObject s = stub.song(path.substring(9));
            JsonObject out = lrclibRow(s);
            out.addProperty("syncedLyrics", StubServer.str(s, "lyric"));
            out.addProperty("plainLyrics", StubServer.str(s, "lyric").replaceAll("(?m)^\\[[^\\]]*\\]", ""));
            StubServer.json(ex, 200, out);
        } else {
            StubServer.json(ex, 404, StubServer.error("no such path " + path));
        }
    }

    private static JsonObject lrclibRow(JsonObject s) {
        return obj("id", id(s), "trackName", StubServer.str(s, "name"), "artistName", StubServer.str(s, "artist"),
            "albumName", StubServer.str(s, "album"), "duration", s.get("duration").getAsDouble(), "instrumental", false);
    }

    // --- JSON helpers -----------------------------------------------------------------------------------------

    /** A JSON object from key, value pairs (values: JsonElement, Number, Boolean or String). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    private static long id(JsonObject s) {
        return Long.parseLong(StubServer.str(s, "id"));
    }

    private static long ms(JsonObject s) {
        return s.get("duration").getAsLong() * 1000;
    }

    /** [{name: artist}], as the Netease and QQ song rows carry it. */
    private static JsonArray artists(JsonObject s) {
        JsonArray a = new JsonArray();
        a.add(obj("name", StubServer.str(s, "artist")));
        return a;
    }

    // --- word timings -----------------------------------------------------------------------------------------

    /** A catalogue LRC line: start, length (to the next line; 5 s for the last), words. */
    private static final class Line {
        final int start, dur;
        final String text;
        final List<String> words = new ArrayList<>();

        Line(int start, int dur, String text) {
            this.start = start;
            this.dur = dur;
            this.text = text;
            if (text.contains(" ")) for (String w : text.split("(?<= )")) words.add(w);
            else text.codePoints().forEach(c -> words.add(new String(Character.toChars(c))));
        }

        int wordStart(int i) {
            return start + dur * i / words.size();
        }

        int wordDur(int i) {
            return dur * (i + 1) / words.size() - dur * i / words.size();
        }
    }

    private static List<Line> lines(JsonObject s) {
        return parseLrc(StubServer.str(s, "lyric"));
    }

    private static List<Line> parseLrc(String lrc) {
        List<Integer> times = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (String raw : lrc.split("\n")) {
            Matcher m = LRC_LINE.matcher(raw.trim());
            if (!m.matches() || m.group(4).isBlank()) continue;
            String frac = (m.group(3) + "00").substring(0, 3);
            times.add(Integer.parseInt(m.group(1)) * 60_000 + Integer.parseInt(m.group(2)) * 1000 + Integer.parseInt(frac));
            texts.add(m.group(4).trim());
        }
        List<Line> out = new ArrayList<>();
        for (int i = 0; i < times.size(); i++) {
            int start = times.get(i);
            int end = i + 1 < times.size() ? times.get(i + 1) : start + 5000;
            out.add(new Line(start, end - start, texts.get(i)));
        }
        return out;
    }
}
