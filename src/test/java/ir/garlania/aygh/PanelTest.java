/*
 * Checks the admin panel under Robolectric, signed in as seed user 1002. Its pager splits the
 * other shops' orders over four tabs, and its detail screen lets each product be accepted or
 * cancelled and moves the order to its next status. Tab pages are fetched from the fragment
 * manager by the tag a fragment pager adapter gives them. Each change on the detail screen is
 * followed by a reload that the tests wait out before reading rows again. The tall-screen
 * qualifier gives the lists room to lay out their rows, which the helpers read as attached
 * children.
 */
package ir.garlania.aygh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ir.garlania.aygh.Activity.PanelOrderActivity;
import ir.garlania.aygh.Activity.PanelOrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.List;

/** The admin's panel over the other shops' orders (admin seed user 1002). */
@Config(qualifiers = "h1600dp")
public class PanelTest extends ShopTest {

    /** The texts of the pager's page for that tab. */
    private static List<String> page(PanelOrderActivity panel, int position) {
        // The tag has the form android:switcher:<pager id>:<position>, so a page is found only
        // after the pager has created it. Before that, findFragmentByTag returns null and
        // getView() throws.
        return texts(panel.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView());
    }

    /**
     * The caller must already have signed in. The intent carries only the invoice, and a visible
     * parent view marks the end of loading.
     */
    private static PanelOrderDetailActivity detail(String invoice) {
        Intent intent = new Intent().putExtra("INVOICE", invoice);
        PanelOrderDetailActivity detail = Robolectric.buildActivity(PanelOrderDetailActivity.class, intent).setup().get();
        waitUntil(() -> detail.findViewById(R.id.parent).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static List<String> info(PanelOrderDetailActivity detail) {
        return texts(detail.findViewById(R.id.info_recycler));
    }

    private static View productRow(PanelOrderDetailActivity detail, int position) {
        // getChildAt counts laid-out children, so this matches the adapter position only while the
        // list is unscrolled. It returns null when fewer rows are attached.
        return ((RecyclerView) detail.findViewById(R.id.product_recycler)).getChildAt(position);
    }

    /** Waits for the reload that follows a change: the spinner shows, then the content again. */
    private static void reloaded(PanelOrderDetailActivity detail, String message) {
        // The message is awaited first because the parent is already visible before the change.
        // Waiting only for visibility could pass on the old content.
        waitUntil(() -> shows(detail, message));
        waitUntil(() -> detail.findViewById(R.id.parent).getVisibility() == View.VISIBLE);
    }

    @Test
    public void panelListsTheOrdersInFourTabsAndOpensTheDetail() {
        signIn("1002");
        PanelOrderActivity panel = Robolectric.buildActivity(PanelOrderActivity.class).setup().get();
        ViewPager pager = panel.findViewById(R.id.viewpager);
        // The adapter is set only after the order list arrives. The looper is then idled so the
        // pager creates its page fragments and the spinner has hidden before the check.
        waitUntil(() -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel.findViewById(R.id.progress).getVisibility());
        TabLayout tabs = panel.findViewById(R.id.tab);
        assertEquals(4, tabs.getTabCount());

        List<String> progress = page(panel, 0);
        assertTrue(progress.contains("100103"));
        assertTrue(progress.contains("فروشگاه فرش و موکت رضایی (علی رضایی)"));
        assertTrue(progress.contains("20,700,000"));
        assertTrue(progress.contains("در حال آماده‌سازی"));
        assertFalse(progress.contains("100105")); // the admin's own order is not in its panel

        ((View) tabs.getTabAt(1).view).performClick();
        // Each tab click is followed by idling, so the selected page is created and bound before
        // its tag is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(page(panel, 1).contains("100104"));
        ((View) tabs.getTabAt(2).view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tab 2 has no orders for this user, so it shows the empty-list message instead of rows.
        assertTrue(page(panel, 2).contains("سفارشی در این بخش نیست."));
        ((View) tabs.getTabAt(3).view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The last tab holds orders in finished states, both delivered and cancelled.
        assertTrue(page(panel, 3).containsAll(List.of("100101", "100102", "تحویل شده", "لغو شده")));

        // a row opens the order's panel detail
        RecyclerView all = panel.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":3").getView().findViewById(R.id.recycler);
        // The first row of the last tab is expected to be invoice 100102, so this depends on the
        // order in which the server lists the rows.
        all.getChildAt(0).findViewById(R.id.parent).performClick();
        Intent next = shadowOf(panel).getNextStartedActivity();
        assertEquals(PanelOrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100102", next.getStringExtra("INVOICE"));
        // The captured intent is replayed into a real activity, so the detail opened is exactly
        // what the row asked for.
        PanelOrderDetailActivity detail = Robolectric.buildActivity(PanelOrderDetailActivity.class, next).setup().get();
        // A customer-cancelled order shows its reason and owner and offers no next-status section.
        waitUntil(() -> shows(detail, "لغو توسط مشتری"));
        assertTrue(shows(detail, "علی رضایی"));
        assertEquals(View.GONE, detail.findViewById(R.id.next_status).getVisibility());

        // the panel left before its answer takes none
        assertNull(((ViewPager) leftBeforeTheAnswer(PanelOrderActivity.class, null, null).findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void detailAcceptsAndCancelsProductsThenMovesTheOrderOn() {
        signIn("1002");
        // Invoice 100104 starts out waiting for payment confirmation with two undecided products,
        // so product 0 shows its accept and cancel buttons.
        PanelOrderDetailActivity detail = detail("100104");
        assertTrue(info(detail).containsAll(List.of("فروشگاه فرش و موکت رضایی", "100104", "در انتظار تایید پرداخت")));
        assertTrue(shows(detail, "771203"));
        RecyclerView products = detail.findViewById(R.id.product_recycler);
        assertEquals(2, products.getAdapter().getItemCount());
        assertTrue(texts(productRow(detail, 0)).contains("چسب کاغذ دیواری - چسب پودری"));
        assertEquals(View.VISIBLE, productRow(detail, 0).findViewById(R.id.action_layout).getVisibility());

        // Accepting product 0 triggers a reload. After it, the row reads ready and its action
        // buttons are gone, so a decided product offers no second choice.
        productRow(detail, 0).findViewById(R.id.accept).performClick();
        reloaded(detail, "کالا آماده شد.");
        assertTrue(texts(productRow(detail, 0)).contains("آماده شده"));
        assertEquals(View.GONE, productRow(detail, 0).findViewById(R.id.action_layout).getVisibility());

        productRow(detail, 1).findViewById(R.id.cancel).performClick();
        reloaded(detail, "کالا لغو شد");
        assertTrue(texts(productRow(detail, 1)).contains("لغو شده"));

        // One button walks the order through its statuses. Its label names the next step and
        // changes from confirm-payment to delivered after the first click.
        TextView button = detail.findViewById(R.id.next_status_btn);
        assertEquals("تایید پرداخت و شروع آماده‌سازی", button.getText().toString());
        button.performClick();
        reloaded(detail, "پرداخت فاکتور 100104 تایید شد");
        assertTrue(info(detail).contains("در حال آماده‌سازی"));
        assertEquals("تحویل داده شد", button.getText().toString());

        // After delivery there is no next status, so the whole next-status section hides. The
        // message and the hidden section are awaited separately here instead of through reloaded.
        button.performClick();
        waitUntil(() -> shows(detail, "فاکتور 100104 تحویل شد"));
        waitUntil(() -> detail.findViewById(R.id.next_status).getVisibility() == View.GONE);
        assertTrue(info(detail).contains("تحویل شده"));
    }

    @Test
    public void detailShowsTheAwardsShippedWithTheOrder() {
        signIn("1002");
        // Order 100103 carries one award, and product 0 is already ready while product 1 is still
        // undecided.
        PanelOrderDetailActivity detail = detail("100103");
        RecyclerView awards = detail.findViewById(R.id.awards_recycler);
        assertEquals(1, awards.getAdapter().getItemCount());
        assertTrue(texts(awards.getChildAt(0)).contains("تقویم رومیزی"));
        // one product is still undecided, the other is ready
        assertEquals(View.VISIBLE, productRow(detail, 1).findViewById(R.id.action_layout).getVisibility());
        assertEquals(View.GONE, productRow(detail, 0).findViewById(R.id.action_layout).getVisibility());
    }

    @Test
    public void aRefusedItemChangeShowsTheServersMessageWithoutReloading() {
        signIn("1002");
        PanelOrderDetailActivity detail = detail("100102"); // cancelled: its products are undecided
        // The server refuses this change for a cancelled order. The screen must show the server's
        // message under the error title, keep the content visible and leave the action buttons in
        // place, which shows that no reload happened.
        productRow(detail, 0).findViewById(R.id.accept).performClick();
        waitUntil(() -> shows(detail, "وضعیت کالاها فقط پیش از ارسال تغییر می‌کند"));
        assertTrue(shows(detail, detail.getString(R.string.error)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.parent).getVisibility());
        assertEquals(View.VISIBLE, productRow(detail, 0).findViewById(R.id.action_layout).getVisibility());
    }
}
