// Stand-in of the shop's HTTP API for local runs and tests: the base of the endpoint groups. A
// route is either a "message" route (the app reads a ResponseModel {code, message, appendix}; the
// HTTP status is always 200 and the outcome is in code) or a "data" route (the app reads a model;
// a refusal is an HTTP error status with a {code, message} body, which the app's Rx error path shows).
package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

abstract class Api {
    enum Who { ANYONE, USER, APPROVED, ADMIN }

    interface Handler { Object handle(ShopServer.Req r); }

    static final class Res {
        final int http;
        final Object body;

        Res(int http, Object body) { this.http = http; this.body = body; }
    }

    /** A refusal with the app-facing code and a Persian message. */
    static final class Refuse extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refuse(int code, String message) { super(message); this.code = code; }
    }

    final class Route {
        final boolean data;
        final Who who;
        final Handler h;

        Route(boolean data, Who who, Handler h) { this.data = data; this.who = who; this.h = h; }

        Res call(ShopServer.Req r) {
            try {
                expire();
                if (who != Who.ANYONE) r.user = check(r.f("USER_ID"), who);
                Object out = h.handle(r);
                return out instanceof Res ? (Res) out : new Res(200, out);
            } catch (Refuse e) {
                Map<String, Object> body = msg(e.code, e.getMessage());
                return new Res(data ? (e.code >= 400 && e.code < 600 ? e.code : 400) : 200, body);
            }
        }
    }

    final ShopServer server;
    final Data d;

    Api(ShopServer server) {
        this.server = server;
        this.d = server.data;
    }

    abstract void register();

    void data(String name, Who who, Handler h) { server.routes.put(name + ".php", new Route(true, who, h)); }

    void msg(String name, Who who, Handler h) { server.routes.put(name + ".php", new Route(false, who, h)); }

    Data.User check(String id, Who who) {
        Data.User u = id == null ? null : d.user(id);
        if (u == null) throw new Refuse(401, "کاربر شناخته نشد؛ لطفا دوباره وارد شوید.");
        if (who == Who.APPROVED || who == Who.ADMIN) {
            if (!u.approved()) throw new Refuse(403, "حساب کاربری شما هنوز تایید نشده است.");
        }
        if (who == Who.ADMIN && !u.admin) throw new Refuse(403, "این بخش فقط برای مدیر فروشگاه است.");
        return u;
    }

    /** Whether the user has an order waiting for payment (the app then blocks buying). */
    boolean waitPay(Data.User u) {
        for (Data.Order o : d.orders) if (o.userId.equals(u.id) && o.status == 0) return true;
        return false;
    }

    /** Unpaid orders past their deadline are cancelled and give back what they held. */
    void expire() {
        long now = System.currentTimeMillis();
        for (Data.Order o : d.orders)
            if (o.status == 0 && o.deadline > 0 && now > o.deadline) cancel(o, "مهلت پرداخت به پایان رسید و سفارش لغو شد.");
    }

    /** Cancels an order: stock and the wallet amount it used go back. */
    void cancel(Data.Order o, String reason) {
        o.status = -1;
        o.cancelReason = reason;
        for (Data.Item it : o.items) {
            Data.Product p = d.product(it.productId);
            Data.Sub s = d.sub(it.subProductId);
            if (p != null && s != null && !p.free && !it.roll) s.stock += it.entered;
        }
        Data.User u = d.user(o.userId);
        if (o.walletUsed > 0 && u != null) wallet(u, o.walletUsed, "بازگشت مبلغ کیف پول فاکتور " + o.invoice + " (لغو سفارش)");
    }

    void wallet(Data.User u, long amount, String details) {
        u.wallet += amount;
        Data.Entry e = new Data.Entry();
        e.id = d.newId("w");
        e.amount = amount;
        e.details = details;
        e.at = System.currentTimeMillis();
        u.walletHistory.add(0, e);
    }

    void score(Data.User u, int amount, String details) {
        u.score += amount;
        Data.Entry e = new Data.Entry();
        e.id = d.newId("s");
        e.amount = amount;
        e.details = details;
        e.at = System.currentTimeMillis();
        u.scoreHistory.add(0, e);
    }

    // ---- answers ----

    static Map<String, Object> msg(int code, String message) { return ShopServer.obj("code", code, "message", message); }

    static Map<String, Object> msg(int code, String message, String appendix) {
        Map<String, Object> m = msg(code, message);
        m.put("appendix", appendix);
        return m;
    }

    /** Absolute URL of a seed image name or an uploaded photo; null stays null. */
    String img(String name) {
        if (name == null || name.isEmpty()) return null;
        return name.startsWith("http") ? name : server.baseUrl() + "images/" + name;
    }

    List<String> imgs(List<String> names) {
        List<String> out = new ArrayList<>();
        for (String n : names) out.add(img(n));
        return out;
    }

    static String s(long v) { return String.valueOf(v); }

    /** Thousands separated, for messages. */
    static String toman(long v) { return String.format("%,d", v) + " تومان"; }

    static boolean empty(String v) { return v == null || v.trim().isEmpty(); }

    static Map<String, Object> info(String title, Object text) { return ShopServer.obj("title", title, "text", text == null ? null : String.valueOf(text)); }

    static Map<String, Object> price(String title, long v) {
        Map<String, Object> m = info(title, v);
        m.put("isPrice", true);
        return m;
    }
}
