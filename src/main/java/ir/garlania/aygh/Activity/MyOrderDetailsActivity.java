/*
 * Shows the details of one order, fetched from the API by the invoice id that the launching intent
 * passes in. onCreate binds the views and fires request, which calls myOrderDetail on an IO thread
 * and hands the result to init or handleError on the main thread. init fills the info and product
 * lists and chooses whether to show the card-payment panel. It also sets cardNumber and the pay
 * button's visibility, which the copy and pay click handlers rely on. A failed load opens an error
 * dialog whose confirm button calls request again.
 */
package ir.garlania.aygh.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Adapter.InfoTextAdapter;
import ir.garlania.aygh.Adapter.MyOrderDetailProductAdapter;
import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Model.MyOrderDetailsModel;
import ir.garlania.aygh.Model.OrderInfoCardModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

public class MyOrderDetailsActivity extends AppCompatActivity {

    private Context mContext;
    private CompositeDisposable disposable;
    private ApiService mService;
    private View parent;
    private View progress;
    private AlertDialog alertDialog;

    private RecyclerView infoRV;
    private RecyclerView productRV;

    private View cardInfoLayout;
    private TextView priceTV;
    private ImageView logoIV;
    private TextView cardNumberTV;
    private TextView cardNameTV;
    private TextView payTV;
    private View pay;

    private String mUserId;
    private String mInvoice;
    /**
     * Holds the unformatted card address from the last successful load; it stays null until init
     * takes the card branch, so the copy button does nothing before that.
     */
    private String cardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        setContentView(R.layout.activity_my_order_details);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mContext = MyOrderDetailsActivity.this;
        SharedPreferences sharedPreferences = new SharedPreferences(mContext);
        mUserId = sharedPreferences.getUserId();
        // The same invoice id is sent with every detail request and forwarded to PaymentActivity
        // when pay is tapped.
        mInvoice = getIntent().getStringExtra("INVOICE");

        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();
        alertDialog = new AlertDialog(mContext);

        progress = findViewById(R.id.progress);
        parent = findViewById(R.id.parent);

        infoRV = findViewById(R.id.info_recycler);
        // A staggered grid with one vertical span lays items out as a plain vertical list.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        infoRV.setLayoutManager(manager);

        productRV = findViewById(R.id.product_recycler);
        StaggeredGridLayoutManager manager2 = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        productRV.setLayoutManager(manager2);

        cardInfoLayout = findViewById(R.id.wallet_info);
        priceTV = findViewById(R.id.price);
        logoIV = findViewById(R.id.logo);
        cardNumberTV = findViewById(R.id.card_number);
        cardNameTV = findViewById(R.id.card_name);
        payTV = findViewById(R.id.pay_text);
        pay = findViewById(R.id.pay);

        // This handler can only be reached when init made the pay view visible, which requires
        // model.isPayment() to be true.
        pay.setOnClickListener(view1 -> {
            Intent intent = new Intent(mContext, PaymentActivity.class);
            intent.putExtra("INVOICE",mInvoice);
            mContext.startActivity(intent);
        });

        findViewById(R.id.copy).setOnClickListener(view ->{
            // The null check keeps the copy button inert until a card-payment response has set
            // cardNumber.
            if (cardNumber != null) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("\u06a9\u067e\u06cc \u0634\u0645\u0627\u0631\u0647 \u06a9\u0627\u0631\u062a", cardNumber);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mContext, "\u0634\u0645\u0627\u0631\u0647 \u06a9\u0627\u0631\u062a \u06a9\u067e\u06cc \u0634\u062f", Toast.LENGTH_LONG).show();
            }
        });

        // The only automatic load; later loads come only from the retry in handleError.
        request();
    }

    private void request(){

        // Hides the content and shows the spinner; only init reverses this, so after an error the
        // spinner stays until a retry succeeds.
        isProgressing(true);
        // Adding the subscription to the disposable lets onDestroy cancel a pending request, and
        // observeOn(mainThread) lets init and handleError touch views directly.
        disposable.add(mService.myOrderDetail(mUserId,mInvoice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::init,this::handleError));
    }

    private void init(MyOrderDetailsModel model){

        InfoTextAdapter adapter = new InfoTextAdapter(mContext,model.getInfo());
        infoRV.setAdapter(adapter);

        MyOrderDetailProductAdapter productAdapter = new MyOrderDetailProductAdapter(mContext,model.getProduct());
        productRV.setAdapter(productAdapter);

        OrderInfoCardModel infoCard = model.getInfoCard();
        // Both conditions are needed for the card panel: with isPayment() true but no infoCard the
        // panel is hidden and the label says payment, yet the pay button still shows.
        if (infoCard != null && model.isPayment()) {
            priceTV.setText(Utils.numberFormat(model.getInfoCard().getPrice()));
            cardNumberTV.setText(Utils.formatCard(model.getInfoCard().getAddress()));
            cardNameTV.setText(mContext.getString(R.string.payment_card_name,model.getInfoCard().getAccountOwner()));
            Picasso.get().load(model.getInfoCard().getLogo())
                    .into(logoIV);

            // The raw address is stored, not the formatCard output, so the clipboard gets the
            // unformatted number while the screen shows the formatted one.
            cardNumber = model.getInfoCard().getAddress();

            cardInfoLayout.setVisibility(View.VISIBLE);

            payTV.setText(getString(R.string.save_receipt));

        }
        else {
            cardInfoLayout.setVisibility(View.GONE);

            payTV.setText(getString(R.string.payment));
        }

        // This is decided apart from the branch above, so a null infoCard never hides the pay
        // button on its own.
        pay.setVisibility(model.isPayment() ? View.VISIBLE : View.GONE);

        isProgressing(false);
    }


    private void handleError(Throwable throwable){

        // The dialog shows the throwable's message, and confirming it runs the whole request
        // again, spinner included.
        Logcat.dialogError(mContext,alertDialog,throwable.getMessage())
                .setConfirmClickListener(sweetAlertDialog ->
                        request())
                .show();
    }

    private void isProgressing(boolean is){

        progress.setVisibility(is ? View.VISIBLE : View.GONE);
        parent.setVisibility(is ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any detail request still running, so init and handleError are not called after
        // the activity is gone.
        disposable.dispose();
    }
}
