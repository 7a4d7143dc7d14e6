/*
 * Holds app-wide static state (guest flag, app version, database handle) and helpers that build
 * the API service, play the notification sound and compose the API base address.
 */
package ir.garlania.aygh.Utility;

import android.content.Context;
import android.media.MediaPlayer;

import ir.garlania.aygh.Database.BPIDatabase;
import ir.garlania.aygh.R;
import ir.garlania.aygh.Remote.ApiService;
import ir.garlania.aygh.Remote.RetrofitBuilder;

public class StaticConfig {
    public static boolean isGuestUser = false;
    private static final String BASE_URL = "https://shop.example/";
    public static int VERSION_APP = 29;
    public static BPIDatabase bpiDatabase;

    public static ApiService getApiService() {
        return RetrofitBuilder.getRetroInstance().create(ApiService.class);
    }

    public static void notificationSound(Context context) {
        try {
            MediaPlayer mp = MediaPlayer.create(context, R.raw.notifcation);
            // No reference to the player is kept, so releasing it on completion is what frees it;
            // a null from create makes this line throw, and the catch handles it.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The server address is the setting "aygh.server" (a system property), BASE_URL by default.
     */
    public static String getBaseUrl() {
        // The path is appended directly, so an overriding property value needs its own trailing
        // slash, as BASE_URL has.
        return System.getProperty("aygh.server", BASE_URL) + "bpi_new_app/API/";
    }
}
