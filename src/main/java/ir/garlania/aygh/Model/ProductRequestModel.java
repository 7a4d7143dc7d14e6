/*
 * Holds one product's page data, nesting a Price and a list of ProductModel sub-products next to
 * category, provider, selling type and a wait-pay flag. Fields stay null or false unless set
 * reflectively on parsing.
 */
package ir.garlania.aygh.Model;

import android.text.Spanned;

import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class ProductRequestModel {

    private String categoryName;
    private String details;
    private boolean isWaitPay;
    private String name, photoUrl;
    private Price price;
    private String provider;
    private String providerDetail;
    private String sellingType;
    private ArrayList<ProductModel> subProduct;

    /**
     * Passes the raw details string through Utils.htmlFormat on every call and returns the Spanned
     * it yields; no getter exposes the raw string.
     */
    public Spanned getDetails() {
        return Utils.htmlFormat(details);
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public Price getPrice() {
        return price;
    }

    public String getProvider() {
        return provider;
    }

    public String getProviderDetail() {
        return providerDetail;
    }

    public String getSellingType() {
        return sellingType;
    }

    public ArrayList<ProductModel> getSubProduct() {
        return subProduct;
    }

    public boolean isWaitPay() {
        return isWaitPay;
    }
}
