/*
 * Cart screen that lists the cart rows stored in the local database, shows their total price and
 * lets the user move on to checkout. onViewCreated calls request, which subscribes to the cart
 * query. Each emission goes to initList, which rebuilds the list, switches between the empty
 * layout and the list, and reads the total and item count from the same DAO. Errors show a dialog
 * whose confirm button retries request, and onDestroyView clears the subscription.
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

import ir.garlania.aygh.Activity.CompleteShoppingActivity;
import ir.garlania.aygh.Adapter.CartAdapter;
import ir.garlania.aygh.Database.Model.Cart;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import java.util.List;

public class FragmentCart extends BaseFragment {

    private View progress, parent, nullLayout, continueLayout;
    private RecyclerView cartRecycler;
    private TextView priceTotal, completeShopping;

    /**
     * Shadows BaseFragment's disposable. BaseFragment's onDestroy disposes its own container, not
     * this one, which is only cleared in onDestroyView.
     */
    private CompositeDisposable disposable;
    private AlertDialog alertDialog;

    public static FragmentCart newInstance() {
        return new FragmentCart();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        disposable = new CompositeDisposable();
        alertDialog = new AlertDialog(mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progress = view.findViewById(R.id.progress);
        parent = view.findViewById(R.id.parent);
        nullLayout = view.findViewById(R.id.null_layout);
        continueLayout = view.findViewById(R.id.continue_layout);
        cartRecycler = view.findViewById(R.id.cart_recycler);
        priceTotal = view.findViewById(R.id.price_total);

        completeShopping = view.findViewById(R.id.complete_shopping);
        completeShopping.setOnClickListener(v -> mActivity.startActivity(new Intent(mActivity, CompleteShoppingActivity.class)));

        request();
    }

    private void request() {
        isProgressing(true);

        disposable.add(StaticConfig.bpiDatabase.cartDAO().getCartItems()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::initList, this::handleError));
    }

    private void initList(@NonNull List<Cart> carts){
        // A new adapter and layout manager are set on every emission, so the list always shows the
        // rows of the latest query result.
        CartAdapter cartAdapter = new CartAdapter(mActivity, carts);
        cartRecycler.setLayoutManager(new GridLayoutManager(mActivity, 1, RecyclerView.VERTICAL, false));
        cartRecycler.setAdapter(cartAdapter);

        // The item count picks the layout: 0 shows the empty layout and hides the list and
        // checkout bar, while 1 or more does the opposite.
        nullLayout.setVisibility(cartAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        cartRecycler.setVisibility(cartAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        continueLayout.setVisibility(cartAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);

        // The total and the count come from separate DAO calls made here on the main thread after
        // the rows arrive, not from the carts list itself.
        long total = StaticConfig.bpiDatabase.cartDAO().sumPriceFinal();
        priceTotal.setText(Utils.numberFormat(String.valueOf(total)));

        // Checkout is enabled only when the database count is above zero.
        completeShopping.setEnabled(StaticConfig.bpiDatabase.cartDAO().countCartItems() > 0);

        isProgressing(false);
    }

    private void handleError(Throwable e) {
        Logcat.dialogError(mActivity, alertDialog, e.getMessage())
                .setConfirmClickListener(sweetAlertDialog -> request())
                .show();
    }

    private void isProgressing(boolean progressing) {
        progress.setVisibility(progressing ? View.VISIBLE : View.GONE);
        parent.setVisibility(progressing ? View.GONE : View.VISIBLE);
    }

    /**
     * The cart query keeps emitting while it is subscribed, so it goes with the view it fills.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear rather than dispose keeps the container usable. onCreate does not run again when
        // the view is recreated, yet onViewCreated adds a new subscription to this same container.
        disposable.clear();
    }
}
