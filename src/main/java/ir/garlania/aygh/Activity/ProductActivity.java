/*
 * Shows one product's detail screen. The ID, NAME and PHOTO intent extras fill the screen at once,
 * and request() then fetches the full product from the API on an io thread and hands it to init()
 * on the main thread. init() fills the user and agency prices, the text fields and a three-column
 * grid of sub-products. A failure goes to handleError(), whose confirm button repeats the request.
 * One lazily made alertDialog serves as both progress spinner and error dialog. A floating cart
 * button, shown only while the cart database holds items, toggles a panel with the item count, the
 * total and a checkout button.
 */
package ir.garlania.aygh.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Adapter.SubProductAdapter;
import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Model.ProductRequestModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

public class ProductActivity extends AppCompatActivity {
    private Context mContext;
    private ApiService mService;
    /**
     * Holds the API subscription so onDestroy can dispose it and no response reaches init() after
     * the screen is gone.
     */
    private CompositeDisposable disposable;
    /**
     * Created on first use by isProgressing() and then reused, so the progress spinner and the
     * error dialog built in handleError() are the same instance.
     */
    private AlertDialog alertDialog;

    private String mUserId;
    private String productsId;

    private ImageView photo;
    private TextView nameTV;
    private TextView categoryTV;
    private TextView detailTV;
    private TextView providerTV;
    private TextView providerDetailTV;

    private TextView priceUserOriginalTV;
    private TextView priceUserTV;
    private TextView userOffTV;

    private TextView sellingTypeTV;

    private View priceAgencyLayout;
    private TextView priceAgencyOriginalTV;
    private TextView priceAgencyTV;
    private TextView agencyOffTV;

    private RecyclerView productRecycler;
    private View nullLayout;

    /**
     * Static so the static showFab() can reach it; it holds the button of whichever instance ran
     * onCreate last.
     */
    private static FloatingActionButton cartFB;

    private View fabDetailLayout, fabTranslucentV;
    private TextView fabCompleteShoppingBTN;
    private TextView fabProductNum, fabPriceFinal;
    /**
     * Starts closed; fab() flips it on each call and picks its branch from it.
     */
    private boolean fabIsOpen = false;
    private Animation fabOpen, fabClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout takes the guest or the
        // regular styling.
        setTheme(StaticConfig.isGuestUser ? R.style.GuestTheme : R.style.AppTheme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up the content is laid out under the status bar, and the status-bar
            // icons are drawn dark for a light background.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_product);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mContext = this;
        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();

        mUserId = new SharedPreferences(mContext).getUserId();
        // ID is what the API call needs; NAME and PHOTO only give a first look until init()
        // overwrites them with the server's values.
        productsId = getIntent().getStringExtra("ID");
        String name = getIntent().getStringExtra("NAME");
        String photoUrl = getIntent().getStringExtra("PHOTO");

        photo = findViewById(R.id.photo);
        // Without a PHOTO extra the image view stays empty until init() loads the photo url from
        // the response.
        if (photoUrl != null) {
            Picasso.get()
                    .load(photoUrl)
                    .placeholder(R.drawable.image_loding)
                    .error(R.drawable.image_loding_error)
                    .into(photo);
        }

        nameTV = findViewById(R.id.name);
        nameTV.setText(name);

        categoryTV = findViewById(R.id.category);
        detailTV = findViewById(R.id.detail);
        providerTV = findViewById(R.id.provider);
        providerDetailTV = findViewById(R.id.provider_detail);

        priceUserOriginalTV = findViewById(R.id.price_user_original);
        priceUserTV = findViewById(R.id.price_user);
        userOffTV = findViewById(R.id.user_off);

        sellingTypeTV = findViewById(R.id.selling_type);

        priceAgencyLayout = findViewById(R.id.price_agency_layout);
        priceAgencyOriginalTV = findViewById(R.id.price_agency_original);
        priceAgencyTV = findViewById(R.id.price_agency);
        agencyOffTV = findViewById(R.id.agency_off);

        productRecycler = findViewById(R.id.product_recycler);
        nullLayout = findViewById(R.id.null_layout);

        fabTranslucentV = findViewById(R.id.translucentV);
        fabDetailLayout = findViewById(R.id.cart_detail);
        cartFB = findViewById(R.id.cartFAB);
        cartFB.setColorFilter(ContextCompat.getColor(mContext, R.color.colorWhite));
        fabProductNum = findViewById(R.id.product_num);
        fabPriceFinal = findViewById(R.id.price_total);
        fabCompleteShoppingBTN = findViewById(R.id.complete_shopping);
        fabOpen = AnimationUtils.loadAnimation(this, R.anim.fab_open);
        fabClose = AnimationUtils.loadAnimation(this, R.anim.fab_close);
        // The button and the dimmed backdrop both toggle the panel, so a tap outside the panel
        // closes it.
        cartFB.setOnClickListener(view -> fab());
        fabCompleteShoppingBTN.setOnClickListener(view -> {
            startActivity(new Intent(ProductActivity.this, CompleteShoppingActivity.class));
            // Finishing here takes this screen off the back stack once checkout opens.
            finish();
        });

        fabTranslucentV.setOnClickListener(view -> fab());

        // showFab() reads the local cart database directly, so the button's visibility is set
        // without waiting for the network response.
        request();
        showFab();
    }

