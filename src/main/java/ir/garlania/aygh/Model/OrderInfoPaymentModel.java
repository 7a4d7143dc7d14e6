/*
 * Holds the payment step's data: the available pay methods and the user's wallet balance. Each
 * PayMethod gives an id, a bank string, an online flag and HTML detail, which is converted to
 * styled text each time it is read.
 */
package ir.garlania.aygh.Model;

import android.text.Spanned;

import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class OrderInfoPaymentModel {

    private ArrayList<PayMethod> pay;
    /**
     * A boxed Long, so it is null when the response leaves it out; unboxing it without a check
     * would throw.
     */
    private Long walletBalance;

    public ArrayList<PayMethod> getPay() {
        return pay;
    }

    public Long getWalletBalance() {
        return walletBalance;
    }

    //region PayMethod
    public static class PayMethod {

        /**
         * False unless the data sets it; read through isOnline.
         */
        private boolean online;
        private String
                detail,
                bank,
                id;

        public Spanned getDetail() {
            return Utils.htmlFormat(detail);
        }

        public String getBank() {
            return bank;
        }

        public String getId() {
            return id;
        }

        public boolean isOnline() {
            return online;
        }
    }
    //endregion
}
