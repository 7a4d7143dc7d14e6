/*
 * Collects a store's name, phone, address, postal code, province and city, then registers the user
 * with the server. Province and city are picked from SpinnerDialog lists. Picking a province loads
 * that province's cities through initCity and clears any earlier city choice, so a city can only
 * be chosen after a province. The Next button checks the inputs and turns each value into a
 * multipart form part. It sends these, with parts inherited from BaseFragment, through
 * mService.initUser. On success it saves the returned id and opens UnapproveUserActivity.
 */
package ir.garlania.aygh.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.marozzi.roundbutton.RoundButton;
import com.tapadoo.alerter.Alerter;

import ir.garlania.aygh.Activity.UnapproveUserActivity;
import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Dialog.SpinnerDialog;
import ir.garlania.aygh.Model.ResponseModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentRegisterStore extends BaseFragment {
    /**
     * Stays null until a province is picked, and the city row's click handler uses that to decide
     * between opening the city dialog and showing an error.
     */
    private ArrayList<String> cityItems;
    /**
     * Built again on every province choice by initCity, so it always lists the cities of the
     * latest province.
     */
    private SpinnerDialog cityDialog;
    private TextView cityTV;

    static FragmentRegisterStore newInstance() {
        return new FragmentRegisterStore();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in mActivity because the dialogs, alerts and network callbacks below all use this
        // Context.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_store, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        EditText storeName = view.findViewById(R.id.store_name_input),
                cityCode = view.findViewById(R.id.city_code_input),
                storeTel = view.findViewById(R.id.store_tel_input),
                storeAddress = view.findViewById(R.id.store_address_input),
                postalCode = view.findViewById(R.id.postal_code_input);
        TextView province = view.findViewById(R.id.province);
        // The list order matters: the position a user picks from it is passed to Utils.cityList to
        // choose the matching city list.
        ArrayList<String> provinceItems = Utils.provinceList(mActivity);

        SpinnerDialog provinceDialog = new SpinnerDialog(mActivity, provinceItems, getString(R.string.select_province), R.style.DialogAnimations_SmileWindow, getString(R.string.close));
        provinceDialog.bindOnSpinerListener((item, position) -> {
            province.setText(item);
            cityItems = Utils.cityList(mActivity, position);
            initCity(cityItems);
            // The province part is set only here, so Next fails validation while no province has
            // been chosen.
            mProvinceMB = MultipartBody.Part.createFormData("PROVINCE", item);
        });
        view.findViewById(R.id.province_layout).setOnClickListener(view13 -> provinceDialog.showSpinerDialog());

        cityTV = view.findViewById(R.id.city);
        // Until a province is picked, the city label prompts for a province; initCity later
        // changes it to a generic prompt.
        cityTV.setText(getString(R.string.select_province));
        view.findViewById(R.id.city_layout).setOnClickListener(view12 -> {
            if (cityItems != null) {
                cityDialog.showSpinerDialog();
            } else
                Alerter.create(mActivity)
                        .setTitle(mActivity.getString(R.string.error))
                        .setText(mActivity.getString(R.string.select_province))
                        .setBackgroundColorRes(R.color.colorRed)
                        .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                        .setIcon(R.drawable.ic_warning)
                        .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                        .show();
        });

        RoundButton next = view.findViewById(R.id.next);
        next.setOnClickListener(view1 -> {
            // The animation starts before validation, so every branch below must end it with a
            // result state. Failures revert after 4 seconds so the user can try again.
            next.startAnimation();
            Utils.hideKeyboard(mActivity);
            // Each required text field is checked by Utils.isEmpty with its own number, and both
            // picked parts, province and city, must exist. Any single failure stops the submit.
            if (Utils.isEmpty(storeName, 2) ||
                    Utils.isEmpty(cityCode, 3) ||
                    Utils.isEmpty(storeTel, 8) ||
                    Utils.isEmpty(storeAddress, 10) ||
                    mProvinceMB == null ||
                    mCityMB == null) {
                next.setResultState(RoundButton.ResultState.FAILURE);
                next.postDelayed(next::revertAnimation, 4000L);
            } else if (postalCode.getText().length() > 0 && postalCode.getText().length() < 10) {
                next.setResultState(RoundButton.ResultState.FAILURE);
                next.postDelayed(next::revertAnimation, 4000L);
                postalCode.setError(getString(R.string.check_input_value));
            } else {
                // Parts are built only after validation passes, so the inherited fields keep their
                // earlier values whenever the form is rejected.
                mStoreNameMB = MultipartBody.Part.createFormData("STORE_NAME", storeName.getText().toString());
                mCityCodeMB = MultipartBody.Part.createFormData("CITY_CODE", cityCode.getText().toString());
                mStoreTelMB = MultipartBody.Part.createFormData("STORE_TEL", storeTel.getText().toString());
                mAddressMB = MultipartBody.Part.createFormData("ADDRESS", storeAddress.getText().toString());
                mPostalCodeMB = MultipartBody.Part.createFormData("POSTAL_CODE", postalCode.getText().toString());
                // Sends the app's version number, from StaticConfig, along with the registration.
                MultipartBody.Part mVersion = MultipartBody.Part.createFormData("VERSION", String.valueOf(StaticConfig.VERSION_APP));
                // The argument order must match the service method's parameter order. The phone,
                // name, avatar, referral and email parts come from fields inherited from
                // BaseFragment, not from this form.
                mService.initUser(
                        mPhoneMB,
                        mFirstNameMB,
                        mLastNameMB,
                        mAvatar,
                        mRef,
                        mStoreNameMB,
                        mCityCodeMB,
                        mStoreTelMB,
                        mProvinceMB,
                        mCityMB,
                        mAddressMB,
                        mPostalCodeMB,
                        mEmailMB,
                        mVersion
                ).enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseModel> call, @NonNull Response<ResponseModel> response) {
                        // Retrofit gives a null body when the HTTP status is not successful or the
                        // body cannot be parsed. That case is treated the same as the server being
                        // unreachable.
                        ResponseModel result = response.body();
                        if (result == null) {
                            next.setResultState(RoundButton.ResultState.FAILURE);
                            next.postDelayed(next::revertAnimation, 4000L);
                            Alerter.create(mActivity)
                                    .setTitle(mActivity.getString(R.string.error))
                                    .setText(mActivity.getString(R.string.server_off))
                                    .setBackgroundColorRes(R.color.colorRed)
                                    .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                                    .setIcon(R.drawable.ic_warning)
                                    .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                                    .show();
                        } else if (result.getCode() != 200) {
                            next.setResultState(RoundButton.ResultState.FAILURE);
                            next.postDelayed(next::revertAnimation, 4000L);
                            Alerter.create(mActivity)
                                    .setTitle(mActivity.getString(R.string.error))
                                    .setText(result.getMessage())
                                    .setBackgroundColorRes(R.color.colorRed)
                                    .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                                    .setIcon(R.drawable.ic_warning)
                                    .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                                    .show();
                        } else {
                            next.setResultState(RoundButton.ResultState.SUCCESS);
                            // The appendix returned by the server is saved as the guest id or the
                            // user id, depending on StaticConfig.isGuestUser.
                            if (StaticConfig.isGuestUser) new SharedPreferences(mActivity).setGuestUserId(result.getAppendix());
                            else new SharedPreferences(mActivity).setUserId(result.getAppendix());
                            Alerter.create(mActivity)
                                    .setText(result.getMessage())
                                    .setBackgroundColorRes(R.color.colorGreen)
                                    .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                                    .setIcon(R.drawable.ic_verified)
                                    .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                                    .show();
                            // The 1-second delay lets the success state and the alert show before
                            // leaving. finishAffinity removes this activity and the ones below it
                            // in the task, so Back cannot return to registration.
                            next.postDelayed(() -> {
                                startActivity(new Intent(mActivity, UnapproveUserActivity.class));
                                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                                getActivity().finishAffinity();
                            }, 1000L);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseModel> call, @NonNull Throwable t) {
                        // Only the throwable's message is logged, and String.valueOf turns a null
                        // message into the text "null".
                        Log.e("BPI-ERROR", String.valueOf(t.getMessage()));
                        next.setResultState(RoundButton.ResultState.FAILURE);
                        next.postDelayed(next::revertAnimation, 4000L);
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
        });
    }

    /**
     * Clears mCityMB and resets the label so that a city picked under a previous province cannot
     * be submitted with the new province. The new dialog replaces the previous one.
     */
    private void initCity(ArrayList<String> cities) {
        cityTV.setText(getText(R.string.select));
        mCityMB = null;
        cityDialog = new SpinnerDialog(mActivity, cities, getString(R.string.select_city), R.style.DialogAnimations_SmileWindow, getString(R.string.close));
        cityDialog.bindOnSpinerListener((item, position) -> {
            cityTV.setText(item);
            mCityMB = MultipartBody.Part.createFormData("CITY", item);
        });
    }
}
