/*
 * Room entity for the cart table, where each row holds one cart line: product identifiers, display
 * text, three amount values, price figures and a roll flag.
 */
package ir.garlania.aygh.Database.Model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "cart")
public class Cart {
    /**
     * Room assigns this id on insert when the field is still zero.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;
    public String product;
    public String productId;
    public String productModel;
    public String subProductId;
    public String stockId;
    public String photoUrl;
    public String unit;
    public String amountText;
    public double amount1;
    public double amount2;
    public double amount3;
    public long price;
    public long markDown;
    public long priceTotal;
    public boolean isRoll;
}
