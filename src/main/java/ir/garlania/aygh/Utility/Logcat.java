/*
 * Logs a stack trace under the BPI-error tag and returns an AlertDialog, creating one when none is
 * passed; the dialog is typed as disconnected when Utils.isOnline is false and as server-off
 * otherwise, and is not shown here.
 */
package ir.garlania.aygh.Utility;

import android.content.Context;
import android.util.Log;

import ir.garlania.aygh.Dialog.AlertDialog;

public class Logcat {

    public static AlertDialog dialogError(Context context, AlertDialog alertDialog, String stackTrace) {
        Log.e("BPI-error", String.valueOf(stackTrace));
        if (alertDialog == null) {
            alertDialog = new AlertDialog(context);
        }
        if (!Utils.isOnline(context)) {
            alertDialog.setType(AlertDialog.DISCONNECT_TYPE);
        } else {
            alertDialog.setType(AlertDialog.SERVER_OFF_TYPE);
        }
        return alertDialog;
    }
}
