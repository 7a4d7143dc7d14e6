// Stand-in of the shop's HTTP API for local runs and tests: checkout data, discount codes, orders
// (priced again from the catalogue), cancel, card-to-card details, receipts, the billing gateway
// link, and the admin's panel over the other shops' orders.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static shopserver.ShopServer.obj;

final class OrderApi extends Api {
    static final String[] STATUS = {"لغو شده", "در انتظار پرداخت", "در انتظار تایید پرداخت", "در حال آماده‌سازی", "تحویل شده"};

    OrderApi(ShopServer server) { super(server); }

    @Override
    void register() {
        data("order_info_address_post", Who.APPROVED, this::addressAndPost);
        data("order_info_payment", Who.APPROVED, this::paymentInfo);
        msg("discount_check", Who.APPROVED, this::discountCheck);
        msg("order_add", Who.APPROVED, this::orderAdd);
        data("order_info_card", Who.USER, this::cardInfo);
        data("my_order", Who.USER, this::myOrders);
        msg("order_cancel", Who.USER, this::orderCancel);
        data("my_order_detail", Who.USER, this::myOrderDetail);
        data("payment_receipt_method", Who.USER, this::receiptMethod);
        msg("payment_link", Who.USER, this::paymentLink);
        msg("payment_receipt_add", Who.USER, this::receiptAdd);
        data("panel_order", Who.ADMIN, this::panelOrders);
        data("panel_order_detail", Who.ADMIN, this::panelDetail);
        msg("panel_order_status_item", Who.ADMIN, this::panelItem);
        msg("panel_order_next_status", Who.ADMIN, this::panelNext);
    }

    static String status(Data.Order o) { return STATUS[o.status + 1]; }

    private Data.Order own(ShopServer.Req r, String field) {
        Data.Order o = d.order(r.trim(field));
        if (o == null || !o.userId.equals(r.user.id)) throw new Refuse(404, "فاکتوری با این شماره پیدا نشد.");
        return o;
    }

    // ---- checkout ----

    private Object addressAndPost(ShopServer.Req r) {
        List<Map<String, Object>> post = new ArrayList<>();
        for (Data.Post p : d.post) post.add(obj("id", p.id, "name", p.name, "price", p.price, "detail", p.detail));
        return obj("ADDRESS", AccountApi.addresses(r.user), "HOW_POST", post);
    }

    private Object paymentInfo(ShopServer.Req r) {
        List<Map<String, Object>> pay = new ArrayList<>();
        for (Data.PayMethod m : d.payMethods) pay.add(obj("id", m.id, "bank", m.bank, "online", m.online, "detail", m.detail));
        return obj("pay", pay, "walletBalance", r.user.wallet);
    }

    /** The discount a code gives on a price; refuses unknown, inactive, already used codes and too low prices. */
    private long discountFor(Data.User u, String code, long base) {
        Data.Discount dc = d.discount(code);
        if (dc == null) throw new Refuse(404, "کد تخفیف معتبر نیست.");
        if (!dc.active) throw new Refuse(410, "مهلت استفاده از این کد تخفیف تمام شده است.");
        for (Data.Order o : d.orders)
            if (o.userId.equals(u.id) && o.status >= 0 && dc.code.equalsIgnoreCase(o.discountCode))
                throw new Refuse(409, "شما قبلا از این کد تخفیف استفاده کرده‌اید.");
        if (base < dc.minPrice) throw new Refuse(402, "این کد برای خریدهای بالای " + toman(dc.minPrice) + " است.");
        return Math.min(base * dc.percent / 100, dc.max);
    }

