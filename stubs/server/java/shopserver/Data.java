// Stand-in of the shop's HTTP API for local runs and tests: its state, loaded fresh from seed.json
// on every start (users, catalogue, orders, settings), plus the pricing and date helpers that the
// endpoints share. Field names here are the seed's keys; the JSON the app reads is built in the Api
// classes.
package shopserver;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Data {
    static final long DAY = 86_400_000L, HOUR = 3_600_000L, MINUTE = 60_000L;

    static class Settings {
        int minVersion, onlineDeadlineMinutes, cardDeadlineHours, otpMinutes;
        String shopTitle, video;
    }

    static class User {
        String id, phone, firstName, lastName, email, photo, storeName, cityCode, storeTel,
                province, city, address, postalCode, ref;
        String status; // approved | pending
        boolean admin, accessLoginOthers;
        long wallet;
        int score;
        List<Address> addresses = new ArrayList<>();
        List<Entry> walletHistory = new ArrayList<>(), scoreHistory = new ArrayList<>();
        List<String> pendingGifts = new ArrayList<>(); // award names waiting to ship with the next order

        boolean approved() { return "approved".equals(status); }
        String name() { return firstName + " " + lastName; }
    }

    static class Address { String id, province, city, address, postalCode, tel, phone; }

    static class Entry { String id, details; long amount, at; double daysAgo; }

    static class Category { String id, name, photo, parent; }

    static class Product {
        String id, category, name, photo, details, provider, providerDetail, sellingType, priceUnit,
                unit, amountText1, amountText2, amountText3, limitDetail;
        int numberSizes = 1, scale = 1, sold;
        boolean multiply, integer, free, agency;
        double limit;
        long userOriginal, userOff, agencyOriginal, agencyOff;
        List<Pack> packs = new ArrayList<>();
        List<Sub> subs = new ArrayList<>();

        long userPrice() { return userOff != 0 ? userOff : userOriginal; }
        long agencyPrice() { return agencyOff != 0 ? agencyOff : agencyOriginal; }
    }

    static class Sub {
        String id, name;
        List<String> photos = new ArrayList<>();
        double stock, stockMin;
    }

    static class Pack { String id, unit, detail; double amount; }

    static class Award { String id, name, detail, image, type; int score; long value; }

    static class Discount { String code; int percent; long max, minPrice; boolean active; }

    static class PayMethod { String id, bank, detail, cardNumber, owner, logo, term; boolean online; }

    static class Post { String id, name, detail; int price; }

    static class Slide { String details, link, photo; }

    static class Message { String image, title, text; List<String> alert = new ArrayList<>(); }

    static class Order {
        String invoice, userId, method, paymentId, postMethod, discountCode, cancelReason, tracking;
        int status; // -1 canceled, 0 waiting for payment, 1 payment to confirm, 2 in progress, 3 delivered
        boolean paid, seen;
        long at, deadline, postPrice, discount, walletUsed, debt, lines, markdown, finalPrice;
        double daysAgo, deadlineHours; // seed only
        OrderAddress address;
        List<Item> items = new ArrayList<>();
        Receipt receipt;
        List<Gift> awards = new ArrayList<>();
    }

    static class OrderAddress { String address, postalCode, tel, phone; }

    static class Item {
        String id, productId, subProductId, stockId, name, model, amountText, unit, image, detail;
        String status = "-1"; // "-1" undecided, "1" ready, "0" cancelled
        double[] amounts = new double[3];
        double entered;
        boolean roll;
        long price, off, total;
    }

    static class Receipt { String account, price, track, date, time, photo; }

    static class Gift { String name; long at; double daysAgo; }

    // ---- seed ----
    Settings settings;
    List<User> users;
    List<Category> categories;
    List<Product> products;
    List<Award> awards;
    List<Discount> discounts;
    List<PayMethod> payMethods;
    List<Post> post;
    List<Slide> slider;
    Message message;
    List<Order> orders;

    // ---- runtime only ----
    static class Otp { String code; long expires; }

    static class Upload { String name, type; byte[] bytes; }

    transient Map<String, Otp> otps = new HashMap<>();
    transient Map<String, String> lastCodes = new HashMap<>();
    transient Set<String> verifiedPhones = new HashSet<>();
    transient Map<String, Upload> uploads = new HashMap<>();
    transient int nextId = 1000; // above every id written in the seed

    static Data load() {
        try (Reader in = new InputStreamReader(Data.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            Data d = new Gson().fromJson(in, Data.class);
            d.otps = new HashMap<>();
            d.lastCodes = new HashMap<>();
            d.verifiedPhones = new HashSet<>();
            d.uploads = new HashMap<>();
            d.nextId = 1000;
            d.settle();
            return d;
        } catch (Exception e) {
            throw new IllegalStateException("seed.json could not be read", e);
        }
    }

    /** Turns the seed's relative times into instants and prices the seed orders from the catalogue. */
    private void settle() {
        long now = System.currentTimeMillis();
        for (User u : users) {
            for (Entry e : u.walletHistory) e.at = now - (long) (e.daysAgo * DAY);
            for (Entry e : u.scoreHistory) e.at = now - (long) (e.daysAgo * DAY);
        }
        for (Order o : orders) {
            o.at = now - (long) (o.daysAgo * DAY);
            if (o.status == 0) o.deadline = o.at + (long) (o.deadlineHours * HOUR);
            for (Gift g : o.awards) g.at = now - (long) (g.daysAgo * DAY);
            o.lines = 0;
            o.markdown = 0;
            int n = 0;
            for (Item it : o.items) {
                Sub s = sub(it.subProductId);
                Product p = productOf(s);
                Pack pack = it.roll ? pack(p, it.stockId) : null;
                Priced pr = price(p, s, pack, it.amounts);
                fill(it, o.invoice + "-" + (++n), p, s, pr);
                o.lines += it.total;
                o.markdown += it.off;
            }
            o.finalPrice = Math.max(0, o.lines + Math.max(o.postPrice, 0) + o.debt - o.discount - o.walletUsed);
            if (o.receipt != null) {
                String paidAt = date(o.at + HOUR);
                if (o.receipt.price == null) o.receipt.price = String.valueOf(o.finalPrice);
                if (o.receipt.date == null) o.receipt.date = paidAt.substring(0, 10);
                if (o.receipt.time == null) o.receipt.time = paidAt.substring(11);
            }
        }
    }

    String newId(String prefix) { return prefix + (nextId++); }

    // ---- look-ups ----
    User user(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }

    User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    User userByRef(String ref) {
        for (User u : users) if (u.ref != null && u.ref.equalsIgnoreCase(ref)) return u;
        return null;
    }

    Category category(String id) {
        for (Category c : categories) if (c.id.equals(id)) return c;
        return null;
    }

    List<Category> children(String parent) {
        List<Category> out = new ArrayList<>();
        for (Category c : categories) if (c.parent.equals(parent)) out.add(c);
        return out;
    }

    /** The category and all under it. */
    Set<String> tree(String id) {
        Set<String> ids = new HashSet<>();
        ids.add(id);
        for (Category c : children(id)) ids.addAll(tree(c.id));
        return ids;
    }

    Product product(String id) {
        for (Product p : products) if (p.id.equals(id)) return p;
        return null;
    }

    Sub sub(String id) {
        for (Product p : products) for (Sub s : p.subs) if (s.id.equals(id)) return s;
        return null;
    }

    Product productOf(Sub s) {
        for (Product p : products) if (p.subs.contains(s)) return p;
        return null;
    }

    static Pack pack(Product p, String id) {
        for (Pack k : p.packs) if (k.id.equals(id)) return k;
        return null;
    }

    Order order(String invoice) {
        for (Order o : orders) if (o.invoice.equals(invoice)) return o;
        return null;
    }

    Award award(String id) {
        for (Award a : awards) if (a.id.equals(id)) return a;
        return null;
    }

    PayMethod payMethod(String id) {
        for (PayMethod m : payMethods) if (m.id.equals(id)) return m;
        return null;
    }

    PayMethod firstCard() {
        for (PayMethod m : payMethods) if (!m.online) return m;
        return null;
    }

    Discount discount(String code) {
        for (Discount d : discounts) if (d.code.equalsIgnoreCase(code)) return d;
        return null;
    }

    static boolean absent(Product p, Sub s) { return !p.free && s.stock <= 0 && !(p.agency && !p.packs.isEmpty()); }

    // ---- pricing, the same arithmetic as the app's AddToCartDialog ----
    static final class Priced {
        long price, off, total;
        double entered;
        String amountText;
    }

    /**
     * Prices one cart line. A package line (agency) costs its amount at the agency price; its markdown is
     * one unit's difference, as the app stores it. Any other line combines the amounts (summed or
     * multiplied), raises them to the limit, and bills amount * (price / scale) with the app's integer
     * division; its markdown is the same bill at the original price minus the paid one.
     */
    static Priced price(Product p, Sub s, Pack pack, double[] a) {
        Priced r = new Priced();
        if (pack != null) {
            r.price = p.agencyPrice();
            r.total = Math.round(pack.amount * (r.price / p.scale));
            r.off = p.agencyOff != 0 ? p.agencyOriginal - r.price : 0;
            r.entered = pack.amount;
            r.amountText = num(pack.amount);
            return r;
        }
        r.price = p.userPrice();
        double sel = p.multiply ? 1 : 0;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < p.numberSizes && i < 3; i++) {
            sel = p.multiply ? sel * a[i] : sel + a[i];
            if (i > 0) text.append(p.multiply ? " × " : " + ");
            text.append(num(a[i]));
        }
        r.entered = sel;
        r.amountText = text.toString();
        r.total = bill(p, sel, r.price);
        r.off = p.userOff != 0 ? bill(p, sel, p.userOriginal - r.price) : 0;
        return r;
    }

    private static long bill(Product p, double sel, long unitPrice) {
        if (sel == 0) return 0;
        if (p.limit > 0) sel = Math.max(sel, p.limit);
        return Math.round(sel * (unitPrice / p.scale));
    }

    void fill(Item it, String id, Product p, Sub s, Priced pr) {
        it.id = id;
        it.productId = p.id;
        it.subProductId = s.id;
        if (!it.roll) it.stockId = "ST" + s.id;
        it.name = p.name;
        it.model = s.name;
        it.amountText = pr.amountText;
        it.unit = p.unit;
        it.image = s.photos.isEmpty() ? p.photo : s.photos.get(0);
        it.price = pr.price;
        it.off = pr.off;
        it.total = pr.total;
        it.entered = pr.entered;
    }

    /** Whole numbers without ".0", others as they are. */
    static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    // ---- Persian (Jalali) dates, Tehran time ----
    static final ZoneId TEHRAN = ZoneId.of("Asia/Tehran");

    static String date(long at) {
        ZonedDateTime t = Instant.ofEpochMilli(at).atZone(TEHRAN);
        int[] j = jalali(t.getYear(), t.getMonthValue(), t.getDayOfMonth());
        return String.format("%04d/%02d/%02d %02d:%02d", j[0], j[1], j[2], t.getHour(), t.getMinute());
    }

    static int[] jalali(int gy, int gm, int gd) {
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new int[]{(int) jy, jm, jd};
    }
}
