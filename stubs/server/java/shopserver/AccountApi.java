// Stand-in of the shop's HTTP API for local runs and tests: login, one-time codes, registration,
// profile, store, addresses, the account page, wallet and score.
package shopserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static shopserver.ShopServer.obj;

final class AccountApi extends Api {
    private static final SecureRandom RANDOM = new SecureRandom();

    AccountApi(ShopServer server) { super(server); }

    @Override
    void register() {
        msg("user_login", Who.ANYONE, this::login);
        msg("otp_send", Who.ANYONE, this::sendOtp);
        msg("otp_verify", Who.ANYONE, this::verifyOtp);
        msg("reference_check", Who.ANYONE, this::reference);
        msg("user_register", Who.ANYONE, this::registerUser);
        data("profile_data", Who.USER, this::profile);
        msg("profile_update", Who.USER, this::updateProfile);
        data("store_data", Who.USER, this::store);
        msg("store_update", Who.USER, this::updateStore);
        data("user_address", Who.USER, r -> addresses(r.user));
        msg("user_address_add", Who.USER, this::addAddress);
        data("user_data", Who.USER, this::account);
        data("wallet_data", Who.USER, this::walletData);
        data("score_data", Who.USER, this::scoreData);
        msg("score_award_buy", Who.APPROVED, this::buyAward);
        data("score_history", Who.USER, this::scoreHistory);
    }

    private void version(String v) {
        int version;
        try {
            version = Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            version = 0;
        }
        if (version < d.settings.minVersion)
            throw new Refuse(426, "نسخه برنامه شما قدیمی است؛ لطفا نسخه جدید را دریافت و نصب کنید.");
    }

    /** 201 for "GUEST" and approved users, 403 while waiting for approval; old versions get a download link. */
    private Object login(ShopServer.Req r) {
        try {
            version(r.trim("VERSION"));
        } catch (Refuse e) {
            return msg(e.code, e.getMessage(), server.baseUrl() + "download");
        }
        String id = r.trim("USER_ID");
        if (id.equals("GUEST")) return msg(201, "خوش آمدید");
        Data.User u = d.user(id);
        if (u == null) return msg(404, "حساب کاربری شما پیدا نشد؛ لطفا برنامه را پاک کرده و دوباره ثبت نام کنید.");
        if (u.approved()) return msg(201, "خوش آمدید " + u.name(), u.id);
        return msg(403, "حساب شما در انتظار تایید است.", u.id);
    }

    private static String phone(String p) {
        if (p == null || !p.trim().matches("09\\d{9}")) throw new Refuse(400, "شماره موبایل باید ۱۱ رقم و با ۰۹ شروع شود.");
        return p.trim();
    }

    /** Makes a fresh 4-digit code. notSendSms=true (an admin registering a shop for its owner) keeps the SMS back. */
    private Object sendOtp(ShopServer.Req r) {
        String phone = phone(r.f("PHONE"));
        Data.Otp otp = new Data.Otp();
        otp.code = String.format("%04d", RANDOM.nextInt(10000));
        otp.expires = System.currentTimeMillis() + d.settings.otpMinutes * Data.MINUTE;
        d.otps.put(phone, otp);
        d.lastCodes.put(phone, otp.code);
        if ("true".equalsIgnoreCase(r.trim("notSendSms"))) {
            System.out.println("[sms] NOT sent to " + phone + " (notSendSms): code " + otp.code);
            return msg(200, "پیامک برای صاحب فروشگاه ارسال نشد؛ کد تایید: " + otp.code);
        }
        // No SMS is sent. The code is only printed to standard output, while the reply still tells
        // the app that it went to the phone.
        System.out.println("[sms] to " + phone + ": کد تایید شما " + otp.code);
        return msg(200, "کد تایید به شماره " + phone + " پیامک شد.");
    }

    /**
     * Right code: 201 + id for an approved user, 403 + id while waiting for approval, 250 for a new
     * phone (then the profile steps). Wrong code: 400; expired or never sent: 410.
     */
    private Object verifyOtp(ShopServer.Req r) {
        String phone = phone(r.f("PHONE"));
        Data.Otp otp = d.otps.get(phone);
        if (otp == null || System.currentTimeMillis() > otp.expires) {
            d.otps.remove(phone);
            return msg(410, "کد تایید منقضی شده است؛ لطفا دوباره درخواست کد کنید.");
        }
        if (!otp.code.equals(r.trim("CODE"))) return msg(400, "کد تایید اشتباه است.");
        d.otps.remove(phone);
        Data.User u = d.userByPhone(phone);
        if (u == null) {
            d.verifiedPhones.add(phone);
            return msg(250, "شماره تایید شد؛ لطفا اطلاعات خود را وارد کنید.");
        }
        if (u.approved()) return msg(201, "خوش آمدید " + u.name(), u.id);
        return msg(403, "حساب شما در انتظار تایید است.", u.id);
    }

