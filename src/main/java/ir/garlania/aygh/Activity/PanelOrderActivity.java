/*
 * Lists the user's orders in four tabs by state: in progress, awaiting payment confirmation,
 * unpaid and a final list filled from the completed orders. onCreate adds the four tabs and builds
 * the pager adapter, then requests panelOrder. init stores the four lists from the response in
 * static fields, and only then attaches the adapter to the ViewPager and links tabs and pages both
 * ways. The static PagerAdapter reads those fields in getItem and hands each list to a Fragment
 * through its arguments bundle. Each Fragment shows either a one-column list built by
 * PanelOrderAdapter or an empty-state layout.
 */
package ir.garlania.aygh.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Adapter.PanelOrderAdapter;
import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Model.PanelOrderModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;

import java.util.ArrayList;

public class PanelOrderActivity extends AppCompatActivity {

    private CompositeDisposable disposable;
    private ApiService mService;
    private View progress;
    private AlertDialog alertDialog;
    private Context mContext;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private PagerAdapter adapter;

    private String mUserId;

    /**
     * These lists are static because the static nested PagerAdapter has no reference to the
     * activity; each successful init replaces all four.
     */
    private static ArrayList<PanelOrderModel.Item> orderProgress;
    private static ArrayList<PanelOrderModel.Item> orderPaymentConfirm;
    private static ArrayList<PanelOrderModel.Item> orderUnpaid;
    private static ArrayList<PanelOrderModel.Item> orderCompleted;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        setContentView(R.layout.activity_panel_order);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mContext = PanelOrderActivity.this;
        SharedPreferences sharedPreferences = new SharedPreferences(mContext);
        mUserId = sharedPreferences.getUserId();

        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();
        alertDialog = new AlertDialog(mContext);

        progress = findViewById(R.id.progress);

        tabLayout = findViewById(R.id.tab);
        viewPager = findViewById(R.id.viewpager);

        // Tabs are added in the same order as the cases in getItem (0 progress, 1 payment confirm,
        // 2 unpaid, 3 completed), so tab index and page index match.
        tabLayout.addTab(tabLayout.newTab()
                .setText(getString(R.string.order_progress))
                .setCustomView(R.layout.model_tab));

        tabLayout.addTab(tabLayout.newTab()
                .setText(getString(R.string.order_wait_payment_confirm))
                .setCustomView(R.layout.model_tab));

        tabLayout.addTab(tabLayout.newTab()
                .setText(getString(R.string.order_unpaid))
                .setCustomView(R.layout.model_tab));

        tabLayout.addTab(tabLayout.newTab()
                .setText(getString(R.string.orders))
                .setCustomView(R.layout.model_tab));

        // The adapter is built here with a count of 4 (the tabs above), but it is not attached to
        // the pager until init.
        adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        request();
    }

    private void request(){

        isProgressing(true);
        disposable.add(mService.panelOrder(mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::init,this::handleError));
    }

    private void init(PanelOrderModel model){

        orderCompleted = model.getOrderCompleted();
        orderProgress = model.getOrderProgress();
        orderPaymentConfirm = model.getOrderPaymentConfirm();
        orderUnpaid = model.getOrderUnpaid();

        // The adapter is attached only after the four static lists are assigned, because getItem
        // reads them when it creates each page fragment.
        viewPager.setAdapter(adapter);

        // The two listeners keep the pager and tab strip in step: swiping selects the matching
        // tab, and tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        isProgressing(false);
    }


    private void handleError(Throwable throwable){

        Logcat.dialogError(mContext,alertDialog,throwable.getMessage())
                .setConfirmClickListener(sweetAlertDialog ->
                        request())
                .show();
    }

    private void isProgressing(boolean is){

        // Unlike the detail screens, this only toggles the spinner; the tabs and pager stay
        // visible while loading.
        progress.setVisibility(is ? View.VISIBLE : View.GONE);
    }

    public static class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Page count comes from the tab count passed in, so with four tabs only positions 0 to 3
         * are requested.
         */
        private final int totalTab;

        public PagerAdapter(FragmentManager fm, int totalTab){
            super(fm);
            this.totalTab = totalTab;
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int i) {
            // Each position wraps the static list for its tab in a new Fragment; a position
            // outside 0 to 3 falls through and returns null.
            switch (i) {
                case 0:
                    return Fragment.newInstance(orderProgress);
                case 1:
                    return Fragment.newInstance(orderPaymentConfirm);
                case 2:
                    return Fragment.newInstance(orderUnpaid);
                case 3:
                    return Fragment.newInstance(orderCompleted);
            }
            return null;
        }

        @Override
        public int getCount() {
            return totalTab;
        }
    }

    public static class Fragment extends androidx.fragment.app.Fragment{

        private Context mContext;
        private static final String LIST = "LIST";
        private ArrayList<PanelOrderModel.Item> list;


        /**
         * The list travels in the arguments bundle under LIST as a Serializable, so a fragment
         * that the FragmentManager recreates gets it back from its arguments.
         */
        public static Fragment newInstance(ArrayList<PanelOrderModel.Item> item) {

            Fragment fragment = new Fragment();
            Bundle args = new Bundle();
            args.putSerializable(LIST, item);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Context is taken once the fragment is created and attached, and is later passed to
            // PanelOrderAdapter.
            this.mContext = this.getContext();

            // Without arguments, list stays null.
            if (getArguments() != null) {
                list = (ArrayList<PanelOrderModel.Item>) getArguments().getSerializable(LIST);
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

            // An empty list shows null_layout and hides the recycler; otherwise a one-column
            // vertical list is built and the empty view is hidden.
            if (list.size() == 0){
                nullLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            else {

                StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(manager);
                PanelOrderAdapter adapter = new PanelOrderAdapter(mContext,list);
                recyclerView.setAdapter(adapter);

                nullLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.dispose();
    }
}
