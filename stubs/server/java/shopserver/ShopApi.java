// Stand-in of the shop's HTTP API for local runs and tests: the catalogue (categories, products,
// sub-products, the add-to-cart data) and the home page computed from it and from the user's own
// wallet, score and orders. Users not yet approved see the catalogue without prices: the price text
// is not a number, which is how the app disables buying.
package shopserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static shopserver.ShopServer.obj;

final class ShopApi extends Api {
    static final String NO_PRICE = "پس از تایید حساب";

    ShopApi(ShopServer server) { super(server); }

    @Override
    void register() {
        data("category", Who.USER, this::categories);
        data("products", Who.USER, this::productList);
        data("product_sub", Who.USER, this::product);
        data("cart_add", Who.APPROVED, this::cartAdd);
        data("home_data", Who.USER, this::home);
    }

    /** The Price model: user and agency prices, "0" meaning no discount. */
    static Map<String, Object> price(Data.Product p, Data.User u) {
        if (!u.approved()) return obj("userOriginal", NO_PRICE, "userOff", "0", "agencyOriginal", "0", "agencyOff", "0", "isAgency", false);
        return obj("userOriginal", s(p.userOriginal), "userOff", s(p.userOff),
                "agencyOriginal", s(p.agencyOriginal), "agencyOff", s(p.agencyOff), "isAgency", p.agency && !p.packs.isEmpty());
    }

    Map<String, Object> item(Data.Product p, Data.User u) {
        return obj("id", p.id, "name", p.name, "photoUrl", img(p.photo), "price", price(p, u));
    }

