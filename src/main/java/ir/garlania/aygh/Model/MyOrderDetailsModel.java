/*
 * Holds the details of one order: the payment card info, a list of title and text rows, the
 * ordered products, and a payment flag.
 */
package ir.garlania.aygh.Model;

import java.util.ArrayList;

public class MyOrderDetailsModel {
    private OrderInfoCardModel infoCard;
    private ArrayList<InfoRecyclerModel> info;
    private ArrayList<OrderProductModel> product;
    /**
     * False unless the response sets it; read through isPayment.
     */
    private boolean payment;

    public ArrayList<InfoRecyclerModel> getInfo() {
        return info;
    }

    public OrderInfoCardModel getInfoCard() {
        return infoCard;
    }

    public ArrayList<OrderProductModel> getProduct() {
        return product;
    }

    public boolean isPayment() {
        return payment;
    }
}
