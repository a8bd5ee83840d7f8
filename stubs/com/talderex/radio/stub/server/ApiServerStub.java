/*
 * Answers every request on both ports through one handler: it reads query, form or multipart
 * parameters into a Req and serves generated audio, ad files and pictures directly by path prefix.
 * Any other path goes through the Route list that routes() fills at construction, where the first
 * route matching both the path pattern and the method runs its lambda. The catalogue and each
 * user's state live in the instance's maps and id counter, and route runs every handler while
 * holding the instance's lock. A handler returns a map or list that Gson writes as JSON, a ready
 * string or raw bytes, and an Err it throws becomes the reply's status with a code and message
 * body. start stops any running server first, so sRunning holds one instance at a time.
 */
package com.talderex.radio.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.talderex.radio.api.FMApiPaths;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static com.talderex.radio.api.FMApiPaths.*;

/**
 * Stand-in for the radio's HTTP API server (every path of {@link FMApiPaths}), the partner music
 * open API (QQMusicOpenApi), the ad SDK's API (AdApi: one splash ad) and the push server's
 * message reports. It keeps a small in-memory catalogue (channels, songs, albums, artists, song
 * lists, users) and answers with the JSON the app's models parse: a playlist is drawn from the
 * channel asked for without the banned songs; likes, bans, collections and song list edits change
 * what later calls return; search matches the query. Sign-in is a plain stand-in (an account is
 * made at its first password sign-in, tokens are the ones it issued); pay answers unpaid.
 * It serves https on the given port with a self-signed certificate made at start with keytool
 * (clients run with -Dradio.api.trustall=true and -Dradio.api.host=https://127.0.0.1:PORT), and
 * the songs' audio (generated WAV tones), covers (generated PNG squares) and the ad's file over
 * plain http on a second port. Start: {@code java ... ApiServerStub [port]}, or {@link #start(int)} in a test.
 */
public class ApiServerStub {

    private static ApiServerStub sRunning;

    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final List<Route> mRoutes = new ArrayList<>();
    private HttpsServer mHttps;
    private HttpServer mMedia;
    private String mMediaBase;
    private final java.util.concurrent.ExecutorService mExecutor = Executors.newCachedThreadPool();

    // ---------------------------------------------------------------- catalogue and state

    static final String[] GENRES = {"Rock", "Jazz", "Folk", "Electronic"};
    static final String[] ARTISTS = {"Ada Reed", "Bo Lin", "Cai Yun", "Dmitri Vale"};
    static final String[] WORDS = {"Morning", "River", "Neon", "Quiet", "Paper", "Golden", "Winter", "Echo"};
    static final String[] NOUNS = {"Light", "Road", "Heart", "Sky", "Train", "Garden"};

    static class Song {
        String sid, ssid, title;
        int artist, album, length;
    }

    static class SongList {
        int id;
        String title, description = "", cover, owner;
        boolean isPublic = true;
        List<String> songs = new ArrayList<>();
        Object tags = new ArrayList<>();
        long updated = System.currentTimeMillis();
    }

    static class User {
        String id, name, password, icon, refresh;
        final Map<String, Long> liked = new LinkedHashMap<>();
        final Set<String> banned = new LinkedHashSet<>(), played = new LinkedHashSet<>(),
                albums = new LinkedHashSet<>(), artists = new LinkedHashSet<>(), follows = new LinkedHashSet<>();
        final Set<Integer> channels = new LinkedHashSet<>();
        final List<Integer> songLists = new ArrayList<>(), created = new ArrayList<>();
        final List<String> shared = new ArrayList<>();
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    /** The editors: the plaza lists the first one's song lists, a tag's detail the second one's. */
    static final String[] EDITORS_IDS = {"188236445", "194298825"};
    /** The first day of the daily feed: load-more pages back from today to it. */
    private final java.time.LocalDate mFirstDay = java.time.LocalDate.now().minusDays(6);
    /** The one splash ad: a placeholder picture whose action downloads the app file served under /ad/. */
    private final Map<String, Object> mSplashAd = m("ad_id", "splash1", "creative_id", "c1", "ad_type", "",
            "ad_duration", 3, "is_jump", true, "show_ad_mark", true, "click_area", "screen", "ad_redirect_url", "",
            "ad_types", List.of("splash_screen", "splash_resume"), "max_per_day", 0,
            "monitor_urls", List.of(), "click_track_urls", List.of(),
            "download_info", m("package_name", "com.example.partner", "app_name", "Partner App", "download_confirm", false,
                    "start_download_track_urls", List.of(), "finish_download_track_urls", List.of()));

    private final Map<String, Song> mSongs = new LinkedHashMap<>();
    private final Map<Integer, SongList> mSongLists = new LinkedHashMap<>();
    private final Map<String, User> mUsers = new LinkedHashMap<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private int mNextId = 100;

    private ApiServerStub() {
        for (int i = 0; i < 24; i++) {
            Song s = new Song();
            s.sid = String.valueOf(1000 + i);
            s.ssid = Integer.toHexString(0x1a2b + i * 7);
            s.title = WORDS[i % 8] + " " + NOUNS[(i / 8 + i) % 6];
            s.album = i / 3;
            s.artist = s.album / 2;
            s.length = 6 + i % 4;
            mSongs.put(s.sid, s);
        }
        String[] editors = {"Ellen Park", "Jun Mori"};
        for (int e = 0; e < 2; e++) {
            User u = user(EDITORS_IDS[e], editors[e]);
            u.password = null;
        }
        // the second editor's six lists give a tag's detail page its lists and its background (the sixth one's cover)
        String[] lists = {"Rainy Day", "Night Drive", "Sunday Slow", "Open Road", "Late Shift", "City Lights", "First Snow", "Blue Hour"};
        for (int i = 0; i < lists.length; i++) {
            SongList l = new SongList();
            l.id = i + 1;
            l.title = lists[i];
            l.description = lists[i] + " picks";
            l.owner = EDITORS_IDS[i < 3 ? i % 2 : 1];
            for (int k = i; k < 24; k += 3 + i) {
                l.songs.add(String.valueOf(1000 + k));
            }
            mSongLists.put(l.id, l);
            mUsers.get(l.owner).created.add(l.id);
        }
        routes();
    }

    private User user(String id, String name) {
        User u = new User();
        u.id = id;
        u.name = name;
        u.messages.add(m("id", "welcome-" + id));
        mUsers.put(id, u);
        return u;
    }

    // ---------------------------------------------------------------- start and stop

    /**
     * Starts a server on the port (0: any free port) of this machine and returns it.
     */
    public static synchronized ApiServerStub start(int port) throws Exception {
        stop();
        ApiServerStub s = new ApiServerStub();
        s.mHttps = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.mHttps.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.mMedia = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.mMediaBase = "http://127.0.0.1:" + s.mMedia.getAddress().getPort();
        for (HttpServer h : new HttpServer[]{s.mHttps, s.mMedia}) {
            h.createContext("/", s::handle);
            h.setExecutor(s.mExecutor);
            h.start();
        }
        sRunning = s;
        return s;
    }

    public static synchronized void stop() {
        if (sRunning != null) {
            sRunning.mHttps.stop(0);
            sRunning.mMedia.stop(0);
            sRunning.mExecutor.shutdownNow();
            sRunning = null;
        }
    }

    /** The base URL to give -Dradio.api.host or FMApi.setHost(). */
    public String getUrl() {
        return "https://127.0.0.1:" + mHttps.getAddress().getPort();
    }

    /** The plain http base of the second port, which answers every path too: the ad SDK's AdApi.setApiHost(). */
    public String getMediaUrl() {
        return mMediaBase;
    }

    public static void main(String[] args) throws Exception {
        ApiServerStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println(s.getUrl());
        System.out.println("media " + s.mMediaBase);
    }

