/*
 * Opens ProductActivity for a product id, taps one of its model rows and drives the
 * AddToCartDialog that appears, then checks the row the dialog wrote to the cart table through
 * StaticConfig.bpiDatabase. Setup signs in and puts the cart database into that static field
 * before any dialog can use it. Amounts are typed one character at a time so the dialog's input
 * filters see each key. The message dialogs that refuse or question an order are answered by
 * button text through tap.
 */
package ir.garlania.aygh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.garlania.aygh.Activity.ProductActivity;
import ir.garlania.aygh.Database.BPIDatabase;
import ir.garlania.aygh.Database.Model.Cart;
import ir.garlania.aygh.Dialog.AddToCartDialog;
import ir.garlania.aygh.Utility.StaticConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** AddToCartDialog, opened from a model on the product page of the signed-in shop 1001. */
public class AddToCartDialogTest extends ShopTest {

    @Before
    public void openApp() {
        signIn("1001");
        // MainActivity opens the cart database before any product page can be reached
        StaticConfig.bpiDatabase = BPIDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Opens the product page, taps its model at the position and waits for the dialog's data. */
    private Dialog open(String productId, int model) {
        // The "ID" extra picks the product; waiting on the recycler's child count makes sure the
        // row at the model position is laid out before it is clicked.
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("ID", productId)).setup().get();
        RecyclerView models = activity.findViewById(R.id.product_recycler);
        waitUntil(() -> models.getChildCount() > model);
        models.getChildAt(model).findViewById(R.id.parent).performClick();
        // The dialog is picked from all shown dialogs by type. The wait then lasts until one of
        // the three ordering layouts is visible, which marks the dialog's data as arrived.
        Dialog dialog = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AddToCartDialog).findFirst().get();
        waitUntil(() -> dialog.findViewById(R.id.order_user_layout).isShown() || dialog.findViewById(R.id.order_type_layout).isShown()
                || dialog.findViewById(R.id.order_agency_layout).isShown());
        return dialog;
    }

    private static List<Cart> cart() {
        // blockingFirst takes the first list the DAO emits, so each call reads the cart's rows as
        // they are at that moment.
        return StaticConfig.bpiDatabase.cartDAO().getCartItems().blockingFirst();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Types the characters one by one, as a keyboard does (the input filter sees each). */
    private static void type(Dialog dialog, int id, String keys) {
        EditText field = dialog.findViewById(id);
        // Each append passes one character through the filters, so a refused key is dropped while
        // the earlier ones stay, as the amount-limit test relies on.
        for (char c : keys.toCharArray()) field.getText().append(c);
    }

    /** Clicks the button with this text in the latest dialog (the library's message dialogs). */
    private static void tap(String label) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // found.get(0) needs the label to match at least one view; the first match is the one
        // clicked.
        found.get(0).performClick();
    }

    private static String latestDialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void amountsMultipliedGiveTheTotalAndAddACartRow() {
        Dialog dialog = open("101", 0);
        // the model is sold both ways: the shop picks the ordinary purchase
        dialog.findViewById(R.id.order_user).performClick();
        assertEquals("قیمت هر متر مربع", text(dialog, R.id.detail_price));
        assertTrue(dialog.findViewById(R.id.layout_amount_2).isShown());
        assertFalse(dialog.findViewById(R.id.layout_amount_3).isShown());
        type(dialog, R.id.amount_1, "2");
        type(dialog, R.id.amount_2, "3");
        // 2 x 3 = 6 square metres at 320,000 gives 1,920,000.
        assertEquals("1,920,000", text(dialog, R.id.price_total));

        dialog.findViewById(R.id.ok).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.product_added_to_cart), ShadowToast.getTextOfLatestToast());
        Cart row = cart().get(0);
        assertEquals("طوسی", row.productModel);
        // amountText keeps both amounts as doubles joined by " * ". markDown 180,000 is stored on
        // the row, and isRoll stays false for an ordinary purchase.
        assertEquals("2.0 * 3.0", row.amountText);
        assertEquals(1920000, row.priceTotal);
        assertEquals(180000, row.markDown);
        assertFalse(row.isRoll);
    }

    @Test
    public void amountRulesLimitFilterAndEmptyAmount() {
        // three lengths summed, at least 3 metres billed, 85,000 a metre
        Dialog dialog = open("104", 0);
        assertTrue(dialog.findViewById(R.id.layout_amount_3).isShown());
        assertTrue(dialog.findViewById(R.id.limit_layout).isShown());

        // ok with no amount shows the specify_the_amount toast and writes nothing.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.specify_the_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(cart().isEmpty());

        type(dialog, R.id.amount_1, ".");
        // A leading "." is completed to "0.", and then two decimals are kept, so "591" leaves
        // "0.59"; amount_2 keeps four digits, so "12345" leaves "1234". Total: (0.59 + 1234) x
        // 85,000 = 104,940,150.
        assertEquals("0.", text(dialog, R.id.amount_1));
        type(dialog, R.id.amount_1, "591");
        assertEquals("0.59", text(dialog, R.id.amount_1));
        type(dialog, R.id.amount_2, "12345");
        assertEquals("1234", text(dialog, R.id.amount_2));
        assertEquals("104,940,150", text(dialog, R.id.price_total));

        ((EditText) dialog.findViewById(R.id.amount_2)).setText("");
        type(dialog, R.id.amount_3, "1");
        // 0.5 + 1 is raised to the 3 metre minimum
        assertEquals("255,000", text(dialog, R.id.price_total));
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(255000, cart().get(0).priceTotal);
        assertEquals("0.59 + 0.0 + 1.0", cart().get(0).amountText);
    }

    @Test
    public void stockAboveRefusesAndLowStockAsksFirst() {
        // 40 packs in stock, 5 kept back
        Dialog dialog = open("103", 0);
        // 41 packs exceed the 40 in stock, so the refusal dialog appears; its edit button goes
        // back to the dialog and nothing is stored.
        type(dialog, R.id.amount_1, "41");
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(latestDialogTexts().contains("موجودی این محصول کمتر از سفارش شماست!"));
        tap("ویرایش سفارش");
        assertTrue(cart().isEmpty());

        ((EditText) dialog.findViewById(R.id.amount_1)).setText("36");
        // 36 packs is within stock but above the 35 not held back, so the warning layout shows and
        // ok asks an inquiry question first; only its acknowledge button stores the row, at 36 x
        // 1,100,000 = 39,600,000.
        assertTrue(dialog.findViewById(R.id.age_limit_layout).isShown());
        dialog.findViewById(R.id.ok).performClick();
        assertTrue(latestDialogTexts().contains("استعلام"));
        assertTrue(cart().isEmpty());
        tap("متوجه شدم!");
        assertEquals(36 * 1100000L, cart().get(0).priceTotal);
    }

    @Test
    public void freeProductSkipsTheStockChecks() {
        // sold by the gram at 240,000 a kilogram, nothing in stock but free of stock
        Dialog dialog = open("202", 0);
        // 1,500 g is 1.5 kg at 240,000, which gives 360,000; it is stored with no stock dialog
        // even though the stock is zero.
        type(dialog, R.id.amount_1, "1500");
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(360000, cart().get(0).priceTotal);
    }

    @Test
    public void agencyPackageAddsTheChosenPackage() {
        Dialog dialog = open("101", 0);
        dialog.findViewById(R.id.order_agency).performClick();
        RecyclerView packages = dialog.findViewById(R.id.agency_recycler);
        // Two packages are listed once the agency data arrives; saving before one is chosen gives
        // the same specify_the_amount toast.
        waitUntil(() -> packages.getChildCount() == 2);

        dialog.findViewById(R.id.save_agency).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.specify_the_amount), ShadowToast.getTextOfLatestToast());
        assertTrue(cart().isEmpty());

        // Choosing the second package stores a roll row whose stockId is the package id pk1012,
        // with amount 60, a total of 60 x 290,000 = 17,400,000 and a markDown of 10,000.
        packages.getChildAt(1).performClick();
        dialog.findViewById(R.id.save_agency).performClick();
        assertFalse(dialog.isShowing());
        Cart row = cart().get(0);
        assertTrue(row.isRoll);
        assertEquals("pk1012", row.stockId);
        assertEquals("60", row.amountText);
        assertEquals(60 * 290000L, row.priceTotal);
        assertEquals(10000, row.markDown);
    }
}
