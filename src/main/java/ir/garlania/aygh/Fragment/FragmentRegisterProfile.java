/*
 * Second registration step: it collects first name, last name and email, an optional profile photo
 * and an optional reference code, then opens the store step. Nothing is sent here except the
 * reference check. The values are kept as multipart parts in fields inherited from the base
 * fragment (mFirstNameMB, mLastNameMB, mEmailMB, mAvatar, mRef). The photo comes back from the
 * UploadPhoto dialog through onActivityResult. The reference code is checked against the server
 * together with the phone number that the OTP step stored in mPhone.
 */
package ir.garlania.aygh.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.makeramen.roundedimageview.RoundedImageView;
import com.marozzi.roundbutton.RoundButton;
import com.squareup.picasso.Picasso;
import com.tapadoo.alerter.Alerter;

import ir.garlania.aygh.Dialog.UploadImage.UploadPhoto;
import ir.garlania.aygh.Model.ResponseModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.Utils;

import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentRegisterProfile extends BaseFragment {

    /**
     * Photo preview, filled by loadProfile both when the view is created and after a photo is
     * picked.
     */
    private RoundedImageView previewPhotoImg;
    /**
     * Kept as a field because the verify callbacks drive its progress and result animation.
     */
    private RoundButton referenceCheckBTN;

    public FragmentRegisterProfile() {
    }

    public static FragmentRegisterProfile newInstance() {
        return new FragmentRegisterProfile();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Opens the photo dialog; the picked image arrives in onActivityResult.
        view.findViewById(R.id.select_img).setOnClickListener(v -> {
            UploadPhoto photo = new UploadPhoto(mActivity);
            photo.show(getFragmentManager(), photo.getTag());
        });

        previewPhotoImg = view.findViewById(R.id.preview_img);

        EditText firstNameInput = view.findViewById(R.id.first_name_input);
        EditText lastNameInput = view.findViewById(R.id.last_name_input);
        EditText emailInput = view.findViewById(R.id.email_input);

        referenceCheckBTN = view.findViewById(R.id.reference_check);
        EditText referenceCodeInput = view.findViewById(R.id.reference_code);


        // A code needs at least four characters before it is sent. For example, a three-character
        // code only raises a toast and no request is made.
        referenceCheckBTN.setOnClickListener(v -> {
            String refCode = Objects.requireNonNull(referenceCodeInput.getText()).toString();
            if (refCode.length() > 3) {
                verify(refCode);
            } else {
                Toast.makeText(mActivity, "ساختار کد معرف اشتباه است", Toast.LENGTH_LONG).show();
            }
        });


        // Each name must pass Utils.isEmpty, called with 3 as its second argument, or the click
        // stops there. The email is wrapped as typed, without a check.
        view.findViewById(R.id.next).setOnClickListener(v -> {

            if (Utils.isEmpty(firstNameInput, 3)) return;
            if (Utils.isEmpty(lastNameInput, 3)) return;

            mFirstNameMB = MultipartBody.Part.createFormData("FIRST_NAME", firstNameInput.getText().toString());
            mLastNameMB = MultipartBody.Part.createFormData("LAST_NAME", lastNameInput.getText().toString());
            mEmailMB = MultipartBody.Part.createFormData("EMAIL", emailInput.getText().toString());

            openFragment(FragmentRegisterStore.newInstance(), true, false);
        });

        // mPhoto is shared state that outlives this view, so a photo picked earlier is shown again
        // when the view is created anew.
        if (mPhoto != null)
            loadProfile(mPhoto.toString());

    }


    private void loadProfile(String url) {
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.image_loding)
                .error(R.drawable.image_loding_error)
                .into(previewPhotoImg);
    }



    /*
     * Upload Photo
     * */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1881 is handled. Any other result, or a null intent, leaves the photo
        // and the avatar part unchanged.
        if (resultCode == 1881) {
            if (data != null) {
                // The "path" extra holds the image Uri. Its bytes, read through
                // Utils.getBytesImage, become the PHOTO part, with the "type" extra as the part's
                // file name.
                mPhoto = data.getParcelableExtra("path");
                RequestBody imageBody = RequestBody.create(MediaType.parse("image/*"),
                        Utils.getBytesImage(mActivity, mPhoto, 400));
                mAvatar = MultipartBody.Part.createFormData("PHOTO", data.getStringExtra("type"), imageBody);

                /*
                * Load Photo
                * */
                loadProfile(mPhoto.toString());
            }
        }
    }



    /**
     * Sends the code along with the stored phone number. A missing body, a code other than 200 or
     * a network failure marks the button as failed, reverts it after 4000 ms and shows a red
     * alert. In those cases mRef keeps whatever value it had before.
     */
    private void verify(String code) {
        referenceCheckBTN.startAnimation();
        mService.verifyReference(code, mPhone).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                ResponseModel model = response.body();
                // Retrofit leaves the body null for a non-2xx HTTP reply, and that case is
                // reported as the server being off.
                if (model == null) {
                    referenceCheckBTN.setResultState(RoundButton.ResultState.FAILURE);
                    referenceCheckBTN.postDelayed(referenceCheckBTN::revertAnimation, 4000L);

                    Alerter.create(mActivity)
                            .setTitle(mActivity.getString(R.string.error))
                            .setText(mActivity.getString(R.string.server_off))
                            .setBackgroundColorRes(R.color.colorRed)
                            .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                            .setIcon(R.drawable.ic_warning)
                            .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                            .show();
                } else if (model.getCode() != 200) {
                    referenceCheckBTN.setResultState(RoundButton.ResultState.FAILURE);
                    referenceCheckBTN.postDelayed(referenceCheckBTN::revertAnimation, 4000L);

                    Alerter.create(mActivity)
                            .setTitle(mActivity.getString(R.string.error))
                            .setText(model.getMessage())
                            .setBackgroundColorRes(R.color.colorRed)
                            .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                            .setIcon(R.drawable.ic_warning)
                            .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                            .show();
                } else {
                    referenceCheckBTN.setResultState(RoundButton.ResultState.SUCCESS);
                    // Only a 200 reply stores the code as the REF part. The button keeps its
                    // success state because this path schedules no revert.
                    mRef = MultipartBody.Part.createFormData("REF", code);
                    Alerter.create(mActivity)
                            .setText(model.getMessage())
                            .setBackgroundColorRes(R.color.colorGreen)
                            .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                            .setIcon(R.drawable.ic_warning)
                            .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite))
                            .show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                referenceCheckBTN.setResultState(RoundButton.ResultState.FAILURE);
                referenceCheckBTN.postDelayed(referenceCheckBTN::revertAnimation, 4000L);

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

}
