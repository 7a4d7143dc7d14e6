/*
 * Checks the error dialog on two paths. In the first, a screen loaded while the server is stopped
 * shows the server-off text, and its confirm button recovers once the server is back. In the
 * second, an AlertDialog already showing as a spinner is switched in place to the error layout by
 * Logcat.dialogError. The second test also checks that detail and confirm texts set on a new
 * dialog before its first show take the place of the texts its type brings.
 */
package ir.garlania.aygh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import ir.garlania.aygh.Activity.WalletActivity;
import ir.garlania.aygh.Dialog.AlertDialog;
import ir.garlania.aygh.Utility.Logcat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import shopserver.ShopServer;

public class ErrorDialogTest extends ShopTest {

    @Test
    public void retryAfterServerOffLoadsTheScreenAndClosesTheDialog() {
        // The port is kept so the server can come back on the same address the app already uses.
        int port = server.port();
        server.stop();
        signIn("1001");
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.server_off), ((TextView) dialog.findViewById(R.id.detail)).getText().toString());

        // Restarted before the click, so the retry that the confirm button starts finds the server
        // up.
        server = ShopServer.start(port);
        dialog.findViewById(R.id.confirm).performClick();
        TextView credit = activity.findViewById(R.id.credit);
        waitUntil(() -> credit.getText().toString().equals("150,000"));
        // The dialog is read only after the credit text has arrived, so the retry has finished by
        // then.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void anErrorAfterTheSpinnerShowsTheErrorLayout() {
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        AlertDialog dialog = new AlertDialog(activity);
        dialog.setType(AlertDialog.PROGRESS_TYPE).show();
        // Advances the main looper one second, so anything the progress dialog posts after showing
        // has run before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress).getVisibility());

        // Called on the same dialog object, so the assertions below read that one dialog: it is
        // still showing, with the spinner gone and the error layout and server-off text in place.
        Logcat.dialogError(activity, dialog, "down").show();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_layout).getVisibility());
        assertEquals(activity.getString(R.string.server_off), ((TextView) dialog.findViewById(R.id.detail)).getText().toString());

        // texts set before the first show stand over the type's own
        AlertDialog custom = new AlertDialog(activity, AlertDialog.SERVER_OFF_TYPE).setDetailText("جزئیات").setConfirmText("باشه");
        custom.show();
        assertEquals("جزئیات", ((TextView) custom.findViewById(R.id.detail)).getText().toString());
        assertEquals("باشه", ((TextView) custom.findViewById(R.id.confirm)).getText().toString());
    }
}
