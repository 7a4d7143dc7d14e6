package ir.garlania.aygh.Database;

import android.content.Context;

import ir.garlania.aygh.Utility.Common;

/**
 * The app's stored settings. getUserId gives the guest id while one is stored (acting for another
 * shop), else the own id, else "GUEST" for an unregistered user; it never returns null.
 */
public class SharedPreferences {
    private static final String GUEST_USER_ID = "GUEST_USER_ID";
    private static final String FIRST_LUNCH = "FIRST_LUNCH";

    private final android.content.SharedPreferences preferences;

    public SharedPreferences(Context context) {
        preferences = context.getSharedPreferences("BPI", Context.MODE_PRIVATE);
    }

    public String getUserId() {
        return preferences.getString(GUEST_USER_ID, preferences.getString(Common.USER_ID, "GUEST"));
    }

    public void setUserId(String userId) {
        preferences.edit().putString(Common.USER_ID, userId).apply();
    }

    public void setGuestUserId(String userId) {
        preferences.edit().putString(GUEST_USER_ID, userId).apply();
    }

    public void removeGuest() {
        preferences.edit().remove(GUEST_USER_ID).apply();
    }

    public boolean isFirstLunch() {
        return preferences.getBoolean(FIRST_LUNCH, true);
    }

    public void setFirstLunch(boolean firstLunch) {
        preferences.edit().putBoolean(FIRST_LUNCH, firstLunch).apply();
    }
}
