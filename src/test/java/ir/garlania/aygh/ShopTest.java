package ir.garlania.aygh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.PicassoProvider;

import ir.garlania.aygh.Activity.MainActivity;
import ir.garlania.aygh.Database.BPIDatabase;
import ir.garlania.aygh.Database.SharedPreferences;
import ir.garlania.aygh.Utility.StaticConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Base of the app's tests: a fresh stand-in server for each test, the app's server setting
 * pointing at it, a fresh cart database, and the app's static state as a new start leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        System.setProperty("aygh.server", server.baseUrl());
        StaticConfig.isGuestUser = false;
        StaticConfig.bpiDatabase = null;
        java.lang.reflect.Field instance = BPIDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // MainActivity keeps the category last picked on a home for the whole run of the app
        java.lang.reflect.Field selectedId = MainActivity.class.getDeclaredField("selectedId");
        selectedId.setAccessible(true);
        selectedId.set(null, null);
        // a device starts Picasso's provider with the app; Robolectric only when asked
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static SharedPreferences preferences() {
        return new SharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Stores a registered user who has seen the product tour. */
    protected static void signIn(String userId) {
        preferences().setUserId(userId);
        preferences().setFirstLunch(false);
    }

    /** Lets the main looper run until the condition holds, for up to 10 s of network answers. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    /** Lets the main looper take the network answers of about a second. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * Opens the screen (with the extra, when named) and leaves it while the server holds its
     * answers back, then lets them come: a screen still listening would be filled by the return.
     */
    protected <A extends Activity> A leftBeforeTheAnswer(Class<A> screen, String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (extra != null) intent.putExtra(extra, value);
        ActivityController<A> controller;
        synchronized (server) {
            controller = Robolectric.buildActivity(screen, intent).setup();
            controller.pause().stop().destroy();
        }
        settle();
        return controller.get();
    }

    /** Lets the main looper's clock run on, for the screens' delayed steps. */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the visible TextViews under the view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    protected static boolean shows(Activity activity, String text) {
        return texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
    }
}
