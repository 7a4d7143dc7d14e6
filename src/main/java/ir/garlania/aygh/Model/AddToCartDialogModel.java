/*
 * Holds what the add-to-cart dialog needs for one product: names and ids, price, unit and amount
 * texts, limits, photos and per-agency rows. Every field is read-only from outside, and the two
 * HTML fields are turned into styled text each time they are read, through Utils.htmlFormat.
 */
package ir.garlania.aygh.Model;

import android.text.Spanned;

import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class AddToCartDialogModel {

    /**
     * Kept as doubles so the bounds can be fractional; the integer flag tells whether whole
     * amounts are expected.
     */
    private double
            age,
            ageMin,
            limit;

    /**
     * Uses the shared Price type, also used by the home screen's list items.
     */
    private Price price;

    /**
     * The three amount texts are separate slots handed out one by one; detail and limitDetail hold
     * HTML.
     */
    private String
            amountText1,
            amountText2,
            amountText3,
            alert,
            detail,
            limitDetail,
            priceUnit,
            productId,
            productName,
            stockId,
            subProductId,
            subProductName,
            unit;

    /**
     * Plain counts and settings read by the dialog; they stay 0 when the data leaves them out.
     */
    private int
            numberSizes,
            scale;

    /**
     * Each flag stays false when missing from the data.
     */
    private boolean
            amountMultiplication,
            integer,
            free;

    private ArrayList<String> photoUrl;

    /**
     * One entry per agency, each with its own amount, unit price and total, all as strings.
     */
    private ArrayList<AgencyItem> agencyItem;

    /**
     * The empty constructor lets a reflection-based mapper create the object before filling its
     * fields.
     */
    public AddToCartDialogModel() {
    }

    public double getAge() {
        return age;
    }

    public double getAgeMin() {
        return ageMin;
    }

    public ArrayList<AgencyItem> getAgencyItem() {
        return agencyItem;
    }

    public String getAlert() {
        return alert;
    }

    public String getAmountText1() {
        return amountText1;
    }

    public String getAmountText2() {
        return amountText2;
    }

    public String getAmountText3() {
        return amountText3;
    }

    /**
     * The HTML is parsed again on each call rather than cached, so a caller that needs the text
     * many times should keep the result.
     */
    public Spanned getDetail() {
        return Utils.htmlFormat(detail);
    }

    public double getLimit() {
        return limit;
    }

    /**
     * Formatted the same way as getDetail, through Utils.htmlFormat.
     */
    public Spanned getLimitDetail() {
        return Utils.htmlFormat(limitDetail);
    }

    public int getNumberSizes() {
        return numberSizes;
    }

    public ArrayList<String> getPhotoUrl() {
        return photoUrl;
    }

    public Price getPrice() {
        return price;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getScale() {
        return scale;
    }

    public String getStockId() {
        return stockId;
    }

    public String getSubProductId() {
        return subProductId;
    }

    public String getSubProductName() {
        return subProductName;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isAmountMultiplication() {
        return amountMultiplication;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isInteger() {
        return integer;
    }

    /**
     * One agency's offer for the product; prices and amounts stay as display strings.
     */
    public static class AgencyItem {

        private String
                amount,
                detail,
                id,
                totalPrice,
                unit,
                unitPrice;

        public AgencyItem() {
        }

        public String getAmount() {
            return amount;
        }

        public String getDetail() {
            return detail;
        }

        public String getId() {
            return id;
        }

        public String getTotalPrice() {
            return totalPrice;
        }

        public String getUnit() {
            return unit;
        }

        public String getUnitPrice() {
            return unitPrice;
        }
    }
}
