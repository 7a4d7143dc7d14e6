/*
 * Account screen showing the user's store name, name, referral code, wallet, score, orders and
 * divar counts, plus badges and links to related activities. Each onResume calls request, which
 * shows the progress view and fetches the account model for the static mUserId on an io thread. It
 * hands the result to setData on the main thread, and an error opens a dialog whose confirm button
 * repeats request. setData also keeps the store name and referral code in STORE and REF for the
 * share button, which reads them when tapped.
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

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Activity.AddressActivity;
import ir.garlania.aygh.Activity.MyOrderActivity;
import ir.garlania.aygh.Activity.ProfileActivity;
import ir.garlania.aygh.Activity.ScoreActivity;
import ir.garlania.aygh.Activity.StoreActivity;
import ir.garlania.aygh.Activity.WalletActivity;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Model.AccountRequestModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import su.levenetc.android.badgeview.BadgeView;

public class FragmentAccount extends BaseFragment {

    private View progress, parent;
    private RoundedImageView photoIV;
    private TextView storeNameTV, nameTV, refTV, walletTV, scoreTV, ordersTV, divarTV;
    private TextView showcaseRequestBadge, monopolyRequestBadge, representationRequestBadge;
    private BadgeView messagesBadge, editProfileBadge, editStoreBadge, manageAddressesBadge;

    /**
     * These private fields shadow the ones in BaseFragment; onCreate fills both sets, and the
     * methods in this class use only these.
     */
    private ApiService mService;
    private CompositeDisposable disposable;
    private AlertDialog alertDialog;

    private String STORE, REF;

    public static FragmentAccount newInstance(){
        return  new FragmentAccount();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mActivity is assigned here, and every click handler and the dialog depend on it.
        mActivity = getActivity();
        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();
        alertDialog = new AlertDialog(mActivity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progress = view.findViewById(R.id.progress);
        parent = view.findViewById(R.id.parent);

        photoIV = view.findViewById(R.id.photo);
        storeNameTV = view.findViewById(R.id.store_name);
        nameTV = view.findViewById(R.id.name);
        refTV = view.findViewById(R.id.ref);
        // The share text is built at tap time, so it carries whatever STORE and REF setData last
        // stored; before the first response arrives neither has been assigned.
        view.findViewById(R.id.ref_share).setOnClickListener(v -> {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            String msg = getString(R.string.share, STORE, REF);
            String sub = "دعوت همکاران به BPI";
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, sub);
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            startActivity(Intent.createChooser(sendIntent, "share"));
        });
        scoreTV = view.findViewById(R.id.score);
        ordersTV = view.findViewById(R.id.orders);
        walletTV = view.findViewById(R.id.wallet);
        divarTV = view.findViewById(R.id.divar);

        messagesBadge = view.findViewById(R.id.messages_badge);
        showcaseRequestBadge = view.findViewById(R.id.showcase_request_badge);
        monopolyRequestBadge = view.findViewById(R.id.monopoly_request_badge);
        representationRequestBadge = view.findViewById(R.id.representation_request_badge);
        editProfileBadge = view.findViewById(R.id.edit_profile_badge);
        editStoreBadge = view.findViewById(R.id.edit_store_badge);
        manageAddressesBadge = view.findViewById(R.id.manage_addresses_badge);

        view.findViewById(R.id.wallet_layout).setOnClickListener(v -> mActivity.startActivity(new Intent(mActivity, WalletActivity.class)));
        view.findViewById(R.id.score_layout).setOnClickListener(v -> mActivity.startActivity(new Intent(mActivity, ScoreActivity.class)));
        view.findViewById(R.id.edit_profile_layout).setOnClickListener(v -> mActivity.startActivity(new Intent(mActivity, ProfileActivity.class)));
        view.findViewById(R.id.edit_store_layout).setOnClickListener(v -> mActivity.startActivity(new Intent(mActivity, StoreActivity.class)));
        view.findViewById(R.id.manage_addresses_layout).setOnClickListener(v -> mActivity.startActivity(new Intent(mActivity, AddressActivity.class)));
        view.findViewById(R.id.orders_layout).setOnClickListener(v -> mActivity.startActivity(new Intent(mActivity, MyOrderActivity.class)));

        TextView newRef = view.findViewById(R.id.new_ref);
        // The new-referral, showcase, monopoly and representation labels get fixed badge text
        // here, and setData never changes them.
        newRef.setText(Utils.badge(mActivity, "جدید"));

        showcaseRequestBadge.setText(Utils.badge(mActivity, getString(R.string.soon)));
        monopolyRequestBadge.setText(Utils.badge(mActivity, getString(R.string.soon)));
        representationRequestBadge.setText(Utils.badge(mActivity, getString(R.string.soon)));
    }

    /**
     * Subscribes on the io scheduler and observes on the main thread, so setData and handleError
     * can touch views. The subscription is added to disposable so onDestroy can cancel it.
     */
    private void request() {
        isProgressing(true);
        disposable.add(mService.accountRequest(mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setData, this::handleError));
    }

    private void setData(@NonNull AccountRequestModel model) {

        // With no photo URL the image view keeps whatever it already shows. Otherwise Picasso
        // shows a placeholder while loading and an error image if loading fails.
        if (model.getPhoto() != null)
            Picasso.get()
                    .load(model.getPhoto())
                    .placeholder(R.drawable.image_loding)
                    .error(R.drawable.image_loding_error)
                    .into(photoIV);

        storeNameTV.setText(model.getStoreName());
        STORE = model.getStoreName();

        nameTV.setText(model.getName());

        refTV.setText(model.getRef());
        REF = model.getRef();

        walletTV.setText(Utils.numberFormat(model.getWallet()));
        scoreTV.setText(Utils.numberFormat(model.getScore()));
        ordersTV.setText(Utils.numberFormat(model.getOrders()));
        divarTV.setText(Utils.numberFormat(model.getDivar()));

        // The messages count arrives as a string: exactly "0" hides the badge, and any other
        // value, such as "3", is shown as the badge number.
        if (model.getMessagesBadge().equals("0"))
            messagesBadge.setVisibility(View.GONE);
        else {
            messagesBadge.setValue(model.getMessagesBadge());
            messagesBadge.setVisibility(View.VISIBLE);
        }

        editProfileBadge.setVisibility(model.isEditProfileBadge() ? View.VISIBLE : View.GONE);
        editStoreBadge.setVisibility(model.isEditStoreBadge() ? View.VISIBLE : View.GONE);
        manageAddressesBadge.setVisibility(model.isManageAddressesBadge() ? View.VISIBLE : View.GONE);

        // Progress is hidden only on success; after an error the progress view stays shown behind
        // the dialog until a retry succeeds.
        isProgressing(false);
    }

    private void handleError(Throwable e) {
        // Confirming the dialog calls request again, which shows the progress view and starts a
        // fresh call.
        Logcat.dialogError(mActivity, alertDialog, e.getMessage())
                .setConfirmClickListener(sweetAlertDialog -> request())
                .show();
    }

    /**
     * progress and parent are always in opposite states: true shows the spinner and hides the
     * content, and false does the reverse.
     */
    private void isProgressing(boolean progressing) {
        progress.setVisibility(progressing ? View.VISIBLE : View.GONE);
        parent.setVisibility(progressing ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requesting here rather than in onViewCreated refreshes the data each time the user comes
        // back from one of the opened activities, such as after editing the profile.
        request();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // super.onDestroy disposes BaseFragment's container; this line disposes the shadowing one
        // that holds the account request.
        disposable.dispose();
    }
}
