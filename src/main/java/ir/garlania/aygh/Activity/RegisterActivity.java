/*
 * Hosts registration in one fragment container, starting with FragmentRegisterSendOTP.
 * Picked-photo results are forwarded to whichever fragment is in that container.
 */
package ir.garlania.aygh.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ir.garlania.aygh.Fragment.FragmentRegisterSendOTP;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.StaticConfig;

public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);

        // commit only schedules the transaction, so the container inflated by setContentView below
        // exists by the time the transaction runs.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment, FragmentRegisterSendOTP.newInstance());
        transaction.commit();

        setContentView(R.layout.frame_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forward the picked photo to the current fragment
        if (resultCode == 1881 && data != null) {
            // Only results with code 1881 and non-null data reach here, and requestCode is passed
            // on unchanged to the fragment currently in R.id.fragment.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
