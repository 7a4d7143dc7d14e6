/*
 * Static helpers shared across screens; the only shared state is the exitTime timestamp behind the
 * double-press exit check. They cover screen size and dp conversion, connectivity, hiding the
 * keyboard, province and city names read from the province.json asset, and formatting of phone,
 * card and number strings. They also build badge spans, validate EditText fields and downscale a
 * picked image to JPEG bytes. provinceList and cityList each reparse the asset through
 * loadProvince on every call.
 */
package ir.garlania.aygh.Utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import cn.nekocode.badge.BadgeDrawable;

import ir.garlania.aygh.Model.EditTextErrorModel;
import ir.garlania.aygh.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {
    /**
     * Time of the last back press that showed the exit toast; because it starts at 0, the first
     * press always shows the toast.
     */
    private static long exitTime;

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Scales from the 160 dpi baseline, e.g. 10 dp at 480 dpi gives 30 px.
        return dp * (getDisplayMetrics(context).densityDpi / 160f);
    }

    public static float getTextWidth(Paint paint, String str) {
        return paint.measureText(str);
    }

    public static int displayHeight(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.heightPixels;
    }

    public static int displayWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }

    public static float goldenWidth(float height) {
        // Golden-ratio width for a given height, e.g. a height of 100 gives about 161.8.
        return height / 0.618f;
    }

    public static float goldenHeight(float width) {
        // Equals 0.618 times the width, e.g. a width of 100 gives about 61.8.
        return 1.618f * width - width;
    }

    public static boolean doExitApp(Context context) {
        // Returns true only for a press within 4000 ms of the press that showed the toast; a
        // slower press shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 4000) {
            Toast.makeText(context, "برای خروج دوباره دکمه بازگشت را بزنید", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            return true;
        }
        return false;
    }

    /**
     * True when the mobile or Wi-Fi network reports CONNECTED; other network types are not
     * checked.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A device without one of the two (a Wi-Fi-only tablet has no mobile radio) reports no
        // info for it.
        return (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED ||
                cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With nothing focused, a new View stands in so the calls below have a receiver.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();

    }

    /**
     * Reads the whole asset into one buffer sized by available() and parses it as a JSON array; a
     * read or parse failure prints the trace and yields null.
     */
    private static JSONArray loadProvince(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("province.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);


            return new JSONArray(json);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ArrayList<String> provinceList(Context context) {
        ArrayList<String> provinces = new ArrayList<>();

        JSONArray jsonArray = loadProvince(context);

        // Names keep the file's order, so an index into this list is the provinceNumber that
        // cityList expects; an entry without a name is skipped.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                provinces.add(jsonArray.getJSONObject(i).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return provinces;
    }

    public static ArrayList<String> cityList(Context context, int provinceNumber) {
        ArrayList<String> cities = new ArrayList<>();
        try {
            // provinceNumber indexes the top-level array; an index out of range raises
            // JSONException, which leaves the returned list empty.
            JSONArray jsonArray = loadProvince(context).getJSONObject(provinceNumber).getJSONArray("Cities");
            for (int i = 0; i < jsonArray.length(); i++) {
                cities.add(jsonArray.getJSONObject(i).getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cities;
    }

    /**
     * Spaces are removed first, so already formatted input gives the same result, e.g. 12345678901
     * becomes 1234 567 8901, with breaks after the 4th and 7th digits.
     */
    public static String formatPhoneNumber(String str) {
        str = str.replaceAll(" ", "");
        if (str.length() > 4) {
            str = str.substring(0, 4) + " " + str.substring(4);
        }

        if (str.length() > 8) {
            str = str.substring(0, 8) + " " + str.substring(8);
        }
        return str;
    }

    public static SpannableString discountPercentBadge(Context context, String productsPrice, String priceOriginal, int textSize, int textColor) {
        // Percent off the original price, truncated by integer division, e.g. original 1200 and
        // price 900 give 300 * 100 / 1200 = 25; both strings must parse as int, and the original
        // must be nonzero.
        int percent = ((Integer.parseInt(priceOriginal) - Integer.parseInt(productsPrice)) * 100) / Integer.parseInt(priceOriginal);
        return new BadgeDrawable.Builder()
                .type(2)
                .text1("% " + percent)
                .textSize(textSize)
                .badgeColor(textColor)
                .cornerRadius(20)
                .padding(10, 7, 10, 7, 0)
                .typeFace(ResourcesCompat.getFont(context, R.font.shabnam_bold))
                .build()
                .toSpannable();
    }

    public static SpannableString badge(Context context, String number) {
        return new BadgeDrawable.Builder()
                .type(2)
                .text1(number)
                .textSize(35)
                .badgeColor(ContextCompat.getColor(context, R.color.colorRed))
                .cornerRadius(15)
                .padding(10, 10, 10, 10, 0)
                .typeFace(ResourcesCompat.getFont(context, R.font.iran_sans_bold))
                .build()
                .toSpannable();
    }

    public static boolean isEmpty(EditText editText, int minLength) {
        // Returns true and shows the error when the text is shorter than minLength; the empty test
        // adds anything only when minLength is 0 or less.
        if (TextUtils.isEmpty(editText.getText().toString()) || editText.getText().length() < minLength) {
            editText.setError("لطفا مقدار ورودی را بررسی کنید");
            return true;
        }
        return false;
    }

    public static String numberFormat(String number) {
        try {
            // Groups digits by the default locale, e.g. 1234567 becomes 1,234,567 in English;
            // input that does not parse as a long comes back unchanged.
            number = NumberFormat.getIntegerInstance().format(Long.parseLong(number));

        } catch (NumberFormatException e) {
        }
        return number;
    }

    public static String formatCard(String str) {
        try {

            // Inserts two tabs after every four characters except at the end, e.g. 16 digits
            // become four tab-separated groups.
            str = str.replaceAll(".{4}(?!$)", "$0\t\t");

        } catch (NumberFormatException e) {
        }
        return str;
    }

    public static boolean isNumber(String number) {
        // Digits only and not exactly 0, so 00 and 007 still pass, and an empty string fails.
        return number.matches("\\d+") && !number.equals("0");
    }

    public static Spanned htmlFormat(String str) {
        if (str != null)
            return Html.fromHtml(str);//API 24

        return null;
    }

    /**
     * Decodes only the bounds first to pick a power-of-two sample size, decodes the reduced
     * bitmap, then compresses it as JPEG at quality 80; on IOException it returns the bytes
     * written so far, possibly none.
     */
    public static byte[] getBytesImage(Context context, Uri photoURI, int scaleNum) {
        ByteArrayOutputStream ret = new ByteArrayOutputStream();

        byte[] buff = new byte[1024];
        try {
            //decode image size

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            try (InputStream in = context.getContentResolver().openInputStream(photoURI)) {
                BitmapFactory.decodeStream(in, null, options);
            }

            int width_tmp = options.outWidth, height_tmp = options.outHeight;

            int scale = 1;

            while (true) {
                // Halves while both halves stay at least scaleNum, e.g. 4000x3000 with scaleNum
                // 800 stops at scale 2, since 1500 / 2 = 750 is below 800.
                if (width_tmp / 2 < scaleNum || height_tmp / 2 < scaleNum) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //decode with inSampleSize

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;

            Bitmap bmp;
            try (InputStream in = context.getContentResolver().openInputStream(photoURI)) {
                bmp = BitmapFactory.decodeStream(in, null, options2);
            }
            ByteArrayOutputStream tmp = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, tmp);
            byte[] bt = tmp.toByteArray();
            ByteArrayInputStream bs = new ByteArrayInputStream(bt);

            int readed;
            while ((readed = bs.read(buff)) != -1) {
                ret.write(buff, 0, readed);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret.toByteArray();
    }

    /**
     * Checks every field without stopping at the first empty one, so each empty field shows its
     * error on its input layout if one is set, else on the EditText; returns false if any field is
     * empty.
     */
    public static boolean noErrorEditText(EditTextErrorModel... errorModels) {
        boolean inputEdit = true;
        for (final EditTextErrorModel item : errorModels) {
            if (TextUtils.isEmpty(item.getEditText().getText().toString())) {
                if (item.getInputLayout() != null) {
                    item.getInputLayout().setError(item.getError());
                } else {
                    item.getEditText().setError(item.getError());
                }
                inputEdit = false;
            }
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (item.getInputLayout() != null) {
                        item.getInputLayout().setError(null);
                    } else {
                        item.getEditText().setError(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };

            // A watcher is added to every field, filled or not, and again on each call, so
            // repeated validation stacks watchers that each clear the error on the next edit.
            item.getEditText().addTextChangedListener(watcher);
        }

        return inputEdit;
    }
}
