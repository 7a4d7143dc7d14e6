/*
 * Room interface for the cart table. getCartItems streams the rows, and the other calls run once
 * on the caller's thread.
 */
package ir.garlania.aygh.Database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import io.reactivex.Flowable;
import ir.garlania.aygh.Database.Model.Cart;

import java.util.List;

@Dao
public interface CartDAO {

    @Query("SELECT * FROM cart")
    Flowable<List<Cart>> getCartItems();

    @Query("SELECT COUNT(*) FROM cart")
    int countCartItems();

    /**
     * TOTAL yields 0 for an empty cart, where SUM would yield NULL.
     */
    @Query("SELECT TOTAL(priceTotal) FROM cart")
    long sumPriceFinal();

    @Query("SELECT TOTAL(markDown) FROM cart")
    long sumMarkDown();

    @Insert
    void insert(Cart cart);

    @Delete
    void deleteCartItem(Cart cart);

    @Query("DELETE FROM cart")
    void emptyCard();
}
