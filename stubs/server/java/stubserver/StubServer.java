package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the app's REST server (retrofit/service/RetrofitService): serves the endpoints the
 * app calls under /api/ and the images under /media/ on 127.0.0.1, working on the data loaded from
 * stubs/server/seed.json (system property stub.seed). Start: {@code StubServer <port>}.
 */
public final class StubServer {
    /** A multipart file part. */
    static final class Part {
        final String name, filename;
        final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    /** The calls answered for the literal token "000", without an account. */
    private static final List<String> OPEN = Arrays.asList("GET department/list", "GET appointment/list/{}",
            "GET appVersion/get/current", "POST user/save", "POST medicineRequest/save", "POST nurseRequest/save");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;

    private StubServer(int port) throws IOException {
        store = new Store(Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json")));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/media/", this::media);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server running at http://127.0.0.1:" + s.port() + " (run the app with -Dapp.baseUrl=http://127.0.0.1:" + s.port() + ")");
    }

    /** Loads the seed and serves on the port (0 = a free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Reloads the seed and forgets tokens, uploads, requests and notifications. */
    public void reset() {
        synchronized (store) {
            store.reset();
        }
    }

    private void api(HttpExchange x) throws IOException {
        int code = 200;
        JsonElement out;
        try {
            Map<String, String> p = new HashMap<>();
            List<Part> files = new ArrayList<>();
            byte[] body = readAll(x.getRequestBody());
            String type = x.getRequestHeaders().getFirst("Content-Type");
            form(x.getRequestURI().getRawQuery(), p);
            JsonObject json = null;
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), p);
            else if (type != null && type.startsWith("multipart/form-data")) multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), p, files);
            else if (type != null && type.contains("json")) json = GSON.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
            String auth = x.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            synchronized (store) {
                out = route(x.getRequestMethod(), x.getRequestURI().getPath().substring("/api/".length()), token, p, files, json);
            }
        } catch (Store.Fail f) {
            code = f.code;
            out = message(f.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            out = message(String.valueOf(e));
        }
        send(x, code, "application/json; charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement route(String method, String path, String token, Map<String, String> p, List<Part> files, JsonObject json) {
        // "GET doctor/get/5" becomes "GET doctor/get/{}" with id 5; a request kind becomes "*".
        String[] seg = path.split("/");
        String kind = Store.KINDS.contains(seg[0]) ? seg[0] : null;
        Integer id = null;
        StringBuilder k = new StringBuilder(method);
        for (int i = 0; i < seg.length; i++) {
            String s = seg[i];
            if (s.matches("\\d+")) {
                id = Integer.valueOf(s);
                s = "{}";
            }
            k.append(i == 0 ? " " : "/").append(i == 0 && kind != null ? "*" : s);
        }
        String key = k.toString();
        if (key.equals("POST oauth2/authorize")) return store.token(p.get("username"), p.get("password"));
        if (key.equals("POST user/login")) return store.login(json);
        JsonObject me = store.caller(token);
        String openKey = kind == null ? key : key.replace("*", kind);
        if (me == null && !(OPEN.contains(openKey) && "000".equals(token))) throw new Store.Fail(401, "Unauthorized");
        switch (key) {
            case "GET user/get/{}":
                return store.getUser(me, id);
            case "POST user/save":
                return store.saveUser(json);
            case "POST user/updateProfile":
                return store.updateProfile(me, p, files);
            case "GET user/notification/unReadlist":
                return store.unreadNotifications(me);
            case "GET department/list":
                return store.list("department");
            case "GET prices/list":
                return store.list("prices");
            case "GET doctor/get/{}":
                return store.doctor(id);
            case "GET doctor/list/search":
                return store.search("doctor", p.get("name"), p.get("government"), p.containsKey("departmentId") ? Integer.valueOf(p.get("departmentId")) : null, null);
            case "GET doctor/list/governmentDoctors":
                return store.governorates("doctor");
            case "GET hospital/get/{}":
                return store.place("hospital", id);
            case "GET hospital/list/search":
                return store.search("hospital", p.get("name"), p.get("government"), null, null);
            case "GET hospital/list/governmentHospitals":
                return store.governorates("hospital");
            case "GET lab/get/{}":
                return store.place("lab", id);
            case "GET lab/list/search":
                return store.search("lab", p.get("name"), p.get("government"), null, p.containsKey("xRayCenter") ? Boolean.valueOf(p.get("xRayCenter")) : null);
            case "GET lab/list/governmentLabs":
                return store.governorates("lab");
            case "GET clinic/get/{}":
                return store.clinic(id);
            case "GET appointment/list/{}":
                return store.appointments(id);
            case "GET appVersion/get/current":
                return store.appVersion();
            case "POST */save":
                return store.saveRequest(kind, me, p, files);
            case "GET */get/{}":
                return store.getRequest(kind, me, id);
            case "GET */list/current":
                return store.providerList(kind, me, true);
            case "GET */list/history":
                return store.providerList(kind, me, false);
            case "POST */respone/save":
                return store.answer(kind, me, p);
            case "GET userRequest/list":
                return store.userRequests(me, p.get("searchKey"));
            case "POST news/save":
                return store.saveNews(me, p, files);
            case "GET news/list":
                return store.newsList(me);
            case "GET news/list/current":
                return store.newsList(null);
            default:
                throw new Store.Fail(404, "Not found: " + method + " " + path);
        }
    }

    private void media(HttpExchange x) throws IOException {
        readAll(x.getRequestBody());
        String name = x.getRequestURI().getPath().substring("/media/".length());
        byte[] data;
        synchronized (store) {
            data = store.media(name);
        }
        if (data == null) send(x, 404, "text/plain", new byte[0]);
        else send(x, 200, name.endsWith(".png") ? "image/png" : name.matches(".*\\.jpe?g") ? "image/jpeg" : "application/octet-stream", data);
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static void send(HttpExchange x, int code, String type, byte[] data) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        try {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits a multipart/form-data body: text parts go to {@code p}, parts with a filename to {@code files}. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, List<Part> files) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0) + delim.length - 2;
        while (pos >= delim.length - 2 && pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int head = pos + 2, data = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head) + 4;
            int end = indexOf(body, delim, data);
            if (data < 4 || end < 0) break;
            String headers = new String(body, head, data - 4 - head, StandardCharsets.UTF_8);
            String name = attribute(headers, "name"), filename = attribute(headers, "filename");
            byte[] content = Arrays.copyOfRange(body, data, end);
            if (filename != null) files.add(new Part(name, filename, content));
            else if (name != null) p.put(name, new String(content, StandardCharsets.UTF_8));
            pos = end + delim.length;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
