/*
 * Holds the checkout response for the address step: the saved addresses and the shipping methods.
 * FragmentShoppingAddress builds its two radio lists from it and matches taps back to these models
 * by id.
 */
package ir.garlania.aygh.Model;

import android.text.Spanned;

import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class OrderInfoAddressAndPostModel {

    /**
     * Upper-case names match the response keys, and the getters present them in camel case.
     */
    private ArrayList<AddressModel> ADDRESS;
    private ArrayList<HowToPostModel> HOW_POST;

    public ArrayList<AddressModel> getAddress() {
        return ADDRESS;
    }

    public ArrayList<HowToPostModel> getHowPost() {
        return HOW_POST;
    }

    public static class HowToPostModel {

        /**
         * An int whose meaning depends on its value: FragmentShoppingAddress reads 0 as free, a
         * positive value as a cost, and -1 as payment on delivery.
         */
        private int price;

        private String
                id,
                detail,
                name;

        /**
         * Parsed from HTML on each call, so the label can carry formatting.
         */
        public Spanned getDetail() {
            return Utils.htmlFormat(detail);
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPrice() {
            return price;
        }
    }
}
