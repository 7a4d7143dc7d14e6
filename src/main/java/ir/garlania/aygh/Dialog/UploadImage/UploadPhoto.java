package ir.garlania.aygh.Dialog.UploadImage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ir.garlania.aygh.R;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Bottom sheet that picks a photo from the gallery or takes one with the camera. The picked photo
 * reaches the host activity's onActivityResult with result code 1881 and an Intent holding "path",
 * the photo's Uri, and "type", the file name for the upload. It must be shown with the host
 * activity's fragment manager, so that getActivity() is the host.
 */
public class UploadPhoto extends BottomSheetDialogFragment {

    private static final int GALLERY = 1;
    private static final int CAMERA = 2;

    /**
     * Where the camera writes its shot. It is kept across a recreation of the activity, which can
     * happen while the camera app is in front.
     */
    private Uri mPhotoUri;

    public UploadPhoto() {
    }

    /**
     * The context is not kept: once shown, the fragment uses the one it is attached to, so an
     * instance restored through the no-argument constructor works the same.
     */
    public UploadPhoto(Context context) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            mPhotoUri = savedInstanceState.getParcelable("path");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_upload_photo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.gallery).setOnClickListener(v ->
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY));

        // The camera writes into a new file in the cache directory, shared with it through the
        // FileProvider. A new name for every shot keeps Picasso from showing an earlier photo
        // cached under the same Uri.
        view.findViewById(R.id.camera).setOnClickListener(v -> {
            File photo = new File(requireContext().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
            mPhotoUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, CAMERA);
        });
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("path", mPhotoUri);
    }

    /**
     * A cancelled pick leaves the sheet open for another try. A picked photo is handed to the
     * host and the sheet closes. The upload re-encodes every photo as JPEG, hence the file name.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Intent result = new Intent();
            result.putExtra("path", requestCode == GALLERY ? data.getData() : mPhotoUri);
            result.putExtra("type", "photo.jpg");
            deliver(requestCode, result);
            dismiss();
        }
    }

    /**
     * Activity.onActivityResult is protected, and 1881 is no code the system would deliver, so
     * the host's own onActivityResult is called here through reflection. The call still runs the
     * host's override, the same way a system result would.
     */
    private void deliver(int requestCode, Intent result) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(requireActivity(), requestCode, 1881, result);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
