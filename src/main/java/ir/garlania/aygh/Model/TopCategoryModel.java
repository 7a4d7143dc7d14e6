package ir.garlania.aygh.Model;

import java.util.ArrayList;

/**
 * One top-category tab on the home screen: its name and its products, with the keys categoryName
 * and product. product must be sent, even empty, because FragmentHome reads it without a check.
 */
public class TopCategoryModel {

    private String categoryName;
    private ArrayList<HomeRequestModel.List.Item> product;

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<HomeRequestModel.List.Item> getProduct() {
        return product;
    }
}
