/*
 * Holds the user's score as a string, help image URLs and the list of awards. Each Award keeps its
 * own score as an int, so comparing it with the top-level score first needs the string parsed.
 */
package ir.garlania.aygh.Model;

import java.util.ArrayList;

public class ScoreRequestModel {

    private ArrayList<Award> awards;
    private ArrayList<String> helpImage;
    private String score;

    public ArrayList<Award> getAwards() {
        return awards;
    }

    public ArrayList<String> getHelpImage() {
        return helpImage;
    }

    public String getScore() {
        return score;
    }

    /**
     * isEnabled stays false and score stays zero when unset; nothing in the class ties them
     * together or checks them against the user's score.
     */
    public static class Award {

        private String detail;
        private String id;
        private String image;
        private boolean isEnabled;
        private String name;
        private int score;
        private String type;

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

        public int getScore() {
            return score;
        }

        public String getType() {
            return type;
        }

        public boolean isEnabled() {
            return isEnabled;
        }
    }


}
