/*
 * Covers browsing categories in the second bottom-bar tab of MainActivity, the product screen with
 * its prices, models, buying rules and cart button, and the full-screen photo viewer, all against
 * the seeded test server. A setup step opens the cart database before each test. The product
 * helper signs in, opens a product by id and waits for its model list. The holder helper finds a
 * list child by one of its texts, so the tests click through rows the way a user would. The seed
 * users differ in what they may buy: 1001 reaches the cart dialog, 1003 is not approved and 1002
 * has an unpaid order.
 */
package ir.garlania.aygh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;


import ir.garlania.aygh.Activity.CompleteShoppingActivity;
import ir.garlania.aygh.Activity.MainActivity;
import ir.garlania.aygh.Activity.ProductActivity;
import ir.garlania.aygh.Database.BPIDatabase;
import ir.garlania.aygh.Database.Model.Cart;
import ir.garlania.aygh.Dialog.AddToCartDialog;
import ir.garlania.aygh.Dialog.FullscreenImageViewDialog;
import ir.garlania.aygh.Utility.StaticConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The category tab (FragmentProductAndCategory), the product screen and its full-screen photos. */
public class ProductTest extends ShopTest {

    @Before
    public void startTheApp() throws Exception {
        // MainActivity opens the cart database before any product screen can open
        StaticConfig.bpiDatabase = BPIDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aParentCategoryLeadsThroughASubcategoryToAProduct() {
        signIn("1001");
        // Child 1 of the bottom bar is the category tab. This test waits for the home screen
        // first, so the bar is used only after home has loaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.findViewById(R.id.parent);
        waitUntil(() -> home.getVisibility() == View.VISIBLE);
        ViewGroup bar = main.findViewById(R.id.space);
        click(bar.getChildAt(1));

        View subCategories = main.findViewById(R.id.sub_category);
        // A parent category lists its subcategories first, and picking one loads that
        // subcategory's products into the products list.
        waitUntil(() -> texts(subCategories).contains("پارکت و لمینت"));
        assertTrue(texts(subCategories).contains("موکت"));
        click(holder(subCategories, "موکت"));
        View products = main.findViewById(R.id.products);
        waitUntil(() -> texts(products).contains("موکت طرح‌دار"));
        assertTrue(texts(products).contains("320,000"));

        click(holder(products, "موکت ساده"));
        // The list passes id, name and full photo URL in the intent. The screen is built here with
        // create() only, and the name is already shown from the intent alone.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("ID"));
        assertEquals("موکت ساده", intent.getStringExtra("NAME"));
        // The photo path from the server is resolved against the mock server's base URL.
        assertEquals(server.baseUrl() + "images/p1.png", intent.getStringExtra("PHOTO"));
        ProductActivity product = Robolectric.buildActivity(ProductActivity.class, intent).create().get();
        assertEquals("موکت ساده", text(product, R.id.name));
    }

    @Test
    public void leafAndEmptyCategories() {
        signIn("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = main.findViewById(R.id.space);
        click(bar.getChildAt(1));
        View subCategories = main.findViewById(R.id.sub_category);
        waitUntil(() -> texts(subCategories).contains("موکت"));

        ViewGroup tabs = main.findViewById(R.id.tab_category);
        // A tab without subcategories loads its products directly and hides the subcategory row
        // and the empty layout.
        click(holder(tabs, "کاغذ دیواری"));
        View products = main.findViewById(R.id.products);
        waitUntil(() -> texts(products).contains("چسب کاغذ دیواری"));
        assertEquals(View.GONE, subCategories.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.null_layout).getVisibility());

        // A category with nothing in it hides the product list and shows the empty layout in its
        // place.
        click(holder(tabs, "پرده (به زودی)"));
        waitUntil(() -> products.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.null_layout).getVisibility());
    }

