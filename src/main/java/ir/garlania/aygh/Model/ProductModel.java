/*
 * Describes one sub-product by id, model name and a list of photo URLs; the absent flag stays
 * false when not set.
 */
package ir.garlania.aygh.Model;

import java.util.ArrayList;

public class ProductModel {

    private boolean absent;
    private String id, modelName;
    private ArrayList<String> photoUrl;

    public String getId() {
        return id;
    }

    public String getModelName() {
        return modelName;
    }

    public ArrayList<String> getPhotoUrl() {
        return photoUrl;
    }

    public boolean isAbsent() {
        return absent;
    }
}
