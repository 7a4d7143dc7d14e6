package ir.garlania.aygh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import ir.garlania.aygh.Activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends ShopTest {

    @Test
    public void serverDownShowsRetryPanelAndRetryTriesAgain() {
        int port = server.port();
        server.stop();
        System.setProperty("aygh.server", "http://127.0.0.1:" + port + "/");
        signIn("GUEST");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity activity = controller.get();
        View panel = activity.findViewById(R.id.error_layout);
        waitUntil(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.server_off),
                ((TextView) activity.findViewById(R.id.error_description)).getText().toString());

        server = shopserver.ShopServer.start(port);
        activity.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        waitUntil(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertTrue(activity.isFinishing());
    }
}
