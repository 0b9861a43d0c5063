/*
 * Stand-in for the app's backend (REST API, files, web pages and the IM relay), not the real product's server.
 * Runs on the JDK's com.sun.net.httpserver, bound to 127.0.0.1 only.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in backend: `rest/ds/app/<name>` API calls (answers {code, msg, data}), the captcha image,
 * uploaded files, placeholder pictures, the update download, web pages and the IM relay under `im/`.
 * Public methods other than the HTTP ones are test hooks; the app cannot reach them.
 */
public class StandInServer {

    static final int SUCCESS = 200, FAIL = 500;
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StandInServer running;

    final String base;
    private final String basePath;
    private final HttpServer http;
    private final ExecutorService pool;
    volatile Store store;
    final Api api = new Api(this);
    final Im im = new Im(this);
    private final java.util.Random random = new java.util.Random();

    /** A failed call: answered as FAIL with this message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Object data;

        Fail(String msg) {
            this(msg, null);
        }

        Fail(String msg, Object data) {
            super(msg, null, false, false);
            this.data = data;
        }
    }

    /** The {code, msg, data} answer. */
    static final class Result {
        final int code;
        final String msg;
        final Object data;

        Result(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    /** A non-JSON answer. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One HTTP request: query and form fields (repeated names kept), headers and the raw body. */
    static final class Req {
        String method, path, contentType;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        HttpExchange ex;
        byte[] body;

        String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<String>() : v;
        }

        int i(String name) {
            String v = p(name);
            try {
                return Integer.parseInt(v.trim());
            } catch (RuntimeException e) {
                throw new Fail("参数错误: " + name);
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    interface Handler {
        Object handle(Req r);
    }

    private StandInServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/");
        base = uri.toString();
        basePath = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
        store = Store.load();
        im.load(store);
        int port = uri.getPort() < 0 ? 80 : uri.getPort();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext(basePath, this::exchange);
        http.start();
    }

    /** Starts the server on the port of baseUrl (127.0.0.1 only); returns the running one if any. */
    public static synchronized StandInServer startAt(String baseUrl) {
        if (running == null) {
            try {
                running = new StandInServer(baseUrl);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server cannot bind " + baseUrl, e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (StandInServer.class) {
            http.stop(0);
            pool.shutdownNow();
            if (running == this) {
                running = null;
            }
        }
    }

    /** Drops every change and reloads the seed. */
    public synchronized void reset() {
        store = Store.load();
        im.load(store);
    }

    public static void main(String[] args) throws InterruptedException {
        String url = args.length > 0 ? args[0] : System.getProperty("hospital.server", "http://127.0.0.1:18080/");
        StandInServer s = startAt(url);
        System.out.println("stand-in server running at " + s.base + " (account 13800000000 / 123456)");
        Thread.currentThread().join();
    }

    // ---- test hooks ----

    public String baseUrl() {
        return base;
    }

    public Store store() {
        return store;
    }

    /** Text of the last SMS sent to this phone, or null. */
    public synchronized String lastSms(String phone) {
        return store.lastSms.get(phone);
    }

    /** The SMS verification code currently waiting for this phone, or null. */
    public synchronized String smsCode(String phone) {
        return store.smsCodes.get(phone);
    }

    /** The code drawn in the last captcha image fetched for this phone, or null. */
    public synchronized String captcha(String phone) {
        return store.captchas.get(phone);
    }

    /** Logs the doctor with this phone in without a password: fresh tokens (xAccessToken, accessToken, rongCloudToken). */
    public synchronized Store.Doctor signIn(String phone) {
        Store.Doctor d = store.doctorByPhone(phone);
        api.issueTokens(d);
        return store.refresh(d);
    }

    /** Staff review of a doctor's certification: approved (state 3) or rejected (state 2) with a reason. */
    public synchronized void review(int doctorId, boolean approve, String reason) {
        Store.Doctor d = store.doctor(doctorId);
        if (d == null) {
            throw new IllegalArgumentException("no doctor " + doctorId);
        }
        d.quaState = approve ? 3 : 2;
        d.notApproveReason = approve ? "" : (reason == null ? "" : reason);
        im.system(d.id, approve ? "您的认证已通过审核。" : "您的认证未通过审核：" + d.notApproveReason);
    }

    /** An incoming IM message for a doctor (e.g. a patient writing), as the relay would receive it. */
    public synchronized Im.Msg imReceive(int doctorId, String type, String targetId, String objectName, String content) {
        return im.add(doctorId, type, targetId, targetId, objectName, content, System.currentTimeMillis());
    }

    // ---- HTTP ----

    String abs(String path) {
        return path == null || path.isEmpty() || path.startsWith("http") || path.contains("://") ? path : base + path;
    }

    /**
     * Nothing reaches a phone here: the text is only kept in lastSms, where the test hooks read
     * it, and printed to standard output.
     */
    void sms(String phone, String text) {
        store.lastSms.put(phone, text);
        System.out.println("[stand-in SMS gateway] to " + phone + ": " + text);
    }

    private void exchange(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = read(ex);
            synchronized (this) {
                out = route(r);
            }
        } catch (Fail f) {
            out = new Result(FAIL, f.getMessage(), f.data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = new Result(FAIL, "服务器错误: " + e, null);
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(raw.body);
        }
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        r.method = ex.getRequestMethod();
        String p = ex.getRequestURI().getRawPath();
        r.path = p.length() >= basePath.length() ? p.substring(basePath.length()) : "";
        parse(r, ex.getRequestURI().getRawQuery());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
        }
        r.body = b.toByteArray();
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
            parse(r, new String(r.body, StandardCharsets.UTF_8));
        }
        return r;
    }

    private static void parse(Req r, String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                r.params.computeIfAbsent(URLDecoder.decode(k, "UTF-8"), x -> new ArrayList<>()).add(URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                throw new Fail("参数编码错误");
            }
        }
    }

    private Object route(Req r) {
        String path = r.path;
        if (path.equals("rest/ds/app/verifyCode")) {
            String phone = r.p("phone") == null ? "" : r.p("phone");
            String code = String.valueOf(1000 + random.nextInt(9000));
            store.captchas.put(phone, code);
            return new Raw(200, "image/png", Png.captcha(code));
        }
        if (path.startsWith("rest/ds/app/")) {
            return api.call(path.substring("rest/ds/app/".length()), r);
        }
        if (path.startsWith("im/")) {
            return im.call(path.substring(3), r);
        }
        if (path.startsWith("upload/")) {
            byte[] data = store.uploads.get(path);
            return data == null ? notFound() : new Raw(200, store.uploadTypes.get(path), data);
        }
        if (path.startsWith("img/")) {
            return new Raw(200, "image/png", Png.placeholder(path));
        }
        if (path.startsWith("download/") && path.endsWith(".apk")) {
            String file = path.substring(9, path.length() - 4);
            for (Store.Version v : store.versions) {
                if (v.file.equals(file)) {
                    // The body is a one-line UTF-8 text, not an Android package, even though it is
                    // served with the Android package content type, so an installer given this
                    // download would not accept it as a package.
                    byte[] apk = ("stand-in package " + v.file + " version " + v.versionName + " (" + v.versionCode + ")\n")
                            .getBytes(StandardCharsets.UTF_8);
                    return new Raw(200, "application/vnd.android.package-archive", apk);
                }
            }
            return notFound();
        }
        if (path.startsWith("web/")) {
            String html = Pages.page(this, path.substring(4), r);
            return html == null ? notFound() : new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return notFound();
    }

    private static Raw notFound() {
        return new Raw(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }
}