    private Object discountCheck(ShopServer.Req r) {
        long price;
        try {
            price = Long.parseLong(r.trim("PRICE"));
        } catch (NumberFormatException e) {
            return msg(400, "مبلغ معتبر نیست.");
        }
        long amount = discountFor(r.user, r.trim("CODE"), price);
        return msg(200, toman(amount) + " تخفیف اعمال شد.", s(amount));
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject part(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static double dbl(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static long lng(JsonObject o, String k) {
        String v = str(o, k);
        if (v == null) return 0;
        try {
            return Math.round(Double.parseDouble(v));
        } catch (NumberFormatException e) {
            throw new Refuse(400, "اطلاعات سفارش ناقص است.");
        }
    }

    /**
     * Reads the checkout's ORDER JSON, prices every line again from the catalogue, checks stock, post,
     * discount, wallet and debt, and refuses (409) when the app's totals differ from the server's.
     * ONLINE: 200 + gateway URL; CARD_TO_CARD: 200 + invoice; WALLET (nothing left to pay): 200, paid.
     */
    private Object orderAdd(ShopServer.Req r) {
        Data.User u = r.user;
        JsonObject in;
        try {
            in = new JsonParser().parse(r.f("ORDER")).getAsJsonObject();
        } catch (RuntimeException e) {
            return msg(400, "اطلاعات سفارش خوانا نیست.");
        }
        if (waitPay(u))
            return msg(409, "شما یک سفارش پرداخت نشده دارید؛ لطفا ابتدا آن را پرداخت یا لغو کنید.");
        JsonArray lines = in.has("order") && in.get("order").isJsonArray() ? in.getAsJsonArray("order") : new JsonArray();
        if (lines.size() == 0) return msg(400, "سبد خرید شما خالی است.");

        Data.Order o = new Data.Order();
        Map<Data.Sub, Double> need = new HashMap<>();
        int n = 0;
        for (JsonElement el : lines) {
            JsonObject line = el.getAsJsonObject();
            Data.Sub s = d.sub(str(line, "subProductId"));
            Data.Product p = s == null ? null : d.productOf(s);
            if (p == null || !p.id.equals(str(line, "productId"))) return msg(404, "یکی از محصولات سبد خرید دیگر وجود ندارد.");
            Data.Item it = new Data.Item();
            it.roll = "true".equals(str(line, "isRoll"));
            Data.Pack pack = null;
            if (it.roll) {
                pack = p.agency ? Data.pack(p, str(line, "stockId")) : null;
                if (pack == null) return msg(404, "بسته نمایندگی «" + p.name + "» دیگر وجود ندارد.");
                it.stockId = pack.id;
            } else {
                it.amounts = new double[]{dbl(line, "amount_1"), dbl(line, "amount_2"), dbl(line, "amount_3")};
                for (int i = 0; i < p.numberSizes; i++)
                    if (it.amounts[i] < 0 || (p.integer && it.amounts[i] != Math.rint(it.amounts[i])))
                        return msg(400, "مقدار «" + p.name + "» معتبر نیست.");
            }
            Data.Priced pr = Data.price(p, s, pack, it.amounts);
            if (pr.total <= 0) return msg(400, "مقدار «" + p.name + " - " + s.name + "» مشخص نشده است.");
            if (pr.total != lng(line, "price_final"))
                return msg(409, "قیمت «" + p.name + " - " + s.name + "» تغییر کرده است (" + toman(pr.total)
                        + ")؛ لطفا آن را از سبد خرید حذف و دوباره اضافه کنید.");
            d.fill(it, "", p, s, pr);
            it.id = String.valueOf(++n);
            if (!it.roll && !p.free) need.merge(s, pr.entered, Double::sum);
            o.items.add(it);
            o.lines += it.total;
            o.markdown += it.off;
        }
        for (Map.Entry<Data.Sub, Double> e : need.entrySet())
            if (e.getValue() > e.getKey().stock)
                return msg(409, "موجودی «" + d.productOf(e.getKey()).name + " - " + e.getKey().name + "» کمتر از سفارش شماست ("
                        + Data.num(Math.max(0, e.getKey().stock)) + " " + d.productOf(e.getKey()).unit + ").");

        JsonObject post = part(in, "post");
        Data.Post how = null;
        for (Data.Post p : d.post) if (p.name.equals(str(post, "postMethod"))) how = p;
        if (how == null || how.price != lng(post, "price")) return msg(400, "روش ارسال را دوباره انتخاب کنید.");
        JsonObject addr = part(in, "address");
        if (addr == null || empty(str(addr, "address")) || empty(str(addr, "phone"))) return msg(400, "آدرس تحویل را انتخاب کنید.");

        long postCost = Math.max(how.price, 0), debt = Math.max(0, -u.wallet);
        long discount = 0;
        JsonObject dj = part(in, "discount");
        if (dj != null) discount = Math.min(lng(dj, "price"), discountFor(u, str(dj, "code"), o.lines + postCost + debt));
        long remaining = o.lines + postCost + debt - discount;
        JsonObject wj = part(in, "wallet");
        long walletUsed = wj == null ? 0 : Math.max(0, Math.min(lng(wj, "amountUsed"), Math.min(Math.max(u.wallet, 0), Math.max(remaining, 0))));
        long finalPrice = Math.max(0, remaining - walletUsed);
        if (Math.max(0, lng(in, "priceFinal")) != finalPrice)
            return msg(409, "مبلغ قابل پرداخت تغییر کرده است؛ مبلغ درست " + toman(finalPrice) + " است.");

        String method = str(in, "paymentMethod"), payId = str(in, "paymentId");
        Data.PayMethod pm = null;
        if (finalPrice == 0) method = "WALLET";
        else if ("WALLET".equals(method)) return msg(402, "موجودی کیف پول برای این سفارش کافی نیست.");
        else {
            pm = payId == null ? null : d.payMethod(payId);
            if (pm == null || pm.online != "ONLINE".equals(method) || !("ONLINE".equals(method) || "CARD_TO_CARD".equals(method)))
                return msg(400, "روش پرداخت را دوباره انتخاب کنید.");
        }

        o.invoice = nextInvoice();
        o.userId = u.id;
        o.at = System.currentTimeMillis();
        o.method = method;
        o.paymentId = pm == null ? "WALLET" : pm.id;
        o.postMethod = how.name;
        o.postPrice = how.price;
        o.discount = discount;
        o.discountCode = dj == null ? null : d.discount(str(dj, "code")).code;
        o.walletUsed = walletUsed;
        o.debt = debt;
        o.finalPrice = finalPrice;
        o.address = new Data.OrderAddress();
        o.address.address = str(addr, "address");
        o.address.postalCode = str(addr, "postalCode");
        o.address.tel = str(addr, "tel");
        o.address.phone = str(addr, "phone");
        for (Data.Item it : o.items) {
            it.id = o.invoice + "-" + it.id;
            d.product(it.productId).sold++;
        }
        for (Map.Entry<Data.Sub, Double> e : need.entrySet()) e.getKey().stock -= e.getValue();
        for (String gift : u.pendingGifts) {
            Data.Gift g = new Data.Gift();
            g.name = gift;
            g.at = o.at;
            o.awards.add(g);
        }
        u.pendingGifts.clear();
        if (walletUsed > 0) wallet(u, -walletUsed, "پرداخت از کیف پول برای فاکتور " + o.invoice);
        if (finalPrice == 0) {
            o.status = 2;
            o.paid = true;
        } else {
            o.status = 0;
            o.deadline = o.at + ("ONLINE".equals(method) ? d.settings.onlineDeadlineMinutes * Data.MINUTE : d.settings.cardDeadlineHours * Data.HOUR);
        }
        d.orders.add(o);
        String text = "سفارش شما با شماره فاکتور " + o.invoice + " ثبت شد.";
        if ("ONLINE".equals(method)) return msg(200, text, gateway(o));
        return msg(200, text, o.invoice);
    }

    private String nextInvoice() {
        long max = 100100;
        for (Data.Order o : d.orders) max = Math.max(max, Long.parseLong(o.invoice));
        return String.valueOf(max + 1);
    }

    private String gateway(Data.Order o) { return server.baseUrl() + "gateway?invoice=" + o.invoice; }

    private Data.PayMethod cardOf(Data.Order o, String paymentId) {
        Data.PayMethod m = paymentId == null ? null : d.payMethod(paymentId);
        if (m == null || m.online) m = d.payMethod(o.paymentId);
        return m == null || m.online ? d.firstCard() : m;
    }

    private Map<String, Object> card(Data.PayMethod m, Data.Order o) {
        return obj("id", m.id, "accountOwner", m.owner, "address", m.cardNumber, "logo", img(m.logo), "price", s(o.finalPrice), "term", m.term);
    }

    private Object cardInfo(ShopServer.Req r) {
        Data.Order o = own(r, "INVOICE");
        return card(cardOf(o, r.f("PAYMENT_ID")), o);
    }

    // ---- the user's orders ----

    private Object myOrders(ShopServer.Req r) {
        List<Map<String, Object>> canceled = new ArrayList<>(), delivered = new ArrayList<>(), progress = new ArrayList<>(), waiting = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = d.orders.size() - 1; i >= 0; i--) {
            Data.Order o = d.orders.get(i);
            if (!o.userId.equals(r.user.id)) continue;
            Map<String, Object> row = obj("date", Data.date(o.at), "invoice", o.invoice, "price", s(o.finalPrice), "status", status(o),
                    "online", "ONLINE".equals(o.method), "timer", o.status == 0 ? Math.max(0, o.deadline - now) : 0L, "image", images(o));
            (o.status == -1 ? canceled : o.status == 0 ? waiting : o.status == 3 ? delivered : progress).add(row);
        }
        return obj("canceled", canceled, "delivered", delivered, "paidInProgress", progress, "waitForPayment", waiting);
    }

    private List<String> images(Data.Order o) {
        List<String> out = new ArrayList<>();
        for (Data.Item it : o.items) if (!out.contains(img(it.image))) out.add(img(it.image));
        return out;
    }

    /** 201 when an unpaid order of the user is cancelled. */
    private Object orderCancel(ShopServer.Req r) {
        Data.Order o = own(r, "INVOICE");
        if (o.status != 0) return msg(409, "فقط سفارش‌های در انتظار پرداخت لغو می‌شوند؛ این سفارش «" + status(o) + "» است.");
        cancel(o, "لغو توسط مشتری");
        return msg(201, "فاکتور " + o.invoice + " لغو شد.");
    }

    private List<Map<String, Object>> info(Data.Order o, boolean forPanel) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (forPanel) {
            Data.User b = d.user(o.userId);
            rows.add(info("فروشگاه", b.storeName));
            rows.add(info("خریدار", b.name()));
            Map<String, Object> phone = info("موبایل خریدار", b.phone);
            phone.put("isPhone", true);
            rows.add(phone);
        }
        rows.add(info("شماره فاکتور", o.invoice));
        rows.add(info("تاریخ ثبت", Data.date(o.at)));
        rows.add(info("وضعیت", status(o)));
        rows.add(info("روش پرداخت", "ONLINE".equals(o.method) ? "درگاه اینترنتی" : "WALLET".equals(o.method) ? "کیف پول" : "کارت به کارت"));
        rows.add(info("روش ارسال", o.postMethod));
        rows.add(info("آدرس", o.address.address));
        rows.add(info("کد پستی", o.address.postalCode == null ? "-" : o.address.postalCode));
        Map<String, Object> phone = info("تلفن تحویل", o.address.phone);
        phone.put("isPhone", true);
        rows.add(phone);
        rows.add(price("جمع کالاها", o.lines + o.markdown));
        if (o.markdown > 0) rows.add(price("تخفیف کالاها", o.markdown));
        if (o.postPrice > 0) rows.add(price("هزینه ارسال", o.postPrice));
        if (o.discount > 0) rows.add(price("کد تخفیف " + o.discountCode, o.discount));
        if (o.walletUsed > 0) rows.add(price("پرداخت از کیف پول", o.walletUsed));
        if (o.debt > 0) rows.add(price("بدهی قبلی", o.debt));
        rows.add(price("مبلغ قابل پرداخت", o.finalPrice));
        if (o.status == 0) rows.add(info("مهلت پرداخت", Data.date(o.deadline)));
        if (o.receipt != null) {
            rows.add(info("کد پیگیری واریز", o.receipt.track));
            rows.add(info("زمان واریز", o.receipt.date + " " + o.receipt.time));
            if (o.receipt.photo != null) rows.add(info("تصویر رسید", o.receipt.photo));
        }
        if (!empty(o.tracking)) rows.add(info("کد رهگیری ارسال", o.tracking));
        if (o.cancelReason != null) rows.add(info("علت لغو", o.cancelReason));
        return rows;
    }

    private List<Map<String, Object>> products(Data.Order o) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Data.Item it : o.items)
            out.add(obj("id", it.id, "image", img(it.image), "name", it.name + " - " + it.model, "amount", it.amountText,
                    "unit", it.unit, "price", s(it.total), "statusAccepted", it.status, "detail", it.detail,
                    "accepted", !"-1".equals(it.status)));
        return out;
    }

    private Object myOrderDetail(ShopServer.Req r) {
        Data.Order o = own(r, "INVOICE");
        boolean card = "CARD_TO_CARD".equals(o.method) && o.status == 0;
        return obj("info", info(o, false), "infoCard", card ? card(cardOf(o, null), o) : null,
                "product", products(o), "payment", o.status == 0);
    }

    private Data.Order unpaid(ShopServer.Req r, String field) {
        Data.Order o = own(r, field);
        if (o.status != 0) throw new Refuse(409, "این فاکتور در انتظار پرداخت نیست (" + status(o) + ").");
        return o;
    }

    private Object receiptMethod(ShopServer.Req r) {
        Data.Order o = unpaid(r, "INVOICE");
        Data.PayMethod m = cardOf(o, null);
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> cardRow = info("شماره کارت", m.cardNumber);
        cardRow.put("isCard", true);
        rows.add(cardRow);
        rows.add(info("به نام", m.owner));
        rows.add(info("بانک", m.bank));
        rows.add(price("مبلغ قابل پرداخت", o.finalPrice));
        rows.add(info("مهلت پرداخت", Data.date(o.deadline)));
        return obj("account", m.id, "info", rows, "price", o.finalPrice);
    }

    /** 200 + the billing gateway page (which always answers unpaid). */
    private Object paymentLink(ShopServer.Req r) {
        Data.Order o = unpaid(r, "INVOICE");
        return msg(200, "در حال انتقال به درگاه پرداخت", gateway(o));
    }

    /** Multipart: invoice and account in lower case; PRICE must equal the amount due. 200 → awaiting confirmation. */
    private Object receiptAdd(ShopServer.Req r) {
        Data.Order o = unpaid(r, "invoice");
        Data.PayMethod m = d.payMethod(r.trim("account"));
        if (m == null || m.online) return msg(400, "حساب مقصد واریز معتبر نیست.");
        if (!r.trim("PRICE").replace(",", "").equals(s(o.finalPrice)))
            return msg(400, "مبلغ واریزی باید دقیقا " + toman(o.finalPrice) + " باشد.");
        if (r.trim("TRACK").isEmpty() || r.trim("DATE").isEmpty() || r.trim("TIME").isEmpty())
            return msg(400, "کد پیگیری، تاریخ و ساعت واریز لازم است.");
        Data.Receipt rc = new Data.Receipt();
        rc.account = m.id;
        rc.price = s(o.finalPrice);
        rc.track = r.trim("TRACK");
        rc.date = r.trim("DATE");
        rc.time = r.trim("TIME");
        if (r.files.get("PHOTO") != null) rc.photo = server.store(r.files.get("PHOTO"));
        o.receipt = rc;
        o.status = 1;
        o.deadline = 0;
        o.seen = false;
        return msg(200, "رسید پرداخت ثبت شد و پس از بررسی تایید می‌شود.");
    }

    // ---- the admin's panel: every other shop's orders ----

    private Object panelOrders(ShopServer.Req r) {
        List<Map<String, Object>> progress = new ArrayList<>(), confirm = new ArrayList<>(), unpaid = new ArrayList<>(), completed = new ArrayList<>();
        for (int i = d.orders.size() - 1; i >= 0; i--) {
            Data.Order o = d.orders.get(i);
            if (o.userId.equals(r.user.id)) continue;
            Data.User b = d.user(o.userId);
            Map<String, Object> row = obj("buyer", b.storeName + " (" + b.name() + ")", "date", Data.date(o.at), "image", images(o),
                    "invoice", o.invoice, "orderStatus", status(o), "orderStatusCode", o.status, "price", s(o.finalPrice),
                    "priceStatus", o.paid ? 1 : o.status == 1 ? 0 : -1);
            (o.status == 2 ? progress : o.status == 1 ? confirm : o.status == 0 ? unpaid : completed).add(row);
        }
        return obj("orderProgress", progress, "orderPaymentConfirm", confirm, "orderUnpaid", unpaid, "orderCompleted", completed);
    }

    private Data.Order panelOrder(ShopServer.Req r, String invoice) {
        Data.Order o = d.order(invoice);
        if (o == null || o.userId.equals(r.user.id)) throw new Refuse(404, "فاکتوری با این شماره در پنل پیدا نشد.");
        return o;
    }

    private Object panelDetail(ShopServer.Req r) {
        Data.Order o = panelOrder(r, r.trim("INVOICE"));
        o.seen = true;
        List<Map<String, Object>> awards = new ArrayList<>();
        for (Data.Gift g : o.awards) awards.add(obj("name", g.name, "date", Data.date(g.at)));
        Map<String, Object> next = null;
        if (o.status == 1) {
            List<Map<String, Object>> rows = new ArrayList<>();
            rows.add(price("مبلغ واریزی", Long.parseLong(o.receipt.price)));
            rows.add(info("کد پیگیری", o.receipt.track));
            rows.add(info("زمان واریز", o.receipt.date + " " + o.receipt.time));
            Data.PayMethod m = d.payMethod(o.receipt.account);
            Map<String, Object> cardRow = info("واریز به کارت", m == null ? o.receipt.account : m.cardNumber);
            cardRow.put("isCard", true);
            rows.add(cardRow);
            next = obj("title", "بررسی رسید پرداخت", "textBTN", "تایید پرداخت و شروع آماده‌سازی", "info", rows);
        } else if (o.status == 2) {
            next = obj("title", "ارسال سفارش", "textBTN", "تحویل داده شد",
                    "info", List.of(info("آدرس", o.address.address), info("روش ارسال", o.postMethod)));
        }
        return obj("info", info(o, true), "scoreAwards", awards, "product", products(o), "nextStatus", next);
    }

    /** STATUS "1" ready or "0" cancelled for one product line (while the order is being confirmed or prepared). */
    private Object panelItem(ShopServer.Req r) {
        String id = r.trim("ID"), st = r.trim("STATUS");
        if (!st.equals("0") && !st.equals("1")) return msg(400, "وضعیت کالا باید ۰ (لغو) یا ۱ (آماده) باشد.");
        int dash = id.indexOf('-');
        Data.Order o = panelOrder(r, dash < 0 ? id : id.substring(0, dash));
        Data.Item it = null;
        for (Data.Item i : o.items) if (i.id.equals(id)) it = i;
        if (it == null) return msg(404, "این کالا در فاکتور نیست.");
        if (o.status != 1 && o.status != 2) return msg(409, "وضعیت کالاها فقط پیش از ارسال تغییر می‌کند (" + status(o) + ").");
        if ("0".equals(it.status)) return msg(409, "این کالا قبلا لغو شده است.");
        it.status = st;
        if (!empty(r.f("DETAIL"))) it.detail = r.trim("DETAIL");
        if (st.equals("0")) {
            Data.Product p = d.product(it.productId);
            Data.Sub s = d.sub(it.subProductId);
            if (!p.free && !it.roll) s.stock += it.entered;
            return msg(200, "کالا لغو شد.");
        }
        return msg(200, "کالا آماده شد.");
    }

    /** 200: payment to confirm → in progress (paid) → delivered. */
    private Object panelNext(ShopServer.Req r) {
        Data.Order o = panelOrder(r, r.trim("INVOICE"));
        Data.User b = d.user(o.userId);
        if (!empty(r.f("TRACKING"))) o.tracking = r.trim("TRACKING");
        switch (o.status) {
            case 1:
                o.status = 2;
                o.paid = true;
                if (o.debt > 0) wallet(b, o.debt, "تسویه بدهی در فاکتور " + o.invoice);
                return msg(200, "پرداخت فاکتور " + o.invoice + " تایید شد و سفارش در حال آماده‌سازی است.");
            case 2:
                o.status = 3;
                for (Data.Item it : o.items) if ("-1".equals(it.status)) it.status = "1";
                return msg(200, "فاکتور " + o.invoice + " تحویل شد.");
            case 0:
                return msg(409, "این سفارش هنوز پرداخت نشده است.");
            default:
                return msg(409, "این سفارش بسته شده است (" + status(o) + ").");
        }
    }
}
