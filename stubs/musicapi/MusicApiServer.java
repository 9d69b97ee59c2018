// Stand-in for the app's music API server: a small HTTP server on 127.0.0.1 that answers the app's
// JSON requests from its own data file (music-data.txt beside this file) and serves each song's audio,
// a short generated tone. Every answer is computed from that data and the request.
package musicapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class MusicApiServer {
    static final int PAGE = 10;

    /** The data file's records by kind ("cat", "artist", …), each a map from id to its fields. */
    private final Map<String, Map<String, String[]>> data = new LinkedHashMap<>();
    private final List<String[]> suggestions = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer http;

    private MusicApiServer(Path dataFile) throws IOException {
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            data.computeIfAbsent(f[0], k -> new LinkedHashMap<>()).put(f[1], f);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api", this::api);
        http.createContext("/audio/", this::audio);
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static MusicApiServer start(Path dataFile) throws IOException {
        MusicApiServer server = new MusicApiServer(dataFile);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return base() + "/api";
    }

    private String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Every song's audio URL. */
    public List<String> songUrls() {
        List<String> urls = new ArrayList<>();
        for (String id : records("song").keySet()) urls.add(audioUrl(id));
        return urls;
    }

    /** The suggestions received: title and message each. */
    public List<String[]> suggestions() {
        return suggestions;
    }

    private String audioUrl(String id) {
        return base() + "/audio/" + id + ".wav";
    }

    private Map<String, String[]> records(String kind) {
        return data.getOrDefault(kind, Collections.emptyMap());
    }

    private void api(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try (InputStream in = exchange.getRequestBody()) {
            reply = answer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException | RuntimeException e) {
            reply = error("bad request: " + e.getMessage());
        }
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject error(String message) {
        JSONObject o = new JSONObject();
        try {
            o.put("status", "0").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    JSONObject answer(JSONObject request) throws JSONException {
        String method = request.optString("method");
        int page = Math.max(1, request.optInt("page", 1));
        String id = request.optString("id");
        String text = URLDecoder.decode(request.optString("search_text"), StandardCharsets.UTF_8)
                .toLowerCase(Locale.ROOT);
        JSONObject reply = new JSONObject().put("status", "1").put("verify", "1").put("message", "");
        switch (method) {
            case "home": {
                JSONArray banners = new JSONArray();
                for (String[] b : records("banner").values())
                    banners.put(new JSONObject().put("id", b[1]).put("name", b[2]).put("songs", songs(ids(b[3]))));
                return reply.put("banners", banners)
                        .put("albums", albums(page(new ArrayList<>(records("album").keySet()), 1)))
                        .put("artists", artists(page(new ArrayList<>(records("artist").keySet()), 1)))
                        .put("songs", songs(select("song", s -> s[7].equals("1"))));
            }
            case "cat_list":
                return reply.put("categories", categories(page(new ArrayList<>(records("cat").keySet()), page)));
            case "latest": {
                List<String> ids = new ArrayList<>(records("song").keySet());
                ids.sort((a, b) -> records("song").get(b)[6].compareTo(records("song").get(a)[6]));
                return reply.put("songs", songs(page(ids, page)));
            }
            case "all_songs":
                return reply.put("songs", songs(page(new ArrayList<>(records("song").keySet()), page)));
            case "album_list":
                return reply.put("albums", albums(page(new ArrayList<>(records("album").keySet()), page)));
            case "artist_list":
                return reply.put("artists", artists(page(new ArrayList<>(records("artist").keySet()), page)));
            case "playlist":
                return reply.put("playlists", playlists(page(new ArrayList<>(records("playlist").keySet()), page)));
            case "artist_album_list":
                if (!records("artist").containsKey(id)) return error("unknown artist " + id);
                return reply.put("albums", albums(page(select("album", a -> a[3].equals(id)), page)));
            case "cat_songs":
                if (!records("cat").containsKey(id)) return error("unknown category " + id);
                return reply.put("songs", songs(page(select("song", s -> s[5].equals(id)), page)));
            case "album_songs":
                if (!records("album").containsKey(id)) return error("unknown album " + id);
                return reply.put("songs", songs(page(select("song", s -> s[4].equals(id)), page)));
            case "artist_songs":
                if (!records("artist").containsKey(id)) return error("unknown artist " + id);
                return reply.put("songs", songs(page(select("song", s -> s[3].equals(id)), page)));
            case "playlist_songs":
                if (!records("playlist").containsKey(id)) return error("unknown playlist " + id);
                return reply.put("songs", songs(page(ids(records("playlist").get(id)[3]), page)));
            case "song_search": {
                String type = request.optString("type");
                // the overview (no type) holds every match; a typed search (the "All" lists) is paged
                UnaryOperator<List<String>> paged = ids -> type.isEmpty() ? ids : page(ids, page);
                if (type.isEmpty() || type.equals("song"))
                    reply.put("songs", songs(paged.apply(select("song", s -> matches(s[2], text)))));
                if (type.isEmpty() || type.equals("artist"))
                    reply.put("artists", artists(paged.apply(select("artist", a -> matches(a[2], text)))));
                if (type.isEmpty() || type.equals("album"))
                    reply.put("albums", albums(paged.apply(select("album", a -> matches(a[2], text)))));
                return reply;
            }
            case "app_details":
                return reply.put("login_enabled", Boolean.parseBoolean(records("setting").get("login_enabled")[2]));
            case "login": {
                for (String[] u : records("user").values())
                    if (u[3].equalsIgnoreCase(request.optString("email")) && u[4].equals(request.optString("password")))
                        return reply.put("user", user(u));
                return reply.put("verify", "0").put("message", "Wrong email or password");
            }
            case "user_status": {
                String[] u = records("user").get(request.optString("user_id"));
                if (u == null || u[5].equals("-1")) return reply.put("verify", "-1").put("message", "Access refused");
                return reply;
            }
            case "profile": {
                String[] u = records("user").get(request.optString("user_id"));
                if (u == null) return error("unknown user");
                return reply.put("user", user(u));
            }
            case "suggest": {
                String message = request.optString("message");
                if (message.trim().isEmpty()) return error("empty suggestion");
                suggestions.add(new String[]{request.optString("title"), message});
                return reply.put("message", "Thank you");
            }
            default:
                return error("unknown method " + method);
        }
    }

    private static boolean matches(String name, String text) {
        return name.toLowerCase(Locale.ROOT).contains(text);
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.split(",")) if (!id.isEmpty()) ids.add(id);
        return ids;
    }

    private List<String> select(String kind, Predicate<String[]> test) {
        List<String> ids = new ArrayList<>();
        for (String[] r : records(kind).values()) if (test.test(r)) ids.add(r[1]);
        return ids;
    }

    private static List<String> page(List<String> ids, int page) {
        int from = Math.min(ids.size(), (page - 1) * PAGE);
        return ids.subList(from, Math.min(ids.size(), from + PAGE));
    }

    private JSONArray songs(List<String> ids) throws JSONException {
        JSONArray a = new JSONArray();
        for (String id : ids) {
            String[] s = records("song").get(id);
            a.put(new JSONObject().put("id", id).put("title", s[2]).put("artist", records("artist").get(s[3])[2])
                    .put("album", records("album").get(s[4])[2]).put("date", s[6]).put("url", audioUrl(id)));
        }
        return a;
    }

    private JSONArray albums(List<String> ids) throws JSONException {
        JSONArray a = new JSONArray();
        for (String id : ids) {
            String[] r = records("album").get(id);
            a.put(new JSONObject().put("id", id).put("name", r[2]).put("artist", records("artist").get(r[3])[2]));
        }
        return a;
    }

    private JSONArray artists(List<String> ids) throws JSONException {
        return named("artist", ids);
    }

    private JSONArray categories(List<String> ids) throws JSONException {
        return named("cat", ids);
    }

    private JSONArray playlists(List<String> ids) throws JSONException {
        return named("playlist", ids);
    }

    private JSONArray named(String kind, List<String> ids) throws JSONException {
        JSONArray a = new JSONArray();
        for (String id : ids) a.put(new JSONObject().put("id", id).put("name", records(kind).get(id)[2]));
        return a;
    }

    private static JSONObject user(String[] u) throws JSONException {
        return new JSONObject().put("id", u[1]).put("name", u[2]).put("email", u[3]);
    }

    /** A song's audio: one second of a tone whose pitch follows the song id, as 8 kHz 8-bit WAV. */
    private void audio(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/audio/".length());
        String id = name.replace(".wav", "");
        if (!records("song").containsKey(id)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        int rate = 8000;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        int32(wav, 36 + rate);
        wav.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        int32(wav, 16);
        wav.write(new byte[]{1, 0, 1, 0});
        int32(wav, rate);
        int32(wav, rate);
        wav.write(new byte[]{1, 0, 8, 0});
        wav.write("data".getBytes(StandardCharsets.US_ASCII));
        int32(wav, rate);
        double pitch = 220 + 20 * Integer.parseInt(id);
        for (int i = 0; i < rate; i++) wav.write((int) (128 + 100 * Math.sin(2 * Math.PI * pitch * i / rate)));
        send(exchange, "audio/wav", wav.toByteArray());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        for (int i = 0; i < 4; i++) out.write(v >> (8 * i));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
