package ir.garlania.aygh.Model;

/**
 * A category from category.php, read from the keys id, name, photoUrl and parent. The id must not
 * be null: FragmentProductAndCategory compares it with equals. parent is true when the category
 * has subcategories, and defaults to false when absent.
 */
public class CategoryModel {

    private String id;
    private String name;
    private String photoUrl;
    private boolean parent;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public boolean isParent() {
        return parent;
    }
}
