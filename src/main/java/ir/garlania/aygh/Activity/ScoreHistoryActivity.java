/*
 * Lists the user's score history. onCreate reads the stored user id and calls request, which loads
 * the history off the main thread behind a progress dialog. init shows the total score and a
 * one-column list of entries. On error, handleError shows a dialog whose confirm button calls
 * request again.
 */
package ir.garlania.aygh.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Adapter.ScoreHistoryAdapter;
import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Model.ScoreHistoryModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

public class ScoreHistoryActivity extends AppCompatActivity {

    private TextView scoreTV;
    private RecyclerView historyRV;

    private Context mContext;
    private ApiService mService;
    private String mUserId;
    private CompositeDisposable disposable;
    /**
     * Created lazily in isProgressing. request calls that first, so it is set before handleError
     * uses it.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        setContentView(R.layout.activity_score_history);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mContext = this;
        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();
        SharedPreferences sharedPreferences = new SharedPreferences(mContext);
        mUserId = sharedPreferences.getUserId();

        scoreTV = findViewById(R.id.score);
        historyRV = findViewById(R.id.history);

        request();
    }

    /**
     * Each call, including a retry, shows the spinner, subscribes on io and delivers init or
     * handleError on the main thread.
     */
    private void request() {
        isProgressing(true);
        disposable.add(mService.scoreHistoryRequest(mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::init, this::handleError));
    }

    /**
     * The score is shown as the bare formatted number, without the score_num string that
     * ScoreActivity uses.
     */
    private void init(ScoreHistoryModel model) {
        scoreTV.setText(Utils.numberFormat(model.getScore()));

        // A span count of 1 with vertical orientation makes the grid act as a one-column list.
        historyRV.setLayoutManager(new GridLayoutManager(mContext, 1, RecyclerView.VERTICAL, false));
        ScoreHistoryAdapter historyAdapter = new ScoreHistoryAdapter(mContext, model.getHistory());
        historyRV.setAdapter(historyAdapter);

        isProgressing(false);
    }

    /**
     * Confirming the error dialog reruns request, which brings the spinner back.
     */
    private void handleError(Throwable throwable) {
        Logcat.dialogError(mContext, alertDialog, throwable.getMessage())
                .setConfirmClickListener(sweetAlertDialog -> request())
                .show();
    }

    /**
     * Shows or dismisses alertDialog in progress mode, and creates it first if it is still null.
     */
    private void isProgressing(boolean state) {
        if (alertDialog == null) alertDialog = new AlertDialog(mContext);

        if (state) {
            alertDialog.setType(AlertDialog.PROGRESS_TYPE).show();
        }
        else {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending history load so that init cannot run on a destroyed screen.
        disposable.dispose();
        // Drops the spinner's pending show, so it never opens on the closed screen.
        isProgressing(false);
    }
}
