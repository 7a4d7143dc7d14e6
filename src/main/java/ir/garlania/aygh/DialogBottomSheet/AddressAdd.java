/*
 * Collects a shop address in a bottom sheet and sends it to the server for the stored user. The
 * user picks a province, which loads that province's city list and builds a new city picker. The
 * user then picks a city and fills the text fields. The submit button checks the fields locally,
 * sends the request through ApiService, and reports the outcome with the button's result state and
 * an Alerter banner. Only a response with code 200 calls the registered OnResult listener and
 * closes the sheet, so OnResultListener must be called before the user can submit.
 */
package ir.garlania.aygh.DialogBottomSheet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.marozzi.roundbutton.RoundButton;
import com.tapadoo.alerter.Alerter;

import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Dialog.SpinnerDialog;
import ir.garlania.aygh.Model.ResponseModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddressAdd extends BottomSheetDialogFragment {
    private Context mContext;
    private String mUserId;
    private ApiService mService;
    private TextView cityTV;
    private SpinnerDialog cityDialog;
    /**
     * Stays null until a province is picked, and the city row uses that null to refuse to open its
     * picker.
     */
    private ArrayList<String> cityItems;
    /**
     * Both stay null until picked from their dialogs, and the submit check rejects null; mCity is
     * cleared again whenever the province changes.
     */
    private String mProvince, mCity;
    /**
     * Set through OnResultListener and invoked only after the server accepts the address, just
     * before the sheet is dismissed.
     */
    private OnResult onResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // The user id is read once here and sent with every add request from this sheet.
        mUserId = new SharedPreferences(mContext).getUserId();
        mService = StaticConfig.getApiService();

        // ADJUST_RESIZE on the host activity's window makes the keyboard shrink the layout instead
        // of covering the lower inputs.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_address_add, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EditText cityCodeInput = (EditText) view.findViewById(R.id.city_code_input);
        EditText storeTelInput = (EditText) view.findViewById(R.id.store_tel_input);
        EditText storeAddressInput = (EditText) view.findViewById(R.id.store_address_input);
        EditText postalCodeInput = (EditText) view.findViewById(R.id.postal_code_input);
        EditText phoneInput = (EditText) view.findViewById(R.id.phone_input);

        TextView provinceTV = (TextView) view.findViewById(R.id.province);
        ArrayList<String> province = Utils.provinceList(mContext);
        SpinnerDialog provinceList = new SpinnerDialog((Activity) mContext, province, getString(R.string.select_province), R.style.DialogAnimations_SmileWindow, getString(R.string.close));
        // The picked province's list position selects its cities through Utils.cityList, and
        // initCity then replaces the city dialog, so a city chosen under an earlier province is
        // discarded.
        provinceList.bindOnSpinerListener((item, position) -> {
            provinceTV.setText(item);
            cityItems = Utils.cityList(mContext, position);
            initCity(cityItems);
            mProvince = item;
        });

        view.findViewById(R.id.province_layout).setOnClickListener((v) -> provinceList.showSpinerDialog());

        cityTV = (TextView) view.findViewById(R.id.city);
        // The city label starts with the province prompt, because no city list exists until a
        // province is chosen.
        cityTV.setText(getString(R.string.select_province));

        view.findViewById(R.id.city_layout).setOnClickListener((v) -> {
            // Before any province is picked, cityDialog has not been built, so a warning banner is
            // shown instead of opening it.
            if (cityItems != null)
                cityDialog.showSpinerDialog();
            else
                Alerter.create((Activity) mContext)
                        .setTitle(mContext.getString(R.string.error))
                        .setText(mContext.getString(R.string.select_province))
                        .setBackgroundColorRes(R.color.colorRed)
                        .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                        .setIcon(R.drawable.ic_warning)
                        .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                        .show();
        });

        RoundButton btn = (RoundButton) view.findViewById(R.id.next);
        btn.setOnClickListener((v) -> {
            btn.startAnimation();
            // Each required field must pass Utils.isEmpty against its own number (11, 3, 7, 10),
            // and both pickers must have a value. Otherwise the button shows failure and reverts
            // after 4000 ms so the user can retry.
            if (Utils.isEmpty(phoneInput, 11) || Utils.isEmpty(cityCodeInput, 3) || Utils.isEmpty(storeTelInput, 7) || Utils.isEmpty(storeAddressInput, 10) ||
                    mProvince == null || mCity == null) {
                btn.setResultState(RoundButton.ResultState.FAILURE);
                btn.postDelayed(btn::revertAnimation, 4000);
            } else if (postalCodeInput.getText().length() > 0 && postalCodeInput.getText().length() < 10) {
                btn.setResultState(RoundButton.ResultState.FAILURE);
                btn.postDelayed(btn::revertAnimation, 4000);
                postalCodeInput.setError(getString(R.string.check_input_value));
            } else {
                String cityCode = cityCodeInput.getText().toString();
                String storeTel = storeTelInput.getText().toString();
                String storeAddress = storeAddressInput.getText().toString();
                String postalCode = postalCodeInput.getText().toString();
                String phone = phoneInput.getText().toString();

                // The request runs asynchronously, and every field is sent as raw text, with an
                // empty postal code passed as an empty string.
                mService.userAddressAdd(mUserId, cityCode, storeTel, mProvince, mCity, storeAddress, postalCode, phone).enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        ResponseModel model = response.body();
                        // Retrofit gives a null body for unsuccessful HTTP responses, so this
                        // branch treats those like an unreachable server.
                        if (model == null) {
                            btn.setResultState(RoundButton.ResultState.FAILURE);
                            btn.postDelayed(btn::revertAnimation, 4000);

                            Alerter.create((Activity) mContext)
                                    .setTitle(mContext.getString(R.string.error))
                                    .setText(mContext.getString(R.string.server_off))
                                    .setBackgroundColorRes(R.color.colorRed)
                                    .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                    .setIcon(R.drawable.ic_warning)
                                    .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                    .show();
                        } else if (model.getCode() != 200) {
                            // The server can still reject the request with a code other than 200,
                            // and its own message is shown in the banner.
                            btn.setResultState(RoundButton.ResultState.FAILURE);
                            Alerter.create((Activity) mContext)
                                    .setTitle(mContext.getString(R.string.error))
                                    .setText(model.getMessage())
                                    .setBackgroundColorRes(R.color.colorRed)
                                    .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                    .setIcon(R.drawable.ic_warning)
                                    .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                    .show();
                            btn.postDelayed(btn::revertAnimation, 4000);
                        } else {
                            // This is the only branch that never reverts the button, because the
                            // listener runs and the sheet closes right after.
                            btn.setResultState(RoundButton.ResultState.SUCCESS);
                            Alerter.create((Activity) mContext)
                                    .setText(model.getMessage())
                                    .setBackgroundColorRes(R.color.colorGreen)
                                    .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                    .setIcon(R.drawable.ic_verified)
                                    .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                    .show();

                            onResult.OnAfterResult();
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        // Transport errors such as no connection or timeouts end here;
                        // String.valueOf keeps the log call working when the message is null.
                        Log.e("BPI-ERROR", String.valueOf(t.getMessage()));
                        btn.setResultState(RoundButton.ResultState.FAILURE);
                        btn.postDelayed(btn::revertAnimation, 4000);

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
        });
    }

    private void initCity(ArrayList<String> city) {
        // Resets the label and the chosen city, then builds a fresh city dialog over the given
        // list, whose listener stores the selection into mCity.
        cityTV.setText(getText(R.string.select));
        mCity = null;
        cityDialog = new SpinnerDialog((Activity) mContext, city, getString(R.string.select_city), R.style.DialogAnimations_SmileWindow, getString(R.string.close));
        cityDialog.bindOnSpinerListener((item, position) -> {
            cityTV.setText(item);
            mCity = item;
        });
    }

    /**
     * Registers the callback run after a successful save and must be set before the user submits.
     */
    public void OnResultListener(OnResult listener) {
        onResult = listener;
    }

    public interface OnResult {
        void OnAfterResult();
    }
}
