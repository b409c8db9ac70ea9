package com.elmelio.testing;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import com.elmelio.app.MainActivity;

import fixpox.stub.FixPoxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Paths;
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
        RecordingWebView.LOADED.clear();
    }

    @After
    public void clearSingletons() throws Exception {
        Object helper = staticField("com.elmelio.dao.DataBaseHelper", "instance");
        if (helper != null) {
            helper.getClass().getMethod("close").invoke(helper);
        }
        for (String[] f : new String[][]{
                {"com.elmelio.dao.DataBaseHelper", "instance"},
                {"com.elmelio.dao.UserDao", "userDao"},
                {"com.elmelio.dao.ClockSetDao", "userDao"},
                {"com.elmelio.dao.WifiSetDao", "userDao"},
                {"com.elmelio.dao.CheckAddrDao", "checkAddrDao"},
                {"com.elmelio.utils.PunchCard", "punchCard"},
                {"com.elmelio.utils.UpdateUtils", "updateUtils"},
                {"im.yixin.tv.yrtc.RtcBootstrap", "rtcKey"}}) {
            setStatic(f[0], f[1], null);
        }
        setStatic("com.elmelio.app.MainActivity", "pageType", "1");
        setStatic("com.elmelio.app.MainActivity", "apkVer", "new");
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while the app's network threads work. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Calls a method of the page's wtt bridge, as the page's JavaScript would. */
    protected static Object bridge(MainActivity activity, String method, Object... args) throws Exception {
        Object wtt = shadowOf(webView(activity)).getJavascriptInterface("wtt");
        for (Method m : wtt.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(wtt, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    protected static WebView webView(MainActivity activity) {
        return activity.findViewById(com.elmelio.app.R.id.view);
    }

    /** Plays the WebView's part: the page at the last loaded URL finished loading. */
    protected static void pageFinished(MainActivity activity) {
        WebView view = webView(activity);
        ShadowWebView shadow = shadowOf(view);
        shadow.getWebViewClient().onPageFinished(view, shadow.getLastLoadedUrl());
    }

    protected static Object staticField(String className, String name) throws Exception {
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
