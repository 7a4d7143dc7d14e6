/*
 * Holds the whole home screen response: alert, dashboard counters, message, admin panel info,
 * video, categories, product lists, slider and top categories. The upper-case field names match
 * the response keys, since no other mapping is shown. Nested static classes model each section;
 * Message turns its title and text from HTML into styled text each time they are read.
 */
package ir.garlania.aygh.Model;

import android.text.Spanned;

import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class HomeRequestModel {
    /**
     * Each section is null when the response leaves it out, and the getters return it unchanged.
     */
    private Alert ALERT;
    private Dashboard DASHBOARD;
    private Message MESSAGE;
    private Panel PANEL;
    /**
     * A single string, handed out unchanged by getVIDEO.
     */
    private String VIDEO;
    private ArrayList<Category> CATEGORY;
    /**
     * The element type is the nested List class below, not java.util.List.
     */
    private ArrayList<List> LIST;
    private ArrayList<SliderModel> SLIDER;
    private ArrayList<TopCategoryModel> TOP_CATEGORY;

    public Alert getALERT() {
        return ALERT;
    }

    public ArrayList<Category> getCATEGORY() {
        return CATEGORY;
    }

    public Dashboard getDASHBOARD() {
        return DASHBOARD;
    }

    public ArrayList<List> getLIST() {
        return LIST;
    }

    public Message getMESSAGE() {
        return MESSAGE;
    }

    public Panel getPANEL() {
        return PANEL;
    }

    public ArrayList<SliderModel> getSLIDER() {
        return SLIDER;
    }

    public ArrayList<TopCategoryModel> getTOP_CATEGORY() {
        return TOP_CATEGORY;
    }

    public String getVIDEO() {
        return VIDEO;
    }

    //region models
    public static class Dashboard {

        /**
         * All dashboard counters are strings shown as-is, with no number parsing.
         */
        private String
                categoryCount,
                wallet,
                score,
                productCount,
                myOrder;

        public String getCategoryCount() {
            return categoryCount;
        }

        public String getMyOrder() {
            return myOrder;
        }

        public String getProductCount() {
            return productCount;
        }

        public String getScore() {
            return score;
        }

        public String getWallet() {
            return wallet;
        }
    }

    public static class Alert {

        /**
         * The score here is also a plain string, separate from Dashboard's score.
         */
        private String
                text,
                title,
                score;

        public String getScore() {
            return score;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class Message {

        /**
         * title and text hold HTML and are converted on read; image is returned unchanged.
         */
        private String
                image,
                text,
                title;

        /**
         * A list of separate alert strings, given back as the same list object.
         */
        private ArrayList<String> alert;

        /**
         * Parsed again on each call with Utils.htmlFormat, the same as getText.
         */
        public Spanned getTitle() {
            return Utils.htmlFormat(title);
        }

        public Spanned getText() {
            return Utils.htmlFormat(text);
        }

        public ArrayList<String> getAlert() {
            return alert;
        }

        public String getImage() {
            return image;
        }
    }

    /**
     * Admin-facing data: two permission flags that default to false, and order counters kept as
     * strings.
     */
    public static class Panel {
        private boolean
                accessLoginOthers,
                admin;

        /**
         * The capitalised names are kept as they are because they must match the response keys;
         * renaming them would leave the fields empty.
         */
        private String
                UnPayOrders,
                UnseenOrders,
                title;

        public String getTitle() {
            return title;
        }

        public String getUnPayOrders() {
            return UnPayOrders;
        }

        public String getUnseenOrders() {
            return UnseenOrders;
        }

        public boolean isAccessLoginOthers() {
            return accessLoginOthers;
        }

        public boolean isAdmin() {
            return admin;
        }
    }

    public static class Category {

        private String
                categoryId,
                categoryName,
                categoryPhoto;

        /**
         * The getters drop the category prefix: getId, getName and getPhotoUrl return categoryId,
         * categoryName and categoryPhoto.
         */
        public String getId() {
            return categoryId;
        }

        public String getName() {
            return categoryName;
        }

        public String getPhotoUrl() {
            return categoryPhoto;
        }
    }

    /**
     * Inside this file the name List refers to this class and hides java.util.List, which is why
     * the outer field is written as ArrayList<List>.
     */
    public static class List {
        private String
                categoryName,
                type;

        private ArrayList<Item> product;

        /**
         * The field is named product, matching the response key, but the getter presents it as the
         * section's items.
         */
        public ArrayList<Item> getItems() {
            return product;
        }

        /**
         * A section's title comes from its categoryName key.
         */
        public String getTitle() {
            return categoryName;
        }

        public String getType() {
            return type;
        }

        /**
         * One product tile in a section: id, name, photo URL and a Price object.
         */
        public static class Item {

            private String
                    id,
                    name,
                    photoUrl;

            private Price price;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getPhotoUrl() {
                return photoUrl;
            }

            public Price getPrice() {
                return price;
            }
        }
    }
//endregion
}
