/*
 * Stand-in for the product's CGI server (the host behind CgiConfig): module/method JSON over HTTP
 * on this machine, for runs and tests. Point the app at it with
 * CgiConfig.setServer(server.baseUrl()) or -Dblackkey.cgi.server=<baseUrl>.
 * It answers {"code": 0, "<key>": {"code": <module code>, "data": {...}}} for each module call of
 * a POST to /cgi-bin/musicu.fcg, with in-memory state for sessions, listen history, favourites and
 * trial plays, a song catalogue with radio stations, stream links for song files and their streams, and a CDN list
 * whose hosts (this server's /cdn/ path unless set) serve the speed test file; a call that it has no handler for gets module code 2001. The trial server
 * counts the trial plays of each song and account (the client compares them with the song's quota): the count only goes
 * up, and nothing here marks a song as bought. Log uploads (label, type, files) are kept per label.
 * A login (a sign-in SDK's code and its login type) answers the account of its own users for the identity that the
 * code names (its part before the first "."; a code without one is its own identity), made on first use: there is no
 * third-party server to exchange the code with. The splash ads are one per radio station: a generated picture that
 * this server serves (/splash/), linking to the station.
 */
package com.tencent.qqmusiccommon.cgi.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talderex.radio.stub.server.ApiServerStub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class CgiStubServer {
    public static final int CODE_NO_HANDLER = 2001;
    public static final int CODE_BAD_PARAM = 2002;
    /** seconds that a stream link stays valid */
    public static final int LINK_EXPIRATION = 3600;
    /** songs that a radio station answers at a time */
    public static final int RADIO_BATCH = 5;
    public static final String CDN_TEST_FILE = "speedtest.bin";
    /** bytes of each song file's stream */
    public static final int STREAM_SIZE = 160 * 1024;
    /** seconds that a splash ad shows */
    private static final int SPLASH_SECONDS = 3;
    /** the picture sizes of a splash ad ("flashPic<size>") */
    private static final String[] SPLASH_SIZES = {"480x800", "640x960", "720x1280", "640x1136", "1334x750", "2436x1125", "1920x1080"};

    /** A module call: parameters and common parameters in, data out (or a ModuleError). */
    public interface Handler {
        JsonObject handle(JsonObject param, JsonObject comm, String clientIp) throws ModuleError;
    }

    public static final class ModuleError extends Exception {
        public final int code;

        public ModuleError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final AtomicLong nextUid = new AtomicLong(10000);
    /** listen history by uin: each entry is the param object of one report */
    private final Map<String, List<JsonObject>> history = new ConcurrentHashMap<>();
    /** favourite songs by uin: "type_id" in insertion order */
    private final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();
    /** trial plays used by uin + "/type_id" */
    private final Map<String, Integer> trialPlays = new ConcurrentHashMap<>();
    /** song info by "type_id" */
    private final Map<String, JsonObject> songs = new ConcurrentHashMap<>();
    /** the songs of each radio station, and how far each station has been played */
    private final Map<Long, List<String>> radios = new ConcurrentHashMap<>();
    private final Map<Long, Integer> radioPositions = new ConcurrentHashMap<>();
    /** when the radio stations, and so the splash ads, last changed (ms); 0: never */
    private final AtomicLong radiosChanged = new AtomicLong();
    /** the accounts of the login module by "tmeLoginType/identity" */
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** log uploads by label: each entry is the param object of one upload */
    private final Map<String, List<JsonObject>> logUploads = new ConcurrentHashMap<>();
    /** the CDN hosts the CDN list names; null: this server's /cdn/ path */
    private volatile List<String> cdnHosts;
    private HttpServer server;

    public CgiStubServer() {
        handle("fm.NOJCE.fmSessionSvr", "Session", this::session);
        handle("music.login.LoginServer", "Login", this::login);
        handle("fm.mooProfile.UserHistorySvr", "AddListenHistory", this::addListenHistory);
        handle("fm.mooFav.MooFavService", "ListFavId", this::listFavId);
        handle("fm.mooFav.MooFavService", "BatchSetFavV2", this::batchSetFav);
        handle("fm.mooMusician.mooTrialServer", "MapNewestCount", this::mapNewestCount);
        handle("fm.mooMusician.mooTrialServer", "Incr", this::incr);
        handle("fm.fmVkey.GetVkey", "UrlGetVkey", (param, comm, ip) -> songLinks(param, comm, false));
        handle("fm.fmVkey.GetDownUrl", "CgiGetDownUrl", (param, comm, ip) -> songLinks(param, comm, true));
        handle("fm.mooSong.SongInfoSvr", "GetSongInfo", this::songInfo);
        handle("fm.mooRadio.RadioSongSvr", "GetRadioSongs", this::radioSongs);
        handle("fm.fmCdn.CdnDispatchSvr", "GetCdnDispatch", this::cdnList);
        handle("fm.mooLog.LogUploadSvr", "UploadLog", this::uploadLog);
        handle("fm.mooFlashScreen.MooFlashScreenServer", "GetFlashScreen", this::flashScreen);
    }

    public void setCdnHosts(List<String> hosts) {
        cdnHosts = hosts;
    }

    /** Puts songs of the catalogue ("type_id" keys) on a radio station, in play order. */
    public void putRadio(long radioId, List<String> songKeys) {
        radios.put(radioId, new ArrayList<>(songKeys));
        radiosChanged.updateAndGet(t -> Math.max(t + 1, System.currentTimeMillis()));
    }

    /** Adds a song to the catalogue that the song info module answers from (its "id" and "type"). */
    public void putSong(JsonObject entity) {
        songs.put(entity.get("type").getAsInt() + "_" + entity.get("id").getAsLong(), entity);
    }

    public void handle(String module, String method, Handler handler) {
        handlers.put(module + "." + method, handler);
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public CgiStubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cgi-bin/musicu.fcg", this::serve);
        server.createContext("/cdn/", this::serveTestFile);
        server.createContext("/splash/", this::serveSplashPicture);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The trial plays counted for an account's song ("type_id"). */
    public int trialPlays(String uin, String song) {
        return trialPlays.getOrDefault(uin + "/" + song, 0);
    }

    public List<JsonObject> listenHistory(String uin) {
        List<JsonObject> list = history.get(uin);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The uploads received under a label, oldest first. */
    public List<JsonObject> logUploads(String label) {
        List<JsonObject> list = logUploads.get(label);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        try {
            JsonObject root = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject();
            JsonObject comm = root.has("comm") && root.get("comm").isJsonObject() ? root.getAsJsonObject("comm") : new JsonObject();
            String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 0);
            answer.addProperty("ts", System.currentTimeMillis());
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                if ("comm".equals(e.getKey()) || !e.getValue().isJsonObject()) {
                    continue;
                }
                answer.add(e.getKey(), call(e.getValue().getAsJsonObject(), comm, ip));
            }
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = ("{\"code\":" + CODE_BAD_PARAM + "}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject call(JsonObject request, JsonObject comm, String ip) {
        JsonObject result = new JsonObject();
        String key = str(request, "module") + "." + str(request, "method");
        Handler handler = handlers.get(key);
        if (handler == null) {
            result.addProperty("code", CODE_NO_HANDLER);
            return result;
        }
        JsonObject param = request.has("param") && request.get("param").isJsonObject() ? request.getAsJsonObject("param") : new JsonObject();
        try {
            JsonObject data = handler.handle(param, comm, ip);
            result.addProperty("code", 0);
            result.add("data", data);
        } catch (ModuleError e) {
            result.addProperty("code", e.code);
        } catch (RuntimeException e) {
            result.addProperty("code", CODE_BAD_PARAM);
        }
        return result;
    }

    private JsonObject session(JsonObject param, JsonObject comm, String ip) {
        String known = str(comm, "uid");
        long uid = known != null && known.matches("\\d+") ? Long.parseLong(known) : nextUid.incrementAndGet();
        JsonObject data = new JsonObject();
        data.addProperty("uid", uid);
        data.addProperty("sid", (System.currentTimeMillis() / 1000) + "-" + uid);
        data.addProperty("clientip", ip);
        return data;
    }

    private JsonObject login(JsonObject param, JsonObject comm, String ip) throws ModuleError {
        String code = str(param, "code");
        if (code == null || code.isEmpty()) {
            throw new ModuleError(CODE_BAD_PARAM, "no code");
        }
        String identity = code.split("\\.", 2)[0];
        JsonObject user = users.computeIfAbsent(str(param, "tmeLoginType") + "/" + identity, k -> {
            long uin = nextUid.incrementAndGet();
            JsonObject u = new JsonObject();
            u.addProperty("uin", String.valueOf(uin));
            u.addProperty("nickname", "user" + uin);
            u.addProperty("openid", identity);
            return u;
        });
        JsonObject data = user.deepCopy();
        data.addProperty("authst", java.util.UUID.randomUUID().toString());
        data.addProperty("login_time", System.currentTimeMillis() / 1000);
        data.addProperty("code", 0);
        return data;
    }

    private JsonObject addListenHistory(JsonObject param, JsonObject comm, String ip) throws ModuleError {
        String uin = requireUin(param, comm);
        history.computeIfAbsent(uin, k -> new ArrayList<>()).add(param);
        return new JsonObject();
    }

    private JsonObject listFavId(JsonObject param, JsonObject comm, String ip) throws ModuleError {
        String uin = requireUin(param, comm);
        JsonArray ids = new JsonArray();
        JsonArray types = new JsonArray();
        for (String song : favourites.getOrDefault(uin, new LinkedHashSet<>())) {
            String[] parts = song.split("_");
            types.add(Integer.parseInt(parts[0]));
            ids.add(Long.parseLong(parts[1]));
        }
        JsonObject data = new JsonObject();
        data.add("idList", ids);
        data.add("typeList", types);
        return data;
    }

    /** op 1 adds, op 2 removes; bizIdList and exSongTypeList run in parallel. */
    private JsonObject batchSetFav(JsonObject param, JsonObject comm, String ip) throws ModuleError {
        String uin = requireUin(param, comm);
        int op = param.get("op").getAsInt();
        JsonArray ids = param.getAsJsonArray("bizIdList");
        JsonArray types = param.getAsJsonArray("exSongTypeList");
        if (ids == null || types == null || ids.size() != types.size() || (op != 1 && op != 2)) {
            throw new ModuleError(CODE_BAD_PARAM, "bad favourite request");
        }
        Set<String> set = favourites.computeIfAbsent(uin, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
        JsonArray done = new JsonArray();
        for (int i = 0; i < ids.size(); i++) {
            String song = types.get(i).getAsInt() + "_" + ids.get(i).getAsLong();
            boolean changed = op == 1 ? set.add(song) : set.remove(song);
            if (changed) {
                done.add(ids.get(i).getAsLong());
            }
        }
        JsonObject data = new JsonObject();
        data.add("successIdList", done);
        return data;
    }

    /** Trial plays used of each bizID, under "data" ("type_id" keys). */
    private JsonObject mapNewestCount(JsonObject param, JsonObject comm, String ip) throws ModuleError {
        String uin = requireUin(param, comm);
        int bizType = param.has("bizType") ? param.get("bizType").getAsInt() : 0;
        JsonObject data = new JsonObject();
        JsonArray ids = param.getAsJsonArray("bizIDs");
        if (ids != null) {
            for (JsonElement id : ids) {
                String song = bizType + "_" + id.getAsLong();
                data.addProperty(song, trialPlays.getOrDefault(uin + "/" + song, 0));
            }
        }
        return wrap(data);
    }

    /** Counts one trial play for each event ("timestamp": "type_id"); answers the plays used. */
    private JsonObject incr(JsonObject param, JsonObject comm, String ip) throws ModuleError {
        String uin = requireUin(param, comm);
        JsonObject events = param.getAsJsonObject("timeAndBizIDMap");
        Map<String, Integer> left = new LinkedHashMap<>();
        if (events != null) {
            for (Map.Entry<String, JsonElement> e : events.entrySet()) {
                String song = e.getValue().getAsString();
                int now = trialPlays.merge(uin + "/" + song, 1, Integer::sum);
                left.put(song, now);
            }
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<String, Integer> e : left.entrySet()) {
            data.addProperty(e.getKey(), e.getValue());
        }
        return wrap(data);
    }

    /**
     * The splash ads: one per radio station, lowest id first ("flashId" the station's id), shown SPLASH_SECONDS with
     * the ad label and a skip button, with no start or end date; each size of its picture is /splash/<id>.png, and a
     * tap opens the station's app link. "updateTime" is when the stations last changed.
     */
    private JsonObject flashScreen(JsonObject param, JsonObject comm, String ip) {
        JsonArray list = new JsonArray();
        for (long radioId : new TreeSet<>(radios.keySet())) {
            JsonObject ad = new JsonObject();
            ad.addProperty("flashId", radioId);
            ad.addProperty("flashName", "Radio " + radioId);
            ad.addProperty("flashSubname", "");
            ad.addProperty("contentType", 0);
            ad.addProperty("jumpOver", 1);
            ad.addProperty("jumpScheme", "doubanradio://douban.fm/media/playRadio?id=" + radioId);
            ad.addProperty("flashResType", 0);
            ad.addProperty("zipPackageUrl", "");
            ad.addProperty("flashTimeout", SPLASH_SECONDS);
            for (String size : SPLASH_SIZES) {
                ad.addProperty("flashPic" + size, baseUrl() + "/splash/" + radioId + ".png");
            }
            list.add(ad);
        }
        JsonObject data = new JsonObject();
        data.addProperty("updateTime", radiosChanged.get());
        data.add("splashList", list);
        return data;
    }

    /** A splash ad's picture: a 64x64 PNG of one colour made from its file name (as the API stand-in's pictures). */
    private void serveSplashPicture(HttpExchange exchange) throws IOException {
        byte[] png = ApiServerStub.png(exchange.getRequestURI().getPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(png);
        }
    }

    /** Keeps an upload ("label", "type", "files": [{"name", "content"}]) under its label. */
    private JsonObject uploadLog(JsonObject param, JsonObject comm, String ip) throws ModuleError {
        String label = str(param, "label");
        if (label == null || label.isEmpty() || !param.has("type") || !(param.get("files") instanceof JsonArray)) {
            throw new ModuleError(CODE_BAD_PARAM, "bad log upload");
        }
        logUploads.computeIfAbsent(label, k -> java.util.Collections.synchronizedList(new ArrayList<>())).add(param);
        return new JsonObject();
    }

    /**
     * Stream links of song files ("songmid", "songtype" and "filename" side by side), valid for
     * LINK_EXPIRATION seconds; each link carries a fresh access key. Download links need an
     * account (its uin: digits only). A link is the file's path on a CDN host of the CDN list (the client puts the host
     * before it); those hosts serve the streams (serveStream). A song of the
     * catalogue whose switch gives no play right (bit 1) gets no link but result 104003.
     */
    private JsonObject cdnList(JsonObject param, JsonObject comm, String ip) {
        JsonArray hosts = new JsonArray();
        for (String host : cdnHosts != null ? cdnHosts : List.of(baseUrl() + "/cdn/")) {
            hosts.add(host);
        }
        JsonObject data = new JsonObject();
        data.add("hosts", hosts);
        data.add("freeFlowServers", new JsonArray());
        data.addProperty("testFileWifi", CDN_TEST_FILE);
        data.addProperty("testFile2g", CDN_TEST_FILE);
        data.addProperty("vkey", Long.toHexString(nextUid.incrementAndGet() * 31 + System.nanoTime()));
        return data;
    }

    /** The speed test file: 32 KB of zeros; any other file is a song file's stream. */
    private void serveTestFile(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/" + CDN_TEST_FILE)) {
            serveStream(exchange);
            return;
        }
        boolean found = exchange.getRequestURI().getPath().endsWith("/" + CDN_TEST_FILE);
        byte[] out = new byte[found ? 32 * 1024 : 0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? out.length : -1);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject songLinks(JsonObject param, JsonObject comm, boolean download) throws ModuleError {
        String uin = str(param, "uin");
        if (download && (uin == null || !uin.matches("\\d+") || "0".equals(uin))) {
            throw new ModuleError(1000, "not logged in");
        }
        JsonArray mids = param.getAsJsonArray("songmid");
        JsonArray files = param.getAsJsonArray("filename");
        if (mids == null || files == null || mids.size() != files.size()) {
            throw new ModuleError(CODE_BAD_PARAM, "bad link request");
        }
        JsonArray infos = new JsonArray();
        for (int i = 0; i < files.size(); i++) {
            String file = files.get(i).getAsString();
            if (!download && !playable(mids.get(i).getAsString())) {
                JsonObject refused = new JsonObject();
                refused.addProperty("songmid", mids.get(i).getAsString());
                refused.addProperty("filename", file);
                refused.addProperty("result", 104003);
                infos.add(refused);
                continue;
            }
            String vkey = Long.toHexString(nextUid.incrementAndGet() * 31 + System.nanoTime());
            String url = file + "?vkey=" + vkey;
            JsonObject info = new JsonObject();
            info.addProperty("songmid", mids.get(i).getAsString());
            info.addProperty("filename", file);
            info.addProperty("wifiurl", url);
            info.addProperty("flowurl", url);
            info.addProperty("vkey", vkey);
            info.addProperty("result", 0);
            infos.add(info);
        }
        JsonObject data = new JsonObject();
        data.add("midurlinfo", infos);
        data.addProperty("msg", "");
        data.addProperty("expiration", LINK_EXPIRATION);
        data.addProperty("retcode", 0);
        return data;
    }

    /** A song of the catalogue by its mid plays only with the play bit of its switch; other mids are not known here. */
    private boolean playable(String mid) {
        for (JsonObject song : songs.values()) {
            if (mid.equals(str(song, "mid"))) {
                return song.has("switch") && (song.get("switch").getAsInt() & 1) != 0;
            }
        }
        return true;
    }

    /**
     * A song file's stream: STREAM_SIZE bytes made from its file name (the same each time), with its MD5 in the
     * Content-MD5 header (also on HEAD) and byte ranges ("bytes=from-" or "bytes=from-to").
     */
    private void serveStream(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        byte[] data = new byte[STREAM_SIZE];
        new java.util.Random(file.hashCode()).nextBytes(data);
        try {
            exchange.getResponseHeaders().set("Content-MD5", java.util.Base64.getEncoder().encodeToString(
                    java.security.MessageDigest.getInstance("MD5").digest(data)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        int from = 0;
        int to = data.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            from = Integer.parseInt(ends[0]);
            to = ends[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ends[1]));
        }
        if (from > to) {
            exchange.sendResponseHeaders(416, -1);
            exchange.close();
            return;
        }
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(range != null ? 206 : 200, head ? -1 : to - from + 1);
        try (OutputStream os = exchange.getResponseBody()) {
            if (!head) {
                os.write(data, from, to - from + 1);
            }
        }
    }

    /** The catalogue's songs among "ids" and "types" (side by side); unknown songs are left out. */
    private JsonObject songInfo(JsonObject param, JsonObject comm, String ip) throws ModuleError {
        JsonArray ids = param.getAsJsonArray("ids");
        JsonArray types = param.getAsJsonArray("types");
        if (ids == null || types == null || ids.size() != types.size()) {
            throw new ModuleError(CODE_BAD_PARAM, "bad song info request");
        }
        JsonArray found = new JsonArray();
        for (int i = 0; i < ids.size(); i++) {
            JsonObject song = songs.get(types.get(i).getAsInt() + "_" + ids.get(i).getAsLong());
            if (song != null) {
                found.add(song);
            }
        }
        JsonObject data = new JsonObject();
        data.add("songs", found);
        return data;
    }

    /**
     * The next RADIO_BATCH songs of station "radioId", going round its list; an unknown station
     * fails with CODE_BAD_PARAM.
     */
    private JsonObject radioSongs(JsonObject param, JsonObject comm, String ip) throws ModuleError {
        long radioId = param.get("radioId").getAsLong();
        List<String> list = radios.get(radioId);
        if (list == null) {
            throw new ModuleError(CODE_BAD_PARAM, "no such radio");
        }
        JsonArray batch = new JsonArray();
        synchronized (radioPositions) {
            int position = radioPositions.getOrDefault(radioId, 0);
            for (int i = 0; i < Math.min(RADIO_BATCH, list.size()); i++) {
                JsonObject song = songs.get(list.get((position + i) % list.size()));
                if (song != null) {
                    batch.add(song);
                }
            }
            radioPositions.put(radioId, list.isEmpty() ? 0 : (position + RADIO_BATCH) % list.size());
        }
        JsonObject data = new JsonObject();
        data.add("songs", batch);
        return data;
    }

    /** The trial server's answers carry their map under "data". */
    private static JsonObject wrap(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        return answer;
    }

    private static String requireUin(JsonObject param, JsonObject comm) throws ModuleError {
        String uin = str(param, "uin");
        if (uin == null || uin.isEmpty()) {
            uin = str(comm, "qq");
        }
        if (uin == null || uin.isEmpty()) {
            uin = str(comm, "musicid");
        }
        if (uin == null || uin.isEmpty()) {
            throw new ModuleError(1000, "not logged in");
        }
        return uin;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }
}
