/*
 * Fetches the card-transfer details for one invoice and payment from ApiService on an IO thread,
 * and shows a progress layout until the answer arrives. A result fills in the price, formatted
 * card number, owner name, detail text and bank logo, and enables copying the raw card number. An
 * error closes the dialog. Every dismissal, whether from the close button, an error or a caller,
 * disposes the request and finishes the hosting activity.
 */
package ir.garlania.aygh.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Model.OrderInfoCardModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import java.util.Objects;

public class CardDialog extends Dialog {

    private final Context mContext;
    private ApiService mService;
    private CompositeDisposable disposable;

    private final String mUserId;
    private final String paymentId;
    private final String invoice;
    private String cardNumber;

    private View progressLayout;
    private View cardLayout;
    private TextView priceTV;
    private TextView cardNumberTV;
    private TextView cardNameTV;
    private TextView detailTV;
    private ImageView logoIV;

    /**
     * The user id is read from SharedPreferences once, here. The context must be an Activity,
     * since dismiss casts it to one to finish it.
     */
    public CardDialog(Context context, String invoiceNumber, String id) {
        super(context, android.R.style.Theme_Material_Light_NoActionBar_TranslucentDecor);
        mContext = context;
        this.paymentId = id;
        this.invoice = invoiceNumber;
        mUserId = new SharedPreferences(mContext).getUserId();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //================================ Design
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        setContentView(R.layout.dialog_card);
        // Not cancelable, so the close button or a failed request is the user's way out.
        setCancelable(false);

        //================================ Init
        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();

        //================================ Find View
        progressLayout = findViewById(R.id.progress_layout);
        priceTV = findViewById(R.id.price);
        logoIV = findViewById(R.id.logo);
        cardLayout = findViewById(R.id.card_layout);
        detailTV = findViewById(R.id.detail);
        cardNumberTV = findViewById(R.id.card_number);
        cardNameTV = findViewById(R.id.card_name);
        findViewById(R.id.close).setOnClickListener(view -> dismiss());
        // Does nothing until init has stored a card number, so taps during loading are ignored.
        findViewById(R.id.copy).setOnClickListener(view -> {
            if (cardNumber != null) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("کپی شماره کارت", cardNumber);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mContext, "شماره کارت کپی شد", Toast.LENGTH_LONG).show();
            }
        });

        //================================ Run
        request();
    }

    /**
     * The request runs on the IO scheduler and its callbacks on the main thread, so init and
     * handleError may touch views. The subscription is kept in the CompositeDisposable so dismiss
     * can cancel it.
     */
    private void request() {
        isProgressing(true);
        disposable.add(mService.orderInfoCard(mUserId, invoice, paymentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::init, this::handleError));
    }

    /**
     * The card number is shown through Utils.formatCard, but the raw address is stored for
     * copying. The price is formatted once for its own field and again inside the detail string.
     */
    private void init(OrderInfoCardModel item) {
        priceTV.setText(Utils.numberFormat(item.getPrice()));
        cardNumberTV.setText(Utils.formatCard(item.getAddress()));
        cardNameTV.setText(mContext.getString(R.string.payment_card_name, item.getAccountOwner()));
        detailTV.setText(mContext.getString(R.string.payment_card_detail, item.getTerm(), Utils.numberFormat(item.getPrice())));
        Picasso.get().load(item.getLogo()).into(logoIV);
        cardNumber = item.getAddress();
        isProgressing(false);
    }

    /**
     * Dismissing here also finishes the activity, so a failed request closes the whole screen.
     * String.valueOf turns a null message into the text "null" before logging.
     */
    private void handleError(Throwable throwable) {
        dismiss();
        Log.e("bpi", String.valueOf(throwable.getMessage()));
    }

    /**
     * Exactly one of the progress and card layouts is visible at a time.
     */
    private void isProgressing(boolean is) {
        progressLayout.setVisibility(is ? View.VISIBLE : View.GONE);
        cardLayout.setVisibility(is ? View.GONE : View.VISIBLE);
    }

    /**
     * Disposing stops a pending response from reaching init after the dialog is gone. A disposed
     * CompositeDisposable cannot take new subscriptions, which is acceptable because request is
     * called only from onCreate.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        disposable.dispose();
        ((Activity) mContext).finish();
    }
}
