package ir.garlania.aygh.Database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import ir.garlania.aygh.Database.Model.Cart;

/**
 * The local cart database. Its queries run on the calling thread (the cart screens call them on the
 * main thread), except getCartItems, whose Flowable emits again whenever the cart changes.
 */
@Database(entities = {Cart.class}, version = 1, exportSchema = false)
public abstract class BPIDatabase extends RoomDatabase {
    private static BPIDatabase instance;

    public abstract CartDAO cartDAO();

    public static synchronized BPIDatabase getInstance(Context context) {
        if (instance == null)
            instance = Room.databaseBuilder(context.getApplicationContext(), BPIDatabase.class, "bpi_database")
                    .allowMainThreadQueries()
                    .build();
        return instance;
    }
}
