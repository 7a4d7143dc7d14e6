/*
 * Holds the current score as a string and a list of History entries, each with an id, a creation
 * time, a score and details.
 */
package ir.garlania.aygh.Model;

import android.text.Spanned;

import ir.garlania.aygh.Utility.Utils;

import java.util.ArrayList;

public class ScoreHistoryModel {
    private ArrayList<History> history;
    private String score;

    public ArrayList<History> getHistory() {
        return history;
    }

    public String getScore() {
        return score;
    }

    public static class History {
        private String createdAt;
        private String details;
        private String id;
        private String score;

        /**
         * Returns the details field converted by Utils.htmlFormat, rebuilt on each call rather
         * than cached.
         */
        public Spanned getDetail() {
            return Utils.htmlFormat(details);
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getId() {
            return id;
        }

        public String getScore() {
            return score;
        }
    }
}
