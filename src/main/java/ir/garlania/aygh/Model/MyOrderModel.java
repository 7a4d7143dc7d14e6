/*
 * Holds the user's orders grouped by status into four lists: canceled, delivered, paid and in
 * progress, and waiting for payment. Each order row is a MyOrder with display strings, an online
 * flag, a timer and image URLs.
 */
package ir.garlania.aygh.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class MyOrderModel {
    /**
     * Package-private with no setters; each list is null when its key is missing from the data.
     */
    ArrayList<MyOrder> canceled;
    ArrayList<MyOrder> delivered;
    ArrayList<MyOrder> paidInProgress;
    ArrayList<MyOrder> waitForPayment;

    public ArrayList<MyOrder> getCanceled() {
        return canceled;
    }

    public ArrayList<MyOrder> getDelivered() {
        return delivered;
    }

    public ArrayList<MyOrder> getPaidInProgress() {
        return paidInProgress;
    }

    public ArrayList<MyOrder> getWaitForPayment() {
        return waitForPayment;
    }

    //region MyOrder
    public static class MyOrder implements Serializable {
        /**
         * Date, invoice, price and status are display strings, handed out unchanged.
         */
        private String
                date,
                invoice,
                price,
                status;

        /**
         * Set to false explicitly, which matches the Java default.
         */
        private boolean online = false;

        /**
         * A long with no unit stated in this code; it is returned unchanged by getTimer.
         */
        private long timer;

        /**
         * Every field is a String, boolean, long or ArrayList<String>, so MyOrder can pass through
         * Java serialization as a whole.
         */
        private ArrayList<String> image;

        public String getDate() {
            return date;
        }

        public ArrayList<String> getImage() {
            return image;
        }

        public String getInvoice() {
            return invoice;
        }

        public String getPrice() {
            return price;
        }

        public String getStatus() {
            return status;
        }

        public long getTimer() {
            return timer;
        }

        public boolean isOnline() {
            return online;
        }
    }
    //endregion
}
