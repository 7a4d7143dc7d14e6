/*
 * Holds the account screen data read from the server: text values such as name, orders, score and
 * wallet, plus three badge flags. No code here assigns the fields, so they can only be filled by
 * reflection, for example by a JSON deserializer.
 */
package ir.garlania.aygh.Model;

public class AccountRequestModel {

    /**
     * Counts and amounts are kept as strings and are handed out unchanged, with no number parsing.
     */
    private String
            divar,
            messagesBadge,
            name,
            orders,
            photo,
            ref,
            score,
            storeName,
            wallet;

    /**
     * A badge flag that is missing from the data stays false.
     */
    private boolean
            editProfileBadge,
            editStoreBadge,
            manageAddressesBadge;

    public String getDivar() {
        return divar;
    }

    public String getMessagesBadge() {
        return messagesBadge;
    }

    public String getName() {
        return name;
    }

    public String getOrders() {
        return orders;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRef() {
        return ref;
    }

    public String getScore() {
        return score;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getWallet() {
        return wallet;
    }

    public boolean isEditProfileBadge() {
        return editProfileBadge;
    }

    public boolean isEditStoreBadge() {
        return editStoreBadge;
    }

    public boolean isManageAddressesBadge() {
        return manageAddressesBadge;
    }
}
