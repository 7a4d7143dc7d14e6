/*
 * Runs the payment step of checkout: it loads payment methods and the wallet balance from the
 * server, builds a receipt from the local cart database and the order object held statically on
 * CompleteShoppingActivity, and submits the order. onViewCreated clears the order's discount,
 * wallet and payment, then request fetches the data and init fills the list of methods. Each later
 * change (wallet toggle, discount check or removal) writes to that shared order and calls
 * initReceipt, which recomputes priceFinal and decides whether a payment method is still needed.
 * The pay button sends the whole order as JSON through addToServer, and the server's reply decides
 * whether a browser page, a card dialog or a toast follows.
 */
package ir.garlania.aygh.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.marozzi.roundbutton.RoundButton;
import com.tapadoo.alerter.Alerter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Activity.CompleteShoppingActivity;
import ir.garlania.aygh.Activity.WebBrowserActivity;
import ir.garlania.aygh.Adapter.RadioAdapter;
import ir.garlania.aygh.Database.Model.Cart;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Dialog.CardDialog;
import ir.garlania.aygh.Model.OrderInfoPaymentModel;
import ir.garlania.aygh.Model.RadioButtonAdapterModel;
import ir.garlania.aygh.Model.ResponseModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.CustomLibrary.CircleCheckBox;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentShoppingPayment extends BaseFragment {

    /**
     * The constant names are stored on the order as strings through String.valueOf, and
     * addToServer switches on those same strings, so renaming a constant breaks the switch after a
     * successful order.
     */
    enum PaymentType {
        WALLET,
        ONLINE,
        CARD_TO_CARD
    }

    /**
     * Layouts and text views of the receipt and the option sections, looked up once in
     * onViewCreated and then shown, hidden or refilled by initReceipt and the two checkbox
     * listeners.
     */
    private View
            progress,
            parent,
            receiptPriceWalletLayout,
            receiptDebtAmountLayout,
            receiptPriceMarkdownLayout,
            receiptPriceDiscountLayout,
            receiptPricePostToman,
            postLayout,
            discountLayout,
            walletLayout,
            walletParent,
            payWarningLayout;
    private TextView receiptNumTV,
            receiptPriceOriginalTV,
            receiptPriceWalletTV,
            receiptDebtAmountTV,
            receiptPriceMarkdownTV,
            receiptPriceDiscountTV,
            receiptPricePostTV,
            receiptPriceFinalTV, discountDetail, walletDetail;
    private View howPayLayout;
    private RecyclerView howPayRV;
    private AlertDialog alertDialog;
    private RadioAdapter adapterPay;
    private RoundButton payBTN, discountCheckBTN;
    /**
     * Payable amount from the most recent initReceipt run. walletListener reads it to cap wallet
     * use, and requestDiscount both checks it and sends it to the server, so it must be fresh
     * before either runs.
     */
    private long priceFinal;
    private CircleCheckBox discountBox, walletBox;

    public static FragmentShoppingPayment newInstance() {
        return new FragmentShoppingPayment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Created once per fragment and reused by handleError for every failed load, so retries do
        // not stack new dialog objects.
        alertDialog = new AlertDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shopping_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        progress = view.findViewById(R.id.progress);
        parent = view.findViewById(R.id.parent);
        receiptNumTV = view.findViewById(R.id.receipt_num);
        receiptPriceWalletLayout = view.findViewById(R.id.receipt_wallet_layout);
        receiptDebtAmountLayout = view.findViewById(R.id.debt_amount_layout);
        receiptPriceMarkdownLayout = view.findViewById(R.id.receipt_markdown_layout);
        receiptPriceDiscountLayout = view.findViewById(R.id.receipt_discount_layout);
        receiptPricePostToman = view.findViewById(R.id.receipt_post_toman);
        postLayout = view.findViewById(R.id.post_layout);
        receiptPriceOriginalTV = view.findViewById(R.id.receipt_original);
        receiptPriceWalletTV = view.findViewById(R.id.receipt_wallet);
        receiptDebtAmountTV = view.findViewById(R.id.debt_amount);
        receiptPriceMarkdownTV = view.findViewById(R.id.receipt_markdown);
        receiptPriceDiscountTV = view.findViewById(R.id.receipt_discount);
        receiptPricePostTV = view.findViewById(R.id.receipt_post);
        receiptPriceFinalTV = view.findViewById(R.id.receipt_final);
        howPayLayout = view.findViewById(R.id.how_pay_layout);
        discountLayout = view.findViewById(R.id.discount_layout);
        discountBox = view.findViewById(R.id.discount_box);
        walletDetail = view.findViewById(R.id.wallet_detail);
        walletBox = view.findViewById(R.id.wallet_box);
        walletLayout = view.findViewById(R.id.wallet_layout);
        walletParent = view.findViewById(R.id.wallet_parent);
        howPayRV = view.findViewById(R.id.how_pay);
        payWarningLayout = view.findViewById(R.id.pay_warning);
        EditText discountCodeET = view.findViewById(R.id.discount_code);
        discountCheckBTN = view.findViewById(R.id.discount_check);
        discountDetail = view.findViewById(R.id.discount_detail);
        // An empty code is rejected locally with an inline message and no request. Otherwise the
        // trimmed code goes to requestDiscount and the old detail text is hidden until the server
        // answers.
        discountCheckBTN.setOnClickListener(v -> {
            Utils.hideKeyboard(mActivity);
            if (TextUtils.isEmpty(discountCodeET.getText())) {
                discountDetail.setText("لطفا کد تخفیف را وارد نمایید");
                discountDetail.setVisibility(View.VISIBLE);
            } else {
                requestDiscount(discountCodeET.getText().toString().trim());
                discountDetail.setVisibility(View.GONE);
            }
        });
        // Tapping anywhere on the row flips the box by hand and then runs the same handler that
        // the box itself is given on the next line, so both paths update the order and the receipt
        // alike.
        view.findViewById(R.id.discount_box_layout).setOnClickListener(v -> {
            discountBox.setChecked(!discountBox.isChecked());
            discountListener(discountBox.isChecked());
        });
        discountBox.setListener(this::discountListener);
        view.findViewById(R.id.wallet_box_layout).setOnClickListener(v -> {
            walletBox.setChecked(!walletBox.isChecked());
            walletListener(walletBox.isChecked());
        });
        walletBox.setListener(this::walletListener);
        payBTN = view.findViewById(R.id.pay);
        // The shared order can still hold a discount, wallet use or payment choice from an earlier
        // visit; clearing them here makes the first receipt start only from cart, post and debt
        // values.
        CompleteShoppingActivity.order.emptyDiscountCode();
        CompleteShoppingActivity.order.emptyWallet();
        CompleteShoppingActivity.order.emptyPayment();
        // A null payment method means priceFinal is positive and no row has been picked yet, so
        // the warning is shown and nothing is sent.
        payBTN.setOnClickListener(v -> {
            if (CompleteShoppingActivity.order.getPaymentMethod() == null) payWarningLayout.setVisibility(View.VISIBLE);
            else addToServer();
        });
        request();
    }

    /**
     * Shows the spinner, then fetches payment info on the io scheduler and delivers it on the main
     * thread, because init and handleError both touch views. The subscription goes into
     * disposable.
     */
    private void request() {
        isProgressing(true);
        disposable.add(mService.orderInfoPayment(mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::init, this::handleError));
    }

    /**
     * Builds one radio row per server payment method, wires row selection to the shared order,
     * records the wallet balance and any debt, and draws the first receipt before hiding the
     * spinner.
     */
    private void init(OrderInfoPaymentModel models) {
        ArrayList<RadioButtonAdapterModel> radioDateModels = new ArrayList<>();
        for (OrderInfoPaymentModel.PayMethod i : models.getPay()) {
            RadioButtonAdapterModel model = new RadioButtonAdapterModel();
            model.setId(i.getId());
            // The label joins the gateway or card-to-card string and the bank name with a tab,
            // dash and tab, e.g. gateway text, then the dash, then the bank name.
            model.setName(getString(i.isOnline() ? R.string.payment_gateway : R.string.card_to_card) + "\t - \t" + i.getBank());
            model.setDetail(i.getDetail());
            radioDateModels.add(model);
        }
        adapterPay = new RadioAdapter(mActivity, radioDateModels);
        howPayRV.setLayoutManager(new GridLayoutManager(mActivity, 1, RecyclerView.VERTICAL, false));
        howPayRV.setAdapter(adapterPay);
        // Only the first online method is marked as selected in the adapter; if no method is
        // online, no row starts selected.
        for (OrderInfoPaymentModel.PayMethod i : models.getPay())
            if (i.isOnline()) {
                adapterPay.setSelectedId(i.getId());
                break;
            }
        //Listener
        adapterPay.itemListener(selected -> {
            for (OrderInfoPaymentModel.PayMethod i : models.getPay())
                if (i.getId().equals(selected.getId())) {
                    CompleteShoppingActivity.order.setPayment(i.getId(), String.valueOf(i.isOnline() ? PaymentType.ONLINE : PaymentType.CARD_TO_CARD));
                    payBTN.setText(i.isOnline() ? "پرداخت" : "ثبت سفارش");
                    payWarningLayout.setVisibility(View.GONE);
                    break;
                }
        });
        CompleteShoppingActivity.order.setWalletBalance(models.getWalletBalance());
        // A negative balance is an amount owed and is added to the total as debt: a balance of
        // -5000 gives debtAmount 5000, which initReceipt adds to priceFinal.
        if (models.getWalletBalance() < 0) CompleteShoppingActivity.order.setDebtAmount(models.getWalletBalance() * -1);
        // Runs before the wallet is applied, so priceFinal holds the full payable amount that
        // walletListener then caps its use against.
        initReceipt();
        // The wallet section appears only for a positive balance and starts checked, so the
        // balance is applied at once; a zero or negative balance hides the section.
        if (models.getWalletBalance() > 0) {
            walletParent.setVisibility(View.VISIBLE);
            walletBox.setChecked(true);
            walletListener(walletBox.isChecked());
        } else walletParent.setVisibility(View.GONE);
        isProgressing(false);
    }

    /**
     * Recomputes every receipt figure from the cart database and the shared order, shows or hides
     * each row, picks the payment state, and stores priceTotal and priceFinal back on the order as
     * strings. Every change to discount, wallet or debt must end by calling this.
     */
    private void initReceipt() {
        long discountPrice = 0L, walletUsed = 0L, debtAmount;
        if (CompleteShoppingActivity.order.getDiscount() != null) discountPrice = CompleteShoppingActivity.order.getDiscount().getPrice();
        if (CompleteShoppingActivity.order.getWallet() != null) walletUsed = CompleteShoppingActivity.order.getWallet().getAmountUsed();
        if (CompleteShoppingActivity.order.getDebtAmount() != null) debtAmount = CompleteShoppingActivity.order.getDebtAmount();
        else debtAmount = 0;
        // The post price has special values: positive is a fee, 0 shows a fixed free label, -1
        // shows a fixed pay-on-delivery label, and any other negative value hides the post row.
        // Only a positive value is added to the total.
        long postPrice = CompleteShoppingActivity.order.getPost().getPrice();
        long postCost = postPrice > 0 ? CompleteShoppingActivity.order.getPost().getPrice() : 0;
        long markdown = StaticConfig.bpiDatabase.cartDAO().sumMarkDown();
        // sumPriceFinal is already reduced by markdown, so adding markdown back gives the price
        // before markdown for the original row.
        long priceTotal = StaticConfig.bpiDatabase.cartDAO().sumPriceFinal() + markdown;
        // Markdown cancels out, so the result is cart final sum plus post, minus discount and
        // wallet, plus debt. Example: sumPriceFinal 90000, markdown 10000 gives priceTotal 100000;
        // with post 15000, discount 5000, wallet 20000 and no debt, priceFinal is 100000 + 15000 -
        // 10000 - 5000 - 20000 = 80000.
        priceFinal = priceTotal + postCost - markdown - discountPrice - walletUsed + debtAmount;
        receiptNumTV.setText(getString(R.string.number, StaticConfig.bpiDatabase.cartDAO().countCartItems()));
        receiptPriceOriginalTV.setText(Utils.numberFormat(String.valueOf(priceTotal)));
        receiptPriceFinalTV.setText(Utils.numberFormat(String.valueOf(priceFinal)));
        // A negative walletUsed matches neither branch and leaves the wallet row as it was.
        if (walletUsed == 0) receiptPriceWalletLayout.setVisibility(View.GONE);
        else if (walletUsed > 0) {
            receiptPriceWalletTV.setText(Utils.numberFormat(String.valueOf(walletUsed)));
            receiptPriceWalletLayout.setVisibility(View.VISIBLE);
        }
        if (debtAmount > 0) {
            receiptDebtAmountTV.setText(Utils.numberFormat(String.valueOf(debtAmount)));
            receiptDebtAmountLayout.setVisibility(View.VISIBLE);
        } else receiptDebtAmountLayout.setVisibility(View.GONE);
        if (markdown == 0) receiptPriceMarkdownLayout.setVisibility(View.GONE);
        else {
            receiptPriceMarkdownTV.setText(Utils.numberFormat(String.valueOf(markdown)));
            receiptPriceMarkdownLayout.setVisibility(View.VISIBLE);
        }
        if (discountPrice == 0) receiptPriceDiscountLayout.setVisibility(View.GONE);
        else {
            receiptPriceDiscountTV.setText(Utils.numberFormat(String.valueOf(discountPrice)));
            receiptPriceDiscountLayout.setVisibility(View.VISIBLE);
        }
        if (postPrice > 0) {
            receiptPricePostTV.setText(Utils.numberFormat(String.valueOf(postPrice)));
            receiptPricePostToman.setVisibility(View.VISIBLE);
        } else if (postPrice == 0) {
            receiptPricePostTV.setText("رایگان");
            receiptPricePostToman.setVisibility(View.GONE);
        }  else if (postPrice == -1) {
            receiptPricePostTV.setText("پرداخت در محل");
            receiptPricePostToman.setVisibility(View.GONE);
        } else postLayout.setVisibility(View.GONE);
        // Choosing a method is needed only while something is left to pay. The adapter is null on
        // the way out of init only if initReceipt were called earlier, so the check guards that
        // order.
        if (priceFinal > 0) {
            howPayLayout.setVisibility(View.VISIBLE);
            payWarningLayout.setVisibility(View.GONE);
            if (adapterPay != null) adapterPay.restart();
        } else howPayLayout.setVisibility(View.GONE);
        payBTN.setText(priceFinal > 0 ? "پرداخت" : "ثبت نهایی سفارش");
        // A zero or negative total is settled by the wallet alone, so payment is set to WALLET
        // without asking. A positive total clears any earlier choice, so after each wallet or
        // discount change the user must pick a method again before paying.
        if (priceFinal <= 0) CompleteShoppingActivity.order.setPayment("WALLET", String.valueOf(PaymentType.WALLET));
        else CompleteShoppingActivity.order.emptyPayment();
        CompleteShoppingActivity.order.setPriceTotal(String.valueOf(priceTotal));
        CompleteShoppingActivity.order.setPriceFinal(String.valueOf(priceFinal));
    }

    /**
     * Checking only reveals the code input; nothing is applied until the server accepts a code.
     * Unchecking drops an applied discount, resets the check button and rebuilds the receipt.
     */
    private void discountListener(boolean isChecked) {
        if (isChecked) discountLayout.setVisibility(View.VISIBLE);
        else {
            discountLayout.setVisibility(View.GONE);
            CompleteShoppingActivity.order.emptyDiscountCode();
            discountCheckBTN.revertAnimation();
            discountDetail.setVisibility(View.GONE);
            initReceipt();
        }
    }

    /**
     * Uses the box state rather than the parameter. When checked, use is capped at the current
     * priceFinal: with priceFinal 80000 and balance 100000, 80000 is used and the rebuilt receipt
     * reaches 0, which switches payment to WALLET; with balance 30000, all 30000 is used.
     */
    private void walletListener(boolean isChecked) {
        if (walletBox.isChecked()) {
            long walletBalance = CompleteShoppingActivity.order.getWallet().getWalletBalance(), walletUsed = Math.min(priceFinal, walletBalance);
            CompleteShoppingActivity.order.setWalletUsed(walletUsed);
            walletDetail.setText(Html.fromHtml(getString(R.string.wallet_used, Utils.numberFormat(String.valueOf(walletBalance)), Utils.numberFormat(String.valueOf(walletUsed)))));
            walletLayout.setVisibility(View.VISIBLE);
        } else {
            CompleteShoppingActivity.order.emptyWallet();
            walletLayout.setVisibility(View.GONE);
        }
        initReceipt();
    }

    /**
     * Builds the order request from the shared order and the cart table and posts it. It is
     * reached only from the pay button after a payment method is set, so the switch in onResponse
     * always gets a non-null string.
     */
    private void addToServer() {
        payBTN.startAnimation();
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("priceTotal", CompleteShoppingActivity.order.getPriceTotal());
            mainObject.put("priceFinal", CompleteShoppingActivity.order.getPriceFinal());
            // priceOff is taken again from the cart table rather than from the order, so it
            // matches the markdown row that initReceipt last showed only while the cart is
            // unchanged.
            mainObject.put("priceOff", StaticConfig.bpiDatabase.cartDAO().sumMarkDown());
            mainObject.put("paymentId", CompleteShoppingActivity.order.getPaymentId());
            mainObject.put("paymentMethod", CompleteShoppingActivity.order.getPaymentMethod());
            // Discount, wallet and debt keys are added only when the order holds them, so the
            // server must handle their absence.
            if (CompleteShoppingActivity.order.getDiscount() != null) {
                JSONObject discountObject = new JSONObject();
                discountObject.put("code", CompleteShoppingActivity.order.getDiscount().getCode());
                discountObject.put("price", CompleteShoppingActivity.order.getDiscount().getPrice());
                mainObject.put("discount", discountObject);
            }
            if (CompleteShoppingActivity.order.getWallet() != null) {
                JSONObject walletObject = new JSONObject();
                walletObject.put("walletBalance", CompleteShoppingActivity.order.getWallet().getWalletBalance());
                walletObject.put("amountUsed", CompleteShoppingActivity.order.getWallet().getAmountUsed());
                mainObject.put("wallet", walletObject);
            }
            if (CompleteShoppingActivity.order.getDebtAmount() != null) mainObject.put("debtAmount", CompleteShoppingActivity.order.getDebtAmount());
            JSONObject postObject = new JSONObject();
            postObject.put("postMethod", CompleteShoppingActivity.order.getPost().getPostMethod());
            postObject.put("price", CompleteShoppingActivity.order.getPost().getPrice());
            mainObject.put("post", postObject);
            JSONObject addressObject = new JSONObject();
            // Province, city and street address are sent as one string joined with spaced dashes,
            // not as separate fields.
            addressObject.put("address", CompleteShoppingActivity.order.getAddress().getProvince() + " - " + CompleteShoppingActivity.order.getAddress().getCity() + " - " + CompleteShoppingActivity.order.getAddress().getAddress());
            addressObject.put("postalCode", CompleteShoppingActivity.order.getAddress().getPostalCode());
            addressObject.put("tel", CompleteShoppingActivity.order.getAddress().getTel());
            addressObject.put("phone", CompleteShoppingActivity.order.getAddress().getPhone());
            mainObject.put("address", addressObject);
            JSONArray orderArray = new JSONArray();
            // blockingFirst waits on the calling thread, here the main thread, until the cart
            // query emits its first list of items.
            for (Cart i : StaticConfig.bpiDatabase.cartDAO().getCartItems().blockingFirst()) {
                JSONObject orderObject = new JSONObject();
                orderObject.put("productId", i.productId);
                orderObject.put("subProductId", i.subProductId);
                orderObject.put("model", i.productModel);
                orderObject.put("amount_1", i.amount1);
                orderObject.put("amount_2", i.amount2);
                orderObject.put("amount_3", i.amount3);
                orderObject.put("isRoll", i.isRoll);
                orderObject.put("stockId", i.stockId);
                orderObject.put("price", i.price);
                orderObject.put("price_off", i.markDown);
                orderObject.put("price_final", i.priceTotal);
                orderArray.put(orderObject);
            }
            mainObject.put("order", orderArray);
            mService.orderAdd(mUserId, mainObject.toString()).enqueue(new Callback<ResponseModel>() {
                @Override
                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                    ResponseModel responseModel = response.body();
                    // A missing body, such as from a non-2xx HTTP reply, is treated like a failed
                    // connection: the button shows failure for 4 seconds, then returns to normal,
                    // and a red alert is shown.
                    if (responseModel == null) {
                        payBTN.setResultState(RoundButton.ResultState.FAILURE);
                        payBTN.postDelayed(() -> payBTN.revertAnimation(), 4000);
                        Alerter.create(mActivity)
                                .setTitle(mActivity.getString(R.string.error))
                                .setText(mActivity.getString(R.string.server_off))
                                .setBackgroundColorRes(R.color.colorRed)
                                .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                                .setIcon(R.drawable.ic_warning)
                                .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite)).show();
                    } else if (responseModel.getCode() == 200) {
                        payBTN.setResultState(RoundButton.ResultState.SUCCESS);
                        // The action after success depends on the stored method string: ONLINE
                        // opens the gateway URL from the reply's appendix and closes the activity,
                        // WALLET only confirms and closes, and CARD_TO_CARD keeps the activity
                        // open and shows a dialog built from the appendix and the method id.
                        switch (CompleteShoppingActivity.order.getPaymentMethod()) {
                            case "ONLINE":
                                Intent intent = new Intent(mActivity, WebBrowserActivity.class);
                                intent.putExtra("URL", response.body().getAppendix());
                                startActivity(intent);
                                mActivity.finish();
                                Toast.makeText(mActivity, getString(R.string.go_to_payment_page), Toast.LENGTH_LONG).show();
                                break;
                            case "WALLET":
                                Toast.makeText(mActivity, "سفارش شما با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                                mActivity.finish();
                                break;
                            case "CARD_TO_CARD":
                                new CardDialog(mActivity, responseModel.getAppendix(), CompleteShoppingActivity.order.getPaymentId()).show();
                                break;
                        }
                        // The local cart is cleared after any accepted order, whichever branch ran
                        // above.
                        StaticConfig.bpiDatabase.cartDAO().emptyCard();
                    } else {
                        payBTN.setResultState(RoundButton.ResultState.FAILURE);
                        payBTN.postDelayed(() -> payBTN.revertAnimation(), 4000);
                        Alerter.create(mActivity)
                                .setTitle(mActivity.getString(R.string.error))
                                .setText(responseModel.getMessage())
                                .setBackgroundColorRes(R.color.colorRed)
                                .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                                .setIcon(R.drawable.ic_warning)
                                .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite)).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseModel> call, Throwable t) {
                    payBTN.setResultState(RoundButton.ResultState.FAILURE);
                    payBTN.postDelayed(() -> payBTN.revertAnimation(), 4000);
                    Alerter.create(mActivity)
                            .setTitle(mActivity.getString(R.string.error))
                            .setText(mActivity.getString(R.string.server_off))
                            .setBackgroundColorRes(R.color.colorRed)
                            .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                            .setIcon(R.drawable.ic_warning)
                            .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite)).show();
                }
            });
        } catch (JSONException e) {e.printStackTrace();}
    }

    /**
     * Validates a discount code against the server using the current priceFinal and, on success,
     * stores the returned amount on the order and rebuilds the receipt. Every failure path first
     * drops any discount already applied, so an old discount never survives a failed check.
     */
    private void requestDiscount(String code) {
        discountCheckBTN.startAnimation();
        discountDetail.setVisibility(View.GONE);
        // With nothing left to pay, for example when the wallet already covers the total, no
        // request is sent and the check fails locally with a yellow alert.
        if (priceFinal <= 0) {
            discountCheckBTN.setResultState(RoundButton.ResultState.FAILURE);
            dropDiscount();
            discountDetail.setText(getString(R.string.discount_zero));
            discountCheckBTN.postDelayed(() -> discountCheckBTN.revertAnimation(), 4000);
            Alerter.create(mActivity)
                    .setTitle(mActivity.getString(R.string.error))
                    .setText(mActivity.getString(R.string.discount_zero))
                    .setBackgroundColorRes(R.color.colorYellow)
                    .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                    .setIcon(R.drawable.ic_warning)
                    .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite)).show();
        } else mService.checkDiscount(mUserId, code, priceFinal).enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                ResponseModel responseModel = response.body();
                if (responseModel == null) {
                    dropDiscount();
                    discountCheckBTN.setResultState(RoundButton.ResultState.FAILURE);
                    discountCheckBTN.postDelayed(() -> discountCheckBTN.revertAnimation(), 4000);
                    Alerter.create(mActivity)
                            .setTitle(mActivity.getString(R.string.error))
                            .setText(mActivity.getString(R.string.server_off))
                            .setBackgroundColorRes(R.color.colorRed)
                            .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                            .setIcon(R.drawable.ic_warning)
                            .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite)).show();
                } else {
                    // The server message is shown in both outcomes; only its color changes, yellow
                    // for rejection and green for acceptance.
                    discountDetail.setText(responseModel.getMessage());
                    discountDetail.setVisibility(View.VISIBLE);
                    if (responseModel.getCode() != 200) {
                        dropDiscount();
                        discountDetail.setTextColor(getResources().getColor(R.color.colorYellow));
                        discountCheckBTN.setResultState(RoundButton.ResultState.FAILURE);
                        Alerter.create(mActivity)
                                .setTitle(mActivity.getString(R.string.error))
                                .setText(responseModel.getMessage())
                                .setBackgroundColorRes(R.color.colorRed)
                                .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                                .setIcon(R.drawable.ic_warning)
                                .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite)).show();
                        discountCheckBTN.postDelayed(() -> discountCheckBTN.revertAnimation(), 4000);
                    } else {
                        discountDetail.setTextColor(getResources().getColor(R.color.colorGreen));
                        // The appendix must be a plain decimal integer because Long.parseLong
                        // throws NumberFormatException otherwise. On success the button stays in
                        // its success state instead of reverting.
                        CompleteShoppingActivity.order.setDiscount(code, Long.parseLong(responseModel.getAppendix()));
                        initReceipt();
                        discountCheckBTN.setResultState(RoundButton.ResultState.SUCCESS);
                        Alerter.create(mActivity)
                                .setText(responseModel.getMessage())
                                .setBackgroundColorRes(R.color.colorGreen)
                                .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                                .setIcon(R.drawable.ic_verified)
                                .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite)).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // A network failure also clears any applied discount and shows the connection
                // error both inline and in an alert.
                dropDiscount();
                discountDetail.setText(getString(R.string.server_off));
                discountDetail.setTextColor(getResources().getColor(R.color.colorYellow));
                discountDetail.setVisibility(View.VISIBLE);
                discountCheckBTN.setResultState(RoundButton.ResultState.FAILURE);
                discountCheckBTN.postDelayed(() -> discountCheckBTN.revertAnimation(), 4000);
                Alerter.create(mActivity)
                        .setTitle(mActivity.getString(R.string.error))
                        .setText(mActivity.getString(R.string.server_off))
                        .setBackgroundColorRes(R.color.colorRed)
                        .setTextTypeface(ResourcesCompat.getFont(mActivity, R.font.iran_sans_regular))
                        .setIcon(R.drawable.ic_warning)
                        .setIconColorFilter(ContextCompat.getColor(mActivity, R.color.colorWhite)).show();
            }
        });
    }

    /**
     * Clears a stored discount code and, when one was applied, rebuilds the receipt without it.
     */
    private void dropDiscount() {
        // Returning early skips a receipt rebuild, which would also clear a chosen payment method
        // when nothing needs to change.
        if (CompleteShoppingActivity.order.getDiscount() == null) return;
        CompleteShoppingActivity.order.emptyDiscountCode();
        initReceipt();
    }

    /**
     * Shows the load error message in the shared dialog; confirming retries the full payment-info
     * request.
     */
    private void handleError(Throwable e) {
        Logcat.dialogError(mActivity, alertDialog, e.getMessage())
                .setConfirmClickListener(sweetAlertDialog -> request())
                .show();
    }

    /**
     * The spinner and the content are never visible together: one is shown and the other hidden on
     * each call.
     */
    private void isProgressing(boolean isProgressing) {
        progress.setVisibility(isProgressing ? View.VISIBLE : View.GONE);
        parent.setVisibility(isProgressing ? View.GONE : View.VISIBLE);
    }
}
