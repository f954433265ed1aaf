// Stand-in for the shop's server (the real one is not available here): a small working replacement on the
// JDK's com.sun.net.httpserver. Every endpoint of the app's HttpUrls is served under /app/... (paths matched
// case-insensitively), answers {code, msg, data} computed from in-memory state, and images are generated.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {

    static final int PAGE_SIZE = 10;
    static final int IMAGE_SIZE = 200; // width and height of the generated images
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final Random RANDOM = new SecureRandom();

    interface Api { Map<String, Object> call(Req r) throws Exception; }

    /** A business failure: answered as {code, msg} (201 toast-and-stop unless a caller tests another code). */
    static class ApiError extends RuntimeException {
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    /** One request: its string parameters, the uploaded file (if any) and the base URL it came to. */
    static class Req {
        final Store st; final Map<String, String> p; final String base;
        byte[] file; String fileName = "";
        Req(Store st, Map<String, String> p, String base) { this.st = st; this.p = p; this.base = base; }
        String s(String k) { String v = p.get(k); return v == null || v.equals("null") ? "" : v.trim(); }
        boolean has(String k) { return !s(k).isEmpty(); }
        int i(String k) {
            try { return (int) Double.parseDouble(s(k)); } catch (NumberFormatException e) { return 0; }
        }
        double d(String k) {
            try { return Double.parseDouble(s(k)); } catch (NumberFormatException e) { return 0; }
        }
        int page() { return Math.max(1, i("page")); }
        /** The caller, required: uid + token from the login reply; a bad token answers 205. */
        Store.User user() {
            Store.User u = optUser();
            if (u == null) throw new ApiError(205, "请先登录");
            return u;
        }
        /** The caller when uid is sent (> 0), else null; a uid with a bad token still answers 205. */
        Store.User optUser() {
            int uid = i("uid");
            if (uid <= 0) return null;
            Store.User u = st.user(uid);
            if (u == null || u.token.isEmpty() || !u.token.equals(s("token")))
                throw new ApiError(205, "登录已失效，请重新登录");
            if (u.status == 2) throw new ApiError(206, "账号已被禁用");
            return u;
        }
    }

    final Store store;
    final Map<String, Api> routes = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    private ShopServer(Store store, int port) throws IOException {
        this.store = store;
        AccountApi.register(this);
        ShopApi.register(this);
        OrderApi.register(this);
        ForumApi.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static ShopServer start(int port) throws Exception {
        return new ShopServer(Store.load(System.getProperty("shop.data", "stubs/server/data.json")), port);
    }

    public int port() { return http.getAddress().getPort(); }

    /** The SMS code last sent to a mobile number (it is only printed, since no SMS goes out), or null. */
    public String smsCode(String mobile) {
        Store.Sms sms = store.sms.get(mobile);
        return sms == null ? null : sms.code;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop server at http://localhost:" + s.port() + "/app");
    }

    void on(String path, Api api) { routes.put(path.toLowerCase(), api); }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String rest = path.toLowerCase().startsWith("/app/") ? path.substring(4) : path;
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "localhost:" + port() : host) + "/app";
            if (ex.getRequestMethod().equalsIgnoreCase("GET") && (rest.startsWith("/images/") || rest.startsWith("/files/"))) {
                serveFile(ex, rest);
                return;
            }
            Api api = routes.get(rest.toLowerCase());
            Map<String, Object> reply;
            if (api == null) {
                reply = m("code", 404, "msg", "接口不存在", "data", null);
            } else {
                Req r = parse(ex, base);
                synchronized (store) {
                    try {
                        store.expireOrders();
                        reply = api.call(r);
                    } catch (ApiError e) {
                        reply = m("code", e.code, "msg", e.getMessage(), "data", null);
                    }
                }
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(m("code", 500, "msg", "服务器错误", "data", null)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Req parse(HttpExchange ex, String base) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        Req r = new Req(store, p, base);
        if (type.startsWith("multipart/")) {
            parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"), r);
        } else if (body.length > 0) { // the app posts JSON bodies (an empty one when it has no parameters)
            JsonObject o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                p.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return r;
    }

    /** Minimal multipart/form-data reader: text fields go to the parameters, the part with a filename is the file. */
    private static void parseMultipart(byte[] body, String contentType, Req r) {
        int b = contentType.toLowerCase().indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        int pos = all.indexOf(boundary);
        while (pos >= 0) {
            int start = pos + boundary.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf(boundary, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            int split = part.indexOf("\r\n\r\n");
            if (split > 0) {
                String head = part.substring(0, split);
                String data = part.substring(split + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                String name = headerParam(head, "name"), file = headerParam(head, "filename");
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                if (file != null) {
                    if (r.file == null || "file".equals(name)) {
                        r.file = bytes;
                        r.fileName = new String(file.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    }
                } else if (name != null) {
                    r.p.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        for (String piece : head.split(";|\r\n")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) return piece.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private void serveFile(HttpExchange ex, String rest) throws IOException {
        byte[] bytes;
        String type;
        if (rest.startsWith("/images/")) {
            String name = rest.substring(8);
            synchronized (images) {
                bytes = images.get(name);
                if (bytes == null) images.put(name, bytes = placeholder(name));
            }
            type = "image/png";
        } else {
            String name = rest.substring(7);
            Store.Upload up;
            synchronized (store) { up = store.upload(name.contains(".") ? name.substring(0, name.indexOf('.')) : name); }
            if (up == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            bytes = up.bytes;
            type = contentType(up.ext);
        }
        send(ex, 200, type, bytes);
    }

    /** A solid-colour PNG whose colour is derived from the image name. */
    static byte[] placeholder(String name) throws IOException {
        int h = name.hashCode();
        Color c = Color.getHSBColor((h & 0xffff) / 65536f, 0.35f + ((h >>> 16) & 0xff) / 1024f, 0.85f);
        BufferedImage img = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < IMAGE_SIZE; y++) for (int x = 0; x < IMAGE_SIZE; x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String contentType(String ext) {
        switch (ext.toLowerCase()) {
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "webp": return "image/webp";
            case "mp4": return "video/mp4";
            default: return "application/octet-stream";
        }
    }

    /** Keeps an uploaded file in memory; images get their size read so posts can report it. */
    Store.Upload saveUpload(Req r) {
        if (r.file == null || r.file.length == 0) throw new ApiError(201, "请选择要上传的文件");
        Store.Upload up = new Store.Upload();
        up.id = store.id();
        up.name = r.fileName;
        int dot = r.fileName.lastIndexOf('.');
        up.ext = dot >= 0 ? r.fileName.substring(dot + 1).toLowerCase() : "bin";
        up.bytes = r.file;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(r.file));
            if (img != null) { up.w = img.getWidth(); up.h = img.getHeight(); }
        } catch (IOException ignored) {
        }
        store.uploads.put(up.id, up);
        return up;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers for the handlers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> ok(String msg, Object data) { return m("code", 200, "msg", msg, "data", data); }

    static <T> List<T> page(List<T> all, int page) {
        return pageOf(all, page, PAGE_SIZE);
    }

    /** A plain ArrayList (Gson cannot reflect JDK-internal list classes on newer JDKs). */
    static <T> List<T> pageOf(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static String randomCode(int n) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    static String randomHex(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(Integer.toHexString(RANDOM.nextInt(16)));
        return sb.toString();
    }

    static List<Integer> ids(String csv) {
        List<Integer> l = new ArrayList<>();
        for (String s : csv.replace("[", "").replace("]", "").split(",")) {
            s = s.replace("\"", "").trim();
            if (s.matches("\\d+")) l.add(Integer.parseInt(s));
        }
        return l;
    }
}
