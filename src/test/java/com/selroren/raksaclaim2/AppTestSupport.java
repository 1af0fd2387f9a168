package com.selroren.raksaclaim2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.koushikdutta.ion.Ion;
import com.selroren.raksaclaim2.misc.BaseApplication;
import com.selroren.raksaclaim2.storage.DaoSession;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

import stubs.server.ReplacementServer;

/** Starts the replacement server for each test and points the app's one server setting at it. */
public abstract class AppTestSupport {

    protected ReplacementServer server;

    @Before
    public void startServer() throws ReflectiveOperationException {
        // AndroidAsync, which Ion runs on, stamps each post with a count and runs it once SystemClock.elapsedRealtime()
        // reaches that count. Robolectric starts the clock at 100 ms and keeps it there, so a request posted behind 100
        // others would wait for good; the device has been up for an hour instead.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        server = ReplacementServer.start(0);
        System.setProperty("raksa.server", "http://127.0.0.1:" + server.port());
        ReplacementServer.setAppVersion(47);
        // androidx's FileProvider keeps each authority's roots, made from an earlier test's data directory, in a static cache.
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        // Replies still on their way would reach the next test's main looper: they are let in here.
        waitFor(() -> server.quietFor(300));
        server.stop();
        System.clearProperty("raksa.server");
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static DaoSession dao() {
        return ((BaseApplication) app()).getDaoSession();
    }

    protected static void grantStartPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device: GPS on or off, and when on, its last fix on Jakarta's Sudirman street. */
    protected static void device(boolean gps) {
        ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.2250);
        fix.setLongitude(106.8020);
        fix.setTime(System.currentTimeMillis());
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, gps ? fix : null);
    }

    /** The device without a network. */
    protected static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Holds Ion's network thread, as a slow network would, until the returned future completes. */
    protected static CompletableFuture<Void> holdNetwork() {
        CompletableFuture<Void> network = new CompletableFuture<>();
        Ion.getDefault(app()).getServer().post(network::join);
        return network;
    }

    /** Runs the main looper (where Ion delivers its callbacks) until the condition holds or 20 s pass. */
    protected static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Ion's network thread can miss a wake-up that comes between its queue run and its select, and then sleeps
            // until its next timer, which Robolectric's still clock never reaches; an empty post wakes it again.
            Ion.getDefault(app()).getServer().post(() -> { });
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** The next activity the given one started, or null once it has settled without starting one. */
    protected static Intent startedBy(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts shown in the activity's "genDialog" dialog, joined; null when none shows. */
    protected static String dialogText(FragmentActivity activity) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("genDialog") != null);
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("genDialog");
        if (f == null || f.getDialog() == null) return null;
        Dialog d = f.getDialog();
        StringBuilder sb = new StringBuilder();
        collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
