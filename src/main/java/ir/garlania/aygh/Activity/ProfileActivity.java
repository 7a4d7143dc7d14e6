/*
 * Shows the profile of the user whose id is stored in SharedPreferences and lets that user edit
 * and resubmit it. onCreate calls request, which fetches the profile off the main thread; setData
 * then fills the fields and swaps the spinner for the form. The main button switches into edit
 * mode through enabled. In edit mode it validates the names and calls updateData, which sends a
 * multipart Retrofit call. A photo picked while editing comes back through onActivityResult, is
 * kept in avatarMB, is previewed, and goes out with the next save. isEdit and avatarMB are the
 * state that the click handlers share.
 */
package ir.garlania.aygh.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.makeramen.roundedimageview.RoundedImageView;
import com.marozzi.roundbutton.RoundButton;
import com.squareup.picasso.Picasso;
import com.tapadoo.alerter.Alerter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Dialog.UploadImage.UploadPhoto;
import ir.garlania.aygh.Model.ProfileRequestModel;
import ir.garlania.aygh.Model.ResponseModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AppCompatActivity {

    private RoundedImageView photoIV;
    private EditText firstNameET, lastNameET, phoneET, emailET;
    private RoundButton btn;
    private View progress, parent;
    /**
     * Only enabled assigns this, so it always matches whether the name and email fields are
     * unlocked and whether the button reads save or update.
     */
    private boolean isEdit = false;

    private Context mContext;
    private ApiService mService;
    private String mUserId;
    private CompositeDisposable disposable;
    private AlertDialog alertDialog;
    /**
     * Multipart PHOTO part built from the last picked image. It stays null until a photo is
     * picked, and later saves on this screen reuse it.
     */
    private MultipartBody.Part avatarMB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so that the inflated views get the guest or
        // regular style.
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        setContentView(R.layout.activity_profile);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mContext = this;
        SharedPreferences sharedPreferences = new SharedPreferences(mContext);
        mUserId = sharedPreferences.getUserId();
        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();
        alertDialog = new AlertDialog(mContext);

        progress = findViewById(R.id.progress);
        parent = findViewById(R.id.parent);
        photoIV = findViewById(R.id.avatar);
        firstNameET = findViewById(R.id.first_name_input);
        lastNameET = findViewById(R.id.last_name_input);
        phoneET = findViewById(R.id.phone_input);
        emailET = findViewById(R.id.email_input);

        View uploadProfileBtn = findViewById(R.id.select_img);
        btn = findViewById(R.id.next);
        // When isEdit is false, a tap only unlocks the fields. In edit mode the tap saves only
        // when Utils.isEmpty(..., 3) is false for both name fields; otherwise it does nothing. The
        // fields are locked before the request, so after any outcome isEdit is false and the next
        // tap starts by unlocking again.
        btn.setOnClickListener(v -> {
            if (!isEdit) {
                enabled(true);
            }
            else if (!Utils.isEmpty(firstNameET, 3) && !Utils.isEmpty(lastNameET, 3)) {
                enabled(false);
                // Phone is not sent, because enabled never unlocks phoneET and it stays
                // display-only.
                updateData(firstNameET.getText().toString().trim(),
                        lastNameET.getText().toString().trim(),
                        emailET.getText().toString().trim(),
                        avatarMB);
            }
        });

        // Taps made outside edit mode are ignored, so a photo can only be chosen while editing.
        uploadProfileBtn.setOnClickListener(v -> {
            if (isEdit) {
                UploadPhoto photo = new UploadPhoto(mContext);
                photo.show(getSupportFragmentManager(), photo.getTag());
            }
        });

        // The profile loads once per creation; handleError can trigger a reload.
        request();
    }

    private void request () {
        isProgressing(true);
        // Work subscribes on the io scheduler and delivers on the main thread, so setData and
        // handleError can touch views. The subscription is kept in disposable so that onDestroy
        // can cancel it.
        disposable.add(mService.profileRequest(mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setData, this::handleError));
    }

    /**
     * The photo is loaded only when the model has a URL; otherwise photoIV is left as it was.
     * Hiding the spinner comes last, so the form appears only after it is filled.
     */
    private void setData(ProfileRequestModel model) {
        if (model.getPhoto() != null)
            Picasso.get().load(model.getPhoto()).placeholder(R.drawable.image_loding).error(R.drawable.image_loding_error).into(photoIV);

        firstNameET.setText(model.getFirstName());
        lastNameET.setText(model.getLastName());
        phoneET.setText(model.getPhone());
        emailET.setText(model.getEmail());

        isProgressing(false);
    }

    /**
     * Sends the user id, names and email as form-data parts together with the optional avatar
     * part. A null body or a network failure shows server_off. A body whose code is not 200 shows
     * the server message. Both of those cases revert the button after 4000 ms. Code 200 shows the
     * message in green and closes the screen after 1000 ms.
     */
    private void updateData(String fname, String lname, String email, MultipartBody.Part avatar) {
        btn.startAnimation();
        // These form keys, together with PHOTO in onActivityResult, are what updateProfile sends,
        // so renaming any of them changes the request.
        MultipartBody.Part uid = MultipartBody.Part.createFormData("USER_ID", mUserId);
        MultipartBody.Part first = MultipartBody.Part.createFormData("FIRST_NAME", fname);
        MultipartBody.Part last = MultipartBody.Part.createFormData("LAST_NAME", lname);
        MultipartBody.Part mail = MultipartBody.Part.createFormData("EMAIL", email);
        mService.updateProfile(uid, first, last, mail, avatar)
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        ResponseModel model = response.body();
                        // Retrofit leaves the body null for non-2xx responses, so those replies
                        // end up here.
                        if (model == null) {
                            btn.setResultState(RoundButton.ResultState.FAILURE);
                            // After 4 s the button returns to normal. Because the fields are still
                            // locked, the next tap re-enters edit mode rather than resaving.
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
                        else {
                            if (model.getCode() != 200) {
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
                            }
                            else {
                                btn.setResultState(RoundButton.ResultState.SUCCESS);
                                Alerter.create((Activity) mContext)
                                        .setText(model.getMessage())
                                        .setBackgroundColorRes(R.color.colorGreen)
                                        .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                        .setIcon(R.drawable.ic_verified)
                                        .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                        .show();
                                // The 1000 ms delay lets the success state and the banner show
                                // before the activity closes.
                                btn.postDelayed(() -> finish(), 1000);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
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

    /**
     * Locks or unlocks the name and email fields. When unlocking it focuses first name; when
     * locking it moves focus to the button so no field keeps it. It then sets the button label and
     * records the mode in isEdit. phoneET is never changed here.
     */
    private void enabled(boolean state) {
        firstNameET.setEnabled(state);
        lastNameET.setEnabled(state);
        emailET.setEnabled(state);

        if (state) firstNameET.requestFocus();
        else btn.requestFocus();

        btn.setText(getString(state ? R.string.save : R.string.update));
        isEdit = state;
    }

    /**
     * Shows the picked image as a preview only; nothing is uploaded until save.
     */
    private void loadProfile(String url) {
        Picasso.get().load(url).placeholder(R.drawable.image_loding).error(R.drawable.image_loding_error).into(photoIV);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 1881 is the result code of a picked photo
        if (resultCode == 1881 && data != null) {
            // The picked image's Uri comes from the path extra, and the type extra becomes the
            // part's filename.
            Uri ImageUri = data.getParcelableExtra("path");

            // The image bytes are read here, once, through Utils.getBytesImage with 400, so a save
            // sends whatever was read at pick time.
            RequestBody requestFile =
                    RequestBody.create(MediaType.parse("image/*"), Utils.getBytesImage(mContext, ImageUri, 400));
            avatarMB = MultipartBody.Part.createFormData("PHOTO", data.getStringExtra("type"), requestFile);

            loadProfile(ImageUri.toString());
        }
    }

    /**
     * Shows the error dialog built by Logcat.dialogError. Confirming it calls request again, which
     * brings the spinner back until a load succeeds.
     */
    private void handleError(Throwable throwable) {
        Logcat.dialogError(mContext, alertDialog, throwable.getMessage())
                .setConfirmClickListener(sweetAlertDialog -> request())
                .show();
    }

    /**
     * Exactly one of progress and parent is visible at a time.
     */
    private void isProgressing(boolean state) {
        progress.setVisibility(state ? View.VISIBLE : View.GONE);
        parent.setVisibility(state ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending profile load so that setData cannot run after the activity is gone.
        disposable.dispose();
    }
}