    /** PARENT "0" gives the top categories, an id its subcategories; parent = has subcategories. */
    private Object categories(ShopServer.Req r) {
        String parent = empty(r.f("PARENT")) ? "0" : r.trim("PARENT");
        if (!parent.equals("0") && d.category(parent) == null) throw new Refuse(404, "این دسته‌بندی وجود ندارد.");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Data.Category c : d.children(parent))
            out.add(obj("id", c.id, "name", c.name, "photoUrl", img(c.photo), "parent", !d.children(c.id).isEmpty()));
        return out;
    }

    /** The products of a category and of the categories under it. */
    private Object productList(ShopServer.Req r) {
        String id = r.trim("CATEGORY");
        if (d.category(id) == null) throw new Refuse(404, "این دسته‌بندی وجود ندارد.");
        Set<String> ids = d.tree(id);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Data.Product p : d.products) if (ids.contains(p.category)) out.add(item(p, r.user));
        return out;
    }

    private Object product(ShopServer.Req r) {
        Data.Product p = d.product(r.trim("PRODUCTS"));
        if (p == null) throw new Refuse(404, "این محصول وجود ندارد.");
        List<Map<String, Object>> subs = new ArrayList<>();
        for (Data.Sub s : p.subs)
            subs.add(obj("id", s.id, "modelName", s.name, "photoUrl", imgs(s.photos), "absent", Data.absent(p, s)));
        Data.Category c = d.category(p.category);
        return obj("categoryName", c == null ? "" : c.name, "details", p.details, "isWaitPay", waitPay(r.user),
                "name", p.name, "photoUrl", img(p.photo), "price", price(p, r.user), "provider", p.provider,
                "providerDetail", p.providerDetail, "sellingType", p.sellingType, "subProduct", subs);
    }

    /** What the add-to-cart dialog needs for one sub-product: stock, limit, sizes, prices and the agency packages. */
    private Object cartAdd(ShopServer.Req r) {
        Data.Sub s = d.sub(r.trim("SUB_PRODUCTS"));
        if (s == null) throw new Refuse(404, "این مدل وجود ندارد.");
        Data.Product p = d.productOf(s);
        if (Data.absent(p, s)) throw new Refuse(410, "این مدل در حال حاضر موجود نیست.");
        List<Map<String, Object>> packs = new ArrayList<>();
        boolean agency = p.agency && !p.packs.isEmpty();
        if (agency)
            for (Data.Pack k : p.packs) {
                long unitPrice = p.agencyPrice();
                packs.add(obj("id", k.id, "amount", Data.num(k.amount), "unit", k.unit, "detail", k.detail,
                        "unitPrice", s(unitPrice), "totalPrice", s(Math.round(k.amount * (unitPrice / p.scale)))));
            }
        String alert = "";
        if (!p.free && s.stock > 0 && s.stock < s.stockMin)
            alert = "موجودی این مدل رو به پایان است (" + Data.num(s.stock) + " " + p.unit + ").";
        else if (!p.free && s.stock <= 0)
            alert = "این مدل فقط به صورت بسته نمایندگی موجود است.";
        return obj("age", p.free ? 1_000_000d : s.stock, "ageMin", s.stockMin, "limit", p.limit,
                "price", price(p, r.user), "amountText1", p.amountText1, "amountText2", p.amountText2,
                "amountText3", p.amountText3, "alert", alert, "detail", p.details, "limitDetail", p.limitDetail,
                "priceUnit", p.priceUnit, "productId", p.id, "productName", p.name, "stockId", "ST" + s.id,
                "subProductId", s.id, "subProductName", s.name, "unit", p.unit, "numberSizes", p.numberSizes,
                "scale", p.scale, "amountMultiplication", p.multiply, "integer", p.integer, "free", p.free,
                "photoUrl", imgs(s.photos.isEmpty() ? List.of(p.photo) : s.photos), "agencyItem", packs);
    }

    private Object home(ShopServer.Req r) {
        Data.User u = r.user;
        List<Map<String, Object>> slider = new ArrayList<>();
        for (Data.Slide sl : d.slider) slider.add(obj("details", sl.details, "link", sl.link, "photoUrl", img(sl.photo)));

        List<Map<String, Object>> cats = new ArrayList<>(), top = new ArrayList<>();
        for (Data.Category c : d.children("0")) {
            cats.add(obj("categoryId", c.id, "categoryName", c.name, "categoryPhoto", img(c.photo)));
            Set<String> ids = d.tree(c.id);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Data.Product p : d.products) if (ids.contains(p.category) && items.size() < 6) items.add(item(p, u));
            top.add(obj("categoryName", c.name, "product", items));
        }

        List<Map<String, Object>> lists = new ArrayList<>();
        List<Data.Product> newest = new ArrayList<>(d.products);
        java.util.Collections.reverse(newest);
        lists.add(list("جدیدترین محصولات", "new", newest, u));
        List<Data.Product> off = new ArrayList<>();
        for (Data.Product p : d.products) if (p.userOff != 0) off.add(p);
        if (!off.isEmpty() && u.approved()) lists.add(list("تخفیف‌های ویژه", "off", off, u));
        List<Data.Product> best = new ArrayList<>(d.products);
        best.sort(Comparator.comparingInt((Data.Product p) -> p.sold).reversed());
        lists.add(list("پرفروش‌ترین‌ها", "best", best, u));

        int active = 0, waiting = 0, unseen = 0;
        for (Data.Order o : d.orders) {
            if (o.userId.equals(u.id) && o.status >= 0 && o.status < 3) active++;
            if (o.userId.equals(u.id) && o.status == 0) waiting++;
            if (!o.userId.equals(u.id) && !o.seen && o.status >= 0) unseen++;
        }
        Map<String, Object> alert = null;
        if (u.approved())
            for (Data.Award a : d.awards)
                if (u.score >= a.score) {
                    alert = obj("title", "جایزه در انتظار شماست", "text", "با امتیاز فعلی می‌توانید «" + a.name + "» را دریافت کنید.", "score", s(u.score));
                    break;
                }
        Map<String, Object> message = null;
        if (!u.approved())
            message = obj("image", img("logo.png"), "title", "حساب در انتظار تایید", "text",
                    "<p>پس از تایید فروشگاه شما، قیمت‌ها نمایش داده می‌شود و می‌توانید خرید کنید.</p>", "alert", List.of());
        else if (d.message != null)
            message = obj("image", img(d.message.image), "title", d.message.title, "text", d.message.text, "alert", d.message.alert);

        return obj("SLIDER", slider, "VIDEO", d.settings.video, "CATEGORY", cats, "TOP_CATEGORY", top,
                "MESSAGE", message, "ALERT", alert,
                "DASHBOARD", obj("wallet", s(u.wallet), "score", s(u.score), "myOrder", s(active),
                        "productCount", s(d.products.size()), "categoryCount", s(d.categories.size())),
                "LIST", lists,
                "PANEL", obj("admin", u.admin && u.approved(), "UnseenOrders", s(u.admin ? unseen : 0), "UnPayOrders", s(waiting),
                        "accessLoginOthers", u.admin && u.approved() && u.accessLoginOthers, "title", d.settings.shopTitle));
    }

    private Map<String, Object> list(String title, String type, List<Data.Product> products, Data.User u) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Data.Product p : products) if (items.size() < 6) items.add(item(p, u));
        return obj("categoryName", title, "type", type, "product", items);
    }
}
