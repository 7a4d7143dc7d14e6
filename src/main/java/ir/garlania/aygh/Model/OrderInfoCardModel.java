/*
 * Holds the payment card info shown for an order: account owner, address, id, logo, price and
 * term, all as plain strings.
 */
package ir.garlania.aygh.Model;

public class OrderInfoCardModel {
    /**
     * Each getter returns its field unchanged, and no setter exists, so only deserialization fills
     * them.
     */
    private String
            accountOwner,
            address,
            id,
            logo,
            price,
            term;

    public String getAccountOwner() {
        return accountOwner;
    }

    public String getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getPrice() {
        return price;
    }

    public String getTerm() {
        return term;
    }
}
