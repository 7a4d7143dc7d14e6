/*
 * Shows the wallet: onCreate sizes the card from the screen width and loads the wallet through an
 * Rx call while a progress view is visible. init writes the formatted credit and fills a
 * one-column list of history entries, and an error opens a dialog whose confirm repeats the load.
 * onDestroy disposes the subscription.
 */
package ir.garlania.aygh.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Adapter.HistoryWalletAdapter;
import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Model.WalletRequestModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

public class WalletActivity extends AppCompatActivity {

    //CONTEXT
    private Context mContext;

    //SERVER
    private ApiService mService;
    private String mUserId;
    private CompositeDisposable disposable;

    //DIALOG
    private AlertDialog alertDialog;

    //UI
    private TextView creditTV;
    private RecyclerView historyRV;
    private View progress;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        setContentView(R.layout.activity_wallet);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mContext = this;
        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();
        mUserId = new SharedPreferences(mContext).getUserId();
        // Created up front because handleError is its only user here; progress is shown with a
        // view rather than this dialog.
        alertDialog = new AlertDialog(mContext);
        progress = findViewById(R.id.progress);

        //INIT


        int displayWidth = Utils.displayWidth((Activity) mContext);
        // The card's height comes from Utils.goldenHeight of the screen width, rounded to an int.
        findViewById(R.id.card).getLayoutParams().height = Math.round(Utils.goldenHeight(displayWidth));

        creditTV = findViewById(R.id.credit);
        historyRV = findViewById(R.id.history);



        request();
    }


    /**
     * Shows the progress view, fetches off the main thread, and delivers the result or the error
     * on the main thread.
     */
    private void request(){
        isProgressing(true);
        disposable.add(
                mService.walletRequest(mUserId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::init,this::handleError));
    }

    private void init(WalletRequestModel model){
        creditTV.setText(Utils.numberFormat(model.getCredit()));

        HistoryWalletAdapter adapter =
                new HistoryWalletAdapter(mContext,model.getHistory());
        // A vertical grid with one span acts as a single-column list.
        historyRV.setLayoutManager(new GridLayoutManager(mContext, 1, RecyclerView.VERTICAL, false));
        historyRV.setAdapter(adapter);

        // The progress view is hidden only after success; on error it stays visible behind the
        // dialog until a retry succeeds.
        isProgressing(false);
    }



    private void handleError(Throwable throwable) {
        Logcat.dialogError(mContext, alertDialog, throwable.getMessage())
                .setConfirmClickListener(sweetAlertDialog -> request())
                .show();
    }

    private void isProgressing(boolean isProgress){
        progress.setVisibility(isProgress ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.dispose();
    }
}
