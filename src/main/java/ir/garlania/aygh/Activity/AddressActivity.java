/*
 * Shows the signed-in user's saved addresses. onCreate wires the views and calls request, which
 * loads the list off the main thread and hands it to init or handleError. A spinner replaces the
 * content while loading. The add button opens a bottom sheet whose result reloads the list, and
 * onDestroy cancels a pending load through the shared CompositeDisposable.
 */
package ir.garlania.aygh.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Adapter.AddressAdapter;
import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.DialogBottomSheet.AddressAdd;
import ir.garlania.aygh.Model.AddressModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;

import java.util.ArrayList;

public class AddressActivity extends AppCompatActivity {

    private Context mContext;
    private String mUserId;
    private ApiService mService;
    private CompositeDisposable disposable;
    private AlertDialog alertDialog;

    private View progress, parent, nullLayout;
    private RecyclerView addressRV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is picked before setContentView so the inflated layout uses the guest or
        // normal style.
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        setContentView(R.layout.activity_address);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mContext = this;
        // The user id read here is sent with every load and stays fixed for the life of this
        // screen.
        mUserId = new SharedPreferences(mContext).getUserId();
        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();
        alertDialog = new AlertDialog(mContext);

        progress = findViewById(R.id.progress);
        parent = findViewById(R.id.parent);
        nullLayout = findViewById(R.id.null_layout);
        addressRV = findViewById(R.id.address_recycler);

        findViewById(R.id.add).setOnClickListener(v -> {
            AddressAdd dialog = new AddressAdd();
            dialog.show(getSupportFragmentManager(), dialog.getTag());
            // When the sheet reports a result, the whole list is fetched again rather than
            // patched.
            dialog.OnResultListener(this::request);
        });

        request();
    }

    public void request() {
        isProgressing(true);
        // Each call adds one subscription. The network call runs on the io scheduler, and init or
        // handleError run on the main thread, where views may be touched.
        disposable.add(mService.getAddressUser(mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(this::init, this::handleError)
        );
    }

    private void init(ArrayList<AddressModel> addressList) {
        // A new adapter is built on every load, so earlier items are dropped; an empty list shows
        // the placeholder and hides the recycler.
        AddressAdapter adapter = new AddressAdapter(mContext, addressList);
        addressRV.setLayoutManager(new GridLayoutManager(mContext, 1, GridLayoutManager.VERTICAL, false));
        addressRV.setAdapter(adapter);
        nullLayout.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        addressRV.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        isProgressing(false);
    }

    private void handleError(Throwable e) {
        // The spinner stays up while the dialog shows; confirming calls request again, so the user
        // can retry any number of times.
        Logcat.dialogError(mContext, alertDialog, e.getMessage())
                .setConfirmClickListener(dialog -> request())
                .show();
    }

    private void isProgressing(boolean progressing) {
        progress.setVisibility(progressing ? View.VISIBLE : View.GONE);
        parent.setVisibility(progressing ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.dispose();
    }
}
