/*
 * Shows the checkout step where the user picks a delivery address and a shipping method, and moves
 * on to the payment step only once both are chosen. On every onResume it fetches both option lists
 * for mUserId from mService on an IO thread, then fills two single-column radio lists on the main
 * thread. A tap on an item finds the matching server model by id, writes that choice into the
 * static CompleteShoppingActivity.order, sets isAddress or isPost, and hides that list's warning.
 * If the fetch fails, an error dialog is shown, and confirming it runs the request again.
 */
package ir.garlania.aygh.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Activity.AddressActivity;
import ir.garlania.aygh.Activity.CompleteShoppingActivity;
import ir.garlania.aygh.Adapter.RadioAdapter;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Model.AddressModel;
import ir.garlania.aygh.Model.OrderInfoAddressAndPostModel;
import ir.garlania.aygh.Model.RadioButtonAdapterModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.Logcat;

import java.util.ArrayList;
import java.util.Objects;

/**
 * آدرس خرید
 */
public class FragmentShoppingAddress extends BaseFragment {

    /**
     * The warnings are shown by the next-button check and hidden when a choice is made; progress
     * and parent are swapped by isProgressing so only one of them is visible.
     */
    private View
            addressWarning,
            postWarning,
            progress,
            parent;

    /**
     * Both lists get a new adapter on every successful load, so they always show the latest server
     * data.
     */
    private RecyclerView
            addressRV,
            howPostRV;

    /**
     * Built once in onCreate and reused by handleError for every failed request.
     */
    private AlertDialog alertDialog;

    /**
     * init resets both flags to false on every reload, so after each onResume fetch the user must
     * pick again before continuing; only the item listeners set them to true.
     */
    boolean
            isPost = false,
            isAddress = false;

    /**
     * Android needs a public no-argument constructor to recreate a fragment, so arguments cannot
     * be passed here.
     */
    public FragmentShoppingAddress() {
    }

    public static FragmentShoppingAddress newInstance() {
        return new FragmentShoppingAddress();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Every request subscription is added to this container, which is recreated with the
        // fragment.
        disposable = new CompositeDisposable();
        alertDialog = new AlertDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_shopping_address, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        progress = view.findViewById(R.id.progress);
        parent = view.findViewById(R.id.parent);
        TextView next = view.findViewById(R.id.next);
        addressRV = view.findViewById(R.id.address);
        howPostRV = view.findViewById(R.id.how_post);
        addressWarning = view.findViewById(R.id.address_warning);
        postWarning = view.findViewById(R.id.post_warning);

        // The two flags are checked separately, so both warnings can appear from one tap; the
        // payment step opens only when both are true.
        next.setOnClickListener(v -> {
            if (!isAddress)
                addressWarning.setVisibility(View.VISIBLE);
            if (!isPost)
                postWarning.setVisibility(View.VISIBLE);

            if (isAddress && isPost)
                openFragment(FragmentShoppingPayment.newInstance(), true, false);
        });

        // Returning from AddressActivity triggers onResume, which reloads the list, so added or
        // edited addresses appear without extra code.
        view.findViewById(R.id.manage_addresses).setOnClickListener(v -> mActivity.startActivity(new Intent(mActivity, AddressActivity.class)));
    }

