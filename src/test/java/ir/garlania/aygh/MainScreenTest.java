/*
 * Drives MainActivity through its bottom bar and the home tab, with each test signing a user in
 * and building the activity before reading views. Navigation is checked in two ways. One is the
 * fragment held in R.id.fragment after the main looper is idled. The other is the next intent the
 * activity started, read from its shadow. Tests on the home wait for R.id.parent to become visible
 * as the sign that loading has ended. One test starts with the server stopped, to see the loading
 * state and the retry, and user 1002 gets the panel blocks that stay hidden for 1001.
 */
package ir.garlania.aygh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.garlania.aygh.Activity.MainActivity;
import ir.garlania.aygh.Activity.MyOrderActivity;
import ir.garlania.aygh.Activity.PanelOrderActivity;
import ir.garlania.aygh.Activity.ProductActivity;
import ir.garlania.aygh.Activity.RegisterActivity;
import ir.garlania.aygh.Activity.ScoreActivity;
import ir.garlania.aygh.Activity.WebBrowserActivity;
import ir.garlania.aygh.Fragment.FragmentAccount;
import ir.garlania.aygh.Fragment.FragmentCart;
import ir.garlania.aygh.Fragment.FragmentHome;
import ir.garlania.aygh.Fragment.FragmentProductAndCategory;
import ir.garlania.aygh.Utility.StaticConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import shopserver.ShopServer;

/** MainActivity's bottom bar and the home tab (FragmentHome) against the stand-in. */
public class MainScreenTest extends ShopTest {

