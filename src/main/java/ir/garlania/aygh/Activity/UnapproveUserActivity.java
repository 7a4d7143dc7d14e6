/*
 * Shows the unapproved-user layout with one button that opens the main screen and finishes this
 * one, so Back does not return here.
 */
package ir.garlania.aygh.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.StaticConfig;

public class UnapproveUserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the guest or normal style applies to the
        // inflated layout.
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        setContentView(R.layout.activity_unapprove_user);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //INIT
        View enter = findViewById(R.id.enter);
        enter.setOnClickListener(v -> {
            startActivity(new Intent(UnapproveUserActivity.this,MainActivity.class));
            finish();
        });
    }
}
