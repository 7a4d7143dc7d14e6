/*
 * Builds the home screen: once the view exists it looks up every widget, then fetches one home
 * response on an IO thread and, back on the main thread, fills the slider, video, category grid
 * and pager, message and score alert cards, dashboard counters, up to three product rows and the
 * admin panel. A spinner covers the content from the request until a successful fill, and a
 * failure opens a dialog whose confirm button repeats the request. Three nested helpers serve
 * these views: a pager adapter for the slider, a RecyclerView adapter showing up to six product
 * images per top category, and a zoom-out page transformer for the category pager.
 */
package ir.garlania.aygh.Fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.astritveliu.boom.Boom;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.makeramen.roundedimageview.RoundedImageView;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;
import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Activity.MainActivity;
import ir.garlania.aygh.Activity.MyOrderActivity;
import ir.garlania.aygh.Activity.PanelOrderActivity;
import ir.garlania.aygh.Activity.ProductActivity;
import ir.garlania.aygh.Activity.RegisterActivity;
import ir.garlania.aygh.Activity.ScoreActivity;
import ir.garlania.aygh.Activity.WalletActivity;
import ir.garlania.aygh.Activity.WebBrowserActivity;
import ir.garlania.aygh.Adapter.HomeCategoryAdapter;
import ir.garlania.aygh.Adapter.HomeListAdapter;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Model.HomeRequestModel;
import ir.garlania.aygh.Model.SliderModel;
import ir.garlania.aygh.Model.TopCategoryModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Utility.CustomLibrary.Slider;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;
import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

/**
 * View fields are looked up once in onViewCreated, and the response callbacks only write to them,
 * so the fetch has to start after all lookups are done.
 */
public class FragmentHome extends BaseFragment {
    private View progress, parent;

    private RoundedImageView  messageImage;
    private TextView messageTitle, messageText;
    private View messageParent;

    private View videoLayout;
    private VideoView videoView;

    private View listLayout1, listLayout2, listLayout3;
    private RecyclerView listRV1, listRV2, listRV3;
    private TextView listTitleTV1, listTitleTV2, listTitleTV3;

    private RecyclerView allCategory;
    private TabLayout tabCategory;
    private ViewPager2 viewPagerCategory;

    private IndefinitePagerIndicator indicator;
    private Slider slider;

    private TextView walletTV, scoreTV, cartTV, myOrderTV, productInfoTV;

    private View loginOthersLayout, payOrderLayout;
    private TextView payCountTV;

    private View panelOrderLayout;
    private TextView orderCountPanelTV;

    private View scoreAlertLayout;
    private TextView scoreAlertTitle, scoreAlertText, scoreAlertCountTV;

    private AlertDialog alertDialog;

    /**
     * Starts true because the prepared listener sets the player volume to zero before any tap.
     */
    private boolean isMute = true;