    /** 200 when the code is an approved shop's referral code (not the phone's own). */
    private Object reference(ShopServer.Req r) {
        Data.User ref = d.userByRef(r.trim("CODE"));
        if (ref == null || !ref.approved()) return msg(404, "کد معرف معتبر نیست.");
        if (ref.phone.equals(r.trim("PHONE"))) return msg(400, "نمی‌توانید خودتان را معرفی کنید.");
        return msg(200, "کد معرف تایید شد: " + ref.storeName);
    }

    /** Multipart registration of a verified phone; 200 + new id, and the user waits for approval. */
    private Object registerUser(ShopServer.Req r) {
        version(r.trim("VERSION"));
        String phone = phone(r.f("PHONE"));
        if (d.userByPhone(phone) != null) throw new Refuse(409, "این شماره قبلا ثبت نام کرده است.");
        if (!d.verifiedPhones.contains(phone)) throw new Refuse(403, "ابتدا شماره موبایل را با کد تایید، تایید کنید.");
        String first = r.trim("FIRST_NAME"), last = r.trim("LAST_NAME"), store = r.trim("STORE_NAME");
        if (first.length() < 3 || last.length() < 3) throw new Refuse(400, "نام و نام خانوادگی را کامل وارد کنید.");
        if (store.isEmpty() || r.trim("ADDRESS").isEmpty() || r.trim("PROVINCE").isEmpty() || r.trim("CITY").isEmpty())
            throw new Refuse(400, "نام فروشگاه، استان، شهر و آدرس لازم است.");
        String postal = r.trim("POSTAL_CODE");
        if (!postal.isEmpty() && !postal.matches("\\d{10}")) throw new Refuse(400, "کد پستی باید ۱۰ رقم باشد.");
        Data.User referrer = empty(r.f("REF")) ? null : d.userByRef(r.trim("REF"));
        if (!empty(r.f("REF")) && (referrer == null || !referrer.approved())) throw new Refuse(404, "کد معرف معتبر نیست.");

        Data.User u = new Data.User();
        u.id = String.valueOf(maxUserId() + 1);
        u.phone = phone;
        u.firstName = first;
        u.lastName = last;
        u.email = r.trim("EMAIL");
        u.storeName = store;
        u.cityCode = r.trim("CITY_CODE");
        u.storeTel = r.trim("STORE_TEL");
        u.province = r.trim("PROVINCE");
        u.city = r.trim("CITY");
        u.address = r.trim("ADDRESS");
        u.postalCode = postal.isEmpty() ? null : postal;
        u.status = "pending";
        u.ref = "REF" + u.id;
        if (r.files.get("PHOTO") != null) u.photo = server.store(r.files.get("PHOTO"));
        Data.Address a = new Data.Address();
        a.id = d.newId("a");
        a.province = u.province;
        a.city = u.city;
        a.address = u.address;
        a.postalCode = u.postalCode;
        a.tel = tel(u.cityCode, u.storeTel);
        a.phone = phone;
        u.addresses.add(a);
        d.users.add(u);
        d.verifiedPhones.remove(phone);
        System.out.println("[shop] registered user " + u.id + " (" + phone + "), waiting for approval");
        return msg(200, "ثبت نام انجام شد و پس از تایید فروشگاه، حساب شما فعال می‌شود.", u.id);
    }

    private int maxUserId() {
        int max = 1000;
        for (Data.User u : d.users) {
            try {
                max = Math.max(max, Integer.parseInt(u.id));
            } catch (NumberFormatException ignored) {
            }
        }
        return max;
    }

    private static String tel(String cityCode, String tel) {
        return empty(cityCode) ? tel : cityCode + "-" + tel;
    }

    private Object profile(ShopServer.Req r) {
        Data.User u = r.user;
        return obj("photo", img(u.photo), "firstName", u.firstName, "lastName", u.lastName, "phone", u.phone, "email", u.email);
    }

    private Object updateProfile(ShopServer.Req r) {
        String first = r.trim("FIRST_NAME"), last = r.trim("LAST_NAME"), email = r.trim("EMAIL");
        if (first.length() < 3 || last.length() < 3) throw new Refuse(400, "نام و نام خانوادگی را کامل وارد کنید.");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refuse(400, "ایمیل معتبر نیست.");
        r.user.firstName = first;
        r.user.lastName = last;
        r.user.email = email;
        if (r.files.get("PHOTO") != null) r.user.photo = server.store(r.files.get("PHOTO"));
        return msg(200, "اطلاعات شما ذخیره شد.");
    }

    private Object store(ShopServer.Req r) {
        Data.User u = r.user;
        return obj("storeName", u.storeName, "cityCode", u.cityCode, "tel", u.storeTel, "address", u.address,
                "postalCode", u.postalCode, "province", u.province, "city", u.city);
    }