    @Test
    public void productShowsItsPricesAndModels() {
        ProductActivity activity = product("1001", "101");
        assertEquals("موکت", text(activity, R.id.category));
        assertTrue(text(activity, R.id.detail).contains("عرض رول ۴ متر"));
        assertEquals("کارخانه موکت کاشان", text(activity, R.id.provider));
        assertEquals("ضمانت ۲ ساله رنگ", text(activity, R.id.provider_detail));
        // Prices carry thousands separators, and the original price is struck through. The
        // discount is 30,000 of 350,000, about 8.6 percent, and the text is only required to
        // contain 8.
        assertEquals("320,000", text(activity, R.id.price_user));
        TextView original = activity.findViewById(R.id.price_user_original);
        assertEquals("350,000", original.getText().toString());
        assertEquals(View.VISIBLE, original.getVisibility());
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertTrue(text(activity, R.id.user_off).contains("8"));
        // This product also has an agency price block with its own original price, 290,000 against
        // 300,000.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.price_agency_layout).getVisibility());
        assertEquals("290,000", text(activity, R.id.price_agency));
        assertEquals("300,000", text(activity, R.id.price_agency_original));

        View models = activity.findViewById(R.id.product_recycler);
        assertTrue(texts(models).containsAll(java.util.List.of("طوسی", "کرم", "سرمه‌ای")));
        // For 1001, a click on an available model opens the add-to-cart dialog. It is dismissed so
        // that the latest dialog checked next is the photo viewer.
        click(holder(models, "طوسی"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AddToCartDialog);
        ShadowDialog.getLatestDialog().dismiss();

        View row = holder(models, "طوسی");
        // A long press on a model's photo opens the full-screen viewer. Idling lets it lay out, so
        // the indicator has a width and the two-photo slider starts at index 1, not 0.
        assertTrue(row.findViewById(R.id.photo).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog photos = ShadowDialog.getLatestDialog();
        assertTrue(photos instanceof FullscreenImageViewDialog);
        ViewPager slider = photos.findViewById(R.id.slider);
        assertEquals(2, slider.getAdapter().getCount());
        assertEquals(1, slider.getCurrentItem());
        assertTrue(photos.findViewById(R.id.indicator).getWidth() > 0);

        // a product page left before its answer takes none
        assertEquals("", text(leftBeforeTheAnswer(ProductActivity.class, "ID", "101"), R.id.price_user));
    }

    @Test
    public void aProductWithoutDiscountOrAgencyAndAnAbsentModel() {
        // Product 102 has no discount, no agency price and no provider detail, so each of those
        // views is gone.
        ProductActivity activity = product("1001", "102");
        assertEquals("420,000", text(activity, R.id.price_user));
        assertEquals(View.GONE, activity.findViewById(R.id.price_user_original).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.user_off).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.price_agency_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.provider_detail).getVisibility());

        // An unavailable model answers a click with a message instead of the cart dialog.
        click(holder(activity.findViewById(R.id.product_recycler), "طرح کودک"));
        assertTrue(shows(activity, "این محصول در حال حاضر موجود نمی باشد."));
    }

    @Test
    public void buyingIsRefusedToUnapprovedShopsAndShopsWithAnUnpaidOrder() {
        // The same available model is refused with a different message for each user: 1003 for the
        // account and 1002 for its unpaid order.
        ProductActivity unapproved = product("1003", "101");
        click(holder(unapproved.findViewById(R.id.product_recycler), "طوسی"));
        assertTrue(shows(unapproved, "خرید این محصول برای اکانت شما غیر فعال است."));

        ProductActivity unpaid = product("1002", "101");
        click(holder(unpaid.findViewById(R.id.product_recycler), "طوسی"));
        assertTrue(shows(unpaid, "شما در حال حاضر یک سفارش پرداخت نشده دارید"));
    }

    @Test
    public void theCartButtonShowsWhenTheCartHasItemsAndOpensItsPanel() {
        // With no cart rows the floating cart button stays hidden.
        assertEquals(View.GONE, product("1001", "101").findViewById(R.id.cartFAB).getVisibility());

        // The cart row is inserted straight into the database, and a new product screen reads it.
        // The button then shows, and the panel counts one item with the stored total printed
        // unformatted as 640000.
        Cart cart = new Cart();
        cart.productId = "101";
        cart.subProductId = "1011";
        cart.priceTotal = 640000;
        StaticConfig.bpiDatabase.cartDAO().insert(cart);
        ProductActivity activity = product("1001", "101");
        View fab = activity.findViewById(R.id.cartFAB);
        assertEquals(View.VISIBLE, fab.getVisibility());
        click(fab);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cart_detail).getVisibility());
        assertEquals(activity.getString(R.string.number, 1), text(activity, R.id.product_num));
        assertEquals("640000", text(activity, R.id.price_total));

        // Completing the purchase starts CompleteShoppingActivity and finishes the product screen.
        click(activity.findViewById(R.id.complete_shopping));
        assertEquals(CompleteShoppingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** The product screen as the lists open it, once its data has loaded. */
    private static ProductActivity product(String userId, String id) {
        signIn(userId);
        // Only the ID extra is passed, unlike the list click, so every shown value comes from the
        // product request.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("ID", id);
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        View models = activity.findViewById(R.id.product_recycler);
        // A non-empty model list is what marks the end of loading for these tests.
        waitUntil(() -> !texts(models).isEmpty());
        return activity;
    }

    /** The child of a list (or tab strip) that shows this text. */
    private static View holder(View list, String text) {
        // Looks only at attached children and takes the first match, failing the test with the
        // missing text. The cast requires the view to be a ViewGroup.
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++)
            if (texts(group.getChildAt(i)).contains(text)) return group.getChildAt(i);
        throw new AssertionError("no item " + text);
    }
}
