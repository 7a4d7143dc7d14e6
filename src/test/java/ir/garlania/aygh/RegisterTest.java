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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ir.garlania.aygh.Activity.MainActivity;
import ir.garlania.aygh.Activity.RegisterActivity;
import ir.garlania.aygh.Activity.UnapproveUserActivity;
import ir.garlania.aygh.Dialog.UploadImage.UploadPhoto;
import ir.garlania.aygh.Fragment.FragmentRegisterProfile;
import ir.garlania.aygh.Fragment.FragmentRegisterSendOTP;
import ir.garlania.aygh.Fragment.FragmentRegisterStore;
import ir.garlania.aygh.Fragment.FragmentRegisterVerify;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class RegisterTest extends ShopTest {

    /** Lets the main looper's clock run on, for the screens' delayed steps. */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the phone, asks for the code and waits for the verify step. */
    private void sendCode(RegisterActivity activity, String phone) {
        type(activity, R.id.phone_input, phone);
        activity.findViewById(R.id.next).performClick();
        waitUntil(() -> server.lastCode(phone) != null);
        waitUntil(() -> {
            later(1000);
            return current(activity) instanceof FragmentRegisterVerify;
        });
    }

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
        // a device starts Picasso's provider with the app; Robolectric only when asked
        Robolectric.setupContentProvider(PicassoProvider.class);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        sendCode(activity, "09121112233");

        type(activity, R.id.code_input, server.lastCode("09121112233"));
        waitUntil(() -> {
            later(1000);
            return current(activity) instanceof FragmentRegisterProfile;
        });

        // the photo, picked from the gallery in UploadPhoto
        activity.findViewById(R.id.select_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UploadPhoto sheet = (UploadPhoto) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UploadPhoto).findFirst().orElseThrow(AssertionError::new);
        sheet.requireView().findViewById(R.id.gallery).performClick();
        Intent pickIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
        File photo = File.createTempFile("avatar", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
        ImageView preview = activity.findViewById(R.id.preview_img);
        // Picasso hands its decoded photos over in batches, 200 ms apart
        waitUntil(() -> {
            later(200);
            return ((RoundedDrawable) preview.getDrawable()).getSourceBitmap().getWidth() == 600;
        });

        type(activity, R.id.first_name_input, "مریم");
        type(activity, R.id.last_name_input, "رضایی");
        type(activity, R.id.email_input, "maryam@example.com");
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(activity) instanceof FragmentRegisterStore);

        type(activity, R.id.store_name_input, "فروشگاه مریم");
        type(activity, R.id.city_code_input, "041");
        type(activity, R.id.store_tel_input, "33445566");
        pick(activity, R.id.province_layout, "آذربایجان شرقی");
        pick(activity, R.id.city_layout, "مراغه");
        assertEquals("مراغه", ((TextView) activity.findViewById(R.id.city)).getText().toString());
        type(activity, R.id.store_address_input, "خیابان امام، کوچه دوم");
        activity.findViewById(R.id.next).performClick();
        waitUntil(() -> shows(activity, "ثبت نام انجام شد"));
        assertEquals("1004", preferences().getUserId());
        later(1000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnapproveUserActivity.class.getName(), next.getComponent().getClassName());

        UnapproveUserActivity unapproved = Robolectric.buildActivity(UnapproveUserActivity.class, next).setup().get();
        unapproved.findViewById(R.id.enter).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(unapproved).getNextStartedActivity().getComponent().getClassName());
    }
}
