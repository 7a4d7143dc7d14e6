/*
 * Shows one order from the order panel by invoice id and lets the user move it to its next status.
 * request loads panelOrderDetail through RxJava. init fills the info, awards and product lists,
 * and shows the next-status section only when the response has one. The next-status button calls
 * requestNextStatus, which uses a Retrofit Callback and drives the RoundButton's loading, failure
 * and success states. A success calls request, and so does the product adapter's item listener, so
 * the screen is rebuilt from the server after either action. Errors on the detail load open a
 * retry dialog; errors on a status change show an Alerter banner instead.
 */
package ir.garlania.aygh.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.marozzi.roundbutton.RoundButton;
import com.tapadoo.alerter.Alerter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Adapter.InfoTextAdapter;
import ir.garlania.aygh.Adapter.PanelOrderDetailAwardsAdapter;
import ir.garlania.aygh.Adapter.PanelOrderDetailProductAdapter;
import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Model.PanelOrderDetailsModel;
import ir.garlania.aygh.Model.ResponseModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PanelOrderDetailActivity extends AppCompatActivity {

    private Context mContext;
    private CompositeDisposable disposable;
    private ApiService mService;
    private View parent;
    private View progress;
    private AlertDialog alertDialog;

    private RecyclerView infoRV;
    private RecyclerView productRV;
    private RecyclerView awardsRV;

    private View nextStatusLayout;
    /**
     * Its animation states act as the progress indicator for status changes: startAnimation while
     * pending, then setResultState, then revertAnimation to restore the button.
     */
    private RoundButton nextStatusBTN;
    private RecyclerView nextStatusRV;

    private String mUserId;
    private String mInvoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        setContentView(R.layout.activity_panel_order_detail);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mContext = PanelOrderDetailActivity.this;
        SharedPreferences sharedPreferences = new SharedPreferences(mContext);
        mUserId = sharedPreferences.getUserId();
        // The invoice id from the "INVOICE" extra is sent with both the detail request and the
        // next-status request.
        mInvoice = getIntent().getStringExtra("INVOICE");

        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();
        alertDialog = new AlertDialog(mContext);

        progress = findViewById(R.id.progress);
        parent = findViewById(R.id.parent);

        infoRV = findViewById(R.id.info_recycler);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        infoRV.setLayoutManager(manager);

        productRV = findViewById(R.id.product_recycler);
        StaggeredGridLayoutManager manager2 = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        productRV.setLayoutManager(manager2);

        awardsRV = findViewById(R.id.awards_recycler);
        StaggeredGridLayoutManager manager3 = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        awardsRV.setLayoutManager(manager3);

        nextStatusBTN = findViewById(R.id.next_status_btn);
        // Each click starts a status change; the button keeps no other state, so repeated clicks
        // each send a request.
        nextStatusBTN.setOnClickListener(view -> {
            requestNextStatus("","");
        });

        nextStatusLayout = findViewById(R.id.next_status);
        nextStatusRV = findViewById(R.id.next_status_recycler);
        StaggeredGridLayoutManager manager4 = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        nextStatusRV.setLayoutManager(manager4);

        request();
    }

    private void request(){

        // Content is hidden until init runs; after an error it stays hidden until a retry
        // succeeds.
        isProgressing(true);
        // Tracked by the disposable so onDestroy cancels a pending load; results arrive on the
        // main thread where init updates views.
        disposable.add(mService.panelOrderDetail(mUserId,mInvoice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::init,this::handleError));
    }

    private void init(PanelOrderDetailsModel model){

        InfoTextAdapter adapter = new InfoTextAdapter(mContext,model.getInfo());
        infoRV.setAdapter(adapter);

        PanelOrderDetailAwardsAdapter awardsAdapter = new PanelOrderDetailAwardsAdapter(mContext,model.getScoreAwards());
        awardsRV.setAdapter(awardsAdapter);

        PanelOrderDetailProductAdapter productAdapter = new PanelOrderDetailProductAdapter(mContext,model.getProduct());
        productRV.setAdapter(productAdapter);

        // An item action in the product list reloads the whole order, so every section is rebuilt
        // from the server's new data.
        productAdapter.itemListener(() -> {
            request();
        });

        // The section appears only when the server sends a next status; its info list is optional
        // and is hidden when that info is null.
        if (model.getNextStatus() != null){

            TextView title = findViewById(R.id.next_status_title);
            title.setText(model.getNextStatus().getTitle());

            if (model.getNextStatus().getInfo() != null){
                InfoTextAdapter nextAdapter = new InfoTextAdapter(mContext,model.getNextStatus().getInfo());
                nextStatusRV.setAdapter(nextAdapter);
                nextStatusRV.setVisibility(View.VISIBLE);
            }
            else {
                nextStatusRV.setVisibility(View.GONE);
            }

            nextStatusBTN.setText(model.getNextStatus().getTextBTN());
            // After a successful status change the button is left in SUCCESS; the reload reaches
            // init, and this call restores the button to its normal state.
            nextStatusBTN.revertAnimation();
            nextStatusLayout.setVisibility(View.VISIBLE);
        }
        else {
            nextStatusLayout.setVisibility(View.GONE);
        }


        isProgressing(false);
    }


    /**
     * Sends the status change for the current invoice and reports the outcome on the button and in
     * an Alerter banner; on success it triggers a reload instead of changing any views itself.
     */
    private void requestNextStatus(String file, String detail){

        nextStatusBTN.startAnimation();
        // The service takes detail before file, the reverse of this method's parameter order. This
        // call uses enqueue, so it is not in the disposable.
        mService.panelOrderNextStatus(mUserId,mInvoice,detail,file).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                ResponseModel model = response.body();
                // A missing body is handled like a network failure: FAILURE state, the generic
                // server_off text, and the button restored after 4000 ms.
                if (model == null){
                    nextStatusBTN.setResultState(RoundButton.ResultState.FAILURE);
                    nextStatusBTN.postDelayed(()->{

                        nextStatusBTN.revertAnimation();
                    },4000);
                    Alerter.create((Activity) mContext)
                            .setTitle(mContext.getString(R.string.error))
                            .setText(mContext.getString(R.string.server_off))
                            .setBackgroundColorRes(R.color.colorRed)
                            .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                            .setIcon(R.drawable.ic_warning)
                            .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                            .show();
                }
                else {
                    // A parsed body whose code is not 200 shows the server's own message in red,
                    // and the button is restored after 4000 ms.
                    if (model.getCode() != 200) {
                        nextStatusBTN.setResultState(RoundButton.ResultState.FAILURE);
                        Alerter.create((Activity) mContext)
                                .setTitle(mContext.getString(R.string.error))
                                .setText(model.getMessage())
                                .setBackgroundColorRes(R.color.colorRed)
                                .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                .setIcon(R.drawable.ic_warning)
                                .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                .show();
                        nextStatusBTN.postDelayed(()->{

                            nextStatusBTN.revertAnimation();
                        },4000);
                    }
                    else {
                        // No delayed revert here; request reloads the order, and init restores the
                        // button or hides the whole section if there is no further status.
                        nextStatusBTN.setResultState(RoundButton.ResultState.SUCCESS);
                        request();

                        Alerter.create((Activity) mContext)
                                .setText(model.getMessage())
                                .setBackgroundColorRes(R.color.colorGreen)
                                .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                .setIcon(R.drawable.ic_verified)
                                .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                .show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // Same handling as a null body: FAILURE state, generic server_off banner, and the
                // button restored after 4000 ms.
                nextStatusBTN.setResultState(RoundButton.ResultState.FAILURE);
                nextStatusBTN.postDelayed(()->{
                    nextStatusBTN.revertAnimation();
                },4000);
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

    }

    private void handleError(Throwable throwable){

        // Only detail-load errors come here; confirming the dialog repeats the full load.
        // Status-change errors use banners.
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
        // Cancels only the Rx detail request; the enqueued next-status call is not held by this
        // disposable.
        disposable.dispose();
    }
}
