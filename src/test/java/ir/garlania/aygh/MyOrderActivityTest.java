/*
 * Exercises the order list screen for two users. For 1002 the screen opens on the
 * waiting-for-payment tab; for 1001 it opens on the first tab. open keeps the ActivityController
 * in a static field so a test can later drive the lifecycle through pause, stop, restart or
 * destroy. Pages are found by the STATE argument on each fragment, matched against STATES in tab
 * order. The tests cover the countdown, the pay and details intents, the adapter enabling pay by
 * time left, cancel and its refusal, and an answer arriving after the screen is gone.
 */
package ir.garlania.aygh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ir.garlania.aygh.Activity.MyOrderActivity;
import ir.garlania.aygh.Activity.MyOrderDetailsActivity;
import ir.garlania.aygh.Activity.PaymentActivity;
import ir.garlania.aygh.Adapter.MyOrderAdapter;
import ir.garlania.aygh.Model.MyOrderModel;
import ir.garlania.aygh.Utility.StaticConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

public class MyOrderActivityTest extends ShopTest {

    /**
     * Set by each open call and used by the test that made it; the next open replaces it.
     */
    private static ActivityController<MyOrderActivity> controller;

    private static MyOrderActivity open(String user) {
        signIn(user);
        controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
        MyOrderActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Both conditions are awaited, so the lists have loaded before any page is read.
        waitUntil(() -> pager.getAdapter() != null && activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Indexed by tab position: the tab at position i shows orders in state STATES[i], and page
     * uses this to pick the fragment.
     */
    private static final int[] STATES = {MyOrderActivity.DELIVERED, MyOrderActivity.WAIT_FOR_PAYMENT,
            MyOrderActivity.CANCELED, MyOrderActivity.PAID_IN_PROGRESS};

    /** The view of the page that the tab at this position shows. */
    private static View page(MyOrderActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tab)).getTabAt(position).select();
        // Waiting for the current item keeps the fragment lookup from running before the pager has
        // switched.
        waitUntil(() -> ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem() == position);
        // Fragments are matched by their STATE argument, not by their place in the fragment
        // manager's list; get() throws if no fragment has that state.
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments().getInt("STATE") == STATES[position]).findFirst().get().getView();
    }

    @Test
    public void waitingOrderOpensFirstWithCountdownPayAndDetails() {
        MyOrderActivity activity = open("1002");
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        View row = activity.findViewById(R.id.timerProgramCountdown).getRootView().findViewById(R.id.parent);
        assertTrue(texts(row).containsAll(java.util.List.of("100105", "2,200,000", "در انتظار پرداخت", activity.getString(R.string.save_receipt))));
        assertEquals(1, ((RecyclerView) row.findViewById(R.id.recycler)).getAdapter().getItemCount());
        String clock = ((TextView) row.findViewById(R.id.timerProgramCountdown)).getText().toString();
        // The countdown reads as hours, minutes and seconds; a two-digit hour starting with 2
        // means 20 to 29 hours were left when it was read.
        assertTrue(clock, clock.matches("2\\d:\\d\\d:\\d\\d"));
        assertTrue(row.findViewById(R.id.pay).isEnabled());

        row.findViewById(R.id.pay).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("100105", pay.getStringExtra("INVOICE"));

        row.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyOrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("100105", details.getStringExtra("INVOICE"));

        // a row whose time ran out, bound again to an order with time left, can pay again
        ArrayList<MyOrderModel.MyOrder> orders = new Gson().fromJson("[{invoice:'1',price:'1000',timer:0,image:[]},"
                + "{invoice:'2',price:'1000',timer:3600000,image:[]}]", new TypeToken<ArrayList<MyOrderModel.MyOrder>>() {}.getType());
        // The first order has timer 0 and the second 3,600,000 ms, one hour; the same holder is
        // bound to each in turn, so the second bind must enable pay again.
        RecyclerView.Adapter adapter = new MyOrderAdapter(activity, orders, MyOrderActivity.WAIT_FOR_PAYMENT);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, MyOrderActivity.WAIT_FOR_PAYMENT);
        adapter.bindViewHolder(holder, 0);
        assertFalse(holder.itemView.findViewById(R.id.pay).isEnabled());
        adapter.bindViewHolder(holder, 1);
        assertTrue(holder.itemView.findViewById(R.id.pay).isEnabled());
    }

    @Test
    public void withoutWaitingOrdersEachTabShowsItsOrders() {
        MyOrderActivity activity = open("1001");
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(texts(page(activity, 0)).containsAll(java.util.List.of("100101", "تحویل شده")));
        assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.null_layout).getVisibility());
        assertTrue(texts(page(activity, 2)).containsAll(java.util.List.of("100102", "لغو شده")));
        assertTrue(texts(page(activity, 3)).containsAll(java.util.List.of("100103", "100104", "در انتظار تایید پرداخت")));
    }

    @Test
    public void cancellingAWaitingOrderAndCancellingItAgain() {
        MyOrderActivity activity = open("1002");
        View cancel = activity.findViewById(R.id.cancel);
        // The first cancel succeeds, with a message naming invoice 100105.
        cancel.performClick();
        waitUntil(() -> shows(activity, "فاکتور شماره (100105) کنسل شد!"));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        // the row stays until the list is loaded again: a second cancel gets the server's refusal
        cancel.performClick();
        waitUntil(() -> shows(activity, "فقط سفارش‌های در انتظار پرداخت لغو می‌شوند"));

        // back from another screen, the lists are loaded again and the tab strip follows the pager
        controller.pause().stop().restart().start().resume();
        waitUntil(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        // After the reload no order is waiting, so the pager opens on tab 0 and the tab strip
        // reports the same position.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab)).getSelectedTabPosition());
        assertEquals(View.VISIBLE, page(activity, 1).findViewById(R.id.null_layout).getVisibility());
        // The cancelled order now appears under the cancelled tab.
        assertTrue(texts(page(activity, 2)).contains("100105"));
    }

    @Test
    public void aRefusalAnsweredAfterLeavingStillTellsAndALeftListTakesNoAnswer() throws Exception {
        MyOrderActivity activity = open("1002");
        // cancelled meanwhile from elsewhere, so the screen's own cancel is refused
        StaticConfig.getApiService().orderCancel("1002", "100105").execute();
        // The click and the destroy run inside one block synchronized on server, so the refusal is
        // awaited only once the activity is gone.
        synchronized (server) {
            activity.findViewById(R.id.cancel).performClick();
            controller.pause().stop().destroy();
        }
        // The refusal is still shown after the destroy, and the progress view is left hidden.
        waitUntil(() -> shows(activity, "فقط سفارش‌های در انتظار پرداخت لغو می‌شوند"));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        // The MyOrderActivity from leftBeforeTheAnswer, left before its answer came, is expected
        // to have a pager with no adapter.
        assertNull(((ViewPager) leftBeforeTheAnswer(MyOrderActivity.class, null, null).findViewById(R.id.viewpager)).getAdapter());
    }
}
