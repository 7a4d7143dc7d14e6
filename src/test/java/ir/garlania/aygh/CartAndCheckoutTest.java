/*
 * Covers MainActivity's cart tab and the stages of CompleteShoppingActivity (address and delivery
 * choice, a new address added through AddressActivity's sheet, and payment) for a signed-in shop
 * whose cart rows are inserted straight into the database. Rows are built by hand with the fields
 * AddToCartDialog would write, so every receipt figure can be traced from priceTotal, markDown,
 * the post price and the wallet. The chosen address and delivery method are read from the static
 * CompleteShoppingActivity.order, which still holds them after recreate(). Payment is finished
 * three ways here, by online gateway, by card-to-card dialog or by wallet, and each of them
 * empties the cart table; an order the server refuses leaves the table as it was.
 */
package ir.garlania.aygh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garlania.aygh.Activity.AddressActivity;
import ir.garlania.aygh.Activity.CompleteShoppingActivity;
import ir.garlania.aygh.Activity.MainActivity;
import ir.garlania.aygh.Activity.ProductActivity;
import ir.garlania.aygh.Activity.WebBrowserActivity;
import ir.garlania.aygh.Database.BPIDatabase;
import ir.garlania.aygh.Database.Model.Cart;
import ir.garlania.aygh.Dialog.CardDialog;
import ir.garlania.aygh.Utility.StaticConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The cart tab and checkout (address step, address screen, payment step), for the signed-in shop 1001. */
@Config(qualifiers = "h2000dp") // tall enough that every list row is laid out
public class CartAndCheckoutTest extends ShopTest {

