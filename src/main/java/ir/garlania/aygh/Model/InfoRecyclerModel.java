/*
 * One title and text row for an info list, with three flags the list can use to style the text as
 * a price, card number or phone number. All flags start false and have no setters, so only the
 * data fills them.
 */
package ir.garlania.aygh.Model;

public class InfoRecyclerModel {

    private String
            title,
            text;

    /**
     * The explicit false values match Java's defaults for boolean fields.
     */
    private boolean
            isPrice = false,
            isCard = false,
            isPhone = false;

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCard() {
        return isCard;
    }

    public boolean isPhone() {
        return isPhone;
    }

    public boolean isPrice() {
        return isPrice;
    }
}
