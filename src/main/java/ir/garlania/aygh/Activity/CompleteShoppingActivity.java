package ir.garlania.aygh.Activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ir.garlania.aygh.Fragment.FragmentShoppingAddress;
import ir.garlania.aygh.Model.OrderModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.StaticConfig;

public class CompleteShoppingActivity extends AppCompatActivity {

    /**
     * Shared by the fragments of the checkout flow. It is replaced on every new start, so each
     * start begins with an empty order; a recreated screen (a rotation) keeps it.
     */
    public static OrderModel order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        setContentView(R.layout.frame_layout);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A recreated screen keeps its order and the step that the fragment manager restores.
        if (savedInstanceState != null && order != null) return;
        order = new OrderModel();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The first step is not on the back stack, so Back from it closes the activity.
        transaction.replace(R.id.fragment, FragmentShoppingAddress.newInstance());
        transaction.commit();

    }
}
