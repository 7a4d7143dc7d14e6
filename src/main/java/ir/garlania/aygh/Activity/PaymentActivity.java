/*
 * Shows one invoice's payment screen, where the user either pays online or records a bank receipt
 * with amount, tracking code, date, time and photo. On start, request fetches the invoice details
 * through an Rx call; init fills the info list and stores the expected price and bank account,
 * which saveReceipt later relies on. The pickers, the photo dialog's result in onActivityResult
 * and the price watcher fill fields that saveReceipt validates before sending one multipart
 * request. Online payment sends a separate request and hands the returned address to
 * WebBrowserActivity.
 */
package ir.garlania.aygh.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alirezaafkar.sundatepicker.DatePicker;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;
import com.marozzi.roundbutton.RoundButton;
import com.squareup.picasso.Picasso;
import com.tapadoo.alerter.Alerter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Adapter.InfoTextAdapter;
import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Dialog.UploadImage.UploadPhoto;
import ir.garlania.aygh.Model.PaymentReceiptModel;
import ir.garlania.aygh.Model.ResponseModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentActivity extends AppCompatActivity {

    private EditText priceET, trackET;
    private RoundButton saveBTN;
    private ImageView receiptIV;
    private CompositeDisposable disposable;
    private ApiService mService;
    private AlertDialog alertDialog;
    private RecyclerView infoRV;
    private Context mContext;
    /**
     * progress and parent are toggled as a pair by isProgressing; the four warning views are
     * hidden at the start of each saveReceipt call and shown only for the fields that fail
     * validation.
     */
    private View progress, parent, priceWarning, trackWarning, timeWarning, dateWarning;
    /**
     * mDate and mTime stay null until their pickers confirm a value, and saveReceipt treats null
     * as missing; mAccountBank is set only by init.
     */
    private String mInvoice, mDate, mTime, mAccountBank, mUserId;
    /**
     * Expected amount of the invoice, set by init. It remains 0 until the invoice details arrive,
     * so a receipt entered before then only matches if the typed amount is 0.
     */
    private long PRICE_ORDER;
    /**
     * Photo part for the receipt upload; null until onActivityResult builds it, and it is sent as
     * is because the photo is not checked in saveReceipt.
     */
    private MultipartBody.Part receiptImgMB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be applied before setContentView so the layout inflates with the guest or
        // regular styling.
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);

        setContentView(R.layout.activity_payment_single_receipt);

        // Resizing the window for the keyboard keeps the lower input fields and buttons reachable
        // while typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mContext = PaymentActivity.this;
        SharedPreferences sharedPreferences = new SharedPreferences(mContext);

        mUserId = sharedPreferences.getUserId();
        mInvoice = getIntent().getStringExtra("INVOICE");
        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();
        alertDialog = new AlertDialog(mContext);

        progress = findViewById(R.id.progress);
        parent = findViewById(R.id.parent);
        infoRV = findViewById(R.id.info_recycler);
        // A one-column vertical staggered grid lays the invoice info items out as a plain list.
        infoRV.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        saveBTN = findViewById(R.id.save_receipt);
        saveBTN.setOnClickListener(v -> saveReceipt());

        RoundButton payBTN = findViewById(R.id.pay_online);
        payBTN.setOnClickListener(v -> {
            payBTN.startAnimation();
            // Uses a Retrofit enqueue callback rather than the Rx disposable, so this request is
            // not cancelled in onDestroy.
            mService.payment(mUserId, mInvoice).enqueue(new Callback<ResponseModel>() {
                @Override
                public void onResponse(@NonNull Call<ResponseModel> call, @NonNull Response<ResponseModel> response) {
                    ResponseModel responseBody = response.body();

                    // Retrofit gives a null body for non-2xx responses or an empty body; both are
                    // reported as the server being unavailable, and the button is reverted so the
                    // user can retry.
                    if (responseBody == null) {
                        payBTN.revertAnimation();
                        Alerter.create((Activity) mContext)
                                .setTitle(mContext.getString(R.string.error))
                                .setText(mContext.getString(R.string.server_off))
                                .setBackgroundColorRes(R.color.colorRed)
                                .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                .setIcon(R.drawable.ic_warning)
                                .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                .show();
                    } else {
                        // The server signals success with code 200 in the body; any other code
                        // shows the server's own message.
                        if (responseBody.getCode() != 200) {
                            Alerter.create((Activity) mContext)
                                    .setTitle(mContext.getString(R.string.error))
                                    .setText(responseBody.getMessage())
                                    .setBackgroundColorRes(R.color.colorRed)
                                    .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                    .setIcon(R.drawable.ic_warning)
                                    .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                    .show();
                            payBTN.revertAnimation();
                        } else {
                            // On success the body's appendix is passed as the URL for the in-app
                            // browser, and this screen is finished so returning does not land on
                            // the stale invoice form.
                            Intent intent = new Intent(mContext, WebBrowserActivity.class);
                            intent.putExtra("URL", response.body().getAppendix());
                            startActivity(intent);
                            finish();

                            Toast.makeText(mContext, getString(R.string.go_to_payment_page), Toast.LENGTH_LONG).show();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseModel> call, @NonNull Throwable t) {
                    Log.e("BPI-ERROR", String.valueOf(t.getMessage()));

                    payBTN.revertAnimation();
                    Alerter.create((Activity) mContext)
                            .setTitle(mContext.getString(R.string.error))
                            .setText(mContext.getString(R.string.server_off))
                            .setBackgroundColorRes(R.color.colorRed)
                            .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                            .setIcon(R.drawable.ic_warning)
                            .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                            .show();
                }
            });
        });

        priceET = findViewById(R.id.price);
        priceET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Example: typing 1234567 becomes "1,234,567" with the cursor moved to the end. Commas
            // are stripped before parsing, so editing an already formatted value works.
            @Override
            public void afterTextChanged(Editable editable) {
                // Reformat with thousands separators; the listener is detached so setText doesn't re-trigger it
                priceET.removeTextChangedListener(this);
                try {
                    String originalString = editable.toString();

                    String longString = originalString.contains(",") ? originalString.replaceAll(",", "") : originalString;

                    // An empty field or a value too long for a long throws NumberFormatException;
                    // it is caught and the text is left as typed, but the listener is still
                    // reattached below.
                    long longVal = Long.parseLong(longString);

                    // Locale.US is fixed so the grouping separator is always a comma, which is
                    // what the parse above and saveReceipt strip out.
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = formatter.format(longVal);

                    priceET.setText(formattedString);
                    priceET.setSelection(priceET.getText().length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                // Reattaching after the try/catch keeps formatting active for the next edit
                // whether or not parsing succeeded.
                priceET.addTextChangedListener(this);
            }
        });
        trackET = findViewById(R.id.tracking);
        priceWarning = findViewById(R.id.price_warning);
        trackWarning = findViewById(R.id.track_warning);
        timeWarning = findViewById(R.id.time_warning);
        dateWarning = findViewById(R.id.date_warning);

        receiptIV = findViewById(R.id.photo);

        TextView dateTV = findViewById(R.id.date);
        TextView timeTV = findViewById(R.id.time);

        View dateLayout = findViewById(R.id.date_layout);
        dateLayout.setOnClickListener(v -> {
            // The allowed range runs from one year before now up to the current moment, so future
            // dates cannot be picked.
            Calendar minCalendar = Calendar.getInstance();
            Calendar maxCalendar = Calendar.getInstance();
            maxCalendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR));
            minCalendar.set(Calendar.YEAR, minCalendar.get(Calendar.YEAR) - 1);

            new DatePicker.Builder()
                    .minDate(minCalendar)
                    .maxDate(maxCalendar)
                    .setRetainInstance(true)
                    .build((id, calendar, day, month, year) -> {
                        // Stored as year/month/day without zero padding; single-digit months and
                        // days stay one digit in the text sent to the server.
                        mDate = year + "/" + month + "/" + day;
                        dateTV.setText(mDate);
                    })
                    .show(getSupportFragmentManager(), "");
        });

        View timeLayout = findViewById(R.id.time_layout);
        timeLayout.setOnClickListener(v -> {
            MaterialTimePicker materialTimePicker = new MaterialTimePicker.Builder()
                    .setTimeFormat(TimeFormat.CLOCK_24H)
                    .setTitleText("")
                    .build();

            materialTimePicker.addOnPositiveButtonClickListener(dialog -> {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, materialTimePicker.getHour());
                calendar.set(Calendar.MINUTE, materialTimePicker.getMinute());

                // The picker's hour and minute are written into today's calendar only to format
                // them, so 9 and 5 become "09:05"; Locale.UK keeps the digits Western regardless
                // of device locale.
                mTime = new SimpleDateFormat("HH:mm", Locale.UK).format(calendar.getTime());

                timeTV.setText(mTime);
            });

            materialTimePicker.show(getSupportFragmentManager(), "time");
        });

        View addPhotoLayout = findViewById(R.id.add_receipt_layout);
        addPhotoLayout.setOnClickListener(v -> {
            // The photo dialog returns its choice through onActivityResult; tapping either the add
            // area or the existing preview opens it again to replace the photo.
            UploadPhoto uploadPhoto = new UploadPhoto(mContext);
            uploadPhoto.show(getSupportFragmentManager(), uploadPhoto.getTag());
        });

        receiptIV.setOnClickListener(v -> {
            UploadPhoto uploadPhoto = new UploadPhoto(mContext);
            uploadPhoto.show(getSupportFragmentManager(), uploadPhoto.getTag());
        });

        // Invoice details are loaded last, after every view and listener is in place, because init
        // and isProgressing use those views.
        request();
    }

    /**
     * Shows the progress view, runs the call on an IO thread and delivers the result on the main
     * thread, where init or handleError touch the views. The subscription is added to disposable
     * so onDestroy can cancel it.
     */
    private void request() {
        isProgressing(true);

        disposable.add(mService.paymentMethodsInvoice(mUserId, mInvoice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::init, this::handleError));
    }

    /**
     * Fills the info list and saves the price and account needed by saveReceipt, then hides the
     * progress view; it only runs on a successful response.
     */
    private void init(PaymentReceiptModel model) {
        InfoTextAdapter infoTextAdapter = new InfoTextAdapter(mContext, model.getInfo());
        infoRV.setAdapter(infoTextAdapter);

        PRICE_ORDER = model.getPrice();
        mAccountBank = model.getAccount();

        isProgressing(false);
    }

    /**
     * Picasso loads the local image asynchronously into the preview, showing a loading placeholder
     * and an error image if decoding fails.
     */
    private void loadReceipt(String imgPath) {
        Picasso.get()
                .load(imgPath)
                .placeholder(R.drawable.image_loding)
                .error(R.drawable.image_loding_error)
                .into(receiptIV);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only results with code 1881 and non-null data are handled; anything else leaves the
        // previous photo and part unchanged.
        if (resultCode == 1881 && data != null) {
            Uri imgUri = data.getParcelableExtra("path");

            RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), Utils.getBytesImage(mContext, imgUri, 400));
            // The form field is "PHOTO" and the filename is taken from the dialog's "type" extra.
            receiptImgMB = MultipartBody.Part.createFormData("PHOTO", data.getStringExtra("type"), requestFile);

            loadReceipt(imgUri.toString());
        }

    }

    private void saveReceipt() {
        // All warnings and highlights are cleared first so only the current failures show after
        // this call.
        priceWarning.setVisibility(View.GONE);
        trackWarning.setVisibility(View.GONE);
        dateWarning.setVisibility(View.GONE);
        timeWarning.setVisibility(View.GONE);

        priceET.setSelected(false);
        trackET.setSelected(false);

        // Commas added by the price watcher are removed so the text can be compared with the
        // numeric invoice price.
        String price = priceET.getText().toString().replaceAll(",", "");
        String track = trackET.getText().toString();

        // The amount must equal the invoice price exactly. It is compared as text, so an entry
        // too long for a long is a mismatch, not a crash.
        if (!price.isEmpty() && price.equals(String.valueOf(PRICE_ORDER)) && !track.isEmpty() && mDate != null && mTime != null) {
            // Every check in the condition must pass before anything is sent; example: "1,250,000"
            // becomes "1250000", which equals String.valueOf(1250000) when that is the invoice
            // price.
            saveBTN.startAnimation();

            // The field names differ in case from each other ("USER_ID" vs "invoice"); they must
            // match what the server expects, so keep them exactly as written.
            MultipartBody.Part userId = MultipartBody.Part.createFormData("USER_ID", mUserId);
            MultipartBody.Part invoice = MultipartBody.Part.createFormData("invoice", mInvoice);
            MultipartBody.Part account = MultipartBody.Part.createFormData("account", mAccountBank);
            MultipartBody.Part pricePart = MultipartBody.Part.createFormData("PRICE", price);
            MultipartBody.Part trackPart = MultipartBody.Part.createFormData("TRACK", track);
            MultipartBody.Part datePart = MultipartBody.Part.createFormData("DATE", mDate);
            MultipartBody.Part timePart = MultipartBody.Part.createFormData("TIME", mTime);

            mService.paymentReceiptAdd(userId, invoice, account, pricePart, trackPart, datePart, timePart, receiptImgMB).enqueue(new Callback<ResponseModel>() {
                @Override
                public void onResponse(@NonNull Call<ResponseModel> call, @NonNull Response<ResponseModel> response) {
                    ResponseModel responseBody = response.body();

                    if (responseBody == null) {
                        // A null body is treated like a network failure: the button shows failure
                        // and reverts after 4 seconds so the user can submit again.
                        saveBTN.setResultState(RoundButton.ResultState.FAILURE);
                        saveBTN.postDelayed(saveBTN::revertAnimation, 4000);
                        Alerter.create((Activity) mContext)
                                .setTitle(mContext.getString(R.string.error))
                                .setText(mContext.getString(R.string.server_off))
                                .setBackgroundColorRes(R.color.colorRed)
                                .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                .setIcon(R.drawable.ic_warning)
                                .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                .show();
                    } else {
                        if (responseBody.getCode() != 200) {
                            saveBTN.setResultState(RoundButton.ResultState.FAILURE);
                            Alerter.create((Activity) mContext).setTitle(mContext.getString(R.string.error)).setText(responseBody.getMessage()).setBackgroundColorRes(R.color.colorRed).setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular)).setIcon(R.drawable.ic_warning).setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite)).show();
                            // The button stays in the failure state for 4 seconds before
                            // reverting, giving the error alert time to be read.
                            saveBTN.postDelayed(saveBTN::revertAnimation, 4000);
                        } else {
                            saveBTN.setResultState(RoundButton.ResultState.SUCCESS);
                            Alerter.create((Activity) mContext)
                                    .setText(responseBody.getMessage())
                                    .setBackgroundColorRes(R.color.colorGreen)
                                    .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                    .setIcon(R.drawable.ic_verified)
                                    .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                    .show();
                            // The screen closes one second after success so the green confirmation
                            // is briefly visible first.
                            saveBTN.postDelayed(PaymentActivity.this::finish, 1000);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseModel> call, @NonNull Throwable t) {
                    Log.e("BPI-ERROR", String.valueOf(t.getMessage()));

                    // Network errors get the same failure state, delay and generic server message
                    // as a null body.
                    saveBTN.setResultState(RoundButton.ResultState.FAILURE);
                    saveBTN.postDelayed(saveBTN::revertAnimation, 4000);
                    Alerter.create((Activity) mContext)
                            .setTitle(mContext.getString(R.string.error))
                            .setText(mContext.getString(R.string.server_off))
                            .setBackgroundColorRes(R.color.colorRed)
                            .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                            .setIcon(R.drawable.ic_warning)
                            .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                            .show();
                }
            });
        } else {
            // The price checks are exclusive: an empty amount gets one message, a non-matching
            // amount another, and the same TextView is reused for both.
            if (price.isEmpty()) {
                priceWarning.setVisibility(View.VISIBLE);
                TextView priceWarningTV = findViewById(R.id.price_warning_text);
                priceWarningTV.setText("لطفا مبلغ واریزی را وارد کنید!");
                priceET.setSelected(true);
            } else if (!price.equals(String.valueOf(PRICE_ORDER))) {
                priceWarning.setVisibility(View.VISIBLE);
                TextView priceWarningTV = findViewById(R.id.price_warning_text);
                priceWarningTV.setText("مبلغ واریزی با مبلغ فاکتور یکسان نیست!");
                priceET.setSelected(true);
            }
            // These checks are independent, so several warnings can appear together when more than
            // one field is missing.
            if (track.isEmpty()) {
                trackWarning.setVisibility(View.VISIBLE);
                trackET.setSelected(true);
            }
            // Date and time only show their warning views, since their fields are not editable and
            // have no selected state.
            if (mDate == null)
                dateWarning.setVisibility(View.VISIBLE);
            if (mTime == null)
                timeWarning.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The error dialog's confirm button calls request again, which shows the progress view and
     * retries the same invoice lookup.
     */
    private void handleError(Throwable error) {
        Logcat.dialogError(mContext, alertDialog, error.getMessage()).setConfirmClickListener(dialog -> request()).show();
    }

    /**
     * Exactly one of the loading view and the content is visible at any time.
     */
    private void isProgressing(boolean progressing) {
        progress.setVisibility(progressing ? View.VISIBLE : View.GONE);
        parent.setVisibility(progressing ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a pending invoice lookup so init or handleError cannot run against a
        // destroyed activity; the enqueued Retrofit calls are not tracked here.
        disposable.dispose();
    }
}
