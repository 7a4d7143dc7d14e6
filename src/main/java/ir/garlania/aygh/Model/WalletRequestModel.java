/*
 * Holds wallet credit as a string and a list of History entries, each with an id, a price, a date
 * and details.
 */
package ir.garlania.aygh.Model;

import android.text.Spanned;

import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class WalletRequestModel {
    private String credit;
    private ArrayList<History> history;

    public String getCredit() {
        return credit;
    }

    public ArrayList<History> getHistory() {
        return history;
    }

    public static class History {
        private String date;
        private String details;
        private String id;
        private String price;

        public Spanned getDetail() {
            return Utils.htmlFormat(details);
        }

        public String getId() {
            return id;
        }

        public String getPrice() {
            return price;
        }

        /**
         * Named for time but returns the date field, which is the only date-like value an entry
         * holds.
         */
        public String getTime() {
            return date;
        }
    }
}
