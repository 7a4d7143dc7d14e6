/*
 * Shows a category tab strip, a sub-category grid and a product grid, all filled from the API
 * service. Once the view is built, request loads the top-level categories into the tab strip.
 * Picking a tab either loads its sub-categories, whose clicks then load products, or loads
 * products straight away. Every network call runs on the io scheduler, delivers on the main thread
 * and is kept in one CompositeDisposable that onDestroy disposes. Each request shows the progress
 * view, and setSubCategory, setList and, in most cases, setCategory hide it again.
 */
package ir.garlania.aygh.Fragment;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.zhengsr.tablib.view.adapter.TabFlowAdapter;
import com.zhengsr.tablib.view.flow.TabFlowLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ir.garlania.aygh.Adapter.ProductsAdapter;
import ir.garlania.aygh.Adapter.SubCategoryAdapter;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Model.CategoryModel;
import ir.garlania.aygh.Model.ProductsModel;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Utility.Logcat;
import ir.garlania.aygh.Utility.StaticConfig;

import java.util.ArrayList;

public class FragmentProductAndCategory extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the category id that onCreate reads back.
     */
    private static final String CATEGORY_ID = "CATEGORY_ID";

    public FragmentProductAndCategory() {
    }

    /**
     * Id of the tab to select once categories arrive. It is null when the fragment was built with
     * the no-argument newInstance, and then the first tab is clicked instead.
     */
    private String categorySelected;

    private View progress, parent, nullLayout;

    private TabFlowLayout tabCategory;
    private RecyclerView subCategoryRecycler, productsRecycler;

    private ArrayList<CategoryModel> subCategoryList;
    private SubCategoryAdapter subCategoryAdapter;

    private ArrayList<ProductsModel> productsList;
    private ProductsAdapter productsAdapter;

    private AlertDialog alertDialog;

    private CompositeDisposable disposable;
    private ApiService mService;

    /**
     * Use this factory to preselect a category. The id travels in the arguments bundle, which the
     * framework keeps when it recreates the fragment.
     */
    public static FragmentProductAndCategory newInstance(String categorySelected) {
        FragmentProductAndCategory fragment = new FragmentProductAndCategory();
        Bundle args = new Bundle();
        args.putString(CATEGORY_ID, categorySelected);
        fragment.setArguments(args);
        return fragment;
    }

    public static FragmentProductAndCategory newInstance() {
        return new FragmentProductAndCategory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Service, disposable container and dialog are created here, before onViewCreated calls
        // request, because request and handleError use them.
        mService = StaticConfig.getApiService();
        disposable = new CompositeDisposable();
        alertDialog = new AlertDialog(mActivity);

        if (getArguments() != null)
            categorySelected = getArguments().getString(CATEGORY_ID);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_and_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progress = view.findViewById(R.id.progress);
        parent = view.findViewById(R.id.parent);
        nullLayout = view.findViewById(R.id.null_layout);

        tabCategory = view.findViewById(R.id.tab_category);

        productsRecycler = view.findViewById(R.id.products);
        // Products show two to a row and sub-categories three to a row. Both adapters keep the
        // list objects created here, so later updates clear and refill these lists instead of
        // replacing them.
        productsList = new ArrayList<>();
        productsAdapter = new ProductsAdapter(mActivity, productsList);
        productsRecycler.setLayoutManager(new GridLayoutManager(mActivity, 2, LinearLayoutManager.VERTICAL, false));
        productsRecycler.setAdapter(productsAdapter);

        subCategoryRecycler = view.findViewById(R.id.sub_category);
        subCategoryList = new ArrayList<>();
        subCategoryAdapter = new SubCategoryAdapter(mActivity, subCategoryList);
        subCategoryRecycler.setLayoutManager(new GridLayoutManager(mActivity, 3, LinearLayoutManager.VERTICAL, false));
        subCategoryRecycler.setAdapter(subCategoryAdapter);

        // Called last so that every view and adapter the result handlers touch already exists.
        request();

    }


    /**
     * Loads the top-level categories from the same endpoint as getSubCategory, passing "0" as the
     * second argument where getSubCategory passes a tab's id.
     */
    private void request() {
        isProgressing(true);
        disposable.add(
                mService.getCategory(mUserId, "0")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::setCategory, this::handleError));
    }

    private void setCategory(ArrayList<CategoryModel> model) {

        tabCategory.setDefaultPosition(3);
        tabCategory.setAdapter(new TabFlowAdapter<CategoryModel>(R.layout.model_category_tab, model) {
            @Override
            public void bindView(View view, CategoryModel item, int position) {
                RoundedImageView image = view.findViewById(R.id.photo);

                Picasso.get().load(item.getPhotoUrl())
                        .placeholder(R.drawable.image_loding)
                        .error(R.drawable.image_loding_error)
                        .into(image);

                setText(view, R.id.name, item.getName());
                view.findViewById(R.id.name).setSelected(true);
            }

            @Override
            public void onItemClick(View view, CategoryModel item, int position) {
                super.onItemClick(view, item, position);
                // Parent categories open the sub-category grid. Leaf categories load their
                // products directly and hide that grid.
                if (item.isParent()) {
                    getSubCategory(item.getId());
                    subCategoryRecycler.setVisibility(View.VISIBLE);
                } else {
                    getProducts(item.getId());
                    subCategoryRecycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemSelectState(View view, boolean isSelected) {
                super.onItemSelectState(view, isSelected);
                RoundedImageView image = view.findViewById(R.id.photo);
                // A selected tab gets a purple name and its photo in full colour. Otherwise the
                // name turns dark grey and a colour matrix with saturation 0 draws the photo in
                // greyscale.
                if (isSelected) {
                    setTextColor(view, R.id.name, mActivity.getResources().getColor(R.color.colorPurple));
                    image.setColorFilter(null);
                } else {
                    setTextColor(view, R.id.name, mActivity.getResources().getColor(R.color.colorGrayDark));
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                    image.setColorFilter(filter);
                }
            }
        });

        /*
         * Category select
         * */
        if (categorySelected != null) {
            // Clicks, from code, the tab whose id equals the preselected one. On a match the
            // method returns before the progress view is hidden below. If no id matches, no tab is
            // clicked and progress is hidden.
            for (int i = 0; i < model.size(); i++) {
                if (model.get(i).getId().equals(categorySelected)) {
                    tabCategory.setItemClickByOutSet(i);
                    return;
                }
            }
        } else {
            tabCategory.setItemClickByOutSet(0);
        }

        isProgressing(false);
    }


    /*
     * Get And Set SubCategory Methods
     * */
    private void getSubCategory(String id) {
        isProgressing(true);
        disposable.add(
                mService.getCategory(mUserId, id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::setSubCategory, this::handleError));
    }

    /**
     * Handles the sub-category response for a parent tab. Products from the previous tab are
     * cleared first, so the product grid never shows another category's items next to the new
     * sub-categories.
     */
    private void setSubCategory(ArrayList<CategoryModel> category) {

        productsList.clear();
        productsAdapter.notifyDataSetChanged();

        subCategoryList.clear();
        subCategoryList.addAll(category);

        // restart is called and the adapter is reattached, so the grid rebinds from the refilled
        // list. Its item listener then sends a clicked sub-category's id to getProducts.
        subCategoryAdapter.restart();
        subCategoryRecycler.setAdapter(subCategoryAdapter);

        subCategoryAdapter.itemListener(this::getProducts);

        // An empty answer shows the null layout and hides the sub-category grid. For example, zero
        // items gives nullLayout VISIBLE and the grid GONE.
        nullLayout.setVisibility(subCategoryAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        productsRecycler.setVisibility(View.VISIBLE);
        subCategoryRecycler.setVisibility(subCategoryAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);

        isProgressing(false);
    }


    /*
     * Get And Set Products Methods
     * */
    private void getProducts(String id) {
        isProgressing(true);
        disposable.add(
                mService.getProducts(mUserId, id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::setList, this::handleError));
    }

    /**
     * Replaces the product list in place, then shows the grid or, for an empty list, the null
     * layout.
     */
    private void setList(ArrayList<ProductsModel> products) {
        productsList.clear();
        productsList.addAll(products);
        productsAdapter.notifyDataSetChanged();
        nullLayout.setVisibility(productsAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        productsRecycler.setVisibility(productsAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        isProgressing(false);
    }


    /**
     * Shows the error message in a dialog. Confirming it re-runs request, which reloads the
     * top-level categories whichever call failed.
     */
    private void handleError(Throwable t) {
        Logcat.dialogError(mActivity, alertDialog, t.getMessage())
                .setConfirmClickListener(sDialog -> request())
                .show();
    }


    /**
     * Toggles only the progress view and leaves the other views as they are.
     */
    private void isProgressing(boolean progressing) {
        progress.setVisibility(progressing ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing cancels pending subscriptions, so no result handler runs after the fragment is
        // destroyed.
        disposable.dispose();
    }


}
