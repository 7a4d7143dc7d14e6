/*
 * Checks where the splash screen sends the user after its login call, and what it shows when that
 * call cannot finish: the server is down, the device is offline, the answer is an error or an
 * old-version notice, or the screen is left early. Each test stores a user through signIn or
 * preferences, builds SplashActivity, then polls the main looper until the expected panel or
 * started activity appears. start() is the shared route check. It is called several times within
 * one test, since preferences persist between its calls.
 */
package ir.garlania.aygh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import ir.garlania.aygh.Activity.MainActivity;
import ir.garlania.aygh.Activity.ProductTourActivity;
import ir.garlania.aygh.Activity.RegisterActivity;
import ir.garlania.aygh.Activity.SplashActivity;
import ir.garlania.aygh.Activity.UnapproveUserActivity;
import ir.garlania.aygh.Utility.StaticConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

public class SplashActivityTest extends ShopTest {

    @Test
    public void serverDownShowsRetryPanelAndRetryTriesAgain() {
        // The port is kept so a server restarted on it later answers at the same address; until
        // then the app's calls to it are refused, which the splash reports as server off.
        int port = server.port();
        server.stop();
        System.setProperty("aygh.server", "http://127.0.0.1:" + port + "/");
        // A stored id sends the splash to its login call instead of the tour.
        signIn("GUEST");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        View panel = activity.findViewById(R.id.error_layout);
        waitUntil(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.server_off),
                ((TextView) activity.findViewById(R.id.error_description)).getText().toString());

        // Restarted on the same port, so the retry reaches it without changing the setting.
        server = shopserver.ShopServer.start(port);
        activity.findViewById(R.id.retry).performClick();
        // Retry hides the error panel at once, before the new answer comes.
        assertEquals(View.GONE, panel.getVisibility());
        // Waits on either sign so the poll ends as soon as the splash moves on; the assertion then
        // requires that it finished.
        waitUntil(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertTrue(activity.isFinishing());
    }

    /** Starts the app and waits for the screen it routes to. */
    private static String start() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-element array lets the lambda keep the intent it polled, since a lambda cannot
        // assign a local.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertTrue(activity.isFinishing());
        return next[0].getComponent().getClassName();
    }

    @Test
    public void startRoutesOnTheLoginAnswer() {
        // With fresh preferences the first start goes to the tour. After that, GUEST goes to
        // registration, 1001 to main and 1003 to the unapproved notice, each from a new splash
        // that reads the id just stored.
        assertEquals(ProductTourActivity.class.getName(), start());
        signIn("GUEST");
        assertEquals(RegisterActivity.class.getName(), start());
        signIn("1001");
        assertEquals(MainActivity.class.getName(), start());
        signIn("1003");
        assertEquals(UnapproveUserActivity.class.getName(), start());
    }

    @Test
    public void otherAnswersShowTheServerMessageWithADownloadWhenLinked() {
        // For the id 9999 the server's message is shown, with the error panel visible and no retry
        // button.
        signIn("9999");
        SplashActivity unknown = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> shows(unknown, "حساب کاربری شما پیدا نشد"));
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.retry).getVisibility());

        // VERSION_APP is a static shared with later tests, so its value is saved and restored in
        // finally even if an assertion fails.
        int version = StaticConfig.VERSION_APP;
        StaticConfig.VERSION_APP = 28;
        try {
            SplashActivity old = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitUntil(() -> shows(old, "نسخه برنامه شما قدیمی است"));
            TextView download = old.findViewById(R.id.retry);
            assertEquals(old.getString(R.string.download), download.getText().toString());
            // When the answer carries a link, the retry button reads download and opens the
            // server's download address with ACTION_VIEW.
            download.performClick();
            Intent view = shadowOf(old).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(server.baseUrl() + "download", view.getDataString());
        } finally {
            StaticConfig.VERSION_APP = version;
        }
    }

    @Test
    public void offlineShowsTheDisconnectMessage() {
        // a Wi-Fi-only device: no mobile network info at all
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // There is no mobile network info at all, and Wi-Fi is disconnected. The splash must
        // detect this without relying on a mobile network, and show disconnect rather than server
        // off.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        signIn("1001");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.disconnect),
                ((TextView) activity.findViewById(R.id.error_description)).getText().toString());
    }

    @Test
    public void aSplashLeftBeforeItsWaitOrItsLoginOpensNothing() {
        signIn("1001");
        // The splash is only created, then destroyed before its wait ends; moving the clock on and
        // settling must still start nothing.
        ActivityController<SplashActivity> early = Robolectric.buildActivity(SplashActivity.class).create();
        early.destroy();
        later(1000);
        settle();
        assertNull(shadowOf(early.get()).getNextStartedActivity());

        ActivityController<SplashActivity> waiting;
        // Holding the server's monitor holds its answers back, so the splash passes its wait and
        // is destroyed while the login call is still pending. Once the monitor is released the
        // answer reaches a dead screen, which must neither route nor show the server-off text.
        synchronized (server) {
            waiting = Robolectric.buildActivity(SplashActivity.class).setup();
            later(1000);
            waiting.pause().stop().destroy();
        }
        settle();
        assertNull(shadowOf(waiting.get()).getNextStartedActivity());
        assertFalse(shows(waiting.get(), waiting.get().getString(R.string.server_off)));
    }

    @Test
    public void theNextStartDropsTheGuestId() {
        signIn("1001");
        // A guest id overrides the stored id in getUserId. The next start routes on the shop's own
        // id 1001 and drops the guest id.
        preferences().setGuestUserId("1003");
        assertEquals("1003", preferences().getUserId());
        assertEquals(MainActivity.class.getName(), start());
        assertEquals("1001", preferences().getUserId());
    }

    @Test
    public void theTourLeadsToRegistrationOnceOnly() {
        Intent tour = new Intent(RuntimeEnvironment.getApplication(), ProductTourActivity.class);
        ProductTourActivity activity = Robolectric.buildActivity(ProductTourActivity.class, tour).setup().get();
        // Two taps on next reach the last page, where next gives way to done.
        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.next).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.done).getVisibility());
        // Done opens registration and finishes the tour; the following start goes straight to
        // registration, so the tour is shown only once.
        activity.findViewById(R.id.done).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(RegisterActivity.class.getName(), start());

        ProductTourActivity again = Robolectric.buildActivity(ProductTourActivity.class, tour).setup().get();
        // Skip also leads to registration.
        again.findViewById(R.id.skip).performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
