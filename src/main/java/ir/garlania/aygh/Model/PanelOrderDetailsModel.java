/*
 * Holds the detail view of one order: info rows, an optional next-status block with its own info
 * rows, button text and title, the product items, and the score awards tied to the order. No class
 * here has setters or constructors, so every field stays null, false or zero unless it is set
 * reflectively when a response is parsed. Getters return the stored lists themselves, so a
 * caller's changes to a list show up in the model.
 */
package ir.garlania.aygh.Model;

import java.util.ArrayList;

public class PanelOrderDetailsModel {

    private ArrayList<InfoRecyclerModel> info;
    private NextStatus nextStatus;
    private ArrayList<Item> product;
    private ArrayList<ScoreAwards> scoreAwards;

    public ArrayList<InfoRecyclerModel> getInfo() {
        return info;
    }

    public NextStatus getNextStatus() {
        return nextStatus;
    }

    public ArrayList<Item> getProduct() {
        return product;
    }

    public ArrayList<ScoreAwards> getScoreAwards() {
        return scoreAwards;
    }

    /**
     * The outer nextStatus field is null unless the parsed data filled it, so callers must check
     * it before reading title, button text or info.
     */
    public static class NextStatus {
        private ArrayList<InfoRecyclerModel> info;
        private String textBTN;
        private String title;

        public ArrayList<InfoRecyclerModel> getInfo() {
            return info;
        }

        public String getTextBTN() {
            return textBTN;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class Item {
        /**
         * accepted and statusAccepted are separate fields with no link between them in code;
         * isAccepted reads only the boolean.
         */
        private boolean accepted;
        private String amount;
        private String detail;
        private String id;
        private String image;
        private String name;
        private String price;
        private String statusAccepted;
        private String unit;

        public String getAmount() {
            return amount;
        }

        public String getDetail() {
            return detail;
        }

        public String getId() {
            return id;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getStatusAccepted() {
            return statusAccepted;
        }

        public String getUnit() {
            return unit;
        }

        public boolean isAccepted() {
            return accepted;
        }
    }

    public static class ScoreAwards {
        private String date;
        private String name;

        public String getDate() {
            return date;
        }

        public String getName() {
            return name;
        }
    }
}