    /**
     * Opening reads the count and total fresh from the cart DAO, so they match the cart at that
     * moment. Each branch also sets clickability, so the hidden panel and checkout button take no
     * taps.
     */
    private void fab() {
        if (fabIsOpen) {
            fabTranslucentV.setVisibility(View.GONE);
            cartFB.setImageResource(R.drawable.ic_shpping_cart2);
            fabCompleteShoppingBTN.startAnimation(fabClose);
            fabDetailLayout.setVisibility(View.GONE);
            fabDetailLayout.startAnimation(fabClose);
            fabCompleteShoppingBTN.setClickable(false);
            fabDetailLayout.setClickable(false);
            fabIsOpen = false;
        } else {
            fabProductNum.setText(getString(R.string.number, StaticConfig.bpiDatabase.cartDAO().countCartItems()));
            fabPriceFinal.setText(String.valueOf(StaticConfig.bpiDatabase.cartDAO().sumPriceFinal()));
            fabTranslucentV.setVisibility(View.VISIBLE);
            cartFB.setImageResource(R.drawable.close);
            fabCompleteShoppingBTN.startAnimation(fabOpen);
            fabDetailLayout.setVisibility(View.VISIBLE);
            fabDetailLayout.startAnimation(fabOpen);
            fabCompleteShoppingBTN.setClickable(true);
            fabDetailLayout.setClickable(true);
            fabIsOpen = true;
        }
    }

    /**
     * Shows the cart button only when the cart holds at least one item. Other code can call it,
     * but an onCreate must have run first to set cartFB.
     */
    public static void showFab() {
        cartFB.setVisibility(StaticConfig.bpiDatabase.cartDAO().countCartItems() > 0 ? View.VISIBLE : View.GONE);
    }

    private void request() {
        // init() dismisses this spinner on success. On failure handleError() reuses the same
        // dialog for the error.
        isProgressing(true);
        disposable.add(
                mService.getProduct(mUserId, productsId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::init, this::handleError)
        );
    }

