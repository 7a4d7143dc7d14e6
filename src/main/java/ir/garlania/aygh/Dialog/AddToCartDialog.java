/*
 * Shows a dialog for adding one sub-product to the local cart. The constructor stores the id, name
 * and photo passed in, and onCreate binds views and handlers. request() then loads an
 * AddToCartDialogModel from ApiService, and initCartDialog fills the views and picks the unit
 * price. From there the user either types up to three amounts, which are combined by sum or by
 * product into a live total that addToCart stores, or picks an agency row that the save_agency
 * handler stores. Both paths insert a Cart through StaticConfig.bpiDatabase.cartDAO() and close
 * the dialog, and dismiss() disposes the pending request and hides the progress dialog.
 */
package ir.garlania.aygh.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Activity.ProductActivity;
import ir.garlania.aygh.Adapter.AddToCardAdapter;
import ir.garlania.aygh.Database.Model.Cart;
import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Model.AddToCartDialogModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddToCartDialog extends Dialog {

    /**
     * The three amount inputs, in order. Only the first getNumberSizes() of them are read, and
     * every loop also stops at the array length, so a size above three still reads just three
     * fields.
     */
    private final EditText[] amountET = new EditText[3];
    private final Context mContext;
    private final String
            SUB_PRODUCT_ID,
            subProductName,
            subProductPhotoUrl,
            mUserId;
    private RoundedImageView photo;
    private TextView nameTV,
            detailTV,
            alertTV,
            unitTV,
            priceTotalTV,
            priceTV,
            priceDetailTV,
            limitTV,
            textAmount1TV,
            textAmount2TV,
            textAmount3TV,
            agencyOffTV,
            userOffTV,
            priceUserTV,
            priceAgencyTV,
            orderUserBTN,
            orderAgencyBTN;
    private View limitLayout,
            layoutAmount2TV,
            layoutAmount3TV,
            orderTypeLayout,
            orderUserLayout,
            orderAgencyLayout;
    private RecyclerView agencyRV;
    /**
     * Unit price for the current mode. initCartDialog sets it to the discounted user price, or to
     * the original price when the discount string is "0". The agency paths overwrite it with the
     * agency price by the same rule, and every total and every Cart row reads it.
     */
    private long price;
    /**
     * True when the model's limit is above zero. In that case the total is charged for at least
     * the limit amount, and the limit text changes colour as the amount grows.
     */
    private boolean isLimit;
    private AddToCartDialogModel cartDialogModel;
    /**
     * Progress dialog, created on first use by isProgressing and also handed to Logcat.dialogError
     * when loading fails.
     */
    private AlertDialog alertDialog;
    private ApiService mService;
    /**
     * Holds the network subscription so dismiss() can dispose it.
     */
    private CompositeDisposable disposable;
    /**
     * The agency row the user picked in the list. It stays null until the adapter reports a
     * choice, and save_agency refuses to add anything while it is null.
     */
    private AddToCartDialogModel.AgencyItem agencyItemSelect;

    public AddToCartDialog(@NonNull Context context, String subProductId, String subProductName, String subProductPhotoUrl) {
        super(context);
        mContext = context;
        // The user id is read once here and sent with the load request.
        SharedPreferences mSharedPreferences = new SharedPreferences(context);
        mUserId = mSharedPreferences.getUserId();
        SUB_PRODUCT_ID = subProductId;
        this.subProductName = subProductName;
        this.subProductPhotoUrl = subProductPhotoUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is made transparent so only the layout's own shape shows.
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_to_cart);
        Window window = this.getWindow();
        // Resizes the window when the keyboard opens so the amount fields stay reachable.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setCancelable(true);

        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();

        photo = findViewById(R.id.photo);
        // The photo passed in is shown until the loaded model supplies its own first photo.
        if (subProductPhotoUrl != null)
            Picasso.get().load(subProductPhotoUrl).placeholder(R.drawable.image_loding).error(R.drawable.image_loding_error).into(photo);
        nameTV = findViewById(R.id.name);
        nameTV.setText(subProductName);
        detailTV = findViewById(R.id.detail);
        alertTV = findViewById(R.id.alert);

        orderTypeLayout = findViewById(R.id.order_type_layout);
        orderUserLayout = findViewById(R.id.order_user_layout);
        orderAgencyLayout = findViewById(R.id.order_agency_layout);
        priceAgencyTV = findViewById(R.id.price_agency);
        agencyOffTV = findViewById(R.id.agency_off);
        priceUserTV = findViewById(R.id.price_user);
        userOffTV = findViewById(R.id.user_off);
        orderAgencyBTN = findViewById(R.id.order_agency);
        orderUserBTN = findViewById(R.id.order_user);
        agencyRV = findViewById(R.id.agency_recycler);

        priceDetailTV = findViewById(R.id.detail_price);
        priceTV = findViewById(R.id.price);
        unitTV = findViewById(R.id.unit);
        textAmount1TV = findViewById(R.id.text_amount_1);
        textAmount2TV = findViewById(R.id.text_amount_2);
        textAmount3TV = findViewById(R.id.text_amount_3);
        layoutAmount2TV = findViewById(R.id.layout_amount_2);
        layoutAmount3TV = findViewById(R.id.layout_amount_3);
        amountET[0] = (findViewById(R.id.amount_1));
        amountET[1] = (findViewById(R.id.amount_2));
        amountET[2] = (findViewById(R.id.amount_3));
        priceTotalTV = findViewById(R.id.price_total);
        limitTV = findViewById(R.id.limit_text);
        limitLayout = findViewById(R.id.limit_layout);

        // Every field gets the digit filter and a watcher that recomputes the total, including
        // fields that end up hidden.
        for (final EditText editText : amountET) {
            editText.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(4, 2)});
            editText.addTextChangedListener(watcherAmount(editText));
        }
        findViewById(R.id.cancel).setOnClickListener(view -> dismiss());
        findViewById(R.id.cancel_agency).setOnClickListener(view -> dismiss());
        findViewById(R.id.ok).setOnClickListener(view -> {
            // nullable() first checks that the needed amounts are entered. The total is then
            // computed only to test that it is not negative, and addToCart computes it again for
            // storing.
            if (nullable()) {
                long priceTotal = calculateTotalPrice(amountET, price);
                if (priceTotal >= 0) {
                    // Free items skip both stock checks and go straight to the cart.
                    if (cartDialogModel.isFree()) {
                        addToCart();
                        return;
                    }
                    // Combines the amounts the same way calculateTotalPrice does: product mode
                    // starts at 1 and multiplies, sum mode starts at 0 and adds.
                    double amountSelect = 0;
                    if (cartDialogModel.isAmountMultiplication()) {
                        amountSelect = 1;
                    }
                    for (int i = 0; i < cartDialogModel.getNumberSizes(); i++) {
                        if (i >= amountET.length) break;
                        if (cartDialogModel.isAmountMultiplication()) {
                            amountSelect *= getValueDouble(amountET[i]);

                        } else {
                            amountSelect += getValueDouble(amountET[i]);
                        }
                    }
                    // If the combined amount exceeds getAge(), an error dialog only lets the user
                    // edit, and nothing is added. If the amount left over would fall under
                    // getAgeMin(), a notice offers to dial or to continue, and continuing adds the
                    // item. Otherwise the item is added at once. Example: getAge() 10, getAgeMin()
                    // 3 and amount 8 leave 2, so the notice is shown.
                    if (amountSelect > cartDialogModel.getAge()) {
                        new MaterialDialog.Builder((Activity) mContext)
                                .setTitle("خطا!")
                                .setMessage("موجودی این محصول کمتر از سفارش شماست!")
                                .setCancelable(false)
                                .setPositiveButton("ویرایش سفارش", R.drawable.ic_edit, (dialogInterface, which) -> dialogInterface.dismiss())
                                .build()
                                .show();
                    } else if ((cartDialogModel.getAge() - amountSelect) < cartDialogModel.getAgeMin()) {
                        new MaterialDialog.Builder((Activity) mContext)
                                .setTitle("پیام!")
                                .setMessage("به علت محدودیت موجودی، قبل از خرید استعلام شود. (12345678-025)")
                                .setCancelable(true)
                                .setPositiveButton("تماس", R.drawable.ic_phone, (dialogInterface, which) -> mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "02512345678", null))))
                                .setNegativeButton("متوجه شدم!", (dialogInterface, which) -> {
                                    dialogInterface.dismiss();
                                    addToCart();
                                })
                                .build()
                                .show();
                    } else addToCart();
                } else
                    Toast.makeText(mContext, mContext.getResources().getText(R.string.specify_the_amount), Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(mContext, mContext.getResources().getText(R.string.specify_the_amount), Toast.LENGTH_SHORT).show();
        });
        // The agency path stores the chosen row as one Cart entry with isRoll true. Unit, total,
        // amount and stock id come from that row rather than from the amount fields.
        // Long.parseLong and Double.parseDouble throw on text that is not a number.
        findViewById(R.id.save_agency).setOnClickListener(view -> {
            if (agencyItemSelect != null) {
                Cart cart = new Cart();
                cart.subProductId = cartDialogModel.getSubProductId();
                cart.productId = cartDialogModel.getProductId();
                cart.product = cartDialogModel.getProductName();
                cart.productModel = cartDialogModel.getSubProductName();
                // Only the first photo URL is stored, and an empty photo list throws here.
                cart.photoUrl = cartDialogModel.getPhotoUrl().get(0);

                cart.unit = agencyItemSelect.getUnitPrice();
                cart.price = price;
                cart.priceTotal = Long.parseLong(agencyItemSelect.getTotalPrice());
                cart.amount1 = (Double.parseDouble(agencyItemSelect.getAmount()));
                cart.isRoll = true;
                cart.stockId = agencyItemSelect.getId();
                cart.amountText = agencyItemSelect.getAmount();
                // When there is an agency discount, markDown is the saving per unit and is not
                // multiplied by the amount. Example: original 100000 and price 90000 give 10000.
                if (!cartDialogModel.getPrice().getAgencyOff().equals("0")) {
                    cart.markDown = Long.parseLong(cartDialogModel.getPrice().getAgencyOriginal()) - price;
                } else
                    cart.markDown = 0;

                // The row is written before the dialog closes and the toast appears.
                StaticConfig.bpiDatabase.cartDAO().insert(cart);
                dismiss();
                Toast.makeText(mContext, mContext.getResources().getText(R.string.product_added_to_cart), Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(mContext, mContext.getResources().getText(R.string.specify_the_amount), Toast.LENGTH_SHORT).show();
        });
        // The stock-limit banner, which calculateTotalPrice shows or hides, opens the phone dialer
        // with the number filled in.
        findViewById(R.id.age_limit_layout).setOnClickListener(view -> mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "02512345678", null))));
        // Loading starts as soon as the views exist, and cartDialogModel stays null until it
        // succeeds.
        request();
    }

    private void request() {
        // The progress dialog stays up until initCartDialog finishes or dismiss() runs. On
        // failure, handleError shows a dialog whose confirm button calls request() again.
        isProgressing(true);
        disposable.add(mService.getInformationAddToCart(
                mUserId,
                SUB_PRODUCT_ID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::initCartDialog,
                        this::handleError
                )
        );
    }

    private void initCartDialog(AddToCartDialogModel result) {
        // Stored first, because every other handler reads this model.
        cartDialogModel = result;
        nameTV.setText(cartDialogModel.getSubProductName());
        detailTV.setText(cartDialogModel.getDetail());
        // An empty alert string hides the alert view.
        if (!cartDialogModel.getAlert().equals("")) {
            alertTV.setText(cartDialogModel.getAlert());
            alertTV.setVisibility(View.VISIBLE);
        } else
            alertTV.setVisibility(View.GONE);
        // Replaces the placeholder with the model's first photo URL. Tapping the photo opens all
        // the URLs full screen.
        Picasso.get().load(cartDialogModel.getPhotoUrl().get(0)).placeholder(R.drawable.image_loding).error(R.drawable.image_loding_error).into(photo);
        photo.setOnClickListener(v -> {
            FullscreenImageViewDialog imageView = new FullscreenImageViewDialog(mContext, cartDialogModel.getPhotoUrl());
            imageView.show();
        });
        priceDetailTV.setText(mContext.getString(R.string.price_product_buy, cartDialogModel.getPriceUnit()));
        // The string "0" means there is no user discount, so the original user price is used.
        // Otherwise the discounted value becomes the unit price.
        if (!cartDialogModel.getPrice().getUserOff().equals("0"))
            price = Long.parseLong(cartDialogModel.getPrice().getUserOff());
        else
            price = Long.parseLong(cartDialogModel.getPrice().getUserOriginal());
        priceTV.setText(Utils.numberFormat(String.valueOf(price)));
        textAmount1TV.setText(cartDialogModel.getAmountText1());
        unitTV.setText(cartDialogModel.getUnit());
        // Integer items allow only digits on the keyboard, and other items also allow a decimal
        // point. Fields 2 and 3 are set up and shown only when there are two or three sizes.
        amountET[0].setInputType(cartDialogModel.isInteger() ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        if (cartDialogModel.getNumberSizes() > 1) {
            textAmount2TV.setText(cartDialogModel.getAmountText2());
            amountET[1].setInputType(cartDialogModel.isInteger() ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            layoutAmount2TV.setVisibility(View.VISIBLE);
            if (cartDialogModel.getNumberSizes() == 3) {
                textAmount3TV.setText(cartDialogModel.getAmountText3());
                amountET[2].setInputType(cartDialogModel.isInteger() ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                layoutAmount3TV.setVisibility(View.VISIBLE);
            } else
                layoutAmount3TV.setVisibility(View.GONE);
        } else {
            layoutAmount2TV.setVisibility(View.GONE);
            layoutAmount3TV.setVisibility(View.GONE);
        }
        // A positive limit shows its text in yellow, and setWarningColor later switches it to gray
        // once the amount reaches the limit.
        if (cartDialogModel.getLimit() > 0) {
            isLimit = true;
            limitTV.setText(cartDialogModel.getLimitDetail());
            limitTV.setTextColor(ContextCompat.getColor(mContext, R.color.colorYellow));
            limitLayout.setVisibility(View.VISIBLE);
        } else {
            limitLayout.setVisibility(View.GONE);
            isLimit = false;
        }

        // Picks one of three layouts. An agency item with getAge() above zero first shows a
        // chooser between user and agency ordering. An agency item without it goes straight to the
        // agency list. Any other item shows only the user amount form.
        if (result.getPrice().isAgency()) {
            if (result.getAge() > 0) {
                String agencyOriginal = result.getPrice().getAgencyOriginal();
                String agencyOff = result.getPrice().getAgencyOff();
                String userOriginal = result.getPrice().getUserOriginal();
                String userOff = result.getPrice().getUserOff();
                // Each price shows the discounted value with a percent badge when its discount
                // string is not "0", and otherwise shows only the original price.
                if (!agencyOff.equals("0")) {
                    agencyOffTV.setText(Utils.discountPercentBadge(mContext, agencyOff, agencyOriginal, 18, ContextCompat.getColor(mContext, R.color.colorPurple)));
                    priceAgencyTV.setText(Utils.numberFormat(agencyOff));
                } else {
                    priceAgencyTV.setText(Utils.numberFormat(agencyOriginal));
                }
                if (!userOff.equals("0")) {
                    userOffTV.setText(Utils.discountPercentBadge(mContext, userOff, userOriginal, 18, ContextCompat.getColor(mContext, R.color.colorPurple)));
                    priceUserTV.setText(Utils.numberFormat(userOff));
                } else {
                    priceUserTV.setText(Utils.numberFormat(userOriginal));
                }
                orderUserBTN.setOnClickListener(view -> {
                    orderTypeLayout.setVisibility(View.GONE);
                    orderAgencyLayout.setVisibility(View.GONE);
                    orderUserLayout.setVisibility(View.VISIBLE);
                });
                // Choosing agency replaces price with the agency price and fills the list. The
                // adapter's callback records the tapped row for save_agency.
                orderAgencyBTN.setOnClickListener(view -> {
                    if (!cartDialogModel.getPrice().getAgencyOff().equals("0"))
                        price = Long.parseLong(cartDialogModel.getPrice().getAgencyOff());
                    else
                        price = Long.parseLong(cartDialogModel.getPrice().getAgencyOriginal());
                    AddToCardAdapter adapter = new AddToCardAdapter(mContext, result.getAgencyItem());
                    agencyRV.setLayoutManager(new GridLayoutManager(mContext, 1, RecyclerView.VERTICAL, false));
                    agencyRV.setAdapter(adapter);
                    adapter.itemListener(agencyItem -> agencyItemSelect = agencyItem);
                    orderTypeLayout.setVisibility(View.GONE);
                    orderAgencyLayout.setVisibility(View.VISIBLE);
                    orderUserLayout.setVisibility(View.GONE);
                });
                orderTypeLayout.setVisibility(View.VISIBLE);
                orderAgencyLayout.setVisibility(View.GONE);
                orderUserLayout.setVisibility(View.GONE);

            } else {
                if (!cartDialogModel.getPrice().getAgencyOff().equals("0"))
                    price = Long.parseLong(cartDialogModel.getPrice().getAgencyOff());
                else
                    price = Long.parseLong(cartDialogModel.getPrice().getAgencyOriginal());
                AddToCardAdapter adapter = new AddToCardAdapter(mContext, result.getAgencyItem());
                agencyRV.setLayoutManager(new GridLayoutManager(mContext, 1, RecyclerView.VERTICAL, false));
                agencyRV.setAdapter(adapter);
                adapter.itemListener(agencyItem -> agencyItemSelect = agencyItem);
                orderTypeLayout.setVisibility(View.GONE);
                orderAgencyLayout.setVisibility(View.VISIBLE);
                orderUserLayout.setVisibility(View.GONE);
            }
        } else {
            orderTypeLayout.setVisibility(View.GONE);
            orderUserLayout.setVisibility(View.VISIBLE);
            orderAgencyLayout.setVisibility(View.GONE);
        }
        // The progress dialog is hidden only after every view has been set.
        isProgressing(false);
    }

    /**
     * Receives String.valueOf of a double, such as "4.0". The text turns gray once the amount is
     * at or above the limit and stays yellow below it. It does nothing when isLimit is false.
     */
    private void setWarningColor(String s) {
        if (isLimit) {
            boolean over = (s.length() > 0 && Double.parseDouble(s) >= cartDialogModel.getLimit());
            limitTV.setTextColor(ContextCompat.getColor(mContext, over ? R.color.colorGray : R.color.colorYellow));
        }
    }

    private TextWatcher watcherAmount(final EditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence value, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence value, int start, int before, int count) {
                // A lone "." is rewritten to "0." and the cursor moved to the end. setText fires
                // this watcher again, but "0." is not "." so the rewrite stops there.
                if (value.toString().equals(".")) {
                    editText.setText("0.");
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // calculateTotalPrice also sets the limit color from the combined amount.
                priceTotalTV.setText(Utils.numberFormat(String.valueOf(calculateTotalPrice(amountET, price))));
            }
        };
    }

    // Combines the entered amounts (sum or product), applies the minimum limit and scales by the unit price
    private long calculateTotalPrice(EditText[] amountET, long price) {
        // Product mode starts at 1 so the first field multiplies into it, and sum mode starts at
        // 0. In product mode any empty field makes the whole amount 0. Example: in sum mode, 2.5
        // and 1.5 give 4.
        double amountSelect = 0;
        if (cartDialogModel.isAmountMultiplication()) {
            amountSelect = 1;
        }
        for (int i = 0; i < cartDialogModel.getNumberSizes(); i++) {
            if (i >= amountET.length) break;
            double value = getValueDouble(amountET[i]);
            if (cartDialogModel.isAmountMultiplication()) {
                amountSelect *= value;

            } else {
                amountSelect += value;
            }
        }
        // The combined amount, not each field on its own, is compared with the stock and the
        // limit.
        if (!cartDialogModel.isFree()) {
            // Shows the limit banner when the stock left after this amount, getAge() minus the
            // amount, would fall below getAgeMin(). For free items the banner is left as it is.
            if ((cartDialogModel.getAge() - amountSelect) < cartDialogModel.getAgeMin())
                findViewById(R.id.age_limit_layout).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.age_limit_layout).setVisibility(View.GONE);
        }
        setWarningColor(String.valueOf(amountSelect));
        // An amount of zero returns 0 and skips the limit, so an empty form is not charged the
        // limit.
        if (amountSelect == 0)
            return 0;
        else {
            // With a limit, at least the limit amount is charged: amount 4 with limit 5 becomes 5.
            if (isLimit)
                amountSelect = Math.max(amountSelect, cartDialogModel.getLimit());
            // The unit price is divided by getScale() before multiplying, and the result is
            // rounded. Example: price 120000, scale 10 and amount 5 give 5 × 12000 = 60000.
            return Math.round(amountSelect * (price / cartDialogModel.getScale()));
        }
    }

    private boolean checkStock(EditText[] amountET, double stock, double stockMin) {
        double amountSelect = 0;
        if (cartDialogModel.isAmountMultiplication()) {
            amountSelect = 1;
        }
        for (int i = 0; i < cartDialogModel.getNumberSizes(); i++) {
            if (i >= amountET.length) break;
            if (cartDialogModel.isAmountMultiplication()) {
                amountSelect *= getValueDouble(amountET[i]);

            } else {
                amountSelect += getValueDouble(amountET[i]);
            }
        }
        AtomicBoolean confirmed = new AtomicBoolean(false);
        if (amountSelect > stock) {
            new MaterialDialog.Builder((Activity) mContext)
                    .setTitle("خطا!")
                    .setMessage("موجودی این محصول کمتر از سفارش شماست!")
                    .setCancelable(false)
                    .setPositiveButton("ویرایش سفارش", R.drawable.ic_edit, (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                        confirmed.set(false);
                    })
                    .build()
                    .show();
        } else if (amountSelect > stockMin) {
            new MaterialDialog.Builder((Activity) mContext)
                    .setTitle("پیام!")
                    .setMessage("به علت محدودیت موجودی، قبل از خرید استعلام شود. (12345678-025)")
                    .setCancelable(false)
                    .setPositiveButton("تماس", R.drawable.ic_phone, (dialogInterface, which) -> mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "02512345678", null))))
                    .setNegativeButton("متوجه شدم!", (dialogInterface, which) -> {
                        dialogInterface.dismiss();
                        confirmed.set(true);
                    })
                    .build()
                    .show();
        } else confirmed.set(true);
        return confirmed.get();
    }

    private void addToCart() {
        // Builds the Cart row for the user path from the model and the fields, with isRoll false
        // and the model's stock id.
        Cart cart = new Cart();
        cart.subProductId = cartDialogModel.getSubProductId();
        cart.productId = cartDialogModel.getProductId();
        cart.product = cartDialogModel.getProductName();
        cart.productModel = cartDialogModel.getSubProductName();
        cart.unit = cartDialogModel.getUnit();
        cart.photoUrl = cartDialogModel.getPhotoUrl().get(0);
        cart.price = price;
        // The total is recomputed from the fields here, so it includes the limit minimum and the
        // scale.
        cart.priceTotal = calculateTotalPrice(amountET, price);
        cart.isRoll = false;
        cart.stockId = cartDialogModel.getStockId();
        cart.amount1 = getValueDouble(amountET[0]);
        // amountText records the entered values joined by " * " or " + " to match how they were
        // combined, for example "2.0 * 3.0". amount2 and amount3 are set only for fields that are
        // shown.
        String amountText;
        amountText = String.valueOf(getValueDouble(amountET[0]));

        if (cartDialogModel.getNumberSizes() > 1) {
            cart.amount2 = getValueDouble(amountET[1]);
            amountText = amountText + (cartDialogModel.isAmountMultiplication() ? " * " : " + ") + getValueDouble(amountET[1]);
            if (cartDialogModel.getNumberSizes() == 3) {
                cart.amount3 = getValueDouble(amountET[2]);
                amountText = amountText + (cartDialogModel.isAmountMultiplication() ? " * " : " + ") + getValueDouble(amountET[2]);
            }
        }
        cart.amountText = amountText;
        // markDown reuses calculateTotalPrice with the per-unit saving as the price, which gives
        // the saving for the whole amount. Example: original 120000, price 100000, amount 5 and
        // scale 10 give 5 × 2000 = 10000.
        if (!cartDialogModel.getPrice().getUserOff().equals("0"))
            cart.markDown = calculateTotalPrice(amountET, (Long.parseLong(cartDialogModel.getPrice().getUserOriginal()) - price));
        else
            cart.markDown = 0;
        // The toast and dismiss() follow the insert, and dismiss() also disposes the subscription
        // and calls ProductActivity.showFab().
        StaticConfig.bpiDatabase.cartDAO().insert(cart);
        Toast.makeText(mContext, mContext.getResources().getText(R.string.product_added_to_cart), Toast.LENGTH_SHORT).show();
        dismiss();
    }

    private double getValueDouble(EditText editText) {
        double value = 0;
        // Blank text, or text that does not match the number pattern, gives 0 without any parse
        // attempt.
        if (!editText.getText().toString().isEmpty() && editText.getText().toString().trim().matches("[-+]?[0.-9.]*\\.?[0.-9.]+([eE][-+]?[0.-9.]+)?")) {
            value = Double.parseDouble(editText.getText().toString().trim());
        }
        return value;
    }

    private boolean nullable() {
        // In product mode every shown field must hold text other than "0", since one empty field
        // would make the product 0. In sum mode one such field is enough. Text such as "0.0" still
        // counts as filled.
        boolean filled = false;
        if (cartDialogModel.isAmountMultiplication()) {
            int result = 0;
            for (int i = 0; i < cartDialogModel.getNumberSizes(); i++) {
                if (i >= amountET.length) break;
                if (!TextUtils.isEmpty(amountET[i].getText()) && !amountET[i].getText().toString().equals("0"))
                    result++;
            }
            filled = (result == cartDialogModel.getNumberSizes());
        } else {
            for (int i = 0; i < cartDialogModel.getNumberSizes(); i++) {
                if (i >= amountET.length) break;
                if (!TextUtils.isEmpty(amountET[i].getText()) && !amountET[i].getText().toString().equals("0")) {
                    filled = true;
                    break;
                }
            }
        }
        return filled;
    }

    private void handleError(Throwable error) {
        // A loading error is shown with a confirm action that repeats request(), which shows the
        // progress dialog again.
        Logcat.dialogError(mContext, alertDialog, error.getMessage())
                .setConfirmClickListener(sweetAlertDialog -> request())
                .show();
    }

    private void isProgressing(boolean show) {
        // One AlertDialog is created lazily and reused for every show and hide.
        if (alertDialog == null) {
            alertDialog = new AlertDialog(mContext);
        }
        if (show) {
            alertDialog.setType(AlertDialog.PROGRESS_TYPE).show();
        } else {
            alertDialog.dismiss();
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // A load still running is dropped with its spinner, so neither outlives the dialog.
        disposable.dispose();
        isProgressing(false);
        // Runs on every close: the cancel buttons, a cart insert, and Dialog.cancel(), which calls
        // dismiss().
        ProductActivity.showFab();
    }

    /**
     * Limits input to a number of integer and decimal digits by testing the text already in the
     * field before each edit.
     */
    class DecimalDigitsInputFilter implements InputFilter {

        private Pattern mPattern;

        DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // With (4, 2) the pattern is [0-9]{0,3}+((\.[0-9]{0,1})?)||(\.)?, which matches up to
            // three digits with an optional point and one decimal, empty text, or a lone point.
            // Because the text is tested before the edit, "123" still accepts a fourth digit and
            // "1.5" a second decimal, so input stops at four integer digits and two decimals.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A rejected edit is replaced by "", which blocks new characters. Deletions still go
            // through because their source is already empty. Returning null keeps the edit as
            // typed.
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches())
                return "";
            return null;
        }

    }

}
