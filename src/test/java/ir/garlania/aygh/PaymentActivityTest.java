/*
 * Exercises the payment screen for invoice 100105, which seed user 1002 owes, against the seeded
 * test server. Paying online hands the gateway URL to the in-app browser and finishes the screen.
 * Paying by bank receipt takes an amount, a tracking code, a date, a time and a photo before it is
 * sent. The tests drive the date and time pickers and the photo sheet through the fragment
 * manager, and feed back a real PNG from the cache dir as the gallery result. Later checks reopen
 * the order details to see the saved receipt, or cancel the invoice through the API to show that
 * both payment paths are then refused.
 */
package ir.garlania.aygh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import ir.garlania.aygh.Activity.MyOrderDetailsActivity;
import ir.garlania.aygh.Activity.PaymentActivity;
import ir.garlania.aygh.Activity.WebBrowserActivity;
import ir.garlania.aygh.Dialog.UploadImage.UploadPhoto;
import ir.garlania.aygh.Utility.StaticConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class PaymentActivityTest extends ShopTest {

    /**
     * Generic over the activity type, so the same sign-in, launch and wait serve both
     * PaymentActivity and MyOrderDetailsActivity.
     */
    private static <T extends Activity> T open(Class<T> type, String user, String invoice) {
        signIn(user);
        T activity = Robolectric.buildActivity(type, new Intent().putExtra("INVOICE", invoice)).setup().get();
        waitUntil(() -> activity.findViewById(R.id.parent).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Picks today in the Persian date picker and 00:00 in the time picker. */
    private static void pickDateAndTime(PaymentActivity activity) {
        // The date dialog fragment is registered under an empty tag and the time picker under
        // "time". Each lookup follows later(0) so that the dialog is already shown.
        activity.findViewById(R.id.date_layout).performClick();
        later(0);
        DialogFragment date = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        ((android.app.AlertDialog) date.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.time_layout).performClick();
        later(0);
        DialogFragment time = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("time");
        // The Material time picker is confirmed through its OK button id, and the final later(0)
        // lets the chosen time reach its field.
        time.requireDialog().findViewById(R.id.material_timepicker_ok_button).performClick();
        later(0);
    }

    @Test
    public void payOnlineOpensTheGatewayPage() {
        PaymentActivity activity = open(PaymentActivity.class, "1002", "100105");
        activity.findViewById(R.id.pay_online).performClick();
        // The screen finishes itself once the gateway link comes back, so waiting for isFinishing
        // means the browser intent has already been started.
        waitUntil(() -> activity.isFinishing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The expected URL is the mock server's base URL plus the gateway path with the invoice as
        // query, here gateway?invoice=100105.
        String url = server.baseUrl() + "gateway?invoice=100105";
        assertEquals(url, intent.getStringExtra("URL"));

        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        // The URL extra passed to WebBrowserActivity must be loaded unchanged into its WebView.
        assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void bankReceiptIsSentWithItsDateTimeAndPhoto() throws Exception {
        PaymentActivity activity = open(PaymentActivity.class, "1002", "100105");
        ViewGroup info = activity.findViewById(R.id.info_recycler);
        // Row 0 of the info list is the card row. Its icon copies the digits without the display
        // spacing.
        info.getChildAt(0).findViewById(R.id.icon).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("6037990000000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Typing the plain amount formats it with thousands separators, so 2200000 becomes
        // 2,200,000. This amount equals the invoice total.
        type(activity, R.id.price, "2200000");
        assertEquals("2,200,000", text(activity, R.id.price));
        type(activity, R.id.tracking, "987654");
        pickDateAndTime(activity);
        String date = text(activity, R.id.date);
        // The date is in the Persian calendar, so the year starts with 14. The pattern allows one-
        // or two-digit month and day, and the value itself is the failure message.
        assertTrue(date, date.matches("14\\d\\d/\\d{1,2}/\\d{1,2}"));
        assertEquals("00:00", text(activity, R.id.time));

        // The photo comes through the UploadPhoto bottom sheet, whose gallery option starts an
        // ACTION_GET_CONTENT request for a result.
        activity.findViewById(R.id.add_receipt_layout).performClick();
        later(0);
        UploadPhoto sheet = (UploadPhoto) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UploadPhoto).findFirst().get();
        sheet.requireDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(activity.getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 50x50 PNG is written so the picked URI points at a decodable image.
            Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is delivered against the captured request intent, so it matches the request
        // the screen made.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        later(0);

        activity.findViewById(R.id.save_receipt).performClick();
        waitUntil(() -> shows(activity, "رسید پرداخت ثبت شد"));
        // The screen finishes a moment after the success message, so a second of looper time is
        // run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());

        // Reopened as the same user, the order now waits for payment confirmation. It shows the
        // tracking code, the date and time joined by a space, and a receipt image entry.
        MyOrderDetailsActivity details = open(MyOrderDetailsActivity.class, "1002", "100105");
        assertTrue(shows(details, "در انتظار تایید پرداخت"));
        assertTrue(shows(details, "987654"));
        assertTrue(shows(details, date + " 00:00"));
        assertTrue(shows(details, "تصویر رسید"));
    }

    @Test
    public void missingOrWrongReceiptFieldsAreMarked() {
        PaymentActivity activity = open(PaymentActivity.class, "1002", "100105");
        // Saving with every field empty marks all four warnings at once, not just the first.
        activity.findViewById(R.id.save_receipt).performClick();
        for (int id : new int[]{R.id.price_warning, R.id.track_warning, R.id.date_warning, R.id.time_warning})
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        assertEquals("لطفا مبلغ واریزی را وارد کنید!", text(activity, R.id.price_warning_text));

        // 2,100,000 differs from the 2,200,000 invoice total, so the amount warning now reports a
        // mismatch rather than emptiness. The tracking warning clears, and the date warning stays
        // because no date was picked.
        type(activity, R.id.price, "2100000");
        type(activity, R.id.tracking, "987654");
        activity.findViewById(R.id.save_receipt).performClick();
        assertEquals("مبلغ واریزی با مبلغ فاکتور یکسان نیست!", text(activity, R.id.price_warning_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.price_warning).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.track_warning).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.date_warning).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anInvoiceNoLongerWaitingIsRefused() throws Exception {
        PaymentActivity activity = open(PaymentActivity.class, "1002", "100105");
        // Cancelling through the API answers 201, not 200. It moves the invoice out of the waiting
        // state while the open screen still shows it.
        assertEquals(201, StaticConfig.getApiService().orderCancel("1002", "100105").execute().body().getCode());

        activity.findViewById(R.id.pay_online).performClick();
        // The refusal arrives from the server when paying is attempted, so no browser intent is
        // started. The message is timed and has disappeared after four seconds.
        waitUntil(() -> shows(activity, "این فاکتور در انتظار پرداخت نیست"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(shows(activity, "این فاکتور در انتظار پرداخت نیست"));

        type(activity, R.id.price, "2200000");
        type(activity, R.id.tracking, "987654");
        pickDateAndTime(activity);
        // A complete receipt is refused in the same way, and the screen stays open instead of
        // finishing.
        activity.findViewById(R.id.save_receipt).performClick();
        waitUntil(() -> shows(activity, "این فاکتور در انتظار پرداخت نیست"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());

        signIn("1002");
        PaymentActivity again = Robolectric.buildActivity(PaymentActivity.class, new Intent().putExtra("INVOICE", "100105")).setup().get();
        // A fresh launch for the cancelled invoice shows the app's own alert dialog at load time
        // and keeps the content hidden.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ir.garlania.aygh.Dialog.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, again.findViewById(R.id.parent).getVisibility());
    }
}
