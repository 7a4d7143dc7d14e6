/*
 * Shows the user's orders in four tabs by status and lets the user cancel one. Each onResume calls
 * request, which loads all orders through RxJava. init then stores the four lists in static fields
 * and sets the pager adapter, whose getItem builds a Fragment per tab from those lists. The static
 * service and user id are shared with the nested Fragment, whose cancel action sends a Retrofit
 * call and reports the outcome with an Alerter banner on the hosting activity.
 */
package ir.garlania.aygh.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tapadoo.alerter.Alerter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Adapter.MyOrderAdapter;
import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Model.MyOrderModel;
import ir.garlania.aygh.Model.ResponseModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyOrderActivity extends AppCompatActivity {

    /**
     * Status codes handed to each page and passed on to MyOrderAdapter with its list.
     */
    public static final int DELIVERED = 701;
    public static final int CANCELED = 700;
    public static final int WAIT_FOR_PAYMENT = 703;
    public static final int PAID_IN_PROGRESS = 702;

    private Context mContext;
    private CompositeDisposable disposable;
    private AlertDialog alertDialog;
    /**
     * Static so the nested static Fragment can send cancel requests; reassigned on each onCreate.
     */
    private static ApiService mService;
    private static String mUserId;

    /**
     * Filled by init before setAdapter, and read by the pager's getItem, so a page is only built
     * after a load has finished.
     */
    private static ArrayList<MyOrderModel.MyOrder> canceledList, deliveredList, paidInProgressList, waitForPaymentList;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapter adapter;

    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        setContentView(R.layout.activity_my_order);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mContext = this;
        mUserId = new SharedPreferences(mContext).getUserId();
        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();
        alertDialog = new AlertDialog(mContext);

        progress = findViewById(R.id.progress);
        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.viewpager);

        // Tab order is delivered, waiting for payment, canceled, in progress. It must match
        // getItem positions 0 to 3 and the page index 1 that init selects for waiting orders.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.order_delivered)).setCustomView(R.layout.model_tab));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.order_wait_payment)).setCustomView(R.layout.model_tab));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.order_canceled)).setCustomView(R.layout.model_tab));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.order_progress)).setCustomView(R.layout.model_tab));

        // Built once with the tab count (4) and only attached to the pager in init.
        adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
    }

    private void request() {
        isProgressing(true);
        // The subscription is kept in disposable so onDestroy can stop a load still in flight.
        disposable.add(mService.myOrder(mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::init, this::handleError)
        );

    }

    private void init(MyOrderModel result) {
        canceledList = result.getCanceled();
        deliveredList = result.getDelivered();
        paidInProgressList = result.getPaidInProgress();
        waitForPaymentList = result.getWaitForPayment();

        viewPager.setAdapter(adapter);
        // Each load adds the pair anew, so the pair from an earlier load goes first.
        viewPager.clearOnPageChangeListeners();
        tabLayout.clearOnTabSelectedListeners();
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // When any order awaits payment, its tab (index 1) opens first; otherwise the pager stays
        // on page 0.
        if (waitForPaymentList.size() > 0)
            viewPager.setCurrentItem(1, false);
        // setAdapter goes back to page 0 without telling the tab strip.
        tabLayout.selectTab(tabLayout.getTabAt(viewPager.getCurrentItem()));

        isProgressing(false);
    }

    private void handleError(Throwable e) {
        // The spinner stays shown while the dialog is up; confirming retries the same load.
        Logcat.dialogError(mContext, alertDialog, e.getMessage())
                .setConfirmClickListener(v -> request())
                .show();
    }

    private void isProgressing(boolean progressing) {
        progress.setVisibility(progressing ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first start right after onCreate, so the lists are fetched anew each
        // time the screen comes back into view.
        request();
    }

    /**
     * Positions 0–3 map to the tabs. Any other position returns null. Setting it again removes its
     * pages, so every load makes them anew from the current lists.
     */
    public static class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Number of pages reported to the pager; it is set from the tab count, so pages and tabs
         * stay in step.
         */
        private final int totalTab;

        public PagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.totalTab = tabCount;
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return Fragment.newInstance(deliveredList, DELIVERED);
                case 1:
                    return Fragment.newInstance(waitForPaymentList, WAIT_FOR_PAYMENT);
                case 2:
                    return Fragment.newInstance(canceledList, CANCELED);
                case 3:
                    return Fragment.newInstance(paidInProgressList, PAID_IN_PROGRESS);
            }
            return null;
        }

        @Override
        public int getCount() {
            return totalTab;
        }
    }

    public static class Fragment extends androidx.fragment.app.Fragment {

        /**
         * Argument keys for the order list and its status code.
         */
        private static final String LIST = "LIST";
        private static final String STATE = "STATE";
        private ArrayList<MyOrderModel.MyOrder> list;
        private int state;
        private Context mContext;

        /**
         * The list goes into the arguments as a Serializable, so its elements must be serializable
         * when the arguments are saved; the arguments survive the fragment being recreated.
         */
        public static Fragment newInstance(ArrayList<MyOrderModel.MyOrder> list, int state) {
            Fragment fragment = new Fragment();
            Bundle args = new Bundle();
            args.putSerializable(LIST, list);
            args.putInt(STATE, state);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The context is the hosting activity, which the cancel code casts to MyOrderActivity
            // and Activity, so this fragment must live inside MyOrderActivity.
            mContext = getContext();
            // Arguments are set only by newInstance; a fragment built any other way keeps a null
            // list.
            if (getArguments() != null) {
                list = (ArrayList<MyOrderModel.MyOrder>) getArguments().getSerializable(LIST);
                state = getArguments().getInt(STATE);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_list, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            RecyclerView recyclerView = view.findViewById(R.id.recycler);
            View nullLayout = view.findViewById(R.id.null_layout);
            // An empty list for a status shows the placeholder and never builds an adapter.
            if (list.size() == 0) {
                nullLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                // With one vertical column, the staggered layout behaves as a plain list.
                recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
                // The adapter gets the tab's status code with its orders; its cancel listener
                // hands back the invoice number of the chosen order.
                MyOrderAdapter adapter = new MyOrderAdapter(mContext, list, state);
                recyclerView.setAdapter(adapter);
                // Cancels one invoice on the server. The spinner is hidden on both response and
                // failure. The reply may come after this page is gone, so the alerts read their
                // strings from the activity.
                adapter.itemCancelListener(invoiceNo -> {
                    ((MyOrderActivity) mContext).isProgressing(true);
                    // Uses the activity's static service and user id. This call is not in the
                    // activity's disposable, so onDestroy does not stop it.
                    mService.orderCancel(mUserId, invoiceNo).enqueue(new Callback<ResponseModel>() {
                        @Override
                        public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                            ((MyOrderActivity) mContext).isProgressing(false);
                            // Retrofit gives a null body for an unsuccessful HTTP status, and that
                            // case gets the generic server-off message.
                            ResponseModel result = response.body();
                            if (result == null) {
                                Alerter.create((Activity) mContext)
                                        .setTitle(mContext.getString(R.string.error))
                                        .setText(mContext.getString(R.string.server_off))
                                        .setBackgroundColorRes(R.color.colorRed)
                                        .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                        .setIcon(R.drawable.ic_warning)
                                        .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                        .show();

                            } else if (result.getCode() != 201) {
                                // Only code 201 counts as a cancelled invoice; any other code
                                // shows the server's own message.
                                Alerter.create((Activity) mContext)
                                        .setTitle(mContext.getString(R.string.error))
                                        .setText(result.getMessage())
                                        .setBackgroundColorRes(R.color.colorRed)
                                        .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                        .setIcon(R.drawable.ic_warning)
                                        .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                        .show();

                            } else {
                                // The success banner's text includes the invoice number that was
                                // sent.
                                Alerter.create((Activity) mContext)
                                        .setTitle("عملیات با موفقیت انجام شد")
                                        .setText("فاکتور شماره (" + invoiceNo + ") کنسل شد!")
                                        .setBackgroundColorRes(R.color.colorRed)
                                        .setTextTypeface(ResourcesCompat.getFont(mContext, R.font.iran_sans_regular))
                                        .setIcon(R.drawable.ic_warning)
                                        .setIconColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite))
                                        .show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseModel> call, Throwable t) {
                            ((MyOrderActivity) mContext).isProgressing(false);
                            // A network or conversion failure ends up here and shows the same
                            // generic message as a null body.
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
                });
                nullLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending order load so init does not touch the views of a destroyed screen.
        disposable.dispose();
    }
}