    /**
     * Hides the content behind the progress view, then calls the service on an IO thread; init and
     * handleError run on the main thread because they touch views.
     */
    private void request() {
        isProgressing(true);
        disposable.add(
                mService.orderInfoAddressAndPost(mUserId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .unsubscribeOn(Schedulers.io())
                        .subscribe(this::init, this::handleError)
        );
    }

    private void init(OrderInfoAddressAndPostModel model) {
        isPost = false;
        isAddress = false;
        initAddress(model.getAddress());
        initPost(model.getHowPost());
        // The progress view is hidden only on success; after an error it stays up until a retry
        // succeeds.
        isProgressing(false);
    }

    /**
     * Each address becomes one radio item whose id is the address id and whose label has two
     * lines: "province - city - address", then "tel - phone"; the postal code is left out of the
     * label but is still saved when the item is picked.
     */
    private void initAddress(ArrayList<AddressModel> modelArr) {
        ArrayList<RadioButtonAdapterModel> arr = new ArrayList<>();
        RadioButtonAdapterModel item;
        for (AddressModel model : modelArr) {
            item = new RadioButtonAdapterModel();
            item.setId(model.getId());
            item.setName(
                    model.getProvince() + " - " + model.getCity() + " - " + model.getAddress() + "\n" +
                            model.getTel() + " - " + model.getPhone()
            );
            arr.add(item);
        }

        RadioAdapter radioAdapter = new RadioAdapter(mActivity, arr);
        // A grid with a span count of 1 lays the items out as a plain vertical list.
        addressRV.setLayoutManager(new GridLayoutManager(mActivity, 1, GridLayoutManager.VERTICAL, false));
        addressRV.setAdapter(radioAdapter);
        // The clicked item's id is matched back to its AddressModel with the null-tolerant
        // Objects.equals; if two models share an id the first wins, and if none matches nothing
        // changes.
        radioAdapter.itemListener(clickedView -> {
            final String id = clickedView.getId();
            for (AddressModel model : modelArr) {
                if (Objects.equals(model.getId(), id)) {
                    isAddress = true;
                    // Every field of the chosen address, including the postal code, is copied into
                    // the shared order object.
                    CompleteShoppingActivity.order.setAddress(model.getProvince(), model.getCity(), model.getAddress(), model.getPostalCode(), model.getTel(), model.getPhone());
                    addressWarning.setVisibility(View.GONE);
                    break;
                }
            }
        });
    }

    private void initPost(ArrayList<OrderInfoAddressAndPostModel.HowToPostModel> modelArr) {
        ArrayList<RadioButtonAdapterModel> arr = new ArrayList<>();
        RadioButtonAdapterModel item;
        for (OrderInfoAddressAndPostModel.HowToPostModel model : modelArr) {
            item = new RadioButtonAdapterModel();
            item.setId(model.getId());
            // Price sets the label suffix: 0 adds " - free" in Persian, a positive price adds the
            // number (25000 gives "name - 25000"), -1 adds the Persian for payment on delivery,
            // and any other negative shows the name alone.
            if (model.getPrice() == 0)
                item.setName(model.getName() + " - رایگان");
            else if (model.getPrice() > 0)
                item.setName(model.getName() + " - " + model.getPrice());
            else if (model.getPrice() == -1)
                item.setName(model.getName() + " - پرداخت در محل");
            else
                item.setName(model.getName());
            // The detail text is HTML already turned into a Spanned by the model.
            item.setDetail(model.getDetail());
            arr.add(item);
        }

        RadioAdapter radioAdapter = new RadioAdapter(mActivity, arr);
        howPostRV.setLayoutManager(new GridLayoutManager(mActivity, 1, GridLayoutManager.VERTICAL, false));
        howPostRV.setAdapter(radioAdapter);
        radioAdapter.itemListener(clickedView -> {
            final String id = clickedView.getId();
            for (OrderInfoAddressAndPostModel.HowToPostModel model : modelArr) {
                if (Objects.equals(model.getId(), id)) {
                    isPost = true;
                    // The raw price is stored as received, including -1, and setPost widens it to
                    // long.
                    CompleteShoppingActivity.order.setPost(model.getName(), model.getPrice());
                    postWarning.setVisibility(View.GONE);
                    break;
                }
            }
        });
    }

    /**
     * Shows the throwable's message in the shared dialog; confirming calls request again, which
     * shows the progress view once more.
     */
    private void handleError(Throwable throwable) {
        Logcat.dialogError(mActivity, alertDialog, throwable.getMessage())
                .setConfirmClickListener(sDialog -> request())
                .show();
    }

    private void isProgressing(boolean isShown) {
        progress.setVisibility(isShown ? View.VISIBLE : View.GONE);
        parent.setVisibility(isShown ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps the lists current after leaving the screen, for example
        // to manage addresses.
        request();
    }

}