    private Object updateStore(ShopServer.Req r) {
        String name = r.trim("STORE_NAME"), address = r.trim("ADDRESS"), postal = r.trim("POSTAL_CODE");
        if (name.isEmpty() || address.isEmpty()) throw new Refuse(400, "نام و آدرس فروشگاه لازم است.");
        if (!postal.isEmpty() && !postal.matches("\\d{10}")) throw new Refuse(400, "کد پستی باید ۱۰ رقم باشد.");
        Data.User u = r.user;
        u.storeName = name;
        u.cityCode = r.trim("CITY_CODE");
        u.storeTel = r.trim("STORE_TEL");
        u.address = address;
        u.postalCode = postal.isEmpty() ? null : postal;
        return msg(200, "اطلاعات فروشگاه ذخیره شد.");
    }

    static List<Map<String, Object>> addresses(Data.User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Data.Address a : u.addresses)
            out.add(obj("id", a.id, "province", a.province, "city", a.city, "address", a.address,
                    "postalCode", a.postalCode, "tel", a.tel, "phone", a.phone));
        return out;
    }

    /** The lower-case fields the app sends here. */
    private Object addAddress(ShopServer.Req r) {
        String address = r.trim("address"), postal = r.trim("postalCode"), mobile = r.trim("phone");
        if (r.trim("province").isEmpty() || r.trim("city").isEmpty() || address.length() < 10)
            throw new Refuse(400, "استان، شهر و آدرس کامل لازم است.");
        if (!mobile.matches("09\\d{9}")) throw new Refuse(400, "شماره موبایل باید ۱۱ رقم و با ۰۹ شروع شود.");
        if (!postal.isEmpty() && !postal.matches("\\d{10}")) throw new Refuse(400, "کد پستی باید ۱۰ رقم باشد.");
        Data.Address a = new Data.Address();
        a.id = d.newId("a");
        a.province = r.trim("province");
        a.city = r.trim("city");
        a.address = address;
        a.postalCode = postal.isEmpty() ? null : postal;
        a.tel = tel(r.trim("cityCode"), r.trim("tel"));
        a.phone = mobile;
        r.user.addresses.add(a);
        return msg(200, "آدرس جدید ثبت شد.");
    }

    private Object account(ShopServer.Req r) {
        Data.User u = r.user;
        int orders = 0;
        for (Data.Order o : d.orders) if (o.userId.equals(u.id)) orders++;
        boolean addressMissing = u.addresses.isEmpty();
        for (Data.Address a : u.addresses) addressMissing |= a.postalCode == null;
        return obj("photo", img(u.photo), "storeName", u.storeName, "name", u.name(), "ref", u.ref,
                "wallet", s(u.wallet), "score", s(u.score), "orders", s(orders), "divar", "0", "messagesBadge", "0",
                "editProfileBadge", empty(u.email) || u.photo == null,
                "editStoreBadge", u.postalCode == null,
                "manageAddressesBadge", addressMissing);
    }

    private Object walletData(ShopServer.Req r) {
        List<Map<String, Object>> history = new ArrayList<>();
        for (Data.Entry e : r.user.walletHistory)
            history.add(obj("id", e.id, "date", Data.date(e.at), "details", e.details, "price", s(e.amount)));
        return obj("credit", s(r.user.wallet), "history", history);
    }

    private Object scoreData(ShopServer.Req r) {
        List<Map<String, Object>> awards = new ArrayList<>();
        for (Data.Award a : d.awards)
            awards.add(obj("id", a.id, "name", a.name, "detail", a.detail, "image", img(a.image), "score", a.score,
                    "isEnabled", r.user.approved() && r.user.score >= a.score, "type", a.type));
        return obj("score", s(r.user.score), "awards", awards, "helpImage", imgs(List.of("help1.png", "help2.png")));
    }

    /** 201 when the score suffices: the score is spent; a wallet award credits the wallet, a gift ships with the next order. */
    private Object buyAward(ShopServer.Req r) {
        Data.Award a = d.award(r.trim("AWARD_ID"));
        if (a == null) return msg(404, "این جایزه وجود ندارد.");
        Data.User u = r.user;
        if (u.score < a.score) return msg(402, "امتیاز شما کافی نیست؛ " + a.score + " امتیاز لازم است و شما " + u.score + " امتیاز دارید.");
        score(u, -a.score, "دریافت جایزه: " + a.name);
        if ("wallet".equals(a.type)) {
            wallet(u, a.value, "جایزه امتیاز: " + a.name);
            return msg(201, a.name + " به کیف پول شما اضافه شد.");
        }
        u.pendingGifts.add(a.name);
        return msg(201, a.name + " همراه سفارش بعدی شما ارسال می‌شود.");
    }

    private Object scoreHistory(ShopServer.Req r) {
        List<Map<String, Object>> history = new ArrayList<>();
        for (Data.Entry e : r.user.scoreHistory)
            history.add(obj("id", e.id, "createdAt", Data.date(e.at), "details", e.details, "score", s(e.amount)));
        return obj("score", s(r.user.score), "history", history);
    }
}
