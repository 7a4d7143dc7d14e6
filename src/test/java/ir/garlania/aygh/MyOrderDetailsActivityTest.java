/*
 * Drives the customer's order-detail screen under Robolectric against the seeded test server. Each
 * test signs in as a seed user, opens the screen for one invoice and waits for its content, then
 * reads the info and product lists row by row through their texts. One test follows an order still
 * waiting for a card payment through dialing, copying the card number and opening payment. The
 * other first changes item statuses through the API as the admin, then checks how those marks and
 * the note appear, and that the payment part is gone.
 */
package ir.garlania.aygh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.garlania.aygh.Activity.MyOrderDetailsActivity;
import ir.garlania.aygh.Activity.PaymentActivity;
import ir.garlania.aygh.Utility.StaticConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MyOrderDetailsActivityTest extends ShopTest {

    /**
     * Signs in before building the activity, because the screen makes its request during setup.
     * The wait ends when the parent view turns visible, which the tests take as the load having
     * finished.
     */
    private static MyOrderDetailsActivity open(String user, String invoice) {
        signIn(user);
        Intent intent = new Intent().putExtra("INVOICE", invoice);
        MyOrderDetailsActivity activity = Robolectric.buildActivity(MyOrderDetailsActivity.class, intent).setup().get();
        waitUntil(() -> activity.findViewById(R.id.parent).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The row of the recycler that shows this text. */
    private static View row(MyOrderDetailsActivity activity, int recycler, String text) {
        // Scans only the recycler's currently attached children, so a row that is not laid out is
        // not found. The first row whose texts contain the string wins, and a miss fails with the
        // whole list's text for diagnosis.
        ViewGroup list = activity.findViewById(recycler);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError(text + " not in " + texts(list));
    }

    @Test
    public void waitingCardOrderShowsInfoCardAndOpensPayment() {
        // Seed user 1002 and invoice 100105 give an order waiting for a card payment, which is
        // what makes the card section and the pay button appear below.
        MyOrderDetailsActivity activity = open("1002", "100105");
        assertTrue(texts(row(activity, R.id.info_recycler, "شماره فاکتور")).contains("100105"));
        assertTrue(texts(row(activity, R.id.product_recycler, "پارکت لمینت ۸ میل - گردویی")).containsAll(List.of("2", "بسته", "2,200,000")));

        // A click on the delivery phone row must start a dial intent, not a direct call, with a
        // tel: URI built from the stored number.
        row(activity, R.id.info_recycler, "تلفن تحویل").performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09120000002", dial.getData().toString());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.wallet_info).getVisibility());
        assertEquals("2,200,000", ((TextView) activity.findViewById(R.id.price)).getText().toString());
        // The shown card number is split into four-digit groups joined by double tabs, while the
        // copy button below puts only the bare digits on the clipboard.
        assertEquals("6037\t\t9900\t\t0000\t\t0001", ((TextView) activity.findViewById(R.id.card_number)).getText().toString());
        assertEquals("به نام محمد صالحی", ((TextView) activity.findViewById(R.id.card_name)).getText().toString());
        activity.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("6037990000000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("شماره کارت کپی شد", ShadowToast.getTextOfLatestToast());

        // For a card order the pay button carries the save-receipt label, yet it still opens
        // PaymentActivity with the same invoice extra.
        assertEquals(activity.getString(R.string.save_receipt), ((TextView) activity.findViewById(R.id.pay_text)).getText().toString());
        activity.findViewById(R.id.pay).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("100105", pay.getStringExtra("INVOICE"));

        // the details left before their answer take none
        assertEquals("", text(leftBeforeTheAnswer(MyOrderDetailsActivity.class, "INVOICE", "100105"), R.id.price));
    }

    @Test
    public void productsShowTheirMarksAndNotesAndAPaidOrderHasNoPayment() throws Exception {
        // the admin (1002) cancels one line of 1001's order with a note and readies the other
        assertEquals(200, StaticConfig.getApiService().panelOrderStatusItem("1002", "100104-1", "0", "ناموجود در انبار").execute().body().getCode());
        // Item ids are the invoice number with a line suffix. Status "0" with a note cancels and
        // "1" readies, and each call must answer code 200. The second call sends an empty note,
        // and the ready row is then expected to hide its detail layout.
        assertEquals(200, StaticConfig.getApiService().panelOrderStatusItem("1002", "100104-2", "1", "").execute().body().getCode());

        // Opened as 1001, the order's owner, only after both changes, so the rows load the new
        // statuses.
        MyOrderDetailsActivity activity = open("1001", "100104");
        View cancelled = row(activity, R.id.product_recycler, "چسب کاغذ دیواری - چسب پودری");
        assertTrue(texts(cancelled).containsAll(List.of("لغو شده", "ناموجود در انبار")));
        View ready = row(activity, R.id.product_recycler, "موکت طرح‌دار - طرح فرش");
        assertTrue(texts(ready).contains("آماده شده"));
        assertEquals(View.GONE, ready.findViewById(R.id.detail_layout).getVisibility());

        // This order is not waiting for payment, so neither the card section nor the pay button
        // shows.
        assertEquals(View.GONE, activity.findViewById(R.id.wallet_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pay).getVisibility());
    }
}
