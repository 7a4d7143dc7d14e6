/*
 * Drives the shop registration screens end to end under Robolectric against the server started in
 * ShopTest: the phone step, the code step, the profile step with its photo and reference code, the
 * store step, and the screen each answer routes to. The screens switch fragments on delayed steps,
 * and network answers arrive off the main thread. So the helpers move the main looper's clock on
 * with later and poll with waitUntil. Preferences, the cart database and the server's issued codes
 * carry over from step to step within a test, so the order of calls inside each test matters.
 */
package ir.garlania.aygh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ir.garlania.aygh.Activity.MainActivity;
import ir.garlania.aygh.Activity.RegisterActivity;
import ir.garlania.aygh.Activity.SplashActivity;
import ir.garlania.aygh.Activity.UnapproveUserActivity;
import ir.garlania.aygh.Database.BPIDatabase;
import ir.garlania.aygh.Database.Model.Cart;
import ir.garlania.aygh.Dialog.UploadImage.UploadPhoto;
import ir.garlania.aygh.Fragment.FragmentRegisterProfile;
import ir.garlania.aygh.Fragment.FragmentRegisterSendOTP;
import ir.garlania.aygh.Fragment.FragmentRegisterStore;
import ir.garlania.aygh.Fragment.FragmentRegisterVerify;
import ir.garlania.aygh.Utility.StaticConfig;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class RegisterTest extends ShopTest {

    /**
     * The step now shown is whichever fragment sits in the R.id.fragment container; tests compare
     * its class to tell which registration step is active.
     */
    private static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Types the phone, asks for the code and waits for the verify step. */
    private void sendCode(RegisterActivity activity, String phone) {
        type(activity, R.id.phone_input, phone);
        activity.findViewById(R.id.next).performClick();
        // First waits until the server has issued a code for this phone, which shows the request
        // went out.
        waitUntil(() -> server.lastCode(phone) != null);
        // Each poll also moves the looper clock on by 1 s, since the switch to the verify step is
        // a delayed step that idling alone never reaches.
        waitUntil(() -> {
            later(1000);
            return current(activity) instanceof FragmentRegisterVerify;
        });
    }

    /**
     * Opens a chooser by clicking its layout, then clicks the entry equal to item; this relies on
     * the dialog just opened being the latest one. The shadow populates the list's views first so
     * performItemClick has a view at the index. An absent entry fails the test with an
     * AssertionError instead of leaving the field empty.
     */
    private static void pick(Activity activity, int layoutId, String item) {
        activity.findViewById(layoutId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i).equals(item)) {
                shadowOf(list).performItemClick(i);
                return;
            }
        throw new AssertionError(item + " not in the list");
    }

    @Test
    public void newShopRegistersWithProfilePhotoAndStore() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        sendCode(activity, "09121112233");

        // Typing the full code is enough: no click on next is made, and the step moves on by
        // itself.
        type(activity, R.id.code_input, server.lastCode("09121112233"));
        waitUntil(() -> {
            later(1000);
            return current(activity) instanceof FragmentRegisterProfile;
        });

        // the photo, picked from the gallery in UploadPhoto
        activity.findViewById(R.id.select_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // orElseThrow fails the test at once if tapping select_img did not add the UploadPhoto
        // fragment.
        UploadPhoto sheet = (UploadPhoto) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UploadPhoto).findFirst().orElseThrow(AssertionError::new);
        sheet.requireView().findViewById(R.id.gallery).performClick();
        // The gallery button starts an activity for result; its intent is kept so the result can
        // be delivered against that same request.
        Intent pickIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        // A real 600 by 600 PNG is written to a temp file so the loaded preview can be recognised
        // by its width.
        File photo = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the file's URI as if the gallery had returned it; the idle that follows runs
        // the result handling.
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
        ImageView preview = activity.findViewById(R.id.preview_img);
        // Picasso hands its decoded photos over in batches, 200 ms apart
        waitUntil(() -> {
            later(200);
            // A width of 600 tells the picked photo apart from anything shown before it; the cast
            // assumes the preview already holds a RoundedDrawable.
            return ((RoundedDrawable) preview.getDrawable()).getSourceBitmap().getWidth() == 600;
        });

        type(activity, R.id.first_name_input, "مریم");
        type(activity, R.id.last_name_input, "رضایی");
        type(activity, R.id.email_input, "maryam@example.com");
        type(activity, R.id.reference_code, "REF1001");
        activity.findViewById(R.id.reference_check).performClick();
        waitUntil(() -> shows(activity, "کد معرف تایید شد"));
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof FragmentRegisterStore);
        // back to the profile step and on again: the photo stays
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView again = activity.findViewById(R.id.preview_img);
        waitUntil(() -> {
            later(200);
            // The instanceof guard keeps the poll waiting while the preview holds no photo yet,
            // instead of failing on the cast.
            return again.getDrawable() instanceof RoundedDrawable && ((RoundedDrawable) again.getDrawable()).getSourceBitmap().getWidth() == 600;
        });
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        fillStore(activity);
        // The city picked in the dialog is written back into the city field.
        assertEquals("مراغه", ((TextView) activity.findViewById(R.id.city)).getText().toString());
        activity.findViewById(R.id.next).performClick();
        waitUntil(() -> shows(activity, "ثبت نام انجام شد"));
        // The server gives the new shop id 1004, which is saved as the user id; its profile then
        // has a photo, so the upload went through.
        assertEquals("1004", preferences().getUserId());
        assertNotNull(StaticConfig.getApiService().profileRequest("1004").blockingFirst().getPhoto());
        // Routing to the next screen is delayed, so the clock moves on a second before the started
        // activity is read.
        later(1000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnapproveUserActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent it was started with, so it sees the same extras.
        UnapproveUserActivity unapproved = Robolectric.buildActivity(UnapproveUserActivity.class, next).setup().get();
        unapproved.findViewById(R.id.enter).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(unapproved).getNextStartedActivity().getComponent().getClassName());

        // a second shop registered in the same run sends neither the first one's photo nor its code
        RegisterActivity second = toProfile("09121112244");
        // mRef is a static field declared on FragmentRegisterProfile's superclass, read by
        // reflection with a null receiver. It must be null when a second registration starts, so
        // that the first shop's reference code is not sent again.
        java.lang.reflect.Field ref = FragmentRegisterProfile.class.getSuperclass().getDeclaredField("mRef");
        ref.setAccessible(true);
        assertNull(ref.get(null));
        type(second, R.id.first_name_input, "سارا");
        type(second, R.id.last_name_input, "کریمی");
        second.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fillStore(second);
        second.findViewById(R.id.next).performClick();
        // The second shop gets the next id, 1005. Its profile must have no photo, which shows the
        // first shop's photo was not kept and sent again.
        waitUntil(() -> "1005".equals(preferences().getUserId()));
        assertNull(StaticConfig.getApiService().profileRequest("1005").blockingFirst().getPhoto());
    }

    /** Fills the store step with a valid store. */
    private static void fillStore(RegisterActivity activity) {
        // Code 041 with an eight-digit number makes a valid store phone; the store-step test shows
        // a four-digit number being refused.
        type(activity, R.id.store_name_input, "فروشگاه مریم");
        type(activity, R.id.city_code_input, "041");
        type(activity, R.id.store_tel_input, "33445566");
        // The province is picked first because the city chooser needs it, as the store-step test
        // checks.
        pick(activity, R.id.province_layout, "آذربایجان شرقی");
        pick(activity, R.id.city_layout, "مراغه");
        type(activity, R.id.store_address_input, "خیابان امام، کوچه دوم");
    }

    private RegisterActivity register() {
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /** Sends the code for a new phone, verifies it and waits for the profile step. */
    private RegisterActivity toProfile(String phone) {
        RegisterActivity activity = register();
        sendCode(activity, phone);
        type(activity, R.id.code_input, server.lastCode(phone));
        waitUntil(() -> {
            later(1000);
            return current(activity) instanceof FragmentRegisterProfile;
        });
        return activity;
    }

    @Test
    public void thePhoneIsGroupedAsTypedAndOnlyElevenDigitsAreSent() {
        RegisterActivity activity = register();
        EditText phone = activity.findViewById(R.id.phone_input);
        // Characters are appended one at a time, as on a keyboard, so the phone field groups them
        // as they come: ten digits show as 0912 123 456, in groups of four, three and three.
        for (char c : "0912123456".toCharArray()) phone.append(String.valueOf(c));
        assertEquals("0912 123 456", phone.getText().toString());
        // Ten digits are one short, so next sets an error and the phone step stays.
        activity.findViewById(R.id.next).performClick();
        assertNotNull(phone.getError());
        assertTrue(current(activity) instanceof FragmentRegisterSendOTP);

        later(4000);
        // The eleventh digit completes the last group as 4567. The code is then found under the
        // bare 09121234567, without the spaces.
        phone.append("7");
        assertEquals("0912 123 4567", phone.getText().toString());
        activity.findViewById(R.id.next).performClick();
        waitUntil(() -> server.lastCode("09121234567") != null);
    }

    @Test
    public void verifyingAKnownShopSavesItsIdAndRoutesOnItsState() {
        // The cart database is opened and given one row, so the test can check that verifying a
        // known shop empties the cart.
        StaticConfig.bpiDatabase = BPIDatabase.getInstance(RuntimeEnvironment.getApplication());
        Cart row = new Cart();
        row.product = "برنج";
        StaticConfig.bpiDatabase.cartDAO().insert(row);

        RegisterActivity approved = register();
        sendCode(approved, "09120000001");
        // three digits are not sent; the fourth sends the code
        type(approved, R.id.code_input, server.lastCode("09120000001").substring(0, 3));
        approved.findViewById(R.id.next).performClick();
        // The next button stays enabled after the short code, so the step waits instead of
        // locking.
        assertTrue(approved.findViewById(R.id.next).isEnabled());
        ((EditText) approved.findViewById(R.id.code_input)).getText().append(server.lastCode("09120000001").substring(3));
        waitUntil(() -> "1001".equals(preferences().getUserId()));
        // The cart row added above is gone once the shop is signed in.
        assertEquals(0, StaticConfig.bpiDatabase.cartDAO().countCartItems());
        later(1000);
        assertEquals(MainActivity.class.getName(),
                shadowOf(approved).getNextStartedActivity().getComponent().getClassName());

        verifyTheUnapprovedShop(register());
    }

    /** Verifies the phone of shop 1003, not yet approved, and expects its notice next. */
    private void verifyTheUnapprovedShop(RegisterActivity activity) {
        sendCode(activity, "09120000003");
        type(activity, R.id.code_input, server.lastCode("09120000003"));
        // The id 1003 is saved even though the shop is not approved.
        waitUntil(() -> "1003".equals(preferences().getUserId()));
        later(1000);
        assertEquals(UnapproveUserActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongCodeShowsTheMessageResendWaitsAMinuteAndWrongNumberGoesBack() {
        RegisterActivity activity = register();
        sendCode(activity, "09121112233");
        String code = server.lastCode("09121112233");
        // The wrong code is the right one plus one, wrapped and padded to four digits: 0427 gives
        // 0428 and 9999 gives 0000. For any four-digit code the result differs but keeps the
        // length that gets it sent.
        type(activity, R.id.code_input, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        waitUntil(() -> shows(activity, "کد تایید اشتباه است"));
        assertTrue(current(activity) instanceof FragmentRegisterVerify);

        TextView resend = activity.findViewById(R.id.resend);
        // Right after a send, the resend link is locked.
        assertFalse(resend.isClickable());
        // The link is still locked 58 s on; 3 s more passes the end of the wait, which unlocks it
        // under its resend label.
        later(58000);
        assertFalse(resend.isClickable());
        later(3000);
        assertTrue(resend.isClickable());
        assertEquals(activity.getString(R.string.resend), resend.getText().toString());
        // Resending shows the sent message for the same number and locks the link again.
        resend.performClick();
        waitUntil(() -> shows(activity, "کد تایید به شماره 09121112233 پیامک شد"));
        assertFalse(resend.isClickable());

        // The wrong-number link returns to the phone step.
        activity.findViewById(R.id.invalid_mobile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof FragmentRegisterSendOTP);
    }

    @Test
    public void theProfileStepWantsNamesOfThreeLettersAndChecksTheReferenceCode() {
        RegisterActivity activity = toProfile("09121112233");
        // A two-letter first name is refused, with an error on its field.
        type(activity, R.id.first_name_input, "مر");
        type(activity, R.id.last_name_input, "رضایی");
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((EditText) activity.findViewById(R.id.first_name_input)).getError());
        assertTrue(current(activity) instanceof FragmentRegisterProfile);

        // An unknown reference code shows the invalid message; once 4 s pass on the clock, the
        // same button accepts a valid code.
        type(activity, R.id.reference_code, "NOPE");
        activity.findViewById(R.id.reference_check).performClick();
        waitUntil(() -> shows(activity, "کد معرف معتبر نیست"));
        later(4000);
        type(activity, R.id.reference_code, "REF1001");
        activity.findViewById(R.id.reference_check).performClick();
        waitUntil(() -> shows(activity, "کد معرف تایید شد"));
    }

    @Test
    public void theStoreStepWantsAProvinceBeforeTheCityAndTenDigitPostalCodes() {
        RegisterActivity activity = toProfile("09121112233");
        type(activity, R.id.first_name_input, "مریم");
        type(activity, R.id.last_name_input, "رضایی");
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping the city before any province shows the select-province prompt instead of a city
        // list.
        activity.findViewById(R.id.city_layout).performClick();
        assertTrue(shows(activity, activity.getString(R.string.select_province)));
        fillStore(activity);
        // Overwrites the valid phone with four digits, which next rejects.
        type(activity, R.id.store_tel_input, "3344");
        activity.findViewById(R.id.next).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.store_tel_input)).getError());

        later(4000);
        type(activity, R.id.store_tel_input, "33445566");
        // A five-digit postal code is rejected; a ten-digit one passes, and registration completes
        // as shop 1004.
        type(activity, R.id.postal_code_input, "51368");
        activity.findViewById(R.id.next).performClick();
        assertNotNull(((EditText) activity.findViewById(R.id.postal_code_input)).getError());

        later(4000);
        type(activity, R.id.postal_code_input, "5136812345");
        activity.findViewById(R.id.next).performClick();
        waitUntil(() -> "1004".equals(preferences().getUserId()));
    }

    @Test
    public void anAdminShopActsForAnotherShopAsAGuest() {
        // Shop 1002 is signed in; once its login answer arrives, its main screen shows the panel
        // for logging in as other shops.
        signIn("1002");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View loginOthers = main.findViewById(R.id.panel_login_layout);
        waitUntil(() -> loginOthers.getVisibility() == View.VISIBLE);
        loginOthers.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());

        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        // Opened from that panel, registration uses GuestTheme.
        assertEquals(R.style.GuestTheme, activity.getThemeResId());
        sendCode(activity, "09120000001");
        // In this mode the code step reports that no SMS went to the shop owner, yet the server
        // still issues a code for the test to read.
        assertTrue(shows(activity, "پیامک برای صاحب فروشگاه ارسال نشد"));
        type(activity, R.id.code_input, server.lastCode("09120000001"));
        // The guest shop's id, 1001, is now what getUserId returns.
        waitUntil(() -> "1001".equals(preferences().getUserId()));
        later(1000);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // for a shop not yet approved: its notice, then the next start is the admin itself again
        verifyTheUnapprovedShop(Robolectric.buildActivity(RegisterActivity.class, next).setup().get());
        // A new start from the splash drops the guest id, so the admin's id 1002 is back before
        // the splash routes to MainActivity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("1002", preferences().getUserId());
        waitUntil(() -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
