/*
 * Stand-in for the app's servers and the part of the web it reads over http://: the popular and category video
 * lists and the categories (cate.example, cate.videoapp.example), the hot words (api.hotwords.example), the privacy
 * terms page and the update APK (app-pages, download hosts), YouTube's get_video_info, watch page, thumbnails and
 * stream files, the signature service (api.snappea.com), a page with a direct .mp4 clip (media.example), and a plain
 * picture for any other image. One HTTP server on 127.0.0.1 that the JVM uses as its HTTP proxy, so each http:// URL
 * of the app reaches it with its own host and path. Every answer is made from the request and the data files in
 * stubs/webstandin/data/ (read from the project root).
 */
package webstandin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

@SuppressWarnings("unchecked")
public final class WebStandIn {

    private static final File DATA = new File("stubs/webstandin/data");
    private static final String STREAM_HOST = "http://r1.googlevideo.example/videoplayback";
    private static final Pattern PLAYER = Pattern.compile("/player-([\\w-]+)/");
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static Map<String, Object> youtube;
    private static Map<String, Object> lists;
    private static Map<String, Object> hotwords;
    private static byte[] apk;
    private static volatile long slowMillis;

    private WebStandIn() { }

    /** Starts the server once (per class loader) and points the JVM's HTTP proxy at it; returns its port. */
    public static synchronized int start() {
        if (server == null) {
            try {
                youtube = json("youtube.json");
                lists = json("lists.json");
                hotwords = json("hotwords.json");
                apk = makeApk();
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", WebStandIn::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "webstandin");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return port;
    }

    /** The requests received so far, each as "GET http://host/path?query". */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    public static void clearRequests() {
        REQUESTS.clear();
    }

    /** Serves each body slowly: a kilobyte, then a wait of the given milliseconds (0: at once, as by default). */
    public static void serveSlowly(long millisPerKilobyte) {
        slowMillis = millisPerKilobyte;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String path = uri.getRawPath();
            String query = uri.getRawQuery();
            REQUESTS.add(ex.getRequestMethod() + " http://" + host + path + (query != null ? "?" + query : ""));
            Map<String, String> q = query(query);
            String country = q.containsKey("country") ? q.get("country") : "EN";
            if (path.equals("/getVideos.php") && host.matches("cate(\\.videoapp)?\\.example")) {
                text(ex, "application/json", GSON.toJson(Collections.singletonMap("videos", videoList(country, q.get("cate")))));
            } else if (path.equals("/getCates.php") && host.equals("cate.example")) {
                text(ex, "application/json", GSON.toJson(Collections.singletonMap("cates", ((Map<String, Object>) lists.get("EN")).keySet())));
            } else if (path.equals("/gethotwords.php") && host.equals("api.hotwords.example")) {
                text(ex, "application/json", GSON.toJson(byCountry(hotwords, country)));
            } else if (host.matches("(www\\.|m\\.)?youtube\\.com") && path.equals("/get_video_info")) {
                text(ex, "application/x-www-form-urlencoded", videoInfo(q.get("video_id")));
            } else if (host.matches("(www\\.|m\\.)?youtube\\.com") && path.equals("/watch") && video(q.get("v")) != null) {
                text(ex, "text/html", watchPage(q.get("v")));
            } else if (host.equals("api.snappea.com") && path.equals("/v1/video/bsd")) {
                decipherService(ex, q.get("es"), q.get("jsUrl"));
            } else if (STREAM_HOST.equals("http://" + host + path)) {
                stream(ex, q);
            } else if (host.startsWith("download.") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (siteFile(host, path).isFile()) {
                File file = siteFile(host, path);
                send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            } else if (path.matches("(?i).*\\.(png|jpe?g|gif|ico)")) {
                // Any image address, a .jpg thumbnail included, gets PNG bytes typed image/png,
                // while YouTube's thumbnail server sends a JPEG of the video.
                send(ex, 200, "image/png", png(host + path));
            } else {
                send(ex, 404, "text/plain", ("Not found: " + host + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ---- home screen and search: the video lists, categories and hot words

    private static Object byCountry(Map<String, Object> data, String country) {
        return data.containsKey(country) ? data.get(country) : data.get("EN");
    }

    /** The videos of a category for a country; a category the country lacks comes from the default (EN). */
    private static List<Map<String, String>> videoList(String country, String category) {
        List<String> ids = (List<String>) ((Map<String, Object>) byCountry(lists, country)).get(category);
        if (ids == null) {
            ids = (List<String>) ((Map<String, Object>) lists.get("EN")).get(category);
        }
        List<Map<String, String>> videos = new ArrayList<>();
        for (String id : ids == null ? Collections.<String>emptyList() : ids) {
            Map<String, Object> v = video(id);
            Map<String, String> item = new LinkedHashMap<>();
            item.put("thumb", thumbnail(id));
            item.put("title", (String) v.get("title"));
            long seconds = ((Number) v.get("length_seconds")).longValue();
            item.put("time", seconds >= 3600 ? String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
                    : String.format("%d:%02d", seconds / 60, seconds % 60));
            item.put("playcount", (String) v.get("views"));
            item.put("video", "http://www.youtube.com/watch?v=" + id);
            videos.add(item);
        }
        return videos;
    }

    // ---- YouTube: video info, watch page, signatures, streams

    private static Map<String, Object> video(String id) {
        return id == null ? null : (Map<String, Object>) ((Map<String, Object>) youtube.get("videos")).get(id);
    }

    private static Map<String, Object> format(String itag) {
        return (Map<String, Object>) ((Map<String, Object>) youtube.get("formats")).get(itag);
    }

    private static String thumbnail(String id) {
        return "http://i.ytimg.com/vi/" + id + "/mqdefault.jpg";
    }

    private static String videoInfo(String id) throws Exception {
        Map<String, Object> v = video(id);
        if (v == null) {
            return "status=fail&errorcode=100&reason=" + enc("This video is unavailable.");
        }
        boolean cipher = Boolean.TRUE.equals(v.get("cipher"));
        List<String> muxed = new ArrayList<>();
        List<String> adaptive = new ArrayList<>();
        for (String itag : (List<String>) v.get("formats")) {
            Map<String, Object> f = format(itag);
            long clen = new File(DATA, (String) f.get("file")).length();
            // Unlike the addresses of YouTube's stream servers, this one carries no expiry or
            // client address, so it stays valid for every later request.
            String url = STREAM_HOST + "?id=" + id + "&itag=" + itag + "&mime=" + enc(((String) f.get("type")).replaceAll(";.*", "")) + "&clen=" + clen;
            String sig = signature(id, itag);
            String s = "itag=" + itag + "&url=" + enc(url) + "&type=" + enc((String) f.get("type")) + "&quality=" + f.get("quality")
                    + (cipher ? "&s=" + enc(encipher(sig, (String) v.get("player"))) + "&sp=sig" : "&sig=" + sig);
            if (Boolean.TRUE.equals(f.get("adaptive"))) {
                adaptive.add(s + "&clen=" + clen);
            } else {
                muxed.add(s);
            }
        }
        return "status=ok&video_id=" + id + "&title=" + enc((String) v.get("title")) + "&author=" + enc((String) v.get("author"))
                + "&thumbnail_url=" + enc(thumbnail(id)) + "&length_seconds=" + ((Number) v.get("length_seconds")).longValue()
                + "&view_count=" + ((String) v.get("views")).replace(",", "") + "&use_cipher_signature=" + (cipher ? "True" : "False")
                + "&url_encoded_fmt_stream_map=" + enc(String.join(",", muxed)) + "&adaptive_fmts=" + enc(String.join(",", adaptive));
    }

    private static String watchPage(String id) {
        Map<String, Object> v = video(id);
        // A real watch page carries far more than this; here the player config holds only the
        // player script path and the video's id and title.
        String js = ("/yts/jsbin/player-" + v.get("player") + "/base.js").replace("/", "\\/");
        return "<!DOCTYPE html><html><head><title>" + v.get("title") + " - YouTube</title></head><body><div id=\"player\"></div>"
                + "<script>var ytplayer = ytplayer || {};ytplayer.config = {\"assets\":{\"js\":\"" + js + "\"},\"args\":{\"video_id\":\""
                + id + "\",\"title\":" + GSON.toJson(v.get("title")) + "}};</script></body></html>";
    }

    /** A stream's signature: a digest of the video id and format, as "40 hex.24 hex". */
    private static String signature(String id, String itag) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest((id + "/" + itag).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02X", b));
        }
        return hex.substring(0, 40) + "." + hex.substring(40);
    }

    /** The cipher of a player script: reverse, then swap the first character with the one at the player's key. */
    private static String encipher(String sig, String player) {
        return swap(new StringBuilder(sig).reverse().toString(), player);
    }

    private static String decipher(String s, String player) {
        return new StringBuilder(swap(s, player)).reverse().toString();
    }

    private static String swap(String s, String player) {
        char[] c = s.toCharArray();
        // YouTube's player scripts chain several reverse, splice and swap steps that change from
        // player to player. Here every player uses one reverse and one swap, keyed by the hash of
        // the player name.
        int k = 1 + Math.abs(player.hashCode() % (c.length - 1));
        char first = c[0];
        c[0] = c[k];
        c[k] = first;
        return new String(c);
    }

    /** The signature service: deciphers each sent signature with the cipher of the player script named by jsUrl. */
    private static void decipherService(HttpExchange ex, String es, String jsUrl) throws IOException {
        Matcher player = PLAYER.matcher(jsUrl == null ? "" : jsUrl);
        if (es == null || es.isEmpty() || !player.find()) {
            send(ex, 400, "application/json", "{\"error\":\"es and a player jsUrl are needed\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<Map<String, String>> results = new ArrayList<>();
        for (String s : es.split(",")) {
            Map<String, String> r = new LinkedHashMap<>();
            r.put("signEncrypted", s);
            r.put("signDecrypted", s.length() > 1 ? decipher(s, player.group(1)) : s);
            results.add(r);
        }
        text(ex, "application/json", GSON.toJson(results));
    }

    /** A stream file of a video's format, only with the format's right signature (403 otherwise). */
    private static void stream(HttpExchange ex, Map<String, String> q) throws Exception {
        Map<String, Object> v = video(q.get("id"));
        String itag = q.get("itag");
        if (v == null || !((List<String>) v.get("formats")).contains(itag)) {
            send(ex, 404, "text/plain", "no such stream".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String sig = q.containsKey("sig") ? q.get("sig") : q.get("signature");
        if (!signature(q.get("id"), itag).equals(sig)) {
            send(ex, 403, "text/plain", "Forbidden: wrong or missing signature".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String file = (String) format(itag).get("file");
        send(ex, 200, contentType(file), Files.readAllBytes(new File(DATA, file).toPath()));
    }

    // ---- files, pictures, the update APK

    private static File siteFile(String host, String path) throws IOException {
        File file = new File(DATA, "sites/" + host + dec(path.replace("+", "%2B")));
        return path.contains("..") ? new File(DATA, "none") : file.isDirectory() ? new File(file, "index.html") : file;
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "html": return "text/html; charset=utf-8";
            case "mp4": return "video/mp4";
            case "m4a": return "audio/mp4";
            case "3gp": return "video/3gpp";
            case "png": return "image/png";
            default: return "application/octet-stream";
        }
    }

    /** A small solid picture whose colour comes from its URL. */
    private static byte[] png(String key) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f);
        Arrays.fill(((java.awt.image.DataBufferInt) image.getRaster().getDataBuffer()).getData(), color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** An unsigned package: a zip with a manifest entry. */
    private static byte[] makeApk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            // The manifest is written as plain text XML, while a built APK holds a binary
            // manifest, code and a signature, so Android's installer rejects this package.
            zip.write("<manifest package=\"com.mivevik.trumptube\"/>".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ---- HTTP

    private static Map<String, Object> json(String name) throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8), Map.class);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(dec(pair.substring(0, eq)), dec(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String dec(String s) throws IOException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static void text(HttpExchange ex, String type, String body) throws IOException {
        send(ex, 200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers with the body, or the part that a Range header asks for (206); Content-Length is always set. */
    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        int from = 0;
        int to = body.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Content-Type", type);
        if (code == 200) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            ex.getResponseHeaders().set("ETag", "\"" + body.length + "-" + Arrays.hashCode(body) + "\"");
        }
        if (code == 200 && range != null && range.matches("bytes=\\d*-\\d*")) {
            String[] ends = range.substring(6).split("-", -1);
            if (ends[0].isEmpty()) {
                from = Math.max(0, body.length - Integer.parseInt(ends[1]));
            } else {
                from = Integer.parseInt(ends[0]);
                to = ends[1].isEmpty() ? to : Math.min(to, Integer.parseInt(ends[1]));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                ex.getResponseHeaders().set("Content-Length", "0");
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        int length = to - from + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (OutputStream out = ex.getResponseBody()) {
            int step = slowMillis > 0 ? 1024 : Math.max(length, 1);
            for (int at = from; at < from + length; at += step) {
                if (slowMillis > 0) {
                    try {
                        Thread.sleep(slowMillis);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                out.write(body, at, Math.min(step, from + length - at));
                out.flush();
            }
        }
    }
}
