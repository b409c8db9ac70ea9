/*
 * Base class for the app tests. Before each test it starts the local HTTP server from the
 * fixpox.data and fixpox.work system properties, resets its data and empties the recorded WebView
 * loads. After each test it closes the database helper and nulls the app's static singletons so
 * the next test builds its own. The helpers in between act for the page and the device: they call
 * the wtt JavaScript bridge by reflection, fire onPageFinished, set location and Wi-Fi, press
 * dialog buttons, read visible texts, and pump the main looper while background threads finish.
 * Static fields are reached by class and field name through reflection, so a renamed field fails
 * only at run time.
 */
package com.elmelio.testing;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elmelio.app.MainActivity;
import com.elmelio.yrtc.YXRtcActivity;
import com.netease.nrtc.api.RtcCallback;

import fixpox.stub.FixPoxServer;

import retrofit2.Retrofit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server stand-in in stubs/server, with the app's
 * singletons cleared between tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public abstract class AppTestBase {

    protected FixPoxServer server;

    @Before
    public void startServer() {
        server = FixPoxServer.start(Paths.get(System.getProperty("fixpox.data")), Paths.get(System.getProperty("fixpox.work")));
        server.reset(Paths.get(System.getProperty("fixpox.data")));
        // The recorded loads live in a static list that outlives each test, so they are emptied
        // here.
        RecordingWebView.LOADED.clear();
    }

    @After
    public void clearSingletons() throws Exception {
        // The helper is closed before its field is nulled so that its open database is not simply
        // dropped.
        Object helper = staticField("com.elmelio.dao.DataBaseHelper", "instance");
        if (helper != null) {
            helper.getClass().getMethod("close").invoke(helper);
        }
        // Each pair is a class name and a static field name; nulling them keeps objects made
        // during this test out of the next one.
        for (String[] f : new String[][]{
                {"com.elmelio.dao.DataBaseHelper", "instance"},
                {"com.elmelio.dao.UserDao", "userDao"},
                {"com.elmelio.dao.ClockSetDao", "clockSetDao"},
                {"com.elmelio.dao.WifiSetDao", "wifiSetDao"},
                {"com.elmelio.dao.CheckAddrDao", "checkAddrDao"},
                {"com.elmelio.utils.PunchCard", "punchCard"},
                {"com.elmelio.utils.UpdateUtils", "updateUtils"},
                {"im.yixin.tv.yrtc.RtcBootstrap", "rtcKey"}}) {
            setStatic(f[0], f[1], null);
        }
        // FileProvider keeps each authority's roots, which lie in this test's own folders.
        ((java.util.Map<?, ?>) staticField("android.support.v4.content.FileProvider", "sCache")).clear();
        // The two MainActivity statics are put back to "1" and "new", so a test that changed them
        // does not affect the next test.
        setStatic("com.elmelio.app.MainActivity", "pageType", "1");
        setStatic("com.elmelio.app.MainActivity", "apkVer", "new");
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while the app's network threads work. */
    protected static void waitFor(BooleanSupplier condition) {
        // Fails with an AssertionError after 15 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each pass first runs every due main-looper task, so results that background threads
            // posted are delivered before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The 20 ms sleep gives the network threads time to work between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Keeps pumping the main looper for a fixed time, used where no condition marks the end; for
     * example settle(1500) loops in 20 ms steps until 1.5 s have passed.
     */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the steps while the API can't be reached; returns the errors that would end the app on a device. */
    protected static List<Throwable> crashesWithApiDown(Runnable steps) throws Exception {
        // A copy-on-write list, so the handler can add entries while the caller reads them.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Retrofit api = (Retrofit) staticField("com.elmelio.network.RetrofitUtils", "retrofit");
        try {
            // Only the current thread's handler is replaced, so only errors that reach this thread
            // uncaught are collected; the old handler returns in finally.
            Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
            // The rebuilt Retrofit keeps the original's settings from newBuilder, but its base URL
            // points at port 1 on localhost, so requests fail instead of reaching the server.
            setStatic("com.elmelio.network.RetrofitUtils", "retrofit", api.newBuilder().baseUrl("http://localhost:1/ElmeLio/").build());
            steps.run();
            // One more second of looping lets the failure callbacks arrive before the list is
            // returned.
            settle(1000);
        } finally {
            // The original Retrofit is restored even if the steps throw, so later steps of the
            // test reach the server again.
            setStatic("com.elmelio.network.RetrofitUtils", "retrofit", api);
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        return crashes;
    }

    /** Calls a method of the page's wtt bridge, as the page's JavaScript would. */
    protected static Object bridge(MainActivity activity, String method, Object... args) throws Exception {
        Object wtt = shadowOf(webView(activity)).getJavascriptInterface("wtt");
        for (Method m : wtt.getClass().getMethods()) {
            // Matching uses only the name and the argument count, so the first public method that
            // fits wins; arguments of the wrong type make invoke throw.
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // Needed when the bridge's class is not public, because getMethods also returns
                // the methods of such a class.
                m.setAccessible(true);
                return m.invoke(wtt, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    protected static WebView webView(MainActivity activity) {
        return activity.findViewById(com.elmelio.app.R.id.view);
    }

    /** Plays the WebView's part: the page at that URL finished loading. */
    protected static void pageFinished(MainActivity activity, String url) {
        WebView view = webView(activity);
        // Calls the WebViewClient the activity installed, on the test thread, as if the page at
        // that URL had loaded.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    /** The engine's callback, as the engine stand-in holds it: the RTC server's events reach the call through it. */
    protected static RtcCallback engineCallback(YXRtcActivity call) throws Exception {
        // Follows a chain of private fields: the call's yxRtc, that object's nrtc, then the
        // callback field of whatever class nrtc holds.
        Field rtc = YXRtcActivity.class.getDeclaredField("yxRtc");
        rtc.setAccessible(true);
        Field nrtc = Class.forName("im.yixin.tv.yrtc.YXRtc").getDeclaredField("nrtc");
        nrtc.setAccessible(true);
        Object client = nrtc.get(rtc.get(call));
        Field callback = client.getClass().getDeclaredField("callback");
        callback.setAccessible(true);
        return (RtcCallback) callback.get(client);
    }

    /** Puts the device at that position, for both location providers. */
    protected static void setPosition(double latitude, double longitude) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            // Each provider is enabled as well as given a last location, so a lookup through
            // either one finds this fix.
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, location);
        }
    }

    protected static void connectWifi(String ssid, String bssid) {
        // WifiInfo has no public constructor, so Robolectric's factory makes one.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        // The info becomes the connection that the Wi-Fi manager reports.
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Presses the button with that text in the newest showing dialog, or else in the given view. */
    protected static void press(String text, View fallback) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog backwards and skips dismissed ones, so a button on
        // the top dialog wins over one below it.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && click(dialogs.get(i).getWindow().getDecorView(), text)) {
                // Idling after the click lets the click's follow-up work run before the caller
                // checks anything.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A null fallback means the button must be in a dialog; when nothing matches, the test
        // fails with an AssertionError.
        if (fallback == null || !click(fallback, text)) {
            throw new AssertionError("nothing shown reads " + text);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean click(View view, String text) {
        // Matches exact text only and skips disabled views. A match whose performClick returns
        // false, because it has no click listener, counts as not found, and the depth-first search
        // goes on with its siblings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isEnabled()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (click(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The visible texts below a view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so their labels are collected too; TextViews with empty text add
        // nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The texts of the dialogs showing now. */
    protected static List<String> showingDialogTexts() {
        List<String> out = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), out);
            }
        }
        return out;
    }

    protected static Object staticField(String className, String name) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, not inherited ones.
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    protected static void setStatic(String className, String name, Object value) throws Exception {
        Field f = Class.forName(className).getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
