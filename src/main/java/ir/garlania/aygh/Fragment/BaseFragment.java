/*
 * Shared base for the app's screen fragments. onCreate prepares the API service, a container for
 * Rx subscriptions and the saved user id. openFragment swaps the fragment shown in the host
 * container, and onDestroy disposes that container so calls started from this fragment stop.
 */
package ir.garlania.aygh.Fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import io.reactivex.disposables.CompositeDisposable;

import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import okhttp3.MultipartBody;

class BaseFragment extends Fragment {

    Activity mActivity;
    ApiService mService;
    CompositeDisposable disposable;
    /**
     * Static, so the user id read in any fragment's onCreate is seen by every fragment; each
     * onCreate overwrites it from SharedPreferences.
     */
    static String mUserId;
    static String mPhone;

    static MultipartBody.Part mRef, mStoreNameMB, mStoreTelMB, mCityMB,
            mCityCodeMB, mProvinceMB, mAddressMB, mPostalCodeMB, mFirstNameMB,
            mLastNameMB, mEmailMB, mAvatar, mPhoneMB;
    static Uri mPhoto;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();

        SharedPreferences sharedPreferences = new SharedPreferences(getContext());
        mUserId = sharedPreferences.getUserId();

        // Resize mode lets the window shrink when the keyboard opens, so input fields are not
        // covered.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    void openFragment(Fragment fragment, boolean addToBackStack, boolean popBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left,
                        R.anim.slide_out_right,
                        R.anim.slide_in_right,
                        R.anim.slide_out_left)
                .replace(R.id.fragment, fragment);
        if (addToBackStack)
            transaction.addToBackStack(null);
        // The pop is queued before the commit, so the previous entry leaves the history and the
        // new fragment takes its place rather than stacking on it.
        if (popBackStack)
            getFragmentManager().popBackStack();
        transaction.commit();
        Utils.hideKeyboard(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposable.dispose();
    }
}
