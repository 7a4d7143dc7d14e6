/*
 * Shows the user's score and the awards they can claim. onCreate reads the stored user id and
 * calls request, which fetches the score data off the main thread behind a modal progress dialog.
 * init then shows the score, fills a one-column award list and wires the help button. Tapping an
 * award sends scoreAwardBy for that id and reports the result in an Alerter banner; the score and
 * list are not reloaded afterwards. alertDialog serves both as the spinner and as the dialog
 * passed to error reporting.
 */
package ir.garlania.aygh.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tapadoo.alerter.Alerter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Adapter.ScoreAwardAdapter;
import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Dialog.FullscreenImageViewDialog;
import ir.garlania.aygh.Model.ResponseModel;
import ir.garlania.aygh.Model.ScoreRequestModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScoreActivity extends AppCompatActivity {

    private TextView scoreTV;
    private RecyclerView awardRV;

    private Context mContext;
    private ApiService mService;
    private String mUserId;
    private CompositeDisposable disposable;
    /**
     * Created lazily in isProgressing. request calls that first, so the field is set by the time
     * handleError passes it to Logcat.dialogError.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the inflated layout picks up the guest or
        // regular style.
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        setContentView(R.layout.activity_score);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mContext = this;
        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();
        SharedPreferences sharedPreferences = new SharedPreferences(mContext);
        mUserId = sharedPreferences.getUserId();

        scoreTV = findViewById(R.id.score);
        awardRV = findViewById(R.id.awards);

        // Opens the score history screen as a separate activity on top of this one.
        findViewById(R.id.history_layout).setOnClickListener(view -> {
            startActivity(new Intent(mContext, ScoreHistoryActivity.class));
        });

        request();
    }

    /**
     * Every call, including the retry from handleError, shows the spinner first. It then
     * subscribes on io and delivers on the main thread, where init or handleError runs.
     */
    private void request() {
        isProgressing(true);
        disposable.add(mService.scoreRequest(mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::init, this::handleError));
    }

    /**
     * Runs on each successful load. score_num is a format string that receives the score already
     * formatted by Utils.numberFormat.
     */
    private void init(ScoreRequestModel model) {
        scoreTV.setText(getString(R.string.score_num, Utils.numberFormat(model.getScore())));

        // A span count of 1 with vertical orientation makes the grid act as a one-column list.
        awardRV.setLayoutManager(new GridLayoutManager(mContext, 1, RecyclerView.VERTICAL, false));
        ScoreAwardAdapter awardAdapter = new ScoreAwardAdapter(mContext, model.getAwards());
        // Receives the tapped award's id. Success here is code 201, not the 200 that
        // ProfileActivity's update checks. A null body or a network failure shows server_off; any
        // other code shows the server message in red.
        awardAdapter.itemListener(id -> {
            mService.scoreAwardBy(mUserId, id)
                    .enqueue(new Callback<ResponseModel>() {
                        @Override
                        public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                            ResponseModel responseModel = response.body();
                            // Retrofit gives a null body for non-2xx responses, so those replies
                            // take this branch.
                            if (responseModel == null) {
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
                                if (responseModel.getCode() != 201) {
                                    Alerter.create((Activity) mContext)
                                            .setTitle(mContext.getString(R.string.error))
                                            .setText(responseModel.getMessage())
                                            .setBackgroundColorRes(R.color.colorRed)
                                            .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                            .setIcon(R.drawable.ic_warning)
                                            .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                            .show();
                                }
                                else {
                                    Alerter.create((Activity) mContext)
                                            .setText(responseModel.getMessage())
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
        awardRV.setAdapter(awardAdapter);

        // The listener captures this load's model, and a later successful load replaces it. With
        // no help image, a fixed toast is shown instead of the fullscreen dialog.
        findViewById(R.id.help_layout).setOnClickListener(v -> {
            if (model.getHelpImage() != null) {
                new FullscreenImageViewDialog(mContext, model.getHelpImage()).show();
            }
            else {
                Toast.makeText(mContext, "\u062e\u0637\u0627 \u062f\u0631 \u062f\u0631\u06cc\u0627\u0641\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a\u061b \u0644\u0637\u0641\u0627 \u0628\u0639\u062f\u0627 \u062a\u0644\u0627\u0634 \u06a9\u0646\u06cc\u062f.", Toast.LENGTH_LONG).show();
            }
        });

        // The dialog is dismissed only after the list and listeners are in place.
        isProgressing(false);
    }

    /**
     * Shows the error dialog, and confirming it retries request, which brings the spinner back.
     */
    private void handleError(Throwable throwable) {
        Logcat.dialogError(mContext, alertDialog, throwable.getMessage())
                .setConfirmClickListener(sweetAlertDialog -> request())
                .show();
    }

    /**
     * Shows or dismisses alertDialog in progress mode. The null check lets this run even when no
     * dialog exists yet, onDestroy included.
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
        // Cancels a pending score load so that init cannot run on a destroyed screen.
        disposable.dispose();
        // Drops the spinner's pending show, so it never opens on the closed screen.
        isProgressing(false);
    }
}
