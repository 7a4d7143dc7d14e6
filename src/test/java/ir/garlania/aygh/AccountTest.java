/*
 * Drives MainActivity's account tab and the screens it starts (wallet, profile, store, addresses,
 * orders, score, score history) with Robolectric, signing in as a shop before each test and
 * reading back what the test server answers. Taps go through performClick. Started screens are
 * caught with shadowOf(...).getNextStartedActivity() and then built from that same Intent. The
 * inherited waitUntil conditions mark when an answer has reached the views. Several tests also
 * read the server's state afterwards through StaticConfig.getApiService(), so what a screen sent
 * is checked where it was stored, not only on screen.
 */
package ir.garlania.aygh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.garlania.aygh.Activity.AddressActivity;
import ir.garlania.aygh.Activity.MainActivity;
import ir.garlania.aygh.Activity.MyOrderActivity;
import ir.garlania.aygh.Activity.ProfileActivity;
import ir.garlania.aygh.Activity.ScoreActivity;
import ir.garlania.aygh.Activity.ScoreHistoryActivity;
import ir.garlania.aygh.Activity.StoreActivity;
import ir.garlania.aygh.Activity.WalletActivity;
import ir.garlania.aygh.Dialog.FullscreenImageViewDialog;
import ir.garlania.aygh.Utility.CustomLibrary.Slider;
import ir.garlania.aygh.Utility.StaticConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/** The account tab and the screens it opens, against the stand-in server. */
@Config(qualifiers = "h1200dp")
public class AccountTest extends ShopTest {

    @Test
    public void accountTabShowsTheSummarySharesTheCodeOpensItsScreensAndReloadsOnReturn() {
        signIn("1001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ArrayList<View> tab = new ArrayList<>();
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches the tab by its accessibility label, taken
        // from R.string.profile; tab.get(0) needs at least one match.
        MainActivity.spaceNavigationView.findViewsWithText(tab, main.getString(R.string.profile), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tab.get(0).performClick();
        // Waiting on the referral code means the account answer has been bound before any of the
        // fields below are read.
        waitUntil(() -> shows(main, "REF1001"));

        assertEquals("فروشگاه فرش و موکت رضایی", text(main, R.id.store_name));
        assertEquals("علی رضایی", text(main, R.id.name));
        // Amounts come back with thousands separators, so 150000 is shown as "150,000".
        assertEquals("150,000", text(main, R.id.wallet));
        assertEquals("320", text(main, R.id.score));
        assertEquals("4", text(main, R.id.orders));
        // messagesBadge "0" hides its badge; no photo and an address without postal code show theirs
        assertEquals(View.GONE, main.findViewById(R.id.messages_badge).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_profile_badge).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.edit_store_badge).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.manage_addresses_badge).getVisibility());

        main.findViewById(R.id.ref_share).performClick();
        // The started Intent carries the share Intent in its EXTRA_INTENT extra, so the text is
        // read from that inner Intent, and it must hold both the code and the store name.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("REF1001"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("فروشگاه فرش و موکت رضایی"));

