/*
 * First registration step: it takes a phone number, asks the server to send a one-time code to it
 * and, on success, moves to the verify step. A TextWatcher groups the digits with spaces as they
 * are typed. The click handler strips those spaces again and requires exactly 11 characters before
 * calling sendOTP. The number is kept in the shared mPhone field, and the PHONE multipart part is
 * built only after the server accepts it.
 */
package ir.garlania.aygh.Fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.marozzi.roundbutton.RoundButton;
import com.tapadoo.alerter.Alerter;

import ir.garlania.aygh.Model.ResponseModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentRegisterSendOTP extends BaseFragment {

    private EditText phoneInput;

    public FragmentRegisterSendOTP() {
    }

    public static FragmentRegisterSendOTP newInstance() {
        // A registration starts here, so the photo and reference code of an earlier one are dropped.
        mPhoto = null;
        mAvatar = mRef = null;
        return new FragmentRegisterSendOTP();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_send_otp, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        phoneInput = view.findViewById(R.id.phone_input);
        // Formatting is applied while typing; isFormattedPhone decides when the text is left
        // alone.
        phoneInput.addTextChangedListener(textWatcher(phoneInput));
        RoundButton btn = view.findViewById(R.id.next);

        btn.setButtonAnimationListener(new RoundButton.RoundButtonAnimationListener() {
            @Override
            public void onShowResultState() { }

            @Override
            public void onRevertMorphingEnd() { }

            @Override
            public void onShowProgress() { }

            @Override
            public void onApplyMorphingEnd() { }
        });

        btn.setOnClickListener(v -> {

            // The progress animation starts before validation, so each branch below ends by
            // setting a result state on the button.
            btn.startAnimation();

            Utils.hideKeyboard(mActivity);

            // Removes the spaces that the formatting added. For example, "0912 345 6789" becomes
            // "09123456789", which is 11 characters long and passes the check below.
            mPhone = phoneInput.getText().toString().trim().replaceAll(" ", "");

            if (mPhone.length() == 11) {
                mService.sendOTP(mPhone, StaticConfig.isGuestUser).enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        ResponseModel model = response.body();
                        // A null body, as Retrofit gives for a non-2xx HTTP reply, is shown as the
                        // server being off.
                        if (model == null) {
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
                        } else if (model.getCode() != 200) {
                            // The server answered but refused. Its own message is shown, and the
                            // button reverts after 4000 ms so the user can try again.
                            btn.setResultState(RoundButton.ResultState.FAILURE);
                            Alerter.create(mActivity)
                                    .setTitle(mActivity.getString(R.string.error))
                                    .setText(model.getMessage())
                                    .setBackgroundColorRes(R.color.colorRed)
                                    .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                                    .setIcon(R.drawable.ic_warning)
                                    .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                                    .show();

                            btn.postDelayed(btn::revertAnimation, 4000L);
                        } else {

                            btn.setResultState(RoundButton.ResultState.SUCCESS);
                            Alerter.create(mActivity)
                                    .setText(model.getMessage())
                                    .setBackgroundColorRes(R.color.colorGreen)
                                    .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                                    .setIcon(R.drawable.ic_verified)
                                    .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                                    .show();

                            // After a 1000 ms pause that leaves the success alert visible, the
                            // verify step opens and the PHONE part is built from the accepted
                            // number. mPhoneMB stays unchanged until this delayed block runs.
                            btn.postDelayed(() -> {
                                openFragment(FragmentRegisterVerify.newInstance(), true, true);
                                /*
                                 * Init MultiPart Body
                                 * */
                                mPhoneMB = MultipartBody.Part.createFormData("PHONE", mPhone);
                            }, 1000L);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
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
            } else {
                // A wrong length clears any PHONE part left from an earlier accepted number, then
                // flags the field and reverts the button after 4000 ms.
                mPhoneMB = null;
                phoneInput.setError(mActivity.getResources().getText(R.string.check_number));
                btn.setResultState(RoundButton.ResultState.FAILURE);
                btn.postDelayed(btn::revertAnimation, 4000L);
            }
        });

    }


    /**
     * Reformats the field on each change unless the text is already grouped. setText inside
     * onTextChanged fires this watcher again, where the new text is checked once more. The caret
     * is then placed after the last character.
     */
    private TextWatcher textWatcher(final EditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isFormattedPhone(s.toString()))
                    return;

                String formatted = Utils.formatPhoneNumber(s.toString());
                editText.setText(formatted);
                editText.setSelection(formatted.length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
    }


    /**
     * Tells whether the text already follows the grouping of four characters, then three, then the
     * rest, judging only the first two groups. For example, "0912" is true, "09123" is false and
     * gets formatted, "0912 34" is true and "0912 3456" is false. With three or more parts only
     * the first two lengths count, so "0912 345 6789" is true. An empty field splits into one
     * empty part and is true. Text made only of spaces splits into no parts and also counts as
     * formatted.
     */
    private boolean isFormattedPhone(String phone) {
        String[] parts = phone.split(" ");
        if (parts.length == 0) {
            return true;
        } else {
            if (parts.length == 1)
                return parts[0].length() <= 4;
            else if (parts.length == 2)
                return parts[0].length() == 4 && parts[1].length() <= 3;
            else
                return parts[0].length() == 4 && parts[1].length() == 3;
        }
    }
}
