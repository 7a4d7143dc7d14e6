package ir.garlania.aygh.Model;

/**
 * A product row of one of the user's orders. It has the same keys as a panel order product (id,
 * name, image, amount, unit, price, detail, statusAccepted, accepted), so it reuses that class.
 */
public class OrderProductModel extends PanelOrderDetailsModel.Item {
}
