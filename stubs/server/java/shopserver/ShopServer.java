// Stand-in of the shop's HTTP API for local runs and tests. It answers the app's POSTs under
// /bpi_new_app/API/*.php (form or multipart bodies) with the JSON the app's models read, serves
// /images/* (seed placeholders and uploaded photos), the billing gateway page /gateway (always
// "unpaid") and a download page for outdated versions. Every start loads fresh state from seed.json.
// The SMS it would send is printed on the console; tests read the code with lastCode(phone).
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ShopServer {
    static final String API = "/bpi_new_app/API/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final Data data = Data.load();
    final Map<String, Api.Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        new AccountApi(this).register();
        new ShopApi(this).register();
        new OrderApi(this).register();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with fresh state from seed.json. */
    public static ShopServer start(int port) {
        try {
            ShopServer s = new ShopServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** http://127.0.0.1:PORT/ ; the app's base URL is baseUrl() + "bpi_new_app/API/". */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last one-time code made for that phone (also when notSendSms kept the SMS back), or null. */
    public synchronized String lastCode(String phone) { return data.lastCodes.get(phone); }

    public static void main(String[] args) throws InterruptedException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[shop] stand-in server on " + s.baseUrl() + "  (app base URL: " + s.baseUrl() + API.substring(1) + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    /** One parsed request: the form fields or multipart parts, by name as sent. */
    static final class Req {
        final Map<String, String> fields = new HashMap<>();
        final Map<String, Data.Upload> files = new HashMap<>();
        Data.User user;

        String f(String name) { return fields.get(name); }

        String trim(String name) {
            String v = fields.get(name);
            return v == null ? "" : v.trim();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(API)) {
                Api.Route route = routes.get(path.substring(API.length()));
                if (route == null) {
                    send(ex, 404, "application/json; charset=utf-8", json(Api.msg(404, "این سرویس وجود ندارد")));
                } else if (!"POST".equals(ex.getRequestMethod())) {
                    send(ex, 405, "application/json; charset=utf-8", json(Api.msg(405, "فقط POST پذیرفته می‌شود")));
                } else {
                    Req req = parse(ex);
                    Api.Res res;
                    synchronized (this) {
                        res = route.call(req);
                    }
                    send(ex, res.http, "application/json; charset=utf-8", json(res.body));
                }
            } else if (path.startsWith("/images/")) {
                image(ex, path.substring("/images/".length()));
            } else if (path.equals("/gateway")) {
                String q = ex.getRequestURI().getQuery();
                String invoice = q != null && q.startsWith("invoice=") ? URLDecoder.decode(q.substring(8), "UTF-8") : "";
                page(ex, "درگاه پرداخت", "<h2>پرداخت انجام نشد</h2><p>فاکتور " + esc(invoice)
                        + " پرداخت نشد و وضعیت آن «در انتظار پرداخت» باقی ماند.</p><p>unpaid</p>");
            } else if (path.equals("/download")) {
                page(ex, "دریافت نسخه جدید", "<h2>نسخه جدید برنامه</h2><p>نسخه " + data.settings.minVersion
                        + " یا بالاتر را نصب کنید.</p>");
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", json(Api.msg(500, "خطای داخلی سرور")));
        } finally {
            ex.close();
        }
    }

    private void image(HttpExchange ex, String name) throws IOException {
        Data.Upload up;
        synchronized (this) {
            up = data.uploads.get(name);
        }
        if (up != null) {
            send(ex, 200, up.type, up.bytes);
            return;
        }
        InputStream in = name.contains("..") ? null : ShopServer.class.getResourceAsStream("/images/" + name);
        if (in == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream i = in) {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", i.readAllBytes());
        }
    }

    private void page(HttpExchange ex, String title, String body) throws IOException {
        String html = "<!DOCTYPE html><html lang=\"fa\" dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static byte[] json(Object body) { return GSON.toJson(body).getBytes(StandardCharsets.UTF_8); }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- request bodies: application/x-www-form-urlencoded and multipart/form-data ----

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) multipart(body, m.group(1), r);
        } else {
            form(new String(body, StandardCharsets.UTF_8), r.fields);
        }
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(q, r.fields);
        return r;
    }

    private static void form(String s, Map<String, String> out) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            out.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\""),
            FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\""),
            CTYPE = Pattern.compile("(?im)^content-type:\\s*(.+)$");

    /** Splits the body at "--boundary" lines; each part is headers, a blank line, then its bytes. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int from = headEnd + 4, to = next - 2; // the CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, to - from)];
            System.arraycopy(body, from, content, 0, content.length);
            Matcher n = NAME.matcher(head);
            if (n.find()) {
                Matcher fn = FILENAME.matcher(head), ct = CTYPE.matcher(head);
                String type = ct.find() ? ct.group(1).trim() : null;
                boolean named = fn.find(), file = named || (type != null && !type.toLowerCase().startsWith("text/"));
                if (file) { // a photo: it has a file name, or at least a non-text type
                    Data.Upload u = new Data.Upload();
                    u.name = named ? fn.group(1) : "";
                    u.type = type;
                    u.bytes = content;
                    if (content.length > 0) r.files.put(n.group(1), u);
                } else {
                    r.fields.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Keeps an uploaded photo in memory and gives its absolute URL under /images/up/. */
    String store(Data.Upload u) {
        String ext = u.name != null && u.name.matches(".*\\.[A-Za-z0-9]{1,5}") ? u.name.substring(u.name.lastIndexOf('.')) : "";
        if (u.type == null || u.type.contains("*")) u.type = ext.equalsIgnoreCase(".png") ? "image/png" : "image/jpeg";
        String key = data.newId("up/") + ext.toLowerCase();
        data.uploads.put(key, u);
        return baseUrl() + "images/" + key;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
