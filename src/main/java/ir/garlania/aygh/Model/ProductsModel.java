package ir.garlania.aygh.Model;

/**
 * A product of a category from products.php. It has the same shape as a home list item, so it
 * reuses that class: keys id, name, photoUrl and price (userOriginal, userOff, ...). Gson fills the
 * inherited fields too.
 */
public class ProductsModel extends HomeRequestModel.List.Item {
}
