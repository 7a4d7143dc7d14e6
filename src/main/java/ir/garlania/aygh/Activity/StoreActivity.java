/*
 * Shows the user's store details and lets them be edited and saved. onCreate loads the record
 * through an Rx call while a progress dialog is up, and setData fills the fields. The single
 * button switches mode through isEdit: the first tap unlocks the fields, and a later tap checks
 * them, locks them again and sends updateStore through a Retrofit callback whose result drives the
 * button's animation and an alert. A load error opens a dialog whose confirm runs the request
 * again, and the shared disposable is disposed in onDestroy.
 */
package ir.garlania.aygh.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.marozzi.roundbutton.RoundButton;
import com.tapadoo.alerter.Alerter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Model.ResponseModel;
import ir.garlania.aygh.Model.StoreRequestModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreActivity extends AppCompatActivity {

    private Context mContext;
    private String mUserId;
    private ApiService mService;
    /**
     * Holds the load subscription so that onDestroy can dispose it and a late result does not
     * reach the views.
     */
    private CompositeDisposable disposable;

    /**
     * Created on first use by isProgressing and reused both for the progress spinner and, through
     * Logcat.dialogError, for the load error.
     */
    private AlertDialog alertDialog;

    private EditText storeNameET,cityCodeET,storeTelET,storeAddressET,storePostalCodeET;
    private TextView provinceTV,cityTV;
    private RoundButton btn;
    /**
     * False while the fields are read-only; only enabled changes it, so it always matches the
     * fields' state and the button label.
     */
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        setContentView(R.layout.activity_store);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mContext = this;
        mUserId = new SharedPreferences(mContext).getUserId();
        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();

        //INIT
        storeNameET = findViewById(R.id.store_name_input);
        cityCodeET = findViewById(R.id.city_code_input);
        storeTelET = findViewById(R.id.store_tel_input);
        storeAddressET = findViewById(R.id.store_address_input);
        storePostalCodeET = findViewById(R.id.postal_code_input);
        provinceTV = findViewById(R.id.province);
        cityTV = findViewById(R.id.city);

        // BUTTON
        btn = findViewById(R.id.next);
        btn.setOnClickListener(v -> {
            // In read-only mode a tap only unlocks the fields and nothing is sent.
            if (!isEdit) enabled(true);
            else if (!Utils.isEmpty(storeNameET, 2) &&
                    !Utils.isEmpty(cityCodeET, 3) &&
                    !Utils.isEmpty(storeTelET, 7) &&
                    !Utils.isEmpty(storeAddressET, 10)){
                // Locking the fields sets isEdit to false, so the next tap unlocks them again
                // rather than sending a second time.
                enabled(false);
                updateData(
                        storeNameET.getText().toString().trim(),
                        cityCodeET.getText().toString().trim(),
                        storeTelET.getText().toString().trim(),
                        storeAddressET.getText().toString().trim(),
                        storePostalCodeET.getText().toString().trim());
            }
        });


        // The fields keep their layout state until setData fills them.
        request();
    }


    /**
     * Shows the progress dialog before subscribing; the call runs on an IO thread, and its result
     * comes back on the main thread to setData or handleError.
     */
    private void request(){
        isProgressing(true);
        disposable.add(
                mService.storeRequest(mUserId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::setData,this::handleError));
    }


    /**
     * Fills every field from the loaded model and closes the progress dialog only on success; on
     * error the result goes to handleError instead.
     */
    private void setData(StoreRequestModel model){
        storeNameET.setText(model.getStoreName());
        cityCodeET.setText(model.getCityCode());
        storeTelET.setText(model.getTel());
        storeAddressET.setText(model.getAddress());
        storePostalCodeET.setText(model.getPostalCode());
        provinceTV.setText(model.getProvince());
        cityTV.setText(model.getCity());

        isProgressing(false);
    }

    /**
     * Sends the trimmed values; the button's loading animation runs until the callback sets a
     * result state.
     */
    private void updateData(String storeName, String cityCode, String tel, String address, String postalCode) {

        btn.startAnimation();

        mService.updateStore(mUserId,storeName, cityCode, tel, address, postalCode)
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        ResponseModel responseModel = response.body();
                        // A missing body counts as a server outage: failure state, a generic
                        // alert, and the button reverts after 4 seconds so another save can be
                        // tried.
                        if (responseModel == null) {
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
                        } else if (responseModel.getCode() != 200) {
                            // Any code other than 200 shows the server's own message, and the
                            // button reverts after 4 seconds.
                            btn.setResultState(RoundButton.ResultState.FAILURE);
                            Alerter.create((Activity) mContext)
                                    .setTitle(mContext.getString(R.string.error))
                                    .setText(responseModel.getMessage())
                                    .setBackgroundColorRes(R.color.colorRed)
                                    .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                    .setIcon(R.drawable.ic_warning)
                                    .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                    .show();
                            btn.postDelayed(btn::revertAnimation, 4000);
                        } else {
                            // On code 200 a green alert shows the server's message, and the screen
                            // closes 1 second later.
                            btn.setResultState(RoundButton.ResultState.SUCCESS);
                            Alerter.create((Activity) mContext)
                                    .setText(responseModel.getMessage())
                                    .setBackgroundColorRes(R.color.colorGreen)
                                    .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                    .setIcon(R.drawable.ic_verified)
                                    .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                    .show();
                            btn.postDelayed(() -> finish(), 1000);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        // t.getMessage() can be null for some throwables, and Log takes no null
                        // message.
                        Log.e("BPI-ERROR", String.valueOf(t.getMessage()));
                        // A network failure is shown the same way as a missing body.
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


    /**
     * Sets every field's enabled state, moves focus to the first field or to the button, labels
     * the button save while editing or update while locked, and records the mode in isEdit.
     */
    private void enabled(final boolean userEnabled){

        storeNameET.setEnabled(userEnabled);
        cityCodeET.setEnabled(userEnabled);
        storeTelET.setEnabled(userEnabled);
        storeAddressET.setEnabled(userEnabled);
        storePostalCodeET.setEnabled(userEnabled);


        if (userEnabled) storeNameET.requestFocus();
        else btn.requestFocus();


        btn.setText(
                userEnabled
                        ? getString(R.string.save)
                        : getString(R.string.update));

        isEdit = userEnabled;
    }


    /**
     * Confirm runs the whole load again, which shows the progress dialog again.
     */
    private void handleError(Throwable throwable){
        Logcat.dialogError(mContext,alertDialog,throwable.getMessage())
                .setConfirmClickListener(dialog -> request())
                .show();
    }


    /**
     * Creates the dialog on first use, then shows it as a progress dialog or dismisses it.
     */
    private void isProgressing(boolean isProgress){
        if (alertDialog == null){
            alertDialog = new AlertDialog(mContext);
        }

        if (isProgress){
            alertDialog.setType(AlertDialog.PROGRESS_TYPE).show();
        }else {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.dispose();
        // Drops the spinner's pending show, so it never opens on the closed screen.
        isProgressing(false);
    }
}