    public static FragmentHome newInstance() { return new FragmentHome(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity     = getActivity();
        // Created once per fragment and reused by handleError on every failed request.
        alertDialog   = new AlertDialog(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        progress         = v.findViewById(R.id.progress);
        parent           = v.findViewById(R.id.parent);
        messageParent    = v.findViewById(R.id.message_parent);
        messageImage     = v.findViewById(R.id.message_image);
        messageTitle     = v.findViewById(R.id.message_title);
        messageText      = v.findViewById(R.id.message_text);

        slider       = v.findViewById(R.id.slider);
        // The slider takes 85% of the display width (a 1080 px screen gives 918 px), and
        // Utils.goldenHeight derives its height from that width, so its proportions stay the same
        // on any screen.
        int sliderW  = Math.round(Utils.displayWidth(mActivity) * 0.85f);
        int sliderH  = Math.round(Utils.goldenHeight(sliderW));
        slider.getLayoutParams().height = sliderH;

        indicator    = v.findViewById(R.id.indicator);

        videoLayout  = v.findViewById(R.id.video_layout);

        View videoCard   = v.findViewById(R.id.videoCard);
        int videoCardW   = (Utils.displayWidth(mActivity));
        // The video card uses the full display width with the same height rule as the slider.
        videoCard.getLayoutParams().height = Math.round(Utils.goldenHeight(videoCardW));

        videoView = v.findViewById(R.id.video);

        final ImageView videoVolume = v.findViewById(R.id.video_volume);
        // Runs when the player is prepared: playback starts silent and looping, and the volume
        // button is wired only here, so taps before preparation do nothing.
        videoView.setOnPreparedListener(player -> {
            player.setVolume(0f, 0f);
            videoVolume.setOnClickListener(v1 -> {
                // Trace: isMute true gives volume 1 and isMute becomes false; the next tap gives
                // volume 0 and isMute becomes true again.
                float volume = isMute ? 1f : 0f;
                player.setVolume(volume, volume);
                videoVolume.setImageResource(isMute ? R.drawable.ic_volume_mute : R.drawable.ic_volume);
                isMute = (volume == 0f);
            });
            player.setLooping(true);
        });

        walletTV   = v.findViewById(R.id.wallet);
        scoreTV    = v.findViewById(R.id.score);
        cartTV     = v.findViewById(R.id.cart);
        myOrderTV  = v.findViewById(R.id.my_order);

        productInfoTV  = v.findViewById(R.id.product_info);

        // Selecting these labels lets a marquee ellipsize setting in the layout scroll text that
        // is too long.
        walletTV.setSelected(true);
        scoreTV.setSelected(true);
        cartTV.setSelected(true);
        myOrderTV.setSelected(true);

        productInfoTV.setSelected(true);

        v.findViewById(R.id.wallet_layout).setOnClickListener(v1 -> mActivity.startActivity(new Intent(mActivity, WalletActivity.class)));
        // Opening the score screen also hides the score alert card, the same as tapping the alert
        // itself.
        v.findViewById(R.id.score_layout).setOnClickListener(v1 -> {
            mActivity.startActivity(new Intent(mActivity, ScoreActivity.class));
            scoreAlertLayout.setVisibility(View.GONE);
        });

        v.findViewById(R.id.order_pay_layout).setOnClickListener(v1 -> mActivity.startActivity(new Intent(mActivity, MyOrderActivity.class)));
        // Cart and categories are tabs of the main activity, so these taps switch its static
        // navigation view to index 2 or 1 instead of starting a new screen.
        v.findViewById(R.id.cart_layout).setOnClickListener(v1 -> MainActivity.spaceNavigationView.changeCurrentItem(2));

        v.findViewById(R.id.category_all).setOnClickListener(v1 -> MainActivity.spaceNavigationView.changeCurrentItem(1));
        v.findViewById(R.id.category).setOnClickListener(v1 -> MainActivity.spaceNavigationView.changeCurrentItem(1));

        panelOrderLayout    = v.findViewById(R.id.panel_order_layout);
        orderCountPanelTV   = v.findViewById(R.id.panel_order_count);
        panelOrderLayout.setOnClickListener(v1 -> mActivity.startActivity(new Intent(mActivity, PanelOrderActivity.class)));

        loginOthersLayout   = v.findViewById(R.id.panel_login_layout);
        loginOthersLayout.setOnClickListener(v1 -> {
            // The guest flag is set before RegisterActivity starts so that screen can read it.
            StaticConfig.isGuestUser = true;
            mActivity.startActivity(new Intent(mActivity, RegisterActivity.class));
        });

        payOrderLayout  = v.findViewById(R.id.payment_layout);
        payCountTV      = v.findViewById(R.id.pay_count);
        payOrderLayout.setOnClickListener(v1 -> mActivity.startActivity(new Intent(mActivity, MyOrderActivity.class)));

        scoreAlertLayout  = v.findViewById(R.id.score_alert_layout);
        scoreAlertTitle   = v.findViewById(R.id.score_alert_title);
        scoreAlertText    = v.findViewById(R.id.score_alert_text);
        scoreAlertCountTV = v.findViewById(R.id.score_alert_count);
        scoreAlertLayout.setOnClickListener(v1 -> {
            mActivity.startActivity(new Intent(mActivity, ScoreActivity.class));
            scoreAlertLayout.setVisibility(View.GONE);
        });

        allCategory       = v.findViewById(R.id.category_recycler);
        tabCategory       = v.findViewById(R.id.tab_category);
        viewPagerCategory = v.findViewById(R.id.viewpager_category);
        // Setting the category pager's height to the display width makes its page area roughly
        // square.
        viewPagerCategory.getLayoutParams().height = Utils.displayWidth(mActivity);

        listLayout1  = v.findViewById(R.id.list_layout_1);  listRV1 = v.findViewById(R.id.list_recycler_1);  listTitleTV1 = v.findViewById(R.id.list_title_1);
        listLayout2  = v.findViewById(R.id.list_layout_2);  listRV2 = v.findViewById(R.id.list_recycler_2);  listTitleTV2 = v.findViewById(R.id.list_title_2);
        listLayout3  = v.findViewById(R.id.list_layout_3);  listRV3 = v.findViewById(R.id.list_recycler_3);  listTitleTV3 = v.findViewById(R.id.list_title_3);

        // Called last because the response callbacks use the fields assigned above.
        request();
    }

    /**
     * Shows the spinner, runs homeRequest for mUserId on the IO scheduler and delivers the result
     * to init or the error to handleError on the main thread; the subscription is kept in
     * disposable.
     */
    private void request() {
        isProgressing(true);
        disposable.add(mService.homeRequest(mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::init, this::handleError));
    }
    /**
     * Every section's getter must return non-null except VIDEO, MESSAGE and ALERT, which are checked.
     * getPANEL, LIST, SLIDER and the category lists are dereferenced directly. The spinner is
     * switched off only on success.
     */
    private void init(HomeRequestModel responseModel) {
        initSlider(responseModel.getSLIDER());
        video(responseModel.getVIDEO());

        setCategory(responseModel.getCATEGORY(), responseModel.getTOP_CATEGORY());

        setMessage(responseModel.getMESSAGE());
        setAlert(responseModel.getALERT());

        setDashboard(responseModel.getDASHBOARD());

        setList(responseModel.getLIST());

        // Only admins get setPanel; for other users the payment and login-others layouts keep
        // whatever visibility they already had.
        if (responseModel.getPANEL().isAdmin()) {
            setPanel(responseModel.getPANEL());
            panelOrderLayout.setVisibility(View.VISIBLE);
        } else {
            panelOrderLayout.setVisibility(View.GONE);
        }

        // Content is revealed only after every section above has been filled.
        isProgressing(false);
    }

    private void initSlider(ArrayList<SliderModel> list) {
        // A new adapter is built per response, so a retried request replaces the slides rather
        // than appending.
        SliderAdapter sliderAdapter  = new SliderAdapter(mActivity, list);
        slider.setAdapter(sliderAdapter);
        // The indicator is attached after the adapter is set, so it tracks the new page count.
        indicator.attachToViewPager(slider);
        slider.autoPlay(true);
    }

    private void video(String link) {
        // A null link hides the whole video area; otherwise playback starts and the prepared
        // listener then mutes and loops it.
        if (link != null) {
            videoView.setVideoURI(Uri.parse(link));
            videoView.start();
            videoLayout.setVisibility(View.VISIBLE);
        } else videoLayout.setVisibility(View.GONE);
    }

    private void setDashboard(HomeRequestModel.Dashboard model) {
        // Counts arrive as strings and are compared to "0"; a zero wallet or score leaves the text
        // as it already is, while a value such as "1500" is formatted by Utils.numberFormat.
        if (!model.getWallet().equals("0")) walletTV.setText(Utils.numberFormat(model.getWallet()));
        if (!model.getScore().equals("0"))  scoreTV.setText(Utils.numberFormat(model.getScore()));

        myOrderTV.setText(model.getMyOrder());
        // Product count and category count are passed in that order to fill the two placeholders
        // of the info_product string.
        productInfoTV.setText(getString(R.string.info_product, model.getProductCount(), model.getCategoryCount()));
    }

    private void setPanel(HomeRequestModel.Panel model) {
        // The unseen-order badge is shown only for a count other than "0", and hidden otherwise.
        if (!model.getUnseenOrders().equals("0")) {
            orderCountPanelTV.setText(Utils.badge(mActivity, model.getUnseenOrders()));
            orderCountPanelTV.setVisibility(View.VISIBLE);
        } else orderCountPanelTV.setVisibility(View.GONE);

        // A non-zero unpaid count reveals the whole payment layout and plays the notification
        // sound on each home load until the count drops to "0".
        if (!model.getUnPayOrders().equals("0")) {
            payCountTV.setText(Utils.badge(mActivity, model.getUnPayOrders()));
            payOrderLayout.setVisibility(View.VISIBLE);
            StaticConfig.notificationSound(mActivity);
        } else payOrderLayout.setVisibility(View.GONE);

        // The layout for logging in as another user appears only when the panel grants that
        // access.
        loginOthersLayout.setVisibility(model.isAccessLoginOthers() ? View.VISIBLE : View.GONE);
    }

    private void setMessage(HomeRequestModel.Message model) {
        if (model != null) {
            // Picasso shows a loading image while fetching and an error image if the load fails.
            Picasso.get().load(model.getImage()).placeholder(R.drawable.image_loding).error(R.drawable.image_loding_error).into(messageImage);
            messageTitle.setText(model.getTitle());
            messageText.setText(model.getText());
            messageParent.setVisibility(View.VISIBLE);
        } else messageParent.setVisibility(View.GONE);
    }

    private void setAlert(HomeRequestModel.Alert model) {
        if (model != null) {
            scoreAlertTitle.setText(model.getTitle());
            scoreAlertText.setText(model.getText());
            // The badge shows the formatted score followed by a fixed label.
            scoreAlertCountTV.setText(Utils.badge(mActivity, Utils.numberFormat(model.getScore()) + " امتیاز"));
            scoreAlertLayout.setVisibility(View.VISIBLE);
            // A present alert plays the notification sound on every home load that returns it.
            StaticConfig.notificationSound(mActivity);
        } else scoreAlertLayout.setVisibility(View.GONE);
    }

    private void setCategory(ArrayList<HomeRequestModel.Category> category, ArrayList<TopCategoryModel> top) {
        // All categories are shown in a vertical grid three columns wide.
        allCategory.setLayoutManager(new GridLayoutManager(mActivity, 3, GridLayoutManager.VERTICAL, false));
        allCategory.setAdapter(new HomeCategoryAdapter(mActivity, category));

        CategoryAdapter adapter = new CategoryAdapter(mActivity, top);
        viewPagerCategory.setAdapter(adapter);
        viewPagerCategory.setPageTransformer(new ZoomOutPageTransformer());

        // The mediator builds one tab per pager page, taking each title from the same top list as
        // the adapter, so tab and page indices always match; the tab text is set before the
        // model_tab custom view is applied.
        new TabLayoutMediator(tabCategory, viewPagerCategory, (tab, position) ->
                tab.setText(top.get(position).getCategoryName()).setCustomView(R.layout.model_tab)).attach();
    }

    /**
     * Lists fill three fixed slots in order, each as a single-row horizontal grid; with two lists
     * the third slot is left untouched, and lists past the third are ignored.
     */
    private void setList(ArrayList<HomeRequestModel.List> list) {
        if (list.size() > 0) {
            HomeRequestModel.List listItem = list.get(0);

            listRV1.setLayoutManager(new GridLayoutManager(mActivity, 1, GridLayoutManager.HORIZONTAL, false));
            listRV1.setAdapter(new HomeListAdapter(mActivity, listItem.getItems()));

            listTitleTV1.setText(listItem.getTitle());
            listLayout1.setVisibility(View.VISIBLE);
        }

        if (list.size() > 1) {
            HomeRequestModel.List listItem = list.get(1);

            listRV2.setLayoutManager(new GridLayoutManager(mActivity, 1, GridLayoutManager.HORIZONTAL, false));
            listRV2.setAdapter(new HomeListAdapter(mActivity, listItem.getItems()));

            listTitleTV2.setText(listItem.getTitle());
            listLayout2.setVisibility(View.VISIBLE);
        }

        if (list.size() > 2) {
            HomeRequestModel.List listItem = list.get(2);

            listRV3.setLayoutManager(new GridLayoutManager(mActivity, 1, GridLayoutManager.HORIZONTAL, false));
            listRV3.setAdapter(new HomeListAdapter(mActivity, listItem.getItems()));

            listTitleTV3.setText(listItem.getTitle());
            listLayout3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Spinner and content swap visibility, so exactly one of them is shown.
     */
    private void isProgressing(boolean loading) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        parent.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void handleError(Throwable t) {
        // Shows the error message; confirming calls request again, which puts the spinner back
        // until the next response.
        Logcat.dialogError(mActivity, alertDialog, t.getMessage()).setConfirmClickListener(dialog -> request()).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity is read again on resume so the field refers to the current activity.
        mActivity = getActivity();
    }



    /**
     * One page per top category, showing up to six product images or a placeholder when the
     * category has none.
     */
    private static class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
        private final Context mContext;
        private final ArrayList<TopCategoryModel> list;

        public CategoryAdapter(Context context, ArrayList<TopCategoryModel> categoryModels) {
            mContext = context;
            list     = categoryModels;
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            private final View nullLayout, productLayout;
            /**
             * Six fixed slots, matching product_1 through product_6 in the page layout.
             */
            private final ImageView[] product  = new ImageView[6];
            ViewHolder(View view) {
                super(view);
                nullLayout   = view.findViewById(R.id.null_layout);
                productLayout   = view.findViewById(R.id.product);
                product[0]   = view.findViewById(R.id.product_1);
                product[1]   = view.findViewById(R.id.product_2);
                product[2]   = view.findViewById(R.id.product_3);
                product[3]   = view.findViewById(R.id.product_4);
                product[4]   = view.findViewById(R.id.product_5);
                product[5]   = view.findViewById(R.id.product_6);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType carries a layout resource id from getItemViewType, so it is inflated
            // directly.
            return new ViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            final TopCategoryModel model = list.get(position);

            // An empty product list shows the null layout instead of the product grid.
            holder.nullLayout.setVisibility(model.getProduct().isEmpty() ? View.VISIBLE : View.GONE);
            holder.productLayout.setVisibility(!model.getProduct().isEmpty() ? View.VISIBLE : View.GONE);
            // All six slots are visited on every bind so a recycled holder has each slot reset;
            // with four products, slots 0 to 3 are shown and 4 and 5 go INVISIBLE, keeping their
            // space in the grid, and products past the sixth are not shown.
            for (int i = 0; i < 6; i++) {
                if (i < model.getProduct().size()) {
                    final String imagePhoto = model.getProduct().get(i).getPhotoUrl();
                    Picasso.get().load(imagePhoto).placeholder(R.drawable.image_loding).error(R.drawable.image_loding_error).into(holder.product[i]);

                    // Id and photo are captured per slot and sent as the "ID" and "PHOTO" extras,
                    // so each tap opens its own product.
                    final String productId = model.getProduct().get(i).getId();
                    holder.product[i].setOnClickListener(v -> {
                        Intent intent = new Intent(mContext, ProductActivity.class);
                        intent.putExtra("ID", productId);
                        intent.putExtra("PHOTO", imagePhoto);
                        mContext.startActivity(intent);
                    });

                    new Boom(holder.product[i]);
                    holder.product[i].setVisibility(View.VISIBLE);
                } else {
                    holder.product[i].setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public int getItemCount() { return list.size(); }

        /**
         * Every page uses the same layout, so there is a single view type whose value is the
         * layout id itself.
         */
        @Override
        public int getItemViewType(int position) { return R.layout.model_product_home_1; }

    }

    /**
     * Not static because the click handler uses the fragment's mActivity and startActivity.
     */
    public class SliderAdapter extends PagerAdapter {
        private final Context mContext;
        private final ArrayList<SliderModel> list;

        SliderAdapter(Context context, ArrayList<SliderModel> list) {
            mContext     = context;
            this.list    = list;
        }

        @Override
        public int getCount() { return list.size(); }

        @Override
        public View instantiateItem(ViewGroup collection, int position) {
            SliderModel model        = list.get(position);
            final String imgUrl      = model.getPhotoUrl();
            final Spanned detail     = model.getDetails();
            final String nextUrl     = model.getLink();

            final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewGroup = inflater.inflate(R.layout.model_slider, collection, false);

            ImageView imageView       = viewGroup.findViewById(R.id.photo);
            View detailsLayout        = viewGroup.findViewById(R.id.details_layout);
            TextView details          = viewGroup.findViewById(R.id.name);

            Picasso.get().load(imgUrl).placeholder(R.drawable.image_loding).error(R.drawable.image_loding_error).into(imageView);

            // Slides without a link get no click listener, so tapping them does nothing.
            if (nextUrl != null) {
                imageView.setOnClickListener(v -> {
                    Intent intent = new Intent(mActivity, WebBrowserActivity.class);
                    intent.putExtra("URL", nextUrl);
                    startActivity(intent);
                });
            }

            if (detail != null) {
                details.setText(detail);
                detailsLayout.setVisibility(View.VISIBLE);
            } else detailsLayout.setVisibility(View.INVISIBLE);

            collection.addView(viewGroup);
            return viewGroup;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object view) { container.removeView((View) view); }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view.equals(object); }
    }

    /**
     * Pages shrink and fade as they move away from the center of the category pager.
     */
    private static class ZoomOutPageTransformer implements ViewPager2.PageTransformer {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(@NonNull View view, float position) {
            int pageWidth  = view.getWidth();
            int pageHeight = view.getHeight();

            // Position 0 is the centered page and -1 or 1 is one full page to either side; pages
            // further away are fully transparent.
            if (position < -1) {
                view.setAlpha(0f);
            } else if (position <= 1) {
                // Scale falls with distance but not below 0.85: position 0.1 gives 0.9, and
                // position 0.5 gives 0.85.
                float scaleFactor  = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float vertMargin   = pageHeight * (1 - scaleFactor) / 2f;
                float horizMargin  = pageWidth  * (1 - scaleFactor) / 2f;

                // Shifting by the horizontal margin, minus half the vertical one, moves shrunken
                // pages back toward the center; for a 1000 by 600 page at scale 0.9, the margins
                // are 50 and 30, so a page to the left shifts by 35.
                if (position < 0) view.setTranslationX(horizMargin - vertMargin / 2);
                else view.setTranslationX(-horizMargin + vertMargin / 2);

                view.setScaleX(scaleFactor); view.setScaleY(scaleFactor);

                // Alpha maps scale 0.85 to 1 onto 0.5 to 1: scale 0.9 gives 0.5 + (0.05 / 0.15) *
                // 0.5, about 0.67.
                view.setAlpha(MIN_ALPHA + (((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)) * (1 - MIN_ALPHA)));
            } else {
                view.setAlpha(0f);
            }
        }
    }

}
