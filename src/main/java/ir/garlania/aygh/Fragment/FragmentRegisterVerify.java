/*
 * Checks the 4-digit code sent to the phone in mPhone and sends the user down one of several paths
 * based on the server's reply. A code can be submitted either with the button or when the OTP
 * field is filled in. Both ways call verify, which passes the code and phone to mService.verifyOTP
 * and switches on the response code. A 60-second CountDownTimer keeps the resend link disabled.
 * startTimer, resend, the success branches and onDestroy all share the single timer field, and it
 * is cancelled before the screen is left or destroyed.
 */
package ir.garlania.aygh.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.broooapps.otpedittext2.OtpEditText;
import com.marozzi.roundbutton.RoundButton;
import com.tapadoo.alerter.Alerter;

import ir.garlania.aygh.Activity.MainActivity;
import ir.garlania.aygh.Activity.UnapproveUserActivity;
import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Model.ResponseModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.StaticConfig;

import java.net.HttpURLConnection;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentRegisterVerify extends BaseFragment {
    /**
     * The countdown length in milliseconds, so 60 seconds, ticking once per second.
     */
    private final int TIMER = 60000;
    private OtpEditText code;
    private RoundButton btn;
    private TextView resend_timer;
    /**
     * Only one countdown exists at a time: startTimer cancels the old timer before it creates a
     * new one.
     */
    private CountDownTimer timer;

    static FragmentRegisterVerify newInstance() {
        return new FragmentRegisterVerify();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_verify, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView detail = view.findViewById(R.id.detail);
        // mPhone is inherited from BaseFragment and is put into the explanation text that tells
        // the user where the code was sent.
        detail.setText(getString(R.string.confirmation_code_detail, mPhone));
        code = view.findViewById(R.id.code_input);
        btn = view.findViewById(R.id.next);
        // The button submits only when the field holds exactly 4 characters. Any other length does
        // nothing, with no message.
        btn.setOnClickListener(v -> {
            String _code = Objects.requireNonNull(code.getText()).toString();
            if (_code.length() == 4) {
                verify(_code);
            }
        });
        code.setFocusable(true);
        // The OTP field's completion listener calls verify directly with the entered code, so the
        // code can be sent without pressing the button.
        code.setOnCompleteListener(this::verify);

        resend_timer = view.findViewById(R.id.resend);
        resend_timer.setOnClickListener(v -> resend());
        // The countdown starts as soon as the view exists, because the code was just sent before
        // this screen opened.
        startTimer();

        // Lets the user go back to the phone-entry fragment if the number shown is wrong.
        view.findViewById(R.id.invalid_mobile).setOnClickListener(view1 -> openFragment(FragmentRegisterSendOTP.newInstance(), false, true));
    }

    private void verify(String code) {
        btn.startAnimation();
        mService.verifyOTP(code, mPhone).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(@NonNull Call<ResponseModel> call, @NonNull Response<ResponseModel> response) {
                ResponseModel resp = response.body();
                if (resp == null) {
                    btn.setResultState(RoundButton.ResultState.FAILURE);
                    btn.postDelayed(btn::revertAnimation, 4000L);
                    Alerter.create(mActivity)
                            .setTitle(mActivity.getString(R.string.error))
                            .setText(mActivity.getString(R.string.server_off))
                            .setBackgroundColorRes(R.color.colorRed)
                            .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                            .setIcon(R.drawable.ic_warning)
                            .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                            .show();
                } else {
                    switch (resp.getCode()) {
                        // Code 201 clears the cart when the database exists and saves the appendix
                        // as the guest or user id. It then cancels the timer, so onFinish never
                        // updates the view after the screen is gone, and opens MainActivity after
                        // 1 second, clearing the task below it.
                        case HttpURLConnection.HTTP_CREATED:
                            if (StaticConfig.bpiDatabase != null)
                                StaticConfig.bpiDatabase.cartDAO().emptyCard();
                            btn.setResultState(RoundButton.ResultState.SUCCESS);
                            if (StaticConfig.isGuestUser) new SharedPreferences(mActivity).setGuestUserId(resp.getAppendix());
                            else new SharedPreferences(mActivity).setUserId(resp.getAppendix());
                            timer.cancel();
                            btn.postDelayed(() -> {
                                mActivity.startActivity(new Intent(mActivity, MainActivity.class));
                                getActivity().finishAffinity();
                            }, 1000L);
                            break;
                        // Code 250 saves no id and stays in this activity, opening the profile
                        // fragment next after the success state has shown for 1 second.
                        case 250:
                            btn.setResultState(RoundButton.ResultState.SUCCESS);

                            timer.cancel();
                            btn.postDelayed(() -> openFragment(FragmentRegisterProfile.newInstance(), true, true), 1000L);
                            break;
                        // 403 and 404 share a branch. The appendix is saved as the guest or user
                        // id, as for 201, and the flow opens UnapproveUserActivity with the
                        // success state shown.
                        case HttpURLConnection.HTTP_FORBIDDEN:
                        case HttpURLConnection.HTTP_NOT_FOUND:
                            btn.setResultState(RoundButton.ResultState.SUCCESS);
                            if (StaticConfig.isGuestUser) new SharedPreferences(mActivity).setGuestUserId(resp.getAppendix());
                            else new SharedPreferences(mActivity).setUserId(resp.getAppendix());
                            timer.cancel();
                            btn.postDelayed(() -> {
                                mActivity.startActivity(new Intent(mActivity, UnapproveUserActivity.class));
                                getActivity().finishAffinity();
                            }, 1000L);
                            break;
                        // Any other code is a failure. The server's message is shown, and the
                        // button reverts after 4 seconds so the user can enter the code again.
                        default:
                            btn.setResultState(RoundButton.ResultState.FAILURE);
                            btn.postDelayed(btn::revertAnimation, 4000L);
                            Alerter.create(mActivity)
                                    .setTitle(mActivity.getString(R.string.error))
                                    .setText(resp.getMessage())
                                    .setBackgroundColorRes(R.color.colorRed)
                                    .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                                    .setIcon(R.drawable.ic_warning)
                                    .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                                    .show();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseModel> call, @NonNull Throwable t) {
                btn.setResultState(RoundButton.ResultState.FAILURE);
                btn.postDelayed(btn::revertAnimation, 4000L);
                Alerter.create(mActivity)
                        .setTitle(mActivity.getString(R.string.error))
                        .setText(mActivity.getString(R.string.server_off))
                        .setBackgroundColorRes(R.color.colorRed)
                        .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                        .setIcon(R.drawable.ic_warning)
                        .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                        .show();
            }
        });
    }

    /**
     * Starts the countdown at once, so the resend link is disabled while the request is pending.
     * If the send succeeds, the countdown starts again, giving a full 60 seconds counted from the
     * server's confirmation.
     */
    private void resend() {
        startTimer();
        // Sends the phone number together with the guest flag from StaticConfig.
        mService.sendOTP(mPhone, StaticConfig.isGuestUser ).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(@NonNull Call<ResponseModel> call, @NonNull Response<ResponseModel> response) {
                ResponseModel resp = response.body();
                if (resp == null) {
                    Alerter.create(mActivity)
                            .setTitle(mActivity.getString(R.string.error))
                            .setText(mActivity.getString(R.string.server_off))
                            .setBackgroundColorRes(R.color.colorRed)
                            .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                            .setIcon(R.drawable.ic_warning)
                            .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                            .show();
                } else {
                    // Only a body code of 200 counts as a successful resend. Any other code shows
                    // the server's message in red.
                    if (resp.getCode() != HttpURLConnection.HTTP_OK) {
                        Alerter.create(mActivity)
                                .setTitle(mActivity.getString(R.string.error))
                                .setText(resp.getMessage())
                                .setBackgroundColorRes(R.color.colorRed)
                                .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                                .setIcon(R.drawable.ic_warning)
                                .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                                .show();
                    } else {
                        Alerter.create(mActivity)
                                .setText(resp.getMessage())
                                .setBackgroundColorRes(R.color.colorGreen)
                                .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                                .setIcon(R.drawable.ic_warning)
                                .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                                .show();
                        startTimer();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseModel> call, @NonNull Throwable t) {
                Alerter.create(mActivity)
                        .setTitle(mActivity.getString(R.string.error))
                        .setText(mActivity.getString(R.string.server_off))
                        .setBackgroundColorRes(R.color.colorRed)
                        .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                        .setIcon(R.drawable.ic_warning)
                        .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                        .show();
            }
        });
    }

    private void startTimer() {
        resend_timer.setClickable(false);
        resend_timer.setTextColor(ContextCompat.getColor(mActivity, R.color.colorGray));

        // stop a countdown that is still running so only one timer drives the view
        if (timer != null) timer.cancel();
        timer = new CountDownTimer(TIMER, 1000) {
            // Holds the last second count written to the label, starting at 0, so the text is only
            // redrawn when the rounded value changes.
            int secondsLeft = 0;

            @Override
            public void onTick(long ms) {
                // Tick times drift by a few milliseconds, so the value is rounded. For example,
                // 59987 ms becomes 59.987, which rounds to 60. That differs from 0, so the label
                // shows 60; a later tick near 58980 ms rounds to 59 and updates it again.
                float seconds = ms / 1000.0f;
                if (Math.round(seconds) != secondsLeft) {
                    secondsLeft = Math.round(seconds);
                    resend_timer.setText(mActivity.getString(R.string.resend_timer_format, secondsLeft));
                }
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the link can be clicked again and its darker color
                // shows that resend is available.
                resend_timer.setClickable(true);
                resend_timer.setText(getString(R.string.resend));
                resend_timer.setTextColor(ContextCompat.getColor(mActivity, R.color.colorGrayDark));
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so that no later tick or onFinish touches the views of a destroyed
        // fragment.
        if (timer != null) timer.cancel();
    }
}