    @Before
    public void openApp() {
        // Tests insert rows through this same static database before any screen is built.
        signIn("1001");
        StaticConfig.bpiDatabase = BPIDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A cart row as AddToCartDialog stores it for model 1011 of product 101 (2 x 3 m at 320,000). */
    static void addCarpet() {
        // priceTotal 1,920,000 is 2 x 3 = 6 square metres at 320,000; markDown 180,000 is added
        // back at checkout to show the original 2,100,000.
        Cart c = new Cart();
        c.product = "موکت ساده";
        c.productId = "101";
        c.productModel = "طوسی";
        c.subProductId = "1011";
        c.stockId = "ST1011";
        c.unit = "متر مربع";
        c.amountText = "2.0 * 3.0";
        c.amount1 = 2;
        c.amount2 = 3;
        c.price = 320000;
        c.markDown = 180000;
        c.priceTotal = 1920000;
        StaticConfig.bpiDatabase.cartDAO().insert(c);
    }

    /** A cart row for 2 packs of model 1031 of product 103 at 1,100,000. */
    static void addParquet() {
        // 2 packs at 1,100,000 give 2,200,000; amount2 stays unset because a pack has a single
        // amount.
        Cart c = new Cart();
        c.product = "پارکت لمینت ۸ میل";
        c.productId = "103";
        c.productModel = "بلوط روشن";
        c.subProductId = "1031";
        c.stockId = "ST1031";
        c.unit = "بسته";
        c.amountText = "2.0";
        c.amount1 = 2;
        c.price = 1100000;
        c.markDown = 200000;
        c.priceTotal = 2200000;
        StaticConfig.bpiDatabase.cartDAO().insert(c);
    }

    /** The cart's total (the rows have a price_total too). */
    private static String total(Activity main) {
        // price_total also occurs in each cart row, so the lookup starts from continue_layout to
        // reach the cart's own total.
        return ((TextView) main.findViewById(R.id.continue_layout).findViewById(R.id.price_total)).getText().toString();
    }

    @Test
    public void cartTabShowsRowsTotalRemovesAndOpensCheckout() {
        addCarpet();
        addParquet();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<View> tabs = new ArrayList<>();
        // The bottom bar is found by R.id.space and its cart tab by content description; the wait
        // covers both the tab's list existing and both rows being bound.
        main.findViewById(R.id.space).findViewsWithText(tabs, main.getString(R.string.cart), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tabs.get(0).performClick();
        waitUntil(() -> main.findViewById(R.id.cart_recycler) != null
                && ((RecyclerView) main.findViewById(R.id.cart_recycler)).getChildCount() == 2);
        RecyclerView rows = main.findViewById(R.id.cart_recycler);
        // 1,920,000 + 2,200,000 = 4,120,000.
        assertEquals("4,120,000", total(main));
        assertTrue(main.findViewById(R.id.complete_shopping).isEnabled());

        // Row 1 is the parquet row, so the product page opens with product id 103.
        rows.getChildAt(1).findViewById(R.id.parent).performClick();
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("103", product.getStringExtra("ID"));

        // Removing the parquet leaves 1,920,000 and a message naming the product and its model.
        rows.getChildAt(1).findViewById(R.id.remove).performClick();
        waitUntil(() -> total(main).equals("1,920,000"));
        assertEquals(1, rows.getChildCount());
        assertTrue(shows(main, "پارکت لمینت ۸ میل (بلوط روشن) از سبد خرید حذف شد."));

        main.findViewById(R.id.complete_shopping).performClick();
        assertEquals(CompleteShoppingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Removing the last row swaps the list for null_layout, hides the total, disables checkout
        // and brings the table count to 0.
        rows.getChildAt(0).findViewById(R.id.remove).performClick();
        waitUntil(() -> main.findViewById(R.id.null_layout).isShown());
        assertFalse(main.findViewById(R.id.continue_layout).isShown());
        assertFalse(main.findViewById(R.id.complete_shopping).isEnabled());
        assertEquals(0, StaticConfig.bpiDatabase.cartDAO().countCartItems());

        // a left cart tab lets go of the cart: a row added later reaches none of its views
        TextView leftTotal = main.findViewById(R.id.continue_layout).findViewById(R.id.price_total);
        // The inherited click switches to home; an unchanged text after the insert and settle
        // shows that no cart update reached the detached total.
        String before = leftTotal.getText().toString();
        tabs.clear();
        main.findViewById(R.id.space).findViewsWithText(tabs, main.getString(R.string.home), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        click(tabs.get(0));
        addCarpet();
        settle();
        assertEquals(before, leftTotal.getText().toString());
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Picks the first item of the SpinnerDialog (province or city picker) now shown. */
    private static String pickFirst() {
        // The picker is the latest dialog; the cast assumes its first item view is a TextView, and
        // performItemClick at position 0 is what hands the choice to the sheet.
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView items = picker.findViewById(R.id.list);
        waitUntil(() -> items.getChildCount() > 0);
        String item = ((TextView) items.getChildAt(0)).getText().toString();
        items.performItemClick(items.getChildAt(0), 0, 0);
        return item;
    }

    @Test
    public void addressStepChoosesAddressAndPostAndReloadsAfterAddingAnAddress() {
        addCarpet();
        ActivityController<CompleteShoppingActivity> checkout = Robolectric.buildActivity(CompleteShoppingActivity.class).setup();
        CompleteShoppingActivity activity = checkout.get();
        // Three delivery methods and two addresses load. A method's label joins its name and
        // price, and a free method shows رایگان instead of a number.
        waitUntil(() -> list(activity, R.id.how_post).getChildCount() == 3);
        assertEquals(2, list(activity, R.id.address).getChildCount());
        assertTrue(shows(activity, "پیک فروشگاه - رایگان"));
        assertTrue(shows(activity, "پست پیشتاز - 45000"));
        assertTrue(shows(activity, "باربری - پرداخت در محل"));

        // next with nothing chosen shows both warnings; choosing address 0 clears only the address
        // warning and sets the order's address straight away.
        activity.findViewById(R.id.next).performClick();
        assertTrue(activity.findViewById(R.id.address_warning).isShown());
        assertTrue(activity.findViewById(R.id.post_warning).isShown());
        list(activity, R.id.address).getChildAt(0).performClick();
        activity.findViewById(R.id.next).performClick();
        assertFalse(activity.findViewById(R.id.address_warning).isShown());
        assertTrue(activity.findViewById(R.id.post_warning).isShown());
        assertEquals("خیابان صفائیه، کوچه ۱۲، پلاک ۸", CompleteShoppingActivity.order.getAddress().getAddress());

        // manage addresses: the address screen lists the shop's two addresses and adds a third
        activity.findViewById(R.id.manage_addresses).performClick();
        // Checkout is paused and stopped before the address screen is built from the Intent it
        // started, so the later restart() replays a real return.
        checkout.pause().stop();
        AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        waitUntil(() -> list(addresses, R.id.address_recycler).getChildCount() == 2);
        // the second address has no postal code
        assertFalse(list(addresses, R.id.address_recycler).getChildAt(0).findViewById(R.id.postal_code_warning).isShown());
        assertTrue(list(addresses, R.id.address_recycler).getChildAt(1).findViewById(R.id.postal_code_warning).isShown());

        addresses.findViewById(R.id.add).performClick();
        // The add button opens a sheet fragment; the wait also requires that fragment's view to
        // exist before its fields are looked up.
        waitUntil(() -> addresses.getSupportFragmentManager().getFragments().size() > 0
                && addresses.getSupportFragmentManager().getFragments().get(0).getView() != null);
        View sheet = addresses.getSupportFragmentManager().getFragments().get(0).getView();
        sheet.findViewById(R.id.province_layout).performClick();
        // pickFirst returns the chosen label, which must then show in the sheet's province field;
        // the city picker is opened only after a province is set.
        String province = pickFirst();
        assertEquals(province, ((TextView) sheet.findViewById(R.id.province)).getText().toString());
        sheet.findViewById(R.id.city_layout).performClick();
        String city = pickFirst();
        ((TextView) sheet.findViewById(R.id.city_code_input)).setText("041");
        ((TextView) sheet.findViewById(R.id.store_tel_input)).setText("33334444");
        ((TextView) sheet.findViewById(R.id.store_address_input)).setText("خیابان امام، کوچه ۵، پلاک ۱۰");
        ((TextView) sheet.findViewById(R.id.phone_input)).setText("09121112233");
        // With an 11-digit mobile the address is saved; the list grows to three rows and shows the
        // chosen city.
        sheet.findViewById(R.id.next).performClick();
        waitUntil(() -> list(addresses, R.id.address_recycler).getChildCount() == 3);
        assertTrue(shows(addresses, "آدرس جدید ثبت شد."));
        assertTrue(shows(addresses, city));

        // back at checkout the address list is loaded again
        addresses.finish();
        // After the address screen finishes, restarting checkout must load the addresses again;
        // the new row reads "province - city - street".
        checkout.restart().resume();
        waitUntil(() -> list(activity, R.id.address).getChildCount() == 3);
        assertTrue(shows(activity, province + " - " + city + " - خیابان امام، کوچه ۵، پلاک ۱۰"));
        // Row 2 is the new address and how_post row 1 is express post; next moves to the payment
        // stage, whose receipt_num view marks it.
        list(activity, R.id.address).getChildAt(2).performClick();
        list(activity, R.id.how_post).getChildAt(1).performClick();
        activity.findViewById(R.id.next).performClick();
        waitUntil(() -> activity.findViewById(R.id.receipt_num) != null);
        assertEquals("پست پیشتاز", CompleteShoppingActivity.order.getPost().getPostMethod());
        assertEquals("09121112233", CompleteShoppingActivity.order.getAddress().getPhone());

        // turning the device keeps the step and the order
        checkout.recreate();
        // recreate() gives a new activity instance, so it is fetched from the controller again,
        // and the wait requires the payment stage to be visible in it.
        CompleteShoppingActivity turned = checkout.get();
        waitUntil(() -> turned.findViewById(R.id.receipt_num) != null && turned.findViewById(R.id.receipt_num).isShown());
        assertEquals("پست پیشتاز", CompleteShoppingActivity.order.getPost().getPostMethod());
    }

    /** Opens checkout, picks the address and the delivery method at these rows and goes on to payment. */
    private static CompleteShoppingActivity toPayment(int post) {
        // Address row 0 is always chosen. post is the how_post index: 0 is the free shop courier,
        // 1 is express post at 45,000 and 2 is freight paid on delivery, as the tests' receipts
        // show.
        CompleteShoppingActivity activity = Robolectric.buildActivity(CompleteShoppingActivity.class).setup().get();
        waitUntil(() -> list(activity, R.id.how_post).getChildCount() == 3);
        list(activity, R.id.address).getChildAt(0).performClick();
        list(activity, R.id.how_post).getChildAt(post).performClick();
        activity.findViewById(R.id.next).performClick();
        waitUntil(() -> activity.findViewById(R.id.receipt_num) != null && activity.findViewById(R.id.receipt_num).isShown());
        return activity;
    }

    @Test
    public void paymentReceiptWalletAndOnlineOrderOpensTheGateway() {
        addCarpet();
        CompleteShoppingActivity activity = toPayment(1);
        // For the carpet alone the original is 1,920,000 + 180,000 = 2,100,000; the final is
        // 2,100,000 − 180,000 + 45,000 − 150,000 from the wallet = 1,815,000.
        assertEquals("1 کالا", text(activity, R.id.receipt_num));
        assertEquals("2,100,000", text(activity, R.id.receipt_original));
        assertEquals("180,000", text(activity, R.id.receipt_markdown));
        assertEquals("45,000", text(activity, R.id.receipt_post));
        // the wallet's 150,000 is used at once
        assertEquals("150,000", text(activity, R.id.receipt_wallet));
        assertEquals("1,815,000", text(activity, R.id.receipt_final));
        // unticking the wallet puts it back
        activity.findViewById(R.id.wallet_box_layout).performClick();
        // Without the wallet the final is 1,815,000 + 150,000 = 1,965,000; tapping the wallet_box
        // itself ticks it again.
        assertFalse(activity.findViewById(R.id.receipt_wallet_layout).isShown());
        assertEquals("1,965,000", text(activity, R.id.receipt_final));
        activity.findViewById(R.id.wallet_box).performClick();
        assertEquals("1,815,000", text(activity, R.id.receipt_final));

        // Paying with no method chosen shows pay_warning. Two methods load, the second labelled
        // with payment_gateway, and choosing it clears the warning.
        activity.findViewById(R.id.pay).performClick();
        assertTrue(activity.findViewById(R.id.pay_warning).isShown());
        RecyclerView methods = list(activity, R.id.how_pay);
        waitUntil(() -> methods.getChildCount() == 2);
        assertTrue(shows(activity, activity.getString(R.string.payment_gateway) + "\t - \tدرگاه اینترنتی"));
        methods.getChildAt(1).performClick();
        assertFalse(activity.findViewById(R.id.pay_warning).isShown());
        activity.findViewById(R.id.pay).performClick();

        // Online payment finishes checkout and starts WebBrowserActivity with the gateway URL for
        // invoice 100106; the cart table is already empty at that point.
        waitUntil(activity::isFinishing);
        Intent gateway = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), gateway.getComponent().getClassName());
        assertEquals(server.baseUrl() + "gateway?invoice=100106", gateway.getStringExtra("URL"));
        assertEquals(0, StaticConfig.bpiDatabase.cartDAO().countCartItems());
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, gateway).setup().get();
        // The browser loads that same URL and sends the Referer header asserted below.
        org.robolectric.shadows.ShadowWebView page = shadowOf((android.webkit.WebView) browser.findViewById(R.id.web_view));
        assertEquals(server.baseUrl() + "gateway?invoice=100106", page.getLastLoadedUrl());
        assertEquals("https://shop.example", page.getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void discountCodeIsCheckedWithTheServerAndCardToCardShowsTheCard() {
        addCarpet();
        // and an agency package of the same carpet: 30 m2 at 290,000, one unit's 10,000 off
        Cart pack = new Cart();
        pack.product = "موکت ساده";
        pack.productId = "101";
        pack.productModel = "طوسی";
        pack.subProductId = "1011";
        pack.stockId = "pk1011";
        pack.unit = "290000";
        pack.amountText = "30";
        pack.amount1 = 30;
        pack.isRoll = true;
        pack.price = 290000;
        pack.markDown = 10000;
        pack.priceTotal = 8700000;
        StaticConfig.bpiDatabase.cartDAO().insert(pack);
        CompleteShoppingActivity activity = toPayment(1);
        activity.findViewById(R.id.discount_box_layout).performClick();
        assertTrue(activity.findViewById(R.id.discount_layout).isShown());
        activity.findViewById(R.id.discount_check).performClick();
        // Checking an empty code shows a local prompt in discount_detail.
        assertEquals("لطفا کد تخفیف را وارد نمایید", text(activity, R.id.discount_detail));

        ((TextView) activity.findViewById(R.id.discount_code)).setText("YALDA");
        activity.findViewById(R.id.discount_check).performClick();
        waitUntil(() -> activity.findViewById(R.id.discount_detail).isShown());
        // An expired code shows the server's text and adds no discount line.
        assertEquals("مهلت استفاده از این کد تخفیف تمام شده است.", text(activity, R.id.discount_detail));
        assertFalse(activity.findViewById(R.id.receipt_discount_layout).isShown());

        ((TextView) activity.findViewById(R.id.discount_code)).setText("NOROOZ ");
        activity.findViewById(R.id.discount_check).performClick();
        // 10% of the 10,515,000 left to pay, at most 200,000
        waitUntil(() -> activity.findViewById(R.id.receipt_discount_layout).isShown());
        assertEquals("200,000", text(activity, R.id.receipt_discount));
        assertEquals("10,315,000", text(activity, R.id.receipt_final));
        // a refused code drops the one applied, and the receipt follows
        ((TextView) activity.findViewById(R.id.discount_code)).setText("YALDA");
        activity.findViewById(R.id.discount_check).performClick();
        waitUntil(() -> !activity.findViewById(R.id.receipt_discount_layout).isShown());
        assertEquals("10,515,000", text(activity, R.id.receipt_final));
        ((TextView) activity.findViewById(R.id.discount_code)).setText("NOROOZ");
        activity.findViewById(R.id.discount_check).performClick();
        waitUntil(() -> activity.findViewById(R.id.receipt_discount_layout).isShown());
        assertEquals("10,315,000", text(activity, R.id.receipt_final));

        // Method 0 is card-to-card: paying opens a CardDialog, and the wait also requires its
        // card_layout to be shown.
        RecyclerView methods = list(activity, R.id.how_pay);
        waitUntil(() -> methods.getChildCount() == 2);
        methods.getChildAt(0).performClick();
        activity.findViewById(R.id.pay).performClick();
        waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof CardDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.card_layout).isShown());
        android.app.Dialog card = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The card number is shown in groups split by double tabs, while copy puts the 16 digits
        // without them on the clipboard. The price equals the receipt's final 10,315,000.
        assertEquals("6037\t\t9900\t\t0000\t\t0001", ((TextView) card.findViewById(R.id.card_number)).getText().toString());
        assertEquals("به نام محمد صالحی", ((TextView) card.findViewById(R.id.card_name)).getText().toString());
        assertEquals("10,315,000", ((TextView) card.findViewById(R.id.price)).getText().toString());
        assertEquals(0, StaticConfig.bpiDatabase.cartDAO().countCartItems());
        card.findViewById(R.id.copy).performClick();
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("6037990000000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Checkout stays open while the card dialog is shown, and closing the dialog finishes it.
        assertFalse(activity.isFinishing());
        card.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void walletPayingAllEndsTheCheckout() {
        // 500 g of glue at 240,000 a kilogram, delivered free: the wallet pays all of it
        Cart c = new Cart();
        // 500 g at 240,000 a kilogram is 0.5 x 240,000 = 120,000; unit is left unset on this row.
        c.product = "چسب کاغذ دیواری";
        c.productId = "202";
        c.productModel = "چسب پودری";
        c.subProductId = "2021";
        c.stockId = "ST2021";
        c.amountText = "500.0";
        c.amount1 = 500;
        c.price = 240000;
        c.priceTotal = 120000;
        StaticConfig.bpiDatabase.cartDAO().insert(c);
        // With the free post row, the 150,000 wallet covers the 120,000, so the final is 0, the
        // method list is hidden and the pay button becomes a final submit.
        CompleteShoppingActivity activity = toPayment(0);
        assertEquals("رایگان", text(activity, R.id.receipt_post));
        assertEquals("0", text(activity, R.id.receipt_final));
        assertFalse(activity.findViewById(R.id.how_pay_layout).isShown());
        assertEquals("ثبت نهایی سفارش", text(activity, R.id.pay));
        // nothing is left for a discount code to take off, so the server is not asked
        activity.findViewById(R.id.discount_box).performClick();
        ((TextView) activity.findViewById(R.id.discount_code)).setText("NOROOZ");
        // With nothing left to pay, the check shows the discount_zero text.
        activity.findViewById(R.id.discount_check).performClick();
        assertTrue(shows(activity, activity.getString(R.string.discount_zero)));

        // Submitting finishes checkout with a success toast and empties the cart.
        activity.findViewById(R.id.pay).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("سفارش شما با موفقیت ثبت شد", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, StaticConfig.bpiDatabase.cartDAO().countCartItems());
    }

    @Test
    public void debtIsAddedAndAnUnpaidOrderRefusesTheNewOne() {
        // shop 1002 owes 25,000 and has an order waiting for payment
        signIn("1002");
        // With post row 2, paid on delivery, no post is charged: 1,920,000 + 25,000 debt =
        // 1,945,000, and the wallet section is hidden.
        addCarpet();
        CompleteShoppingActivity activity = toPayment(2);
        assertEquals("پرداخت در محل", text(activity, R.id.receipt_post));
        assertTrue(activity.findViewById(R.id.debt_amount_layout).isShown());
        assertEquals("25,000", text(activity, R.id.debt_amount));
        assertFalse(activity.findViewById(R.id.wallet_parent).isShown());
        assertEquals("1,945,000", text(activity, R.id.receipt_final));

        RecyclerView methods = list(activity, R.id.how_pay);
        waitUntil(() -> methods.getChildCount() == 2);
        // Paying online is refused by the server because of the unpaid order; the screen stays
        // open and the cart row is kept.
        methods.getChildAt(1).performClick();
        activity.findViewById(R.id.pay).performClick();
        waitUntil(() -> shows(activity, "شما یک سفارش پرداخت نشده دارید"));
        assertFalse(activity.isFinishing());
        assertEquals(1, StaticConfig.bpiDatabase.cartDAO().countCartItems());
    }

    @Test
    public void addressSheetRulesAndServerRefusal() {
        // openApp has signed in shop 1001, whose two addresses load before the sheet is opened.
        AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class).setup().get();
        waitUntil(() -> list(addresses, R.id.address_recycler).getChildCount() == 2);
        addresses.findViewById(R.id.add).performClick();
        waitUntil(() -> addresses.getSupportFragmentManager().getFragments().size() > 0
                && addresses.getSupportFragmentManager().getFragments().get(0).getView() != null);
        View sheet = addresses.getSupportFragmentManager().getFragments().get(0).getView();
        // no city before a province
        sheet.findViewById(R.id.city_layout).performClick();
        // Tapping the city before any province shows select_province instead of a picker.
        assertTrue(shows(addresses, addresses.getString(R.string.select_province)));
        sheet.findViewById(R.id.province_layout).performClick();
        pickFirst();
        sheet.findViewById(R.id.city_layout).performClick();
        pickFirst();
        TextView phone = sheet.findViewById(R.id.phone_input), postalCode = sheet.findViewById(R.id.postal_code_input);
        ((TextView) sheet.findViewById(R.id.city_code_input)).setText("041");
        ((TextView) sheet.findViewById(R.id.store_tel_input)).setText("33334444");
        ((TextView) sheet.findViewById(R.id.store_address_input)).setText("خیابان امام، کوچه ۵، پلاک ۱۰");

        // a 10-digit mobile is refused on the spot
        phone.setText("0912111223");
        // 0912111223 has 10 digits and gets the check_input_value error locally; a 5-digit postal
        // code gets the same error below.
        sheet.findViewById(R.id.next).performClick();
        assertEquals("لطفا مقدار ورودی را بررسی کنید", phone.getError().toString());
        // a postal code is 10 digits when given
        phone.setText("09121112233");
        postalCode.setText("12345");
        sheet.findViewById(R.id.next).performClick();
        assertEquals(addresses.getString(R.string.check_input_value), postalCode.getError().toString());

        // the server refuses a mobile that is not a mobile number, and the sheet stays
        postalCode.setText("");
        // 02121112233 has 11 digits, so it passes locally. The server's refusal text is shown, the
        // sheet stays on screen and the list keeps its two rows.
        phone.setText("02121112233");
        sheet.findViewById(R.id.next).performClick();
        waitUntil(() -> shows(addresses, "شماره موبایل باید ۱۱ رقم و با ۰۹ شروع شود."));
        assertTrue(sheet.isShown());
        assertEquals(2, list(addresses, R.id.address_recycler).getAdapter().getItemCount());
    }
}