    /** A key store with one self-signed key pair, made by the JDK's keytool in a temporary folder. */
    private static SSLContext sslContext() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("apistub").toFile();
        File ks = new File(dir, "stub.p12");
        char[] pass = "stubpass".toCharArray();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "stubpass", "-keypass", "stubpass",
                "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost").redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, pass);
        }
        ks.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- requests

    /** An error reply: the status and the body {"code", "msg"} that ApiError reads. */
    static class Err extends RuntimeException {
        final int status, code;

        Err(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    static Err notFound(String what) {
        return new Err(404, 1006, what + " not found");
    }

    class Req {
        final String method, path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final List<String> ids = new ArrayList<>();
        User user;
        boolean signedIn;

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        String s(String key) {
            return p.get(key);
        }

        int i(String key, int def) {
            try {
                return p.get(key) == null ? def : (int) Float.parseFloat(p.get(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String id() {
            return ids.get(0);
        }

        /** A "sid" or "sid g ssid" id as the sid alone. */
        String bare() {
            String id = id();
            int g = id.indexOf('g');
            return g > 0 ? id.substring(0, g) : id;
        }

        /** A list parameter: the client joins ids with "|" (older calls with ","). */
        List<String> list(String key) {
            List<String> l = new ArrayList<>();
            for (String s : (p.get(key) == null ? "" : p.get(key)).split("[,|]")) {
                if (!s.trim().isEmpty()) {
                    l.add(s.trim());
                }
            }
            return l;
        }

        /** The signed-in user or this device's anonymous one. */
        User me() {
            if (user == null) {
                throw new Err(401, 102, "access_token_missing");
            }
            return user;
        }

        /** The signed-in user: a call that needs an account fails without a token. */
        User account() {
            if (!signedIn) {
                throw new Err(401, 102, "access_token_missing");
            }
            return user;
        }
    }

    interface Fn {
        Object apply(Req r) throws Exception;
    }

    static class Route {
        String method;
        Pattern pattern;
        Fn fn;
    }

    private void on(String method, String path, Fn fn) {
        Route r = new Route();
        r.method = method;
        r.pattern = Pattern.compile(path.replace("{id}", "([^/]+)") + "/?");
        r.fn = fn;
        mRoutes.add(r);
    }

    private void handle(HttpExchange x) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        String path = x.getRequestURI().getPath();
        try {
            Req r = new Req(x.getRequestMethod(), path);
            params(r, x.getRequestURI().getRawQuery());
            byte[] in = x.getRequestBody().readAllBytes();
            String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) {
                multipart(r, in, ct.substring(ct.indexOf("boundary=") + 9));
            } else {
                params(r, new String(in, StandardCharsets.UTF_8));
            }
            Object out;
            if (path.startsWith("/audio/")) {
                type = "audio/wav";
                out = wav(song(path.substring(7).replace(".wav", "")));
                // a resumed download asks for the rest ("bytes=<start>-"): 206 with those bytes
                String range = String.valueOf(x.getRequestHeaders().getFirst("Range"));
                byte[] all = (byte[]) out;
                int start = range.matches("bytes=\\d+-") ? Integer.parseInt(range.substring(6, range.length() - 1)) : 0;
                if (start > 0 && start < all.length) {
                    x.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (all.length - 1) + "/" + all.length);
                    out = Arrays.copyOfRange(all, start, all.length);
                    status = 206;
                }
            } else if (path.startsWith("/ad/")) {
                type = "application/vnd.android.package-archive";
                out = apk(path.substring(4));
            } else if (path.startsWith("/img/")) {
                type = "image/png";
                String key = path.substring(5);
                out = mUploads.containsKey(key) ? mUploads.get(key) : png(key);
            } else {
                String auth = x.getRequestHeaders().getFirst("Authorization");
                if (auth != null && auth.startsWith("Bearer ")) {
                    r.user = mTokens.get(auth.substring(7));
                    r.signedIn = true;
                    // a logout of an unknown or revoked token has nothing left to end
                    if (r.user == null && !path.equals(LOGOUT)) {
                        throw new Err(401, 103, "invalid_access_token");
                    }
                }
                out = route(r);
            }
            body = out instanceof byte[] ? (byte[]) out
                    : (out instanceof String ? (String) out : mGson.toJson(out)).getBytes(StandardCharsets.UTF_8);
        } catch (Err e) {
            status = e.status;
            body = mGson.toJson(m("code", e.code, "msg", e.getMessage(), "request", x.getRequestMethod() + " " + path))
                    .getBytes(StandardCharsets.UTF_8);
        } catch (com.google.gson.JsonParseException e) {
            status = 400;
            body = mGson.toJson(m("code", 113, "msg", "invalid_json", "request", x.getRequestMethod() + " " + path))
                    .getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            body = mGson.toJson(m("code", 999, "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(body);
        }
    }

    private Object route(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route route : mRoutes) {
            Matcher mt = route.pattern.matcher(r.path);
            if (mt.matches()) {
                pathKnown = true;
                if (route.method.equals(r.method)) {
                    for (int g = 1; g <= mt.groupCount(); g++) {
                        r.ids.add(mt.group(g));
                    }
                    if (r.user == null && r.s("udid") != null && !r.path.startsWith("/service/")) {
                        r.user = anonymous(r);
                    }
                    synchronized (this) {
                        return route.fn.apply(r);
                    }
                }
            }
        }
        throw pathKnown ? new Err(405, 101, "invalid_request_method") : new Err(404, 1001, "uri_not_found");
    }

    /** The user of a device that did not sign in; a call that needs an account asks {@link Req#me()} for it. */
    private User anonymous(Req r) {
        String id = "anon:" + r.s("udid");
        User u = mUsers.get(id);
        return u != null ? u : user(id, "");
    }

    private static void params(Req r, String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                r.p.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void multipart(Req r, byte[] in, String boundary) {
        String text = new String(in, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head < 0 || !name.find()) {
                continue;
            }
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            if (part.substring(0, head).contains("filename=")) {
                r.files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                r.p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static final Map<String, Object> OK = m("r", 0);

    // ---------------------------------------------------------------- media

    private String img(String key) {
        return mMediaBase + "/img/" + key + ".png";
    }

    /** A 64x64 PNG of one colour made from the key (also the CGI stand-in's splash pictures). */
    public static byte[] png(String key) throws IOException {
        BufferedImage im = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = (key.hashCode() & 0x7f7f7f) | 0x404040;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                im.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }

    /** A small file for an ad's download: the name's bytes repeated to 4 KB. */
    private static byte[] apk(String name) {
        byte[] b = new byte[4096], n = name.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) {
            b[i] = n[i % n.length];
        }
        return b;
    }

    /** A time as the app parses it (TimeUtils): "yyyy-MM-dd HH:mm:ss". */
    static String time(long ms) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    /** A mono 8 kHz 16-bit WAV: a tone of the song's own pitch, as long as the song. */
    private static byte[] wav(Song s) {
        int rate = 8000, n = rate * s.length;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(n * 2);
        double f = 220 + 20 * (Integer.parseInt(s.sid) % 24);
        for (int i = 0; i < n; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * f * i / rate) * 8000));
        }
        return b.array();
    }

    // ---------------------------------------------------------------- the models' JSON

    private Song song(String sid) {
        int g = sid.indexOf('g');
        Song s = mSongs.get(g > 0 ? sid.substring(0, g) : sid);
        if (s == null) {
            throw new Err(404, 2017, "song_not_found");
        }
        return s;
    }

    private Map<String, Object> song(Song s, User u) {
        String albumId = String.valueOf(2000 + s.album);
        String albumSsid = Integer.toHexString(0xa0 + s.album);
        Map<String, Object> artist = singer(s.artist);
        return m("sid", s.sid, "ssid", s.ssid, "title", s.title, "artist", ARTISTS[s.artist],
                "album", "/album/" + albumId + "g" + albumSsid, "aid", albumId, "albumtitle", albumTitle(s.album),
                "picture", img("album" + s.album), "url", mMediaBase + "/audio/" + s.sid + ".wav",
                "file_ext", "wav", "kbps", "128", "length", s.length, "like", u != null && u.liked.containsKey(s.sid) ? 1 : 0,
                "status", 0, "alert_msg", "", "public_time", String.valueOf(2010 + s.album), "subtype", "",
                "singers", List.of(artist), "update_time", u != null && u.liked.containsKey(s.sid) ? u.liked.get(s.sid) : 0,
                "release", m("id", albumId, "ssid", albumSsid, "link", "/album/" + albumId + "g" + albumSsid, "cover", img("album" + s.album)),
                "rating", m("count", 0, "value", "0", "stats", List.of()), "interest", m("rating", 0),
                "all_play_sources", List.of(), "partner_sources", List.of(), "item_info", m("comment", "", "created_time", ""));
    }

    private List<Object> songs(Collection<String> sids, User u) {
        List<Object> l = new ArrayList<>();
        for (String sid : sids) {
            if (mSongs.containsKey(sid)) {
                l.add(song(mSongs.get(sid), u));
            }
        }
        return l;
    }

    private static String albumTitle(int album) {
        return WORDS[(album + 3) % 8] + " " + (album % 2 == 0 ? "Stories" : "Sessions");
    }

    private Map<String, Object> singer(int a) {
        return m("id", "a" + a, "name", ARTISTS[a], "avatar", img("artist" + a));
    }

    /** The songs a channel plays: 0 and -10 (the editors' selection) all, -3 the liked ones, 1-4 a genre, 101-104 an artist. */
    private List<String> channelSongs(int id, User u) {
        List<String> l = new ArrayList<>();
        if (id == -3) {
            l.addAll(u == null ? List.of() : u.liked.keySet());
            return l;
        }
        for (Song s : mSongs.values()) {
            if (id == 0 || id == -10 || id == s.artist + 1 || id == s.artist + 101) {
                l.add(s.sid);
            }
        }
        if (l.isEmpty() && id != 0) {
            throw notFound("channel");
        }
        return l;
    }

    private String channelName(int id) {
        return id == 0 ? "Personal" : id == -3 ? "Red Heart" : id == -10 ? "Selected" : id > 100 ? ARTISTS[id - 101] + " Radio" : GENRES[id - 1];
    }

    private Map<String, Object> channel(int id, User u) {
        int n = channelSongs(id, u).size();
        return m("id", id, "name", channelName(id), "intro", channelName(id) + ", " + n + " songs", "song_num", n,
                "cover", img("channel" + id), "collected", id <= 0 ? "disabled" : String.valueOf(u != null && u.channels.contains(id)),
                "artist", id > 100 ? ARTISTS[id - 101] : "", "style", m("display_text", "", "bg_color", "#336699", "layout_type", 0, "bg_image", ""));
    }

    private List<Object> channels(Collection<Integer> ids, User u) {
        List<Object> l = new ArrayList<>();
        for (int id : ids) {
            l.add(channel(id, u));
        }
        return l;
    }

    private Map<String, Object> channelGroups(User u) {
        List<Object> groups = new ArrayList<>();
        groups.add(m("group_id", 0, "group_name", "Mine", "chls", channels(List.of(0, -3), u)));
        groups.add(m("group_id", 1, "group_name", "Genres", "chls", channels(List.of(1, 2, 3, 4), u)));
        groups.add(m("group_id", 2, "group_name", "Artists", "chls", channels(List.of(101, 102, 103, 104), u)));
        if (u != null && !u.channels.isEmpty()) {
            groups.add(m("group_id", 3, "group_name", "Collected", "chls", channels(u.channels, u)));
        }
        return m("groups", groups);
    }

    private SongList songList(String id) {
        SongList l = null;
        try {
            l = mSongLists.get(Integer.parseInt(id));
        } catch (NumberFormatException ignored) {
        }
        if (l == null) {
            throw new Err(404, 2015, "programme_not_found");
        }
        return l;
    }

    private SongList ownList(Req r) {
        SongList l = songList(r.id());
        if (!l.owner.equals(r.account().id)) {
            throw new Err(403, 1000, "need_permission");
        }
        return l;
    }

    private int collectedCount(int id) {
        int n = 0;
        for (User u : mUsers.values()) {
            n += u.songLists.contains(id) ? 1 : 0;
        }
        return n;
    }

    private Map<String, Object> creator(User u) {
        return m("id", u.id, "name", u.name, "picture", u.icon != null ? u.icon : img("user" + u.id), "url", "/user/" + u.id,
                "intro", "", "followed_count", followers(u.id), "is_followed_by_user", false);
    }

    private int followers(String id) {
        int n = 0;
        for (User u : mUsers.values()) {
            n += u.follows.contains(id) ? 1 : 0;
        }
        return n;
    }

    private Map<String, Object> songList(SongList l, User u, boolean withSongs) {
        String cover = l.cover != null ? l.cover : img("songlist" + l.id);
        Map<String, Object> o = m("id", l.id, "title", l.title, "description", l.description, "intro", l.description,
                "detailed_intro", l.description, "cover", cover, "covers", m("large", cover, "raw", cover, "small", cover, "auto", cover),
                "type", 0, "count", l.songs.size(), "songs_count", l.songs.size(), "collected_count", collectedCount(l.id),
                "is_collected", u != null && u.songLists.contains(l.id), "can_collect", true, "can_play", true,
                "is_public", l.isPublic, "has_song", !l.songs.isEmpty(), "duration", 0, "tags", l.tags,
                "updated_time", time(l.updated), "created_time", time(l.updated),
                "creator", creator(mUsers.get(l.owner)));
        if (withSongs) {
            o.put("songs", songs(l.songs, u));
        }
        return o;
    }

    private List<Object> songLists(Collection<Integer> ids, User u, boolean withSongs) {
        List<Object> l = new ArrayList<>();
        for (int id : ids) {
            if (mSongLists.containsKey(id)) {
                l.add(songList(mSongLists.get(id), u, withSongs));
            }
        }
        return l;
    }

    private List<Integer> publicLists() {
        List<Integer> l = new ArrayList<>();
        for (SongList s : mSongLists.values()) {
            if (s.isPublic) {
                l.add(s.id);
            }
        }
        return l;
    }

    private int album(String id) {
        int g = id.indexOf('g');
        try {
            int a = Integer.parseInt(g > 0 ? id.substring(0, g) : id) - 2000;
            if (a >= 0 && a < 8) {
                return a;
            }
        } catch (NumberFormatException ignored) {
        }
        throw notFound("album");
    }

    private Map<String, Object> albumItem(int a) {
        return m("id", String.valueOf(2000 + a), "ssid", Integer.toHexString(0xa0 + a), "title", albumTitle(a),
                "picture", img("album" + a), "public_time", String.valueOf(2010 + a), "link", "/album/" + (2000 + a) + "g" + Integer.toHexString(0xa0 + a),
                "singers", List.of(singer(a / 2)));
    }

    private List<String> albumSongs(int a) {
        List<String> l = new ArrayList<>();
        for (Song s : mSongs.values()) {
            if (s.album == a) {
                l.add(s.sid);
            }
        }
        return l;
    }

    private int artist(String id) {
        for (int a = 0; a < ARTISTS.length; a++) {
            if (id.equals("a" + a)) {
                return a;
            }
        }
        throw notFound("artist");
    }

    private Map<String, Object> artistItem(int a) {
        return m("id", "a" + a, "name", ARTISTS[a], "name_usual", ARTISTS[a], "avatar", img("artist" + a),
                "channel", String.valueOf(101 + a), "type", 1);
    }

    private Map<String, Object> user(User u) {
        int liked = u.liked.size();
        return m("user_id", u.id, "name", u.name, "icon", u.icon != null ? u.icon : img("user" + u.id), "desc", "",
                "liked_num", liked, "banned_num", u.banned.size(), "played_num", u.played.size(),
                "pro_status", "N", "pro_expire_date", "", "is_personal_service_enabled", liked > 0 || !u.artists.isEmpty(),
                "album_collected_count", u.albums.size(), "programme_collected_num", u.songLists.size(),
                "fav_artist_count", u.artists.size(), "share_count", u.shared.size(), "channel_collected_num", u.channels.size());
    }

    private Map<String, Object> creation(SongList l, User u) {
        Map<String, Object> o = songList(l, u, false);
        o.keySet().retainAll(List.of("id", "cover", "description", "duration", "has_song", "is_public", "type",
                "songs_count", "collected_count", "title", "creator", "tags"));
        return o;
    }

    private Map<String, Object> creations(User u) {
        List<Object> l = new ArrayList<>();
        for (int id : u.created) {
            l.add(creation(mSongLists.get(id), u));
        }
        return m("total", l.size(), "collected_count", 0, "comments_count", 0, "play_count", 0, "songlists", l);
    }

    private static <T> List<T> page(List<T> l, Req r) {
        int start = Math.max(0, r.i("start", 0)), limit = r.i("limit", 20);
        return l.subList(Math.min(start, l.size()), Math.min(l.size(), start + Math.max(0, limit)));
    }

    private static boolean match(String text, Req r) {
        String q = r.s("q") == null ? "" : r.s("q").toLowerCase(Locale.ROOT);
        return !q.isEmpty() && text.toLowerCase(Locale.ROOT).contains(q);
    }

    private static List<Integer> ids(Req r, String key) {
        List<Integer> l = new ArrayList<>();
        for (String s : r.list(key)) {
            try {
                l.add(Integer.parseInt(s));
            } catch (NumberFormatException e) {
                throw notFound(s);
            }
        }
        return l;
    }

    private Session session(User u) {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        u.refresh = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(s.token, u);
        s.user = u;
        return s;
    }

    static class Session {
        String token;
        User user;
    }

    private Object token(Req r) {
        String grant = String.valueOf(r.s("grant_type"));
        User u;
        switch (grant) {
            case "password":
                if (r.s("username") == null || r.s("password") == null) {
                    throw new Err(400, 113, "required_parameter_is_missing");
                }
                u = null;
                for (User x : mUsers.values()) {
                    u = r.s("username").equals(x.name) && x.password != null ? x : u;
                }
                if (u == null) {
                    u = user(String.valueOf(mNextId++), r.s("username"));
                    u.password = r.s("password");
                } else if (!u.password.equals(r.s("password"))) {
                    throw new Err(400, 120, "username_password_mismatch");
                }
                break;
            case "refresh_token":
                u = null;
                for (User x : mUsers.values()) {
                    u = x.refresh != null && x.refresh.equals(r.s("refresh_token")) ? x : u;
                }
                if (u == null) {
                    throw new Err(400, 119, "invalid_refresh_token");
                }
                break;
            case "authorization_code":
            case "web_register":
            case "openid":
            case "exchange_token":
                String key = grant + ":" + r.s(grant.equals("openid") ? "openid" : grant.equals("authorization_code")
                        ? "code" : grant.equals("web_register") ? "login_code" : "exchange_token");
                u = mUsers.get(key);
                if (u == null) {
                    u = user(key, "user" + mNextId++);
                }
                break;
            default:
                throw new Err(400, 114, "unsupported_grant_type");
        }
        Session s = session(u);
        return m("douban_user_id", u.id.matches("\\d+") ? Long.parseLong(u.id) : Math.abs(u.id.hashCode()),
                "douban_user_name", u.name, "access_token", s.token, "refresh_token", u.refresh, "expires_in", 7776000);
    }

    /** The next songs of the channel after sid, leaving out the banned ones and sid itself. */
    private Object playlist(Req r, int count) {
        User u = r.user;
        String sid = r.s("sid");
        String type = String.valueOf(r.s("type"));
        if (u != null && sid != null && mSongs.containsKey(sid)) {
            if (type.equals("r")) {
                u.liked.put(sid, System.currentTimeMillis());
            } else if (type.equals("u")) {
                u.liked.remove(sid);
            } else if (type.equals("b")) {
                u.banned.add(sid);
                u.liked.remove(sid);
            } else if (type.equals("e") || type.equals("p")) {
                u.played.remove(sid);
                u.played.add(sid);
            }
        }
        List<String> all = channelSongs(r.i("channel", 0), u);
        Set<String> skip = new HashSet<>(r.list("sids"));
        int from = all.indexOf(sid) + 1;
        List<String> next = new ArrayList<>();
        for (int k = 0; k < all.size() && next.size() < count; k++) {
            String s = all.get((from + k) % all.size());
            if (!s.equals(sid) && !skip.contains(s) && (u == null || !u.banned.contains(s))) {
                next.add(s);
            }
        }
        return m("r", 0, "kind", "playlist", "version_max", 100, "song", songs(next, u));
    }

    private Object collect(Collection<?> set, Object id, boolean add) {
        if (add) {
            ((Collection<Object>) set).add(id);
        } else {
            set.remove(id);
        }
        return OK;
    }

    // ---------------------------------------------------------------- the paths

    private void routes() {
        // account
        on("POST", TOKEN, this::token);
        on("GET", USER_INFO, r -> user(r.user != null ? r.user : anonymous(r)));
        on("PUT", USER_INFO_UPDATE, r -> {
            r.account().name = r.s("name");
            return user(r.account());
        });
        on("POST", USER_AVATAR, r -> {
            byte[] image = r.files.get("image");
            if (image == null) {
                throw new Err(400, 113, "image missing");
            }
            String key = "up" + (mNextId++);
            mUploads.put(key + ".png", image);
            r.account().icon = img(key);
            return user(r.account());
        });
        on("POST", LOGOUT, r -> {
            User u = r.account();
            mTokens.values().removeIf(x -> x == u);
            return OK;
        });
        on("GET", CAN_SHARE, r -> m("can_share", r.user != null && r.user.password != null));
        on("POST", ENABLE_PRO, r -> m("r", 1, "msg", "not paid"));
        on("POST", BIND_EMAIL, r -> {
            r.account();
            return OK;
        });
        on("POST", ANONYMOUS_MERGE, r -> {
            User a = mUsers.get("anon:" + r.s("udid")), u = r.account();
            if (a != null && a != u) {
                a.liked.forEach(u.liked::putIfAbsent);
                u.banned.addAll(a.banned);
                u.played.addAll(a.played);
                u.channels.addAll(a.channels);
                u.albums.addAll(a.albums);
                u.artists.addAll(a.artists);
                a.songLists.stream().filter(i -> !u.songLists.contains(i)).forEach(u.songLists::add);
                mUsers.remove(a.id);
            }
            return OK;
        });
        on("POST", ANONYMOUS_DELETE, r -> {
            r.account();
            mUsers.remove("anon:" + r.s("udid"));
            return OK;
        });
        for (String p : new String[]{DEVICE_REGISTER, DEVICE_UNREGISTER, MIPUSH_REG_ID, FEEDBACK, PLAY_RECORDS,
                AUDIO_ERROR, SONG_PROMO_EVENT, "/artery/v2/message/report", "/artery/v2/message/feedback"}) {
            on("POST", p, r -> OK);
        }
        on("POST", SHARE, r -> {
            r.account().shared.add(r.s("kind") + " " + r.s("target_id") + " " + r.s("content"));
            return OK;
        });
        on("POST", QQMUSIC_INFO, r -> m("r", 0, "error", "", "qqmusic_info", m("openId", r.s("open_id"),
                "openToken", r.s("access_token"), "shouldGuideToBuy", false, "superGreenState", 0, "authState", 1,
                "accountInfo", r.s("account_info"))));
        on("GET", QQMUSIC_ACCOUNT_INFO, r -> m("ret", 0, "subRet", 0, "msg", "", "userInfo", m("headimgurl", img("qq"), "nickname", "listener")));
        on("GET", QQMUSIC_GREEN_VIP, r -> m("ret", 0, "subRet", 0, "msg", "", "greenVipFlag", 0, "superGreenVipFlag", 0,
                "eightFlag", 0, "twelveFlag", 0));
        on("GET", QQMUSIC_SONG_INFO, r -> {
            Song s = null;
            for (Song x : mSongs.values()) {
                s = x.ssid.equals(r.s("song_mid")) ? x : s;
            }
            if (s == null) {
                throw new Err(404, 2017, "song_not_found");
            }
            return m("ret", 0, "sub_ret", 0, "msg", "", "songlist", List.of(m("song_id", Integer.parseInt(s.sid),
                    "song_mid", s.ssid, "song_name", s.title, "song_play_time", s.length, "singer_id", s.artist,
                    "singer_name", ARTISTS[s.artist], "album_id", 2000 + s.album, "album_name", albumTitle(s.album),
                    "album_pic", img("album" + s.album), "playable", 1, "copyright", 1,
                    "song_play_url", mMediaBase + "/audio/" + s.sid + ".wav")));
        });
        // The chat app's sign-in: a code gives the same openid each time, with a token of its own.
        on("GET", WX_TOKEN, r -> {
            if (r.s("code") == null || r.s("code").isEmpty()) {
                throw new Err(400, 40029, "invalid code");
            }
            return m("access_token", "wx" + UUID.randomUUID().toString().replace("-", ""),
                    "openid", "wx" + Integer.toHexString(r.s("code").hashCode()), "expires_in", 7200);
        });

        // playing
        on("GET", PLAYLIST, r -> playlist(r, 5));
        on("GET", OFFLINE_PLAYLIST, r -> playlist(r, r.i("count", 10)));
        on("POST", PLAYED, r -> {
            if (r.user != null && mSongs.containsKey(r.s("sid"))) {
                r.user.played.remove(r.s("sid"));
                r.user.played.add(r.s("sid"));
            }
            return OK;
        });
        Fn logs = r -> {
            for (Map<?, ?> log : mGson.fromJson(r.s("logs") == null ? "[]" : r.s("logs"), Map[].class)) {
                String sid = String.valueOf(log.get("sid"));
                if (r.user != null && mSongs.containsKey(sid)) {
                    if ("r".equals(log.get("type"))) {
                        r.user.liked.putIfAbsent(sid, System.currentTimeMillis());
                    } else if ("u".equals(log.get("type"))) {
                        r.user.liked.remove(sid);
                    } else if ("b".equals(log.get("type"))) {
                        r.user.banned.add(sid);
                    }
                }
            }
            return OK;
        };
        on("POST", PLAY_LOG, logs);
        on("POST", ACTION_LOG, logs);
        on("POST", MATCH_SONGS, r -> {
            List<String> found = new ArrayList<>();
            for (Map<?, ?> local : mGson.fromJson(r.s("songs") == null ? "[]" : r.s("songs"), Map[].class)) {
                for (Song s : mSongs.values()) {
                    if (s.title.equalsIgnoreCase(String.valueOf(local.get("title")))) {
                        found.add(s.sid);
                    }
                }
            }
            return songs(found, r.user);
        });
        on("GET", SONG_URL, r -> m("url", song(song(r.id()), r.user).get("url")));
        on("GET", SONG_DETAIL, r -> {
            Song s = song(r.id());
            List<Integer> in = new ArrayList<>();
            for (SongList l : mSongLists.values()) {
                if (l.isPublic && l.songs.contains(s.sid)) {
                    in.add(l.id);
                }
            }
            return m("similar_song_channel", s.artist + 1, "artist_channels", List.of(m("id", 101 + s.artist,
                    "name", channelName(101 + s.artist), "cover", img("channel" + (101 + s.artist)),
                    "collected", String.valueOf(r.user != null && r.user.channels.contains(101 + s.artist)))),
                    "related_programmes", songLists(in, r.user, false));
        });
        on("GET", SONG_RELATED, r -> {
            Song s = song(r.id());
            Map<String, Object> o = song(s, r.user);
            List<Object> lists = new ArrayList<>();
            for (SongList l : mSongLists.values()) {
                if (l.isPublic && l.songs.contains(s.sid)) {
                    lists.add(m("id", l.id, "title", l.title, "cover", img("songlist" + l.id),
                            "collected_count", collectedCount(l.id), "songs_count", l.songs.size()));
                }
            }
            o.put("liked_count", (int) mUsers.values().stream().filter(u -> u.liked.containsKey(s.sid)).count());
            o.put("lyric", "[00:00.00]" + s.title);
            o.put("related_channel", m("id", s.artist + 1, "name", channelName(s.artist + 1), "intro", "", "cover", img("channel" + (s.artist + 1))));
            o.put("songlists", lists);
            return o;
        });
        on("GET", SONG, r -> song(song(r.id()), r.user));
        on("POST", SONG_GRADE, r -> {
            song(r.id());
            return m("result", 0);
        });
        on("POST", SONG_LIKE, r -> collectLike(r, true));
        on("POST", SONG_UNLIKE, r -> collectLike(r, false));
        on("POST", SONG_UNBAN, r -> {
            song(r.id());
            r.me().banned.remove(r.bare());
            return OK;
        });
        on("GET", LYRIC, r -> {
            Song s = song(String.valueOf(r.s("sid")));
            return m("sid", s.sid, "ssid", s.ssid, "lyric", "[00:00.00]" + s.title + "\n[00:03.00]" + ARTISTS[s.artist]);
        });
        on("GET", BANNED_SONGS, r -> m("total", r.me().banned.size(), "songs", songs(page(new ArrayList<>(r.me().banned), r), r.user)));
        on("GET", RED_HEART_IDS, r -> {
            List<Object> l = new ArrayList<>();
            r.me().liked.forEach((sid, t) -> l.add(m("sid", sid, "update_time", t)));
            return m("id", -3, "title", "Red Heart", "songs", l, "count", l.size());
        });
        on("POST", RED_HEART_SONGS, r -> m("songs", songs(r.list("sids"), r.user)));
        on("GET", PLAY_HISTORY, r -> {
            List<String> l = new ArrayList<>(r.me().played);
            Collections.reverse(l);
            return m("played_num", l.size(), "total", l.size(), "songs", songs(l, r.user));
        });
        on("GET", PLAY_RECORD, r -> {
            String type = String.valueOf(r.s("type"));
            List<String> l = new ArrayList<>(type.equals("liked") ? r.me().liked.keySet() : type.equals("banned") ? r.me().banned : r.me().played);
            List<Object> out = new ArrayList<>();
            for (String sid : page(l, r)) {
                Song s = mSongs.get(sid);
                out.add(m("id", sid, "title", s.title, "artist", ARTISTS[s.artist], "subject_title", albumTitle(s.album),
                        "liked", String.valueOf(r.me().liked.containsKey(sid))));
            }
            return m("r", 0, "total", l.size(), "songs", out);
        });

        // channels
        on("GET", CHANNELS, r -> channelGroups(r.user));
        on("GET", INDEX_CHANNELS, r -> {
            Map<String, Object> o = channelGroups(r.user);
            List<Object> genres = new ArrayList<>();
            for (int g = 1; g <= 4; g++) {
                genres.add(m("cover", img("channel" + g), "group_id", 10 + g, "group_name", GENRES[g - 1],
                        "chls", channels(List.of(g, 100 + g), r.user)));
            }
            o.put("genre_groups", genres);
            return o;
        });
        on("GET", CHANNEL_INFO, r -> m("data", m("total", 1, "channels", List.of(channel(r.i("id", 0), r.user)))));
        on("POST", CHANNEL_COLLECT, r -> {
            int id = Integer.parseInt(r.id());
            channel(id, r.user);
            r.me().channels.add(id);
            return channelGroups(r.user);
        });
        on("POST", CHANNEL_UNCOLLECT, r -> {
            r.me().channels.remove(Integer.parseInt(r.id()));
            return channelGroups(r.user);
        });
        on("POST", CHANNELS_UNCOLLECT, r -> {
            r.me().channels.removeAll(ids(r, "ids"));
            return channelGroups(r.user);
        });
        on("GET", COLLECTED_CHANNELS, r -> m("total", r.me().channels.size(),
                "channels", channels(page(new ArrayList<>(r.me().channels), r), r.user)));
        on("GET", SEARCH_CHANNEL, r -> {
            List<Integer> l = new ArrayList<>();
            for (int id : List.of(1, 2, 3, 4, 101, 102, 103, 104)) {
                if (match(channelName(id), r)) {
                    l.add(id);
                }
            }
            return m("total", l.size(), "channels", channels(page(l, r), r.user));
        });

        // song lists
        on("GET", SONGLIST_USER_DAILY, r -> {
            List<String> l = new ArrayList<>();
            for (String sid : channelSongs(0, r.user)) {
                if (r.user == null || !r.user.banned.contains(sid)) {
                    l.add(sid);
                }
            }
            Collections.rotate(l, -(int) (System.currentTimeMillis() / 86400000L % l.size()));
            return m("id", 0, "title", "Daily", "type", 1, "count", 10, "songs", songs(l.subList(0, 10), r.user),
                    "updated_time", time(System.currentTimeMillis() / 86400000L * 86400000L));
        });
        on("GET", SONGLIST_USER_SHARE, r -> m("id", 0, "title", "Shared", "count", r.account().shared.size(), "songs", songs(r.account().shared, r.user)));
        on("POST", SONGLIST_USER_SHARE_ADD, r -> {
            song(String.valueOf(r.s("sid")));
            r.account().shared.remove(r.s("sid"));
            r.account().shared.add(0, r.s("sid"));
            return m("id", 0, "title", "Shared", "count", r.account().shared.size(), "songs", songs(r.account().shared, r.user));
        });
        on("DELETE", withId(SONGLIST_SONG_DELETE, "user_share"), r -> {
            r.account().shared.remove(r.s("sid"));
            return OK;
        });
        on("GET", SONGLIST_DAILY, r -> {
            // a day per date (the editors' public song lists take turns: the day's pick, then the next three as the
            // day's grouped programmes, itemType 1); the feed pages back from today to the first day
            java.time.LocalDate today = java.time.LocalDate.now();
            java.time.LocalDate day = r.s("date") == null || r.s("date").isEmpty() ? today : java.time.LocalDate.parse(r.s("date"));
            List<SongList> picks = new ArrayList<>();
            for (SongList s : mSongLists.values()) {
                if (s.isPublic && Arrays.asList(EDITORS_IDS).contains(s.owner)) {
                    picks.add(s);
                }
            }
            List<Object> l = new ArrayList<>();
            for (int k = 0; k < Math.min(4, picks.size()); k++) {
                SongList s = picks.get((int) ((day.toEpochDay() + k) % picks.size()));
                String cover = img("songlist" + s.id);
                // the audition: the list's first song, served by the media port
                l.add(m("id", s.id, "title", s.title, "intro", s.description, "type", 0, "url", "/songlist/" + s.id,
                        "covers", m("large", cover, "raw", cover, "small", cover, "auto", cover),
                        "try_audio", mMediaBase + "/audio/" + s.songs.get(0) + ".wav",
                        "creator", creator(mUsers.get(s.owner)), "is_collected", r.user != null && r.user.songLists.contains(s.id),
                        "itemType", k == 0 ? 0 : 1));
            }
            return m("pub_date", day.toString(), "pub_date_name", day.toString(), "result", l, "total", String.valueOf(l.size()),
                    "pre_pub_date", (day.isBefore(today) ? day.plusDays(1) : day).toString(),
                    "next_pub_date", (day.isAfter(mFirstDay) ? day.minusDays(1) : day).toString());
        });
        on("GET", SONGLISTS_HOT_AND_GUESS, r -> List.of(m("group_id", 1, "group_name", "Hot", "songlists",
                songLists(publicLists(), r.user, false), "total", publicLists().size())));
        on("GET", SONGLISTS_AND_ALBUMS, r -> {
            List<Object> albums = new ArrayList<>();
            for (int a = 0; a < 8; a++) {
                albums.add(albumItem(a));
            }
            return m("albums", List.of(m("group_id", 2, "group_name", "Albums", "albums", albums)),
                    "songlists", List.of(m("group_id", 1, "group_name", "Song lists", "songlists", songLists(publicLists(), r.user, false))));
        });
        on("GET", INDEX_SONGLISTS, r -> m("groups", List.of(m("id", 1, "title", "Picks", "songlists", songLists(publicLists(), r.user, false)))));
        on("GET", INDEX_BANNER, r -> m("total", 0, "result", List.of()));
        on("GET", SONGLIST_CATEGORIES, r -> {
            List<Object> items = new ArrayList<>();
            for (int g = 0; g < 4; g++) {
                items.add(m("id", String.valueOf(g + 1), "name", GENRES[g], "picture", img("channel" + (g + 1)), "url", "", "desc", ""));
            }
            return m("data", List.of(m("title", "Genres", "lists", List.of(items))));
        });
        Fn tags = r -> {
            List<Object> l = new ArrayList<>();
            for (int g = 0; g < 4; g++) {
                l.add(m("id", String.valueOf(g + 1), "name", GENRES[g], "pic", img("channel" + (g + 1))));
            }
            return l;
        };
        on("GET", SONGLIST_PLAZA_TAGS, tags);
        on("GET", SEARCH_HOT_TAGS, tags);
        on("GET", SONGLIST_TAGS, r -> List.of(m("id", "genre", "name", "Genre", "tags", tags.apply(r))));
        on("GET", TIMELINE_MONTH, r -> {
            String month = r.s("month") != null ? r.s("month") : java.time.YearMonth.now().toString();
            List<Object> l = new ArrayList<>();
            for (int id : publicLists()) {
                String cover = img("songlist" + id);
                l.add(m("title", mSongLists.get(id).title, "pub_date", month + "-0" + id, "pub_date_name", month,
                        "covers", m("large", cover, "raw", cover, "small", cover, "auto", cover)));
            }
            return m("total", 1, "result", List.of(m("name", month, "pub_month", month, "next_pub_month", "", "data", l)));
        });
        on("GET", EDITORS, r -> {
            List<Object> l = new ArrayList<>();
            for (String id : page(List.of(EDITORS_IDS), r)) {
                // the editor's latest song list, as the time line of editors shows it
                Map<String, Object> e = creator(mUsers.get(id));
                SongList last = mSongLists.get(mUsers.get(id).created.get(mUsers.get(id).created.size() - 1));
                String cover = img("songlist" + last.id), month = java.time.YearMonth.now().toString();
                e.put("song_list_snapshot", m("cover_color", "#336699", "title", last.title, "publish_time", month + "-01",
                        "publish_time_name", month, "covers", m("large", cover, "raw", cover, "small", cover, "auto", cover)));
                l.add(e);
            }
            return m("total", 2, "result", l);
        });
        on("GET", EDITOR, r -> {
            User e = mUsers.get(r.id());
            if (e == null) {
                throw notFound("editor");
            }
            Map<String, Object> o = creator(e);
            o.put("is_followed_by_user", r.user != null && r.user.follows.contains(e.id));
            o.put("song_lists", m("total", e.created.size(), "result", songLists(page(e.created, r), r.user, false)));
            return o;
        });
        on("POST", USER_FOLLOW, r -> {
            if (!mUsers.containsKey(r.id())) {
                throw notFound("user");
            }
            return collect(r.account().follows, r.id(), true);
        });
        on("POST", USER_UNFOLLOW, r -> collect(r.account().follows, r.id(), false));
        on("GET", USER_FOLLOWING, r -> {
            List<Object> l = new ArrayList<>();
            for (String id : page(new ArrayList<>(r.account().follows), r)) {
                Map<String, Object> c = creator(mUsers.get(id));
                c.put("is_followed_by_user", true);
                l.add(c);
            }
            return m("total", r.account().follows.size(), "result", l);
        });
        on("GET", USER_SONGLISTS, r -> {
            User u = mUsers.get(r.id());
            if (u == null) {
                throw notFound("user");
            }
            List<Integer> l = new ArrayList<>();
            for (int id : u.created) {
                if (mSongLists.get(id).isPublic || u == r.user) {
                    l.add(id);
                }
            }
            return m("id", u.id, "name", u.name, "signature", "", "picture", creator(u).get("picture"), "intro", "",
                    "url", "/user/" + u.id, "total", l.size(), "songlists", songLists(l, r.user, false),
                    "can_follow", u != r.user, "is_followed_by_user", r.user != null && r.user.follows.contains(u.id));
        });
        on("GET", MESSAGES, r -> m("total", r.account().messages.size(), "result", page(r.account().messages, r)));
        on("GET", SONGLIST_IMPORT, r -> {
            // a link to one of the catalogue's song lists gives its title and songs
            Matcher mt = Pattern.compile("/(?:songlist|programme)/(\\d{1,9})").matcher(String.valueOf(r.s("url")));
            if (!mt.find() || !mSongLists.containsKey(Integer.parseInt(mt.group(1)))) {
                return m("r", 1, "error", "no song list at this link");
            }
            SongList l = mSongLists.get(Integer.parseInt(mt.group(1)));
            return m("r", 0, "error", "", "result", m("title", l.title, "songs", songs(l.songs, r.user), "not_found_songs", List.of()));
        });
        on("POST", COLLECTED_SONGLISTS_SORT, r -> {
            sort(r.me().songLists, ids(r, "ids"));
            return collectedLists(r);
        });
        on("GET", COLLECTED_SONGLISTS, this::collectedLists);
        on("POST", CREATED_SONGLISTS_SORT, r -> {
            sort(r.account().created, ids(r, "ids"));
            return creations(r.account());
        });
        on("GET", CREATED_SONGLISTS, r -> creations(r.account()));
        on("POST", SONGLISTS_UNCOLLECT, r -> {
            r.me().songLists.removeAll(ids(r, "ids"));
            return OK;
        });
        on("POST", SONGLIST_CREATE, r -> {
            SongList l = new SongList();
            l.id = mNextId++;
            l.owner = r.account().id;
            edit(l, r);
            mSongLists.put(l.id, l);
            r.account().created.add(0, l.id);
            return creation(l, r.user);
        });
        on("PUT", SONGLIST_EDIT, r -> {
            SongList l = ownList(r);
            edit(l, r);
            return creation(l, r.user);
        });
        on("DELETE", SONGLIST_DELETE, r -> {
            SongList l = ownList(r);
            mSongLists.remove(l.id);
            for (User u : mUsers.values()) {
                u.created.remove((Integer) l.id);
                u.songLists.remove((Integer) l.id);
            }
            return mGson.toJson(OK);
        });
        on("GET", SONGLIST_DETAIL, r -> songList(songList(r.id()), r.user, true));
        on("GET", SONGLIST_NEW, r -> songList(songList(r.id()), r.user, true));
        on("GET", SONGLIST, r -> songList(songList(r.id()), r.user, true));
        on("POST", SONGLIST_COLLECT, r -> {
            SongList l = songList(r.id());
            return r.me().songLists.contains(l.id) ? OK : collect(r.me().songLists, l.id, true);
        });
        on("POST", SONGLIST_UNCOLLECT, r -> collect(r.me().songLists, songList(r.id()).id, false));
        on("POST", SONGLIST_SONGS_ADD, r -> {
            SongList l = ownList(r);
            List<Object> done = new ArrayList<>();
            for (String sid : r.list("sids")) {
                if (mSongs.containsKey(sid) && !l.songs.contains(sid)) {
                    l.songs.add(sid);
                    done.add(m("song_id", sid));
                }
            }
            l.updated = System.currentTimeMillis();
            return done;
        });
        on("POST", SONGLIST_SONGS_DELETE, r -> {
            SongList l = ownList(r);
            List<Object> done = new ArrayList<>();
            for (String sid : r.list("sids")) {
                if (l.songs.remove(sid)) {
                    done.add(m("song_id", sid));
                }
            }
            return done;
        });
        on("DELETE", SONGLIST_SONG_DELETE, r -> {
            if (!ownList(r).songs.remove(r.s("sid"))) {
                throw new Err(404, 2017, "song_not_found");
            }
            return mGson.toJson(OK);
        });
        on("POST", SONGLIST_COVER_UPLOAD, r -> {
            ownList(r);
            byte[] image = r.files.get("image");
            if (image == null) {
                throw new Err(400, 113, "image missing");
            }
            BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
            String key = "up" + (mNextId++);
            mUploads.put(key + ".png", image);
            return m("file_id", key, "cover_url", img(key), "width", picture != null ? picture.getWidth() : 0,
                    "height", picture != null ? picture.getHeight() : 0, "min_border", 0);
        });
        on("PUT", SONGLIST_COVER_UPDATE, r -> {
            SongList l = ownList(r);
            byte[] image = mUploads.get(r.s("file_id") + ".png");
            if (image == null) {
                throw notFound("file");
            }
            // the cover kept is the picture cut to the crop, "left_top_width_height"
            int[] c = Arrays.stream(String.valueOf(r.s("crop")).split("_")).mapToInt(Integer::parseInt).toArray();
            ByteArrayOutputStream cut = new ByteArrayOutputStream();
            ImageIO.write(ImageIO.read(new ByteArrayInputStream(image)).getSubimage(c[0], c[1], c[2], c[3]), "png", cut);
            String key = "up" + (mNextId++);
            mUploads.put(key + ".png", cut.toByteArray());
            l.cover = img(key);
            return m("file_id", r.s("file_id"), "cover_url", l.cover, "width", c[2], "height", c[3], "min_border", 0);
        });
        on("GET", SEARCH_SONGLIST, r -> {
            List<Integer> l = new ArrayList<>();
            for (int id : publicLists()) {
                if (match(mSongLists.get(id).title, r)) {
                    l.add(id);
                }
            }
            return m("total", l.size(), "programmes", songLists(page(l, r), r.user, false));
        });

        // albums and artists
        on("GET", ALBUM, r -> {
            int a = album(r.id());
            Map<String, Object> o = albumItem(a);
            o.putAll(m("intro", albumTitle(a) + " by " + ARTISTS[a / 2], "publisher", "Stub Records", "media", "CD",
                    "discs", "1", "release_type", "Album", "collect_count", String.valueOf(mUsers.values().stream()
                            .filter(u -> u.albums.contains(String.valueOf(2000 + a))).count()),
                    "reviews_count", "0", "reviews_url", "", "ean", "", "rating", m("count", "0", "value", "0", "max", "10"),
                    "collected", r.user != null && r.user.albums.contains(String.valueOf(2000 + a)),
                    "songs", songs(albumSongs(a), r.user), "related_albums", List.of(albumItem(a ^ 1))));
            return o;
        });
        on("POST", ALBUM_COLLECT, r -> collect(r.me().albums, String.valueOf(2000 + album(r.id())), true));
        on("POST", ALBUM_UNCOLLECT, r -> collect(r.me().albums, String.valueOf(2000 + album(r.id())), false));
        on("POST", ALBUMS_UNCOLLECT, r -> {
            for (String id : r.list("ids")) {
                r.me().albums.remove(String.valueOf(2000 + album(id)));
            }
            return OK;
        });
        on("GET", COLLECTED_ALBUMS, r -> {
            List<Object> l = new ArrayList<>();
            for (String id : page(new ArrayList<>(r.me().albums), r)) {
                l.add(albumItem(album(id)));
            }
            return m("total", r.me().albums.size(), "albums", l);
        });
        on("GET", SEARCH_ALBUM, r -> {
            List<Object> l = new ArrayList<>();
            for (int a = 0; a < 8; a++) {
                if (match(albumTitle(a) + " " + ARTISTS[a / 2], r)) {
                    l.add(albumItem(a));
                }
            }
            return m("total", l.size(), "items", page(l, r));
        });
        on("GET", ARTIST_INTRO, r -> {
            int a = artist(r.id());
            return m("genre", List.of(GENRES[a]), "text", ARTISTS[a] + " plays " + GENRES[a] + ".", "wiki_url", "");
        });
        on("GET", ARTIST_ALBUMS, r -> {
            int a = artist(r.id());
            return m("albums", List.of(albumItem(2 * a), albumItem(2 * a + 1)));
        });
        on("GET", ARTIST, r -> {
            int a = artist(r.id());
            List<String> l = channelSongs(101 + a, r.user);
            List<Object> similar = new ArrayList<>();
            for (int b = 0; b < ARTISTS.length; b++) {
                if (b != a) {
                    similar.add(artistItem(b));
                }
            }
            return m("id", "a" + a, "avatar", img("artist" + a), "name_usual", ARTISTS[a],
                    "like", r.user != null && r.user.artists.contains("a" + a),
                    "liked_count", mUsers.values().stream().filter(u -> u.artists.contains("a" + a)).count(),
                    "songlist", m("id", 0, "title", ARTISTS[a], "count", l.size(), "songs", songs(l, r.user)),
                    "related_channel", m("id", 101 + a, "name", channelName(101 + a), "intro", "", "cover",
                            img("channel" + (101 + a)), "similar_artists", similar));
        });
        on("POST", ARTIST_LIKE, r -> collect(r.me().artists, "a" + artist(r.id()), true));
        on("POST", ARTIST_UNLIKE, r -> collect(r.me().artists, "a" + artist(r.id()), false));
        on("GET", LIKED_ARTISTS, r -> {
            List<Object> l = new ArrayList<>();
            for (String id : page(new ArrayList<>(r.me().artists), r)) {
                l.add(artistItem(artist(id)));
            }
            return m("total", r.me().artists.size(), "artists", l);
        });
        on("GET", GUESS_ARTISTS, r -> {
            List<Object> l = new ArrayList<>();
            boolean withLiked = Boolean.parseBoolean(r.s("with_liked"));
            for (int a = 0; a < ARTISTS.length && l.size() < r.i("count", 10); a++) {
                if (withLiked || r.user == null || !r.user.artists.contains("a" + a)) {
                    l.add(artistItem(a));
                }
            }
            return m("items", l);
        });
        on("GET", SEARCH_ARTIST, r -> {
            List<Object> l = new ArrayList<>();
            for (int a = 0; a < ARTISTS.length; a++) {
                if (match(ARTISTS[a], r)) {
                    l.add(artistItem(a));
                }
            }
            return m("total", l.size(), "items", page(l, r));
        });
        on("GET", SEARCH_SONG, r -> {
            List<String> l = new ArrayList<>();
            Set<Integer> artists = new LinkedHashSet<>();
            for (Song s : mSongs.values()) {
                if (match(s.title + " " + ARTISTS[s.artist], r)) {
                    l.add(s.sid);
                    artists.add(s.artist);
                }
            }
            List<Object> related = new ArrayList<>();
            for (int a : artists) {
                related.add(m("id", "a" + a, "name_usual", ARTISTS[a], "avatar", img("artist" + a)));
            }
            return m("total", l.size(), "items", songs(page(l, r), r.user), "related_artists", related);
        });

        // configuration and ads: one splash ad, nothing paid
        on("GET", APP_TEXT_CONFIG, r -> m("copyright_explain_info", "", "report_mismatch_partner_source", "",
                "show_cosmos", true, "cosmos_banner", img("cosmos_banner"), "display_qqmusic", true,
                "display_search_songlist", true, "use_third_partner_source", false));
        on("GET", NETWORK_CHECK_CONFIG, r -> m("enabled", false));
        on("GET", AUDIO_PATCH, r -> m("patch", null));
        on("GET", FM_ADS, r -> m("ads", List.of()));
        on("POST", FM_ADS_SHOW, r -> mGson.toJson(OK));
        on("POST", "/v2/app_ads/splash_show", r -> {
            // an ad the client already holds (its preload_ads) is shown from its disk, else it comes with the answer
            boolean held = String.valueOf(r.s("preload_ads")).contains("\"" + mSplashAd.get("ad_id") + "\"");
            Map<String, Object> o = m("sleep_time", 600, "interval", 300);
            o.put(held ? "preload_ad_id" : "ad_info", held ? mSplashAd.get("ad_id") : splashAd());
            return o;
        });
        on("POST", "/v2/app_ads/splash_preload", r -> m("ads", List.of(splashAd()), "preload_ids", List.of(mSplashAd.get("ad_id"))));
        on("POST", "/v2/app_ads/ads_stat", r -> OK);
    }

    /** The splash ad with its picture, its file and its days (from yesterday, for 30 days). */
    private Map<String, Object> splashAd() {
        Map<String, Object> ad = new LinkedHashMap<>(mSplashAd), app = new LinkedHashMap<>((Map<String, Object>) ad.get("download_info"));
        app.put("download_url", mMediaBase + "/ad/partner.apk");
        app.put("apk_size", apk("partner.apk").length);
        long now = System.currentTimeMillis();
        ad.putAll(m("ad_content_url", List.of(img("splash-ad")), "download_info", app,
                "time_span", m("start", time(now - 86400000L), "end", time(now + 30 * 86400000L))));
        return ad;
    }

    private Object collectLike(Req r, boolean like) {
        Song s = song(r.id());
        if (like) {
            r.me().liked.putIfAbsent(s.sid, System.currentTimeMillis());
        } else {
            r.me().liked.remove(s.sid);
        }
        return OK;
    }

    private Object collectedLists(Req r) {
        return m("total", r.me().songLists.size(), "songlists", songLists(page(r.me().songLists, r), r.user, false));
    }

    /** Puts the ids given first, in their order; the others keep theirs after them. */
    private static void sort(List<Integer> list, List<Integer> order) {
        List<Integer> rest = new ArrayList<>(list);
        rest.removeAll(order);
        List<Integer> head = new ArrayList<>(order);
        head.retainAll(list);
        list.clear();
        list.addAll(head);
        list.addAll(rest);
    }

    private void edit(SongList l, Req r) {
        if (r.s("title") == null || r.s("title").trim().isEmpty()) {
            throw new Err(400, 113, "title missing");
        }
        l.title = r.s("title");
        l.description = r.s("description") == null ? "" : r.s("description");
        l.isPublic = !"false".equals(r.s("is_public"));
        if (r.s("cover") != null && !r.s("cover").isEmpty()) {
            l.cover = r.s("cover");
        }
        if (r.s("tags") != null) {
            l.tags = mGson.fromJson(r.s("tags"), List.class);
        }
        l.updated = System.currentTimeMillis();
    }
}
