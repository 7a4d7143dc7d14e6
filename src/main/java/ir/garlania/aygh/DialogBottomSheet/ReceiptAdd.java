/*
 * Gathers a payment receipt in a bottom sheet (amount, tracking code, date, time and an optional
 * photo) and hands it to the caller instead of sending it anywhere. The amount field regroups its
 * digits with commas as the user types. Date and time come from picker dialogs into fields that
 * must be set before confirming. The photo arrives through onActivityResult, where it is turned
 * into a multipart part and previewed. Confirming validates the inputs, passes a
 * PaymentReceiptShowModel to the OnResult listener and dismisses the sheet.
 */
package ir.garlania.aygh.DialogBottomSheet;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alirezaafkar.sundatepicker.DatePicker;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;
import com.squareup.picasso.Picasso;

import ir.garlania.aygh.Dialog.UploadImage.UploadPhoto;
import ir.garlania.aygh.Model.EditTextErrorModel;
import ir.garlania.aygh.Model.PaymentReceiptShowModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ReceiptAdd extends BottomSheetDialogFragment {
    private ImageView photoIV;
    private Context mContext;
    /**
     * Stays null until the date picker returns, and the confirm check rejects null.
     */
    private String mDate;
    /**
     * Stays null until the time picker's positive button is pressed, and confirm rejects null.
     */
    private String mTime;
    private OnResult onResult;
    /**
     * Stays null until a photo result arrives, and is passed on as is, so a receipt can carry no
     * image.
     */
    private MultipartBody.Part imgMB;
    private Uri mPhotoURI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();

        // The keyboard resizes the window so the lower inputs stay visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_my_order_receipt, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EditText priceET = (EditText) view.findViewById(R.id.price);
        priceET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unregister self before update
                priceET.removeTextChangedListener(this);

                // Commas are stripped, the number is parsed and re-grouped, and the caret moves to
                // the end. For example, "12345" becomes "12,345", and then typing 6 gives
                // "12,3456", which becomes "123,456". Empty text or a value beyond the long range
                // throws NumberFormatException and leaves the text unchanged.
                try {

                    String originalString = s.toString();

                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }

                    long longval;

                    longval = Long.parseLong(originalString);

                    // Locale.US fixes the grouping separator as a comma, which is the character
                    // stripped above, whatever the device locale.
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = formatter.format(longval);
                    priceET.setText(formattedString);
                    priceET.setSelection(priceET.getText().length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                // Re-register
                priceET.addTextChangedListener(this);
            }
        });
        EditText trackingET = (EditText) view.findViewById(R.id.tracking);

        photoIV = (ImageView) view.findViewById(R.id.photo);

        TextView dateTV = (TextView) view.findViewById(R.id.date);
        TextView timeTV = (TextView) view.findViewById(R.id.time);

        view.findViewById(R.id.date_layout).setOnClickListener((v) -> {
            Calendar min = Calendar.getInstance();
            Calendar max = Calendar.getInstance();

            // Setting max to its own year leaves it at now, so the selectable range runs from one
            // year ago up to today.
            max.set(Calendar.YEAR, max.get(Calendar.YEAR));
            min.set(Calendar.YEAR, min.get(Calendar.YEAR) - 1);

            DatePicker picker = new DatePicker.Builder()
                    .minDate(min)
                    .maxDate(max)
                    .setRetainInstance(true)
                    .build((date, calendar, day, month, year) -> {
                        // The parts are joined with slashes without zero padding, in the order
                        // year, month, day.
                        mDate = year + "/" + month + "/" + day;
                        dateTV.setText(mDate);
                    });

            picker.show(getFragmentManager(), "");
        });

        view.findViewById(R.id.time_layout).setOnClickListener((v) -> {
            MaterialTimePicker picker = new MaterialTimePicker.Builder()
                    .setTimeFormat(TimeFormat.CLOCK_24H)
                    .setTitleText("")
                    .build();

            picker.addOnPositiveButtonClickListener((vv) -> {
                Calendar cal = Calendar.getInstance();
                // Going through a Calendar and the HH:mm pattern zero-pads the result, so hour 9
                // and minute 5 become "09:05".
                cal.set(Calendar.HOUR_OF_DAY, picker.getHour());
                cal.set(Calendar.MINUTE, picker.getMinute());
                SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
                mTime = formatTime.format(cal.getTime());
                timeTV.setText(mTime);
            });
            picker.show(getFragmentManager(), "time");
        });

        // Opens the UploadPhoto dialog; imgMB and the preview are set only in onActivityResult.
        view.findViewById(R.id.add_receipt_layout).setOnClickListener((v) -> {
            UploadPhoto photo = new UploadPhoto(mContext);
            photo.show(getFragmentManager(), photo.getTag());
        });

        TextView ok = (TextView) view.findViewById(R.id.ok);
        ok.setOnClickListener((v) -> {
            // Both fields must pass Utils.noErrorEditText with their messages, and a date and time
            // must be chosen; otherwise a toast is shown and the sheet stays open.
            if (!Utils.noErrorEditText(new EditTextErrorModel(priceET, "لطفا مبلغ واریزی را وارد کنید"),
                    new EditTextErrorModel(trackingET, "کد پیگیری را وارد کنید")) ||
                    mDate == null || mTime == null)
                Toast.makeText(mContext, "لطفا اطلاعات را وارد کنید", Toast.LENGTH_LONG).show();
            else {
                // The price keeps its comma grouping, and the date and time are joined with a
                // single space.
                PaymentReceiptShowModel receipt = new PaymentReceiptShowModel(priceET.getText().toString(), trackingET.getText().toString(),
                        mDate + " " + mTime, imgMB);
                onResult.OnAfterResult(receipt);
                dismiss();
            }
        });
    }

    /**
     * Loads the image into photoIV with a placeholder while loading and an error image if loading
     * fails.
     */
    private void loadProfile(String url) {
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.image_loding)
                .error(R.drawable.image_loding_error)
                .into(photoIV);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Toast.makeText(mContext, "start", Toast.LENGTH_SHORT).show();
        // Only result code 1881 with data is handled. The "path" extra gives the image URI, whose
        // bytes from Utils.getBytesImage with 400 become a form part named "PHOTO", with the
        // "type" extra as its filename.
        if (resultCode == 1881 && data != null) {
            mPhotoURI = data.getParcelableExtra("path");
            RequestBody FILE = RequestBody.create(MediaType.parse("image/*"),
                    Utils.getBytesImage(mContext, mPhotoURI, 400));
            imgMB = MultipartBody.Part.createFormData("PHOTO", data.getStringExtra("type"), FILE);
            Toast.makeText(mContext, "" + mPhotoURI, Toast.LENGTH_SHORT).show();
            loadProfile(mPhotoURI.toString());
        }
    }

    /**
     * Registers the callback that receives the built receipt and must be set before the user
     * confirms.
     */
    public void OnResultListener(OnResult listener) {
        onResult = listener;
    }

    public interface OnResult {
        void OnAfterResult(PaymentReceiptShowModel paymentReceiptShowModel);
    }
}