    @Test
    public void bottomBarShowsEachTabAndBackReturnsHome() {
        MainActivity activity = main("1001");

        // Tabs are found by content description, not by position, so each click goes to the tab
        // whose name matches the string resource.
        click(tab(activity, R.string.category));
        assertTrue(shown(activity) instanceof FragmentProductAndCategory);
        click(tab(activity, R.string.cart));
        assertTrue(shown(activity) instanceof FragmentCart);
        click(tab(activity, R.string.profile));
        assertTrue(shown(activity) instanceof FragmentAccount);

        // Back from a non-home tab restores both the home fragment and the bar's selection; both
        // are checked.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shown(activity) instanceof FragmentHome);
        assertTrue(tab(activity, R.string.home).isSelected());

        // the home's cart tile switches the bar through changeCurrentItem
        click(activity.findViewById(R.id.cart_layout));
        assertTrue(shown(activity) instanceof FragmentCart);
        assertTrue(tab(activity, R.string.cart).isSelected());
        click(tab(activity, R.string.home));
        assertTrue(shown(activity) instanceof FragmentHome);

        // The "+" text in the bar is reached through its nearest ancestor with a click listener;
        // the click is expected to raise the toast read below.
        click(textView(activity.findViewById(R.id.space), "+"));
        assertEquals("به زودی...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeLoadsThenShowsItsBlocks() {
        // the server is down at first, so the home stays in its loading state under the error dialog
        int port = server.port();
        server.stop();
        signIn("1001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the dialog the failed load raises; reading the latest dialog before then could
        // give null.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View parent = activity.findViewById(R.id.parent);
        // While the load has failed, the progress view stays visible and the content parent stays
        // gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, parent.getVisibility());
        // Same port as before, so the retry from the dialog's confirm button reaches a live
        // server.
        server = ShopServer.start(port);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        waitUntil(() -> parent.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        assertEquals("ساعت کاری", text(activity, R.id.message_title));
        assertEquals("سفارش‌ها هر روز تا ساعت ۱۸ پردازش می‌شوند.", text(activity, R.id.message_text).trim());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message_parent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.video_layout).getVisibility());

        // The wallet amount is shown grouped with commas, as in 150,000.
        assertEquals("150,000", text(activity, R.id.wallet));
        assertEquals("320", text(activity, R.id.score));
        assertEquals("2", text(activity, R.id.my_order));
        // info_product is a format string filled with two counts, here "6" and "5", so the
        // expected text is built the same way rather than written out.
        assertEquals(activity.getString(R.string.info_product, "6", "5"), text(activity, R.id.product_info));

        // Three categories are expected both as recycler rows and as top tabs; tab 1 is checked by
        // its label.
        ViewGroup categories = activity.findViewById(R.id.category_recycler);
        assertEquals(3, categories.getChildCount());
        TabLayout topTabs = activity.findViewById(R.id.tab_category);
        assertEquals(3, topTabs.getTabCount());
        assertEquals("کاغذ دیواری", topTabs.getTabAt(1).getText().toString());

        assertEquals("جدیدترین محصولات", text(activity, R.id.list_title_1));
        assertEquals("تخفیف‌های ویژه", text(activity, R.id.list_title_2));
        assertEquals("پرفروش‌ترین‌ها", text(activity, R.id.list_title_3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_layout_3).getVisibility());

        // For user 1001 the panel blocks are gone; anAdminSeesThePanelBlocks shows them for 1002.
        assertEquals(View.GONE, activity.findViewById(R.id.panel_order_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.payment_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.panel_login_layout).getVisibility());

        View alert = activity.findViewById(R.id.score_alert_layout);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertTrue(text(activity, R.id.score_alert_count).contains("320"));
        // One click both starts ScoreActivity and hides the alert, which the last assertion
        // checks.
        click(alert);
        assertEquals(ScoreActivity.class.getName(), next(activity).getComponent().getClassName());
        assertEquals(View.GONE, alert.getVisibility());
    }

    @Test
    public void sliderTurnsByItselfAndALinkedSlideOpensTheWebPage() {
        MainActivity activity = main("1001");
        ViewPager slider = activity.findViewById(R.id.slider);
        // A width above zero shows that the indicator was laid out next to the two slides.
        assertEquals(2, slider.getAdapter().getCount());
        assertTrue(activity.findViewById(R.id.indicator).getWidth() > 0);

        // performClick returns false when no click listener is attached, so this slide's photo
        // opens nothing.
        assertFalse(page(slider, "موکت با تخفیف ویژه").findViewById(R.id.photo).performClick());

        // Five seconds of looper time let the slider turn by itself, from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, slider.getCurrentItem());
        click(page(slider, "کاغذ دیواری‌های جدید رسید").findViewById(R.id.photo));
        Intent web = next(activity);
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        // The page address travels in the URL extra and is checked again below as the first page
        // the WebView loads.
        assertEquals("https://shop.example/", web.getStringExtra("URL"));

        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, web).setup().get();
        ShadowWebView page = shadowOf((WebView) browser.findViewById(R.id.web_view));
        assertEquals("https://shop.example/", page.getLastLoadedUrl());
        // The Referer header is the page's origin, without the trailing slash.
        assertEquals("https://shop.example", page.getLastAdditionalHttpHeaders().get("Referer"));
        // a link followed inside the page is loaded again with the header
        page.getWebViewClient().shouldOverrideUrlLoading(browser.findViewById(R.id.web_view), server.baseUrl() + "gateway");
        assertEquals(server.baseUrl() + "gateway", page.getLastLoadedUrl());
        assertEquals("https://shop.example", page.getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void homeProductsAndCategoriesOpenTheirScreens() {
        MainActivity activity = main("1001");

        // product_1 inside the top category pager opens ProductActivity with the product's ID and
        // a photo URL under the server's base URL.
        click(activity.findViewById(R.id.viewpager_category).findViewById(R.id.product_1));
        Intent top = next(activity);
        assertEquals(ProductActivity.class.getName(), top.getComponent().getClassName());
        assertEquals("101", top.getStringExtra("ID"));
        assertEquals(server.baseUrl() + "images/p1.png", top.getStringExtra("PHOTO"));

        click(textView(activity.findViewById(R.id.list_recycler_1), "چسب کاغذ دیواری"));
        assertEquals("202", next(activity).getStringExtra("ID"));

        // A category row switches the bar to the category tab. Its products arrive after the
        // switch, hence the wait, and sub_category stays gone for this category.
        click(textView(activity.findViewById(R.id.category_recycler), "کاغذ دیواری"));
        assertTrue(shown(activity) instanceof FragmentProductAndCategory);
        assertTrue(tab(activity, R.string.category).isSelected());
        View products = activity.findViewById(R.id.products);
        waitUntil(() -> texts(products).contains("کاغذ دیواری طرح آجر"));
        assertTrue(texts(products).contains("چسب کاغذ دیواری"));
        assertEquals(View.GONE, activity.findViewById(R.id.sub_category).getVisibility());
    }

    @Test
    public void anAdminSeesThePanelBlocks() {
        MainActivity activity = main("1002");
        // contains, not equals, because each count sits inside a longer text.
        assertTrue(text(activity, R.id.panel_order_count).contains("1"));
        assertTrue(text(activity, R.id.pay_count).contains("1"));

        click(activity.findViewById(R.id.panel_order_layout));
        assertEquals(PanelOrderActivity.class.getName(), next(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.payment_layout));
        assertEquals(MyOrderActivity.class.getName(), next(activity).getComponent().getClassName());
        // The panel login block opens RegisterActivity, and afterwards StaticConfig.isGuestUser is
        // true.
        click(activity.findViewById(R.id.panel_login_layout));
        assertEquals(RegisterActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(StaticConfig.isGuestUser);
    }

    /** MainActivity for a signed-in user, once the home has loaded. */
    private static MainActivity main(String userId) {
        // Waiting on the parent's visibility means every caller starts from a loaded home;
        // otherwise views filled by the load could still be empty.
        signIn(userId);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View parent = activity.findViewById(R.id.parent);
        waitUntil(() -> parent.getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Returns the child of the bar R.id.space whose content description equals the named string;
     * if no child matches, it fails the test with an AssertionError naming the tab instead of
     * returning null.
     */
    private static View tab(MainActivity activity, int name) {
        ViewGroup bar = activity.findViewById(R.id.space);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (TextUtils.equals(activity.getString(name), bar.getChildAt(i).getContentDescription()))
                return bar.getChildAt(i);
        throw new AssertionError("no tab " + activity.getString(name));
    }

    /**
     * Idles the main looper first so pending fragment transactions are committed; without it the
     * manager could still report the previous tab's fragment.
     */
    private static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * Takes the next intent from the shadow's queue of started activities, so successive calls
     * return successive intents, and null once none are left.
     */
    private static Intent next(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The TextView under root showing exactly this text, or rather its nearest clickable holder. */
    private static View textView(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            View v = root;
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            return v;
        }
        // Searches depth first over children in order; the first match wins, and null means
        // nothing under root holds that exact text.
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Looks only at slides the ViewPager currently has as children and returns the first whose
     * texts include the details; if none matches, it fails with an AssertionError.
     */
    private static View page(ViewPager slider, String details) {
        for (int i = 0; i < slider.getChildCount(); i++)
            if (texts(slider.getChildAt(i)).contains(details)) return slider.getChildAt(i);
        throw new AssertionError("no slide " + details);
    }
}
