/*
 * Groups order items into four lists, one per order state named by the fields, all of the same
 * Item type. The lists are package-private, null until filled when a response is parsed, and
 * returned by reference.
 */
package ir.garlania.aygh.Model;

import java.io.Serializable;
import java.util.ArrayList;

public class PanelOrderModel {

    ArrayList<Item> orderCompleted;
    ArrayList<Item> orderPaymentConfirm;
    ArrayList<Item> orderProgress;
    ArrayList<Item> orderUnpaid;

    public ArrayList<Item> getOrderCompleted() {
        return orderCompleted;
    }

    public ArrayList<Item> getOrderPaymentConfirm() {
        return orderPaymentConfirm;
    }

    public ArrayList<Item> getOrderProgress() {
        return orderProgress;
    }

    public ArrayList<Item> getOrderUnpaid() {
        return orderUnpaid;
    }

    /**
     * Implements Serializable, and every field is a String, int or ArrayList of String, so an item
     * can go through Java serialization whole. With no serialVersionUID declared, the default one
     * changes whenever the class shape changes.
     */
    public static class Item implements Serializable {
        private String buyer, date;
        private ArrayList<String> image;
        private String invoice, orderStatus;
        private int orderStatusCode;
        private String price;
        private int priceStatus;

        public String getBuyer() {
            return buyer;
        }

        public String getDate() {
            return date;
        }

        public ArrayList<String> getImage() {
            return image;
        }

        public String getInvoice() {
            return invoice;
        }

        public String getOrderStatus() {
            return orderStatus;
        }

        public int getOrderStatusCode() {
            return orderStatusCode;
        }

        public String getPrice() {
            return price;
        }

        public int getPriceStatus() {
            return priceStatus;
        }
    }
}