    /**
     * Fills every field from the response, then dismisses the spinner as its last step.
     */
    private void init(ProductRequestModel model) {
        Picasso.get()
                .load(model.getPhotoUrl())
                .placeholder(R.drawable.image_loding)
                .error(R.drawable.image_loding_error)
                .into(photo);

        String userOriginal = model.getPrice().getUserOriginal();
        String userOff = model.getPrice().getUserOff();
        // A user off price other than null or "0" counts as a discount. The off price becomes the
        // shown price, and the original is struck through beside a badge built from both. For
        // example, off "80000" and original "100000" put 80000 in priceUserTV and 100000, struck
        // through, in priceUserOriginalTV. Otherwise only the original is shown.
        if (userOff != null && !userOff.equals("0")) {
            priceUserTV.setText(Utils.numberFormat(userOff));
            priceUserOriginalTV.setText(Utils.numberFormat(userOriginal));
            userOffTV.setText(
                    Utils.discountPercentBadge(
                            mContext, userOff, userOriginal, 18,
                            getResources().getColor(R.color.colorPurple)
                    )
            );
            priceUserOriginalTV.setVisibility(View.VISIBLE);
            userOffTV.setVisibility(View.VISIBLE);
            // The strike flag is OR-ed onto the current paint flags so the view's other paint
            // flags stay set.
            priceUserOriginalTV.setPaintFlags(priceUserOriginalTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            priceUserOriginalTV.setVisibility(View.GONE);
            userOffTV.setVisibility(View.GONE);
            priceUserTV.setText(Utils.numberFormat(userOriginal));
        }
        // Agency prices follow the same discount rule, and their whole block is hidden when the
        // price is not an agency price.
        if (model.getPrice().isAgency()) {
            priceAgencyLayout.setVisibility(View.VISIBLE);
            String agencyOriginal = model.getPrice().getAgencyOriginal();
            String agencyOff = model.getPrice().getAgencyOff();
            if (agencyOff != null && !agencyOff.equals("0")) {
                priceAgencyTV.setText(Utils.numberFormat(agencyOff));
                priceAgencyOriginalTV.setText(Utils.numberFormat(agencyOriginal));
                agencyOffTV.setText(
                        Utils.discountPercentBadge(
                                mContext, agencyOff, agencyOriginal, 18,
                                getResources().getColor(R.color.colorPurple)
                        )
                );
                priceAgencyOriginalTV.setVisibility(View.VISIBLE);
                agencyOffTV.setVisibility(View.VISIBLE);
                priceAgencyOriginalTV.setPaintFlags(priceAgencyOriginalTV.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                priceAgencyOriginalTV.setVisibility(View.GONE);
                agencyOffTV.setVisibility(View.GONE);
                priceAgencyTV.setText(Utils.numberFormat(agencyOriginal));
            }
        } else {
            priceAgencyLayout.setVisibility(View.GONE);
        }

        categoryTV.setText(model.getCategoryName());
        nameTV.setText(model.getName());
        detailTV.setText(model.getDetails());
        providerTV.setText(model.getProvider());
        if (model.getProviderDetail() != null) {
            providerDetailTV.setText(model.getProviderDetail());
            providerDetailTV.setVisibility(View.VISIBLE);
        } else {
            providerDetailTV.setVisibility(View.GONE);
        }
        // Puts the Persian word for "each" before the selling unit.
        sellingTypeTV.setText("هر " + model.getSellingType());

        // Besides the sub-products, the adapter gets Utils.isNumber applied to userOriginal and
        // the model's wait-pay flag.
        SubProductAdapter adapter = new SubProductAdapter(
                mContext, model.getSubProduct(), Utils.isNumber(userOriginal), model.isWaitPay());
        productRecycler.setLayoutManager(new GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false));
        productRecycler.setAdapter(adapter);
        // Exactly one of the empty placeholder and the grid is visible, chosen by the adapter's
        // item count.
        nullLayout.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        productRecycler.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        isProgressing(false);
    }

    /**
     * Builds the error dialog on the shared alertDialog with the error's message. Confirming calls
     * request() again, which switches that dialog back to the progress type.
     */
    private void handleError(Throwable error) {
        Logcat
                .dialogError(mContext, alertDialog, error.getMessage())
                .setConfirmClickListener(dialog -> request())
                .show();
    }

    /**
     * true shows the shared dialog as a progress spinner and false dismisses it. Creating the
     * dialog here on first use means it exists whichever call comes first.
     */
    private void isProgressing(boolean flag) {
        if (alertDialog == null)
            alertDialog = new AlertDialog(mContext);
        if (flag) {
            alertDialog.setType(AlertDialog.PROGRESS_TYPE).show();
        } else {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a late response from calling init() on the destroyed activity.
        disposable.dispose();
        // Drops the spinner's pending show, so it never opens on the closed screen.
        isProgressing(false);
    }
}