        // rows and screens are parallel arrays: clicking rows[i] must start screens[i], so a new
        // row needs its screen at the same index.
        int[] rows = {R.id.wallet_layout, R.id.edit_profile_layout, R.id.edit_store_layout,
                R.id.manage_addresses_layout, R.id.orders_layout, R.id.score_layout};
        Class<?>[] screens = {WalletActivity.class, ProfileActivity.class, StoreActivity.class,
                AddressActivity.class, MyOrderActivity.class, ScoreActivity.class};
        // started keeps the loop's last Intent, the ScoreActivity one, which is reused below to
        // build the score screen exactly as the score row started it.
        Intent started = null;
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        // spend 100 points in the score screen, then come back: the tab loads again
        controller.pause().stop();
        // MainActivity has just been paused and stopped, so the restart().start().resume() at the
        // end replays a real return to it.
        ScoreActivity scoreActivity = Robolectric.buildActivity(ScoreActivity.class, started).setup().get();
        waitUntil(() -> shows(scoreActivity, "320"));
        RecyclerView awards = scoreActivity.findViewById(R.id.awards);
        // Award 0 costs 100 points, so buying it takes the score from 320 to the 220 the tab must
        // show after the return.
        awards.getChildAt(0).findViewById(R.id.get).performClick();
        // Only the confirmation dialog's positive button sends the purchase; the negative path is
        // covered in scoreBuysAnAwardAfterConfirmingShowsHelpImagesAndHistory.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        waitUntil(() -> shows(scoreActivity, "همراه سفارش بعدی شما ارسال می‌شود"));
        // Coming back runs restart, start and resume on MainActivity; the tab shows 220 only if it
        // asks for the account again on the way back.
        controller.restart().start().resume();
        waitUntil(() -> text(main, R.id.score).equals("220"));
    }

    @Test
    public void screensLeftBeforeTheAnswerTakeNone() {
        signIn("1001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both tab buttons are looked up first, so the two clicks below can follow each other with
        // nothing in between.
        ArrayList<View> profile = new ArrayList<>(), home = new ArrayList<>();
        MainActivity.spaceNavigationView.findViewsWithText(profile, main.getString(R.string.profile), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        MainActivity.spaceNavigationView.findViewsWithText(home, main.getString(R.string.home), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        android.widget.TextView storeName;
        // Both clicks run while the test holds the server object's monitor, so the profile request
        // is made but its answer cannot land before the home tab has replaced the account tab.
        synchronized (server) {
            profile.get(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // storeName is taken while the account tab is showing, so it is that tab's own view,
            // kept after the tab is left.
            storeName = main.findViewById(R.id.store_name);
            home.get(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After settle, the answer has had its chance to arrive; the store name still being empty
        // shows it reached no view of the left tab.
        settle();
        assertEquals("", storeName.getText().toString());

        // Each screen is left before its request is answered, so each assertion reads the starting
        // state: wallet credit "0", empty score, score-history and store-name fields, and a
        // still-visible progress bar on the address screen.
        assertEquals("0", text(leftBeforeTheAnswer(WalletActivity.class, null, null), R.id.credit));
        assertEquals("", text(leftBeforeTheAnswer(ScoreActivity.class, null, null), R.id.score));
        assertEquals("", text(leftBeforeTheAnswer(ScoreHistoryActivity.class, null, null), R.id.score));
        assertEquals("", text(leftBeforeTheAnswer(StoreActivity.class, null, null), R.id.store_name_input));
        assertEquals(View.VISIBLE, leftBeforeTheAnswer(AddressActivity.class, null, null).findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void profileSavesTheNamesAndACameraPhotoTakenThroughUploadPhoto() throws Exception {
        signIn("1001");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The phone number showing marks the profile as loaded; the fields start read-only, as the
        // disabled first name proves.
        waitUntil(() -> shows(profile, "09120000001"));
        EditText first = profile.findViewById(R.id.first_name_input);
        assertEquals("علی", first.getText().toString());
        assertFalse(first.isEnabled());

        // the picker opens only while editing
        profile.findViewById(R.id.select_img).performClick();
        // No fragment being added proves that the select_img tap before editing opened nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.getSupportFragmentManager().getFragments().isEmpty());

        // The next button switches to edit mode: the name fields become enabled, but the phone
        // stays disabled and cannot be changed here.
        profile.findViewById(R.id.next).performClick();
        assertTrue(first.isEnabled());
        assertFalse(profile.findViewById(R.id.phone_input).isEnabled());
        first.setText("رضا");
        profile.findViewById(R.id.select_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker sheet is a DialogFragment and the only fragment present, hence get(0).
        DialogFragment sheet = (DialogFragment) profile.getSupportFragmentManager().getFragments().get(0);
        // a camera app writes its shot into the Uri it is handed, and returns no data
        sheet.getDialog().findViewById(R.id.camera).performClick();
        // The capture Intent is started for a result. Its EXTRA_OUTPUT Uri is where the shot is
        // expected, so the test writes a 900 x 1300 JPEG there itself before returning RESULT_OK
        // with null data.
        Intent shot = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = profile.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(900, 1300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(profile).receiveResult(shot, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet must be gone once the result is handled.
        assertFalse(sheet.isAdded());

        // The second tap on next saves; later(1000) gives the screen's delayed finish time to run
        // after the success message.
        profile.findViewById(R.id.next).performClick();
        waitUntil(() -> shows(profile, "اطلاعات شما ذخیره شد."));
        later(1000);
        assertTrue(profile.isFinishing());
        // The new first name is read back from the server, not from the screen.
        assertEquals("رضا", StaticConfig.getApiService().profileRequest("1001").blockingFirst().getFirstName());
        // the server holds the shot as the app scaled it: halved while both halves stay 400 or more
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (InputStream in = new URL(StaticConfig.getApiService().profileRequest("1001").blockingFirst().getPhoto()).openStream()) {
            BitmapFactory.decodeStream(in, null, size);
        }
        assertEquals(450, size.outWidth);
        assertEquals(650, size.outHeight);
    }

    @Test
    public void profileNeedsThreeLettersAndShowsTheServersRefusal() {
        signIn("1001");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitUntil(() -> shows(profile, "09120000001"));
        profile.findViewById(R.id.next).performClick();
        EditText last = profile.findViewById(R.id.last_name_input);
        // A two-letter last name is refused on the spot: the error is set and the field stays
        // enabled, so the form has not left edit mode.
        last.setText("رض");
        profile.findViewById(R.id.next).performClick();
        assertNotNull(last.getError());
        assertTrue(last.isEnabled());

        last.setText("رضایی");
        ((EditText) profile.findViewById(R.id.email_input)).setText("not-an-email");
        profile.findViewById(R.id.next).performClick();
        waitUntil(() -> shows(profile, "ایمیل معتبر نیست."));
        // Five seconds on, the screen has not finished, the button reads R.string.update again and
        // the server still holds the old email: a refusal leaves edit mode and saves nothing.
        later(5000);
        assertFalse(profile.isFinishing());
        assertEquals(profile.getString(R.string.update), text(profile, R.id.next));
        assertEquals("ali.rezaei@example.com", StaticConfig.getApiService().profileRequest("1001").blockingFirst().getEmail());
    }

    @Test
    public void storeSavesAfterEditWithTheMinimumLengths() {
        signIn("1001");
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // The store telephone showing marks the store as loaded.
        waitUntil(() -> shows(store, "37712345"));
        assertEquals("قم", text(store, R.id.province));
        store.findViewById(R.id.next).performClick();
        EditText name = store.findViewById(R.id.store_name_input);
        EditText tel = store.findViewById(R.id.store_tel_input);
        // A one-letter name is refused locally; the six-digit telephone is typed alongside it, but
        // only the name's error is asserted.
        name.setText("ف");
        tel.setText("123456");
        store.findViewById(R.id.next).performClick();
        assertNotNull(name.getError());
        assertTrue(name.isEnabled());

        name.setText("فرش نو");
        tel.setText("37700000");
        ((EditText) store.findViewById(R.id.postal_code_input)).setText("123");
        store.findViewById(R.id.next).performClick();
        waitUntil(() -> shows(store, "کد پستی باید ۱۰ رقم باشد."));
        later(5000);

        // After a refusal the form is out of edit mode, as in the profile test, so this tap enters
        // it again before the postal code is cleared; an empty postal code is accepted.
        store.findViewById(R.id.next).performClick();
        ((EditText) store.findViewById(R.id.postal_code_input)).setText("");
        store.findViewById(R.id.next).performClick();
        waitUntil(() -> shows(store, "اطلاعات فروشگاه ذخیره شد."));
        later(1000);
        assertTrue(store.isFinishing());
        // A fresh StoreActivity reads the store back from the server, showing that the name, the
        // telephone and the empty postal code were stored.
        StoreActivity again = Robolectric.buildActivity(StoreActivity.class).setup().get();
        waitUntil(() -> shows(again, "فرش نو"));
        assertEquals("37700000", text(again, R.id.store_tel_input));
        assertEquals("", text(again, R.id.postal_code_input));
    }

    @Test
    public void walletShowsTheCreditAndItsHistory() {
        signIn("1001");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The credit arriving as "150,000" marks the answer; by then the progress bar must be
        // gone. The history lists an invoice payment of -50,000 and an account-opening gift.
        waitUntil(() -> text(wallet, R.id.credit).equals("150,000"));
        assertEquals(View.GONE, wallet.findViewById(R.id.progress).getVisibility());
        assertTrue(shows(wallet, "پرداخت از کیف پول برای فاکتور 100101"));
        assertTrue(shows(wallet, "-50,000"));
        assertTrue(shows(wallet, "هدیه افتتاح حساب"));
    }

    @Test
    public void scoreBuysAnAwardAfterConfirmingShowsHelpImagesAndHistory() {
        signIn("1001");
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        waitUntil(() -> shows(score, "320"));
        RecyclerView awards = score.findViewById(R.id.awards);
        // Three awards: index 0 costs 100 points and index 2 is the 800-point one refused in the
        // next test.
        assertEquals(3, awards.getAdapter().getItemCount());

        // cancelling the confirmation sends nothing
        awards.getChildAt(0).findViewById(R.id.get).performClick();
        // The confirmation names the award; its negative button closes it with nothing bought.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).toString().contains("تقویم رومیزی"));
        confirm.findViewById(R.id.button_negative).performClick();
        assertFalse(confirm.isShowing());

        awards.getChildAt(0).findViewById(R.id.get).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        waitUntil(() -> shows(score, "تقویم رومیزی همراه سفارش بعدی شما ارسال می‌شود."));

        score.findViewById(R.id.help_layout).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof FullscreenImageViewDialog);
        assertTrue(help.isShowing());
        // The help row opens a FullscreenImageViewDialog whose Slider holds two images.
        assertEquals(2, ((Slider) help.findViewById(R.id.slider)).getAdapter().getCount());
        help.dismiss();

        score.findViewById(R.id.history_layout).performClick();
        Intent next = shadowOf(score).getNextStartedActivity();
        // The history screen is built from the Intent the score screen started. Its 220 is 320
        // minus the 100 just spent, and the first of its five rows is that purchase at -100.
        ScoreHistoryActivity history = Robolectric.buildActivity(ScoreHistoryActivity.class, next).setup().get();
        waitUntil(() -> text(history, R.id.score).equals("220"));
        RecyclerView rows = history.findViewById(R.id.history);
        assertEquals(5, rows.getAdapter().getItemCount());
        assertTrue(texts(rows.getChildAt(0)).contains("دریافت جایزه: تقویم رومیزی"));
        assertTrue(texts(rows.getChildAt(0)).contains("-100"));
    }

    @Test
    public void scoreRefusesAnAwardTheScoreDoesNotCover() {
        signIn("1001");
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class).setup().get();
        waitUntil(() -> shows(score, "320"));
        RecyclerView awards = score.findViewById(R.id.awards);

        // a disabled award (800 points) asks for no confirmation
        Dialog before = ShadowDialog.getLatestDialog();
        // Award 2 costs 800 against 320 points, so the tap is refused at once; the latest dialog
        // being the same object as before proves no confirmation opened.
        awards.getChildAt(2).findViewById(R.id.get).performClick();
        assertTrue(shows(score, "امتیاز شما کافی نیست!"));
        assertEquals(before, ShadowDialog.getLatestDialog());

        // the list is not refreshed after a purchase: the server's 402 is shown as an error
        awards.getChildAt(1).findViewById(R.id.get).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        waitUntil(() -> shows(score, "به کیف پول شما اضافه شد."));
        awards.getChildAt(0).findViewById(R.id.get).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        waitUntil(() -> shows(score, "امتیاز شما کافی نیست؛"));
        assertTrue(shows(score, score.getString(R.string.error)));
    }
}
