/*
 * Opens the app with a shimmering title and a spinner, waits a second, then sends a login call
 * with the stored user id and the app version and routes by the server's code. Code 201 leads to
 * the product tour on first launch, otherwise to registration for a guest id or to the main
 * screen, and 403 leads to the unapproved-user screen. Any other code, a missing body, a failed
 * call or no connection swaps the spinner for an error panel whose button tries again or, when the
 * server sends an appendix, opens it. The handler and the login call are kept in fields so that
 * onDestroy can stop both.
 */
package ir.garlania.aygh.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.pushpole.sdk.PushPole;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.tapadoo.alerter.Alerter;
import com.wang.avi.AVLoadingIndicatorView;

import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Model.ResponseModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Milliseconds before the first login attempt, so the splash stays on screen at least this
     * long; retries from the button call enter directly and skip this wait.
     */
    private final int DELAY_START = 1000;

    private Context mContext;
    private ApiService mService;
    private String userId;
    /**
     * mUnregistered is true when the stored id equals "GUEST", and mFirstLunch comes from
     * preferences; both are read once in onCreate and are only used when the server answers 201.
     */
    private boolean mUnregistered, mFirstLunch;

    private LinearLayout retryLayout;
    private TextView description,retry;
    private AVLoadingIndicatorView progress;

    private final Handler handler = new Handler();
    /**
     * Kept so onDestroy can cancel it; each call to enter replaces it with a new call.
     */
    private Call<ResponseModel> login;

    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        PushPole.initialize(this, true);

        mContext = this;
        mService = StaticConfig.getApiService();

        SharedPreferences sharedPref = new SharedPreferences(mContext);
        // Runs before getUserId, so the id read next reflects whatever removeGuest changed in
        // preferences.
        sharedPref.removeGuest();
        userId = sharedPref.getUserId();
        mUnregistered = userId.equals("GUEST");
        mFirstLunch = sharedPref.isFirstLunch();

        // INIT
        retryLayout = findViewById(R.id.error_layout);
        description = findViewById(R.id.error_description);
        progress = findViewById(R.id.splash_progress);

        ShimmerTextView shimmerTextView = findViewById(R.id.app_name);
        Typeface typeface = ResourcesCompat.getFont(mContext, R.font.shabnam_bold);
        shimmerTextView.setTypeface(typeface);

        Shimmer shimmer=new Shimmer();
        shimmer.setDuration(1000L).setDirection(Shimmer.ANIMATION_DIRECTION_RTL).start(shimmerTextView);

        // Shows the spinner and hides the error panel from the start, before the delayed first
        // attempt runs.
        handelProgress();

        // CLICK
        retry = findViewById(R.id.retry);
        // Tapping the button runs another attempt at once, with no delay.
        retry.setOnClickListener(v -> enter());


        // Posted on the shared handler, so onDestroy can clear the queue and stop this attempt if
        // the screen closes within the delay.
        handler.postDelayed(this::enter, DELAY_START);
    }

    /**
     * Makes one login attempt: it resets the screen to the spinner, then either reports no
     * connection at once or sends the login and handles the answer in the callback.
     */
    private void enter() {
        handelProgress();
        if (Utils.isOnline(mContext)){

            login = mService.login(userId,StaticConfig.VERSION_APP);
            login.enqueue(new Callback<ResponseModel>() {
                @Override
                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                    ResponseModel responseModel = response.body();
                    // A response with no parsed body, such as one with an error status, is treated
                    // like a server outage: an alert plus the error panel.
                    if (responseModel == null) {
                        Alerter.create((Activity) mContext)
                                .setTitle(mContext.getString(R.string.error))
                                .setText(mContext.getString(R.string.server_off))
                                .setBackgroundColorRes(R.color.colorRed)
                                .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                .setIcon(R.drawable.ic_warning)
                                .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                .show();

                        handelError(getString(R.string.server_off));
                    } else {
                        switch (responseModel.getCode()) {
                            case 201:
                                // mFirstLunch is checked first, so a first launch goes to the tour
                                // even for a guest; with first launch false and id "GUEST", the
                                // user goes to RegisterActivity.
                                startActivity(
                                        mFirstLunch
                                                ? new Intent(SplashActivity.this,ProductTourActivity.class)
                                                : mUnregistered
                                                ? new Intent(SplashActivity.this, RegisterActivity.class)
                                                : new Intent(SplashActivity.this, MainActivity.class));
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                // Finishing removes the splash from the back stack, so Back from
                                // the next screen does not return here.
                                finish();
                                break;
                            case 403:
                                startActivity(new Intent(SplashActivity.this, UnapproveUserActivity.class));
                                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                finish();
                                break;
                            default:
                                description.setText(responseModel.getMessage());
                                progress.setVisibility(View.GONE);
                                retryLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                        android.R.anim.fade_in));
                                retryLayout.setVisibility(View.VISIBLE);

                                // With an appendix the button becomes a download link that opens
                                // the appendix as a URI in any app that can view it; this listener
                                // replaces the one that called enter.
                                if (responseModel.getAppendix() != null) {
                                    retry.setVisibility(View.VISIBLE);
                                    retry.setText(getString(R.string.download));
                                    retry.setOnClickListener(v -> {
                                        Uri uri =  Uri.parse(responseModel.getAppendix());
                                        startActivity(new Intent(Intent.ACTION_VIEW,uri));
                                    });
                                }else {
                                    retry.setVisibility(View.GONE);
                                }
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseModel> call, Throwable t) {
                    // A login cancelled because the screen closed has nothing to tell.
                    if (call.isCanceled()) return;
                    Alerter.create((Activity) mContext)
                            .setTitle(mContext.getString(R.string.error))
                            .setText(mContext.getString(R.string.server_off))
                            .setBackgroundColorRes(R.color.colorRed)
                            .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                            .setIcon(R.drawable.ic_warning)
                            .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                            .show();

                    handelError(getString(R.string.server_off));
                }
            });
        }else handelError(getString(R.string.disconnect));

    }

    /**
     * Puts the message in the error panel, hides the spinner, fades the panel in and labels the
     * button as retry; used for no connection and for server failures.
     */
    private void handelError(String string) {
        description.setText(string);
        progress.setVisibility(View.GONE);
        retryLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                android.R.anim.fade_in));
        retryLayout.setVisibility(View.VISIBLE);
        retry.setText(getString(R.string.retry));
    }

    /**
     * Returns the screen to its loading state before every attempt.
     */
    private void handelProgress() {
        progress.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                android.R.anim.fade_in));
        progress.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
    }

    /**
     * Leaving the splash screen stops the first attempt's wait and the login call, so a closed
     * screen neither opens the next one nor shows an alert.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (login != null) login.cancel();
    }
}
