/*
 * Holds an account string, info rows and a boxed Long price; price is null when unset, and
 * unboxing it then throws.
 */
package ir.garlania.aygh.Model;

import java.util.ArrayList;

public class PaymentReceiptModel {

    private String account;
    private ArrayList<InfoRecyclerModel> info;
    private Long price;

    public String getAccount() {
        return account;
    }

    public ArrayList<InfoRecyclerModel> getInfo() {
        return info;
    }

    public Long getPrice() {
        return price;
    }
}
