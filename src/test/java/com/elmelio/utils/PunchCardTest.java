/*
 * Exercises the check-in and check-out bridge calls after a login, for user numbers whose stored
 * clock sets differ: 1001 is held to a position range, 1003 is let through when out of range, and
 * 1002 punches by itself at login over the office Wi-Fi. Each test sets the device's position or
 * Wi-Fi, logs in, calls the bridge and waits for the page's result JavaScript. It then reads the
 * result JSON from getCheckResult and the punches and position reports the server recorded. Tests
 * that make the network fail swap the static Retrofit and put the original back in finally.
 */
package com.elmelio.utils;

import android.os.Looper;

import com.elmelio.app.MainActivity;
import com.elmelio.dao.UserDao;
import com.elmelio.testing.AppTestBase;
import com.elmelio.testing.RecordingWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.TimerTask;

import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check-in and check-out by the stored clock set's rules, position and Wi-Fi queries. */
public class PunchCardTest extends AppTestBase {

    /**
     * The BSSID equals the Wi-Fi mac stored for user 1002, as StorageTest reads it back, so
     * connecting to it counts as the stored office Wi-Fi.
     */
    private static final String OFFICE_SSID = "FixPox-Office";
    private static final String OFFICE_BSSID = "aa:bb:cc:dd:ee:01";

    private MainActivity loggedIn(String userNo) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(activity, "recorduser", userNo, "x");
        waitFor(() -> UserDao.getInstance(app()).query() != null);
        // The extra 300 ms lets callbacks queued after the user row appears run before the test
        // goes on.
        settle(300);
        return activity;
    }

    private static JSONObject checkResult(MainActivity activity) throws Exception {
        // The JSON is fetched and parsed anew on each call, so it shows the latest result.
        return new JSONObject((String) bridge(activity, "getCheckResult"));
    }

    @Test
    public void checkInWithinRangeReachesServerAndPage() throws Exception {
        // A point the tests treat as inside 1001's check range; the out-of-range test uses a
        // far-off point instead.
        setPosition(30.2742, 120.1552);
        MainActivity activity = loggedIn("1001");
        bridge(activity, "checkIn");
        waitFor(() -> RecordingWebView.LOADED.contains("javascript:checkInResult()"));
        assertEquals("签到成功", checkResult(activity).getString("msg"));
        assertEquals(1, checkResult(activity).getInt("re"));
        // The punch carries user id "1", the stored id, not the number 1001 typed at login.
        assertEquals("1", server.punches.get(0).userId);

        // The record is emptied so that the next wait sees the second call's result and not the
        // first's.
        RecordingWebView.LOADED.clear();
        bridge(activity, "checkIn");
        waitFor(() -> RecordingWebView.LOADED.contains("javascript:checkInResult()"));
        assertEquals("今天已签到", checkResult(activity).getString("msg"));
        // A second check-in on the same day comes back with re 0 and a different message.
        assertEquals(0, checkResult(activity).getInt("re"));

        bridge(activity, "checkOut");
        waitFor(() -> RecordingWebView.LOADED.contains("javascript:checkOutResult()"));
        assertEquals("签退成功", checkResult(activity).getString("msg"));
        // The check-out is the second recorded punch, with type "out".
        assertEquals("out", server.punches.get(1).type);
    }

    @Test
    public void checkInFailsWithinSecondsWhenTheServerStopsAnswering() throws Exception {
        setPosition(30.2742, 120.1552);
        MainActivity activity = loggedIn("1001");
        Retrofit api = (Retrofit) staticField("com.elmelio.network.RetrofitUtils", "retrofit");
        // A server that takes the connection and never answers.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // The socket accepts the connection but never replies, so only a timeout in the app's
            // HTTP client can end the call; waitFor's 15-second limit bounds how long that may
            // take.
            setStatic("com.elmelio.network.RetrofitUtils", "retrofit", api.newBuilder().baseUrl("http://127.0.0.1:" + silent.getLocalPort() + "/ElmeLio/").build());
            bridge(activity, "checkIn");
            waitFor(() -> RecordingWebView.LOADED.contains("javascript:checkInResult()"));
            assertEquals("签到失败原因:网络异常", msg(activity));
        } finally {
            setStatic("com.elmelio.network.RetrofitUtils", "retrofit", api);
        }
    }

    @Test
    public void checkInOutsideRangeIsRefusedBeforeTheServer() throws Exception {
        // A point far from the check addresses.
        setPosition(31.2304, 121.4737);
        MainActivity activity = loggedIn("1001");
        bridge(activity, "checkIn");
        waitFor(() -> RecordingWebView.LOADED.contains("javascript:checkInResult()"));
        assertTrue(checkResult(activity).getString("msg").startsWith("签到失败原因:不在考勤范围内"));
        // No punch reached the server, so the refusal came from the app itself.
        assertTrue(server.punches.isEmpty());
    }

    @Test
    public void outsideRangeAllowedWhenClockSetSaysNoRangeCheck() throws Exception {
        setPosition(31.2304, 121.4737);
        // 1003's clock set switches the range check off, so the same far-off point passes.
        MainActivity activity = loggedIn("1003");
        bridge(activity, "checkIn");
        waitFor(() -> RecordingWebView.LOADED.contains("javascript:checkInResult()"));
        assertEquals("签到成功", checkResult(activity).getString("msg"));
    }

    @Test
    public void storedWifiPassesAnywhere() throws Exception {
        // The Wi-Fi is set before login because the automatic punch at login reads it.
        connectWifi(OFFICE_SSID, OFFICE_BSSID);
        MainActivity activity = loggedIn("1002");
        // isQuickCheck 1 and not yet checked in: the login punched by itself, over Wi-Fi, without a position.
        waitFor(() -> server.punches.size() == 1);
        JSONObject wifi = new JSONObject((String) bridge(activity, "getWifiInfo"));
        assertEquals(OFFICE_BSSID, wifi.getString("mac"));
        assertEquals(OFFICE_SSID, wifi.getString("addr"));
        // re 1 means the connected Wi-Fi matched a stored one; mac and addr echo the BSSID and
        // SSID.
        assertEquals(1, wifi.getInt("re"));

        bridge(activity, "checkOut");
        waitFor(() -> server.punches.size() == 2);
        assertEquals("out", server.punches.get(1).type);
    }

    @Test
    public void unknownWifiFallsBackToPositionAndNoPositionPrompts() throws Exception {
        // An unknown Wi-Fi, and no setPosition call, so there is neither a stored Wi-Fi nor a
        // position to punch with.
        connectWifi("Cafe", "11:22:33:44:55:66");
        MainActivity activity = loggedIn("1002");
        // The quick check-in finds neither a stored Wi-Fi nor a position: the page shows its prompt.
        waitFor(() -> RecordingWebView.LOADED.contains("javascript:showPrompt()"));
        assertTrue(checkResult(activity).getString("msg").contains("签到失败原因:获取签到位置失败"));
        // An unmatched Wi-Fi gives re 0.
        assertEquals(0, new JSONObject((String) bridge(activity, "getWifiInfo")).getInt("re"));
        assertTrue(server.punches.isEmpty());
    }

    /** Logs 1002 in on the office Wi-Fi while the check-in that follows the login fails on the network. */
    private MainActivity loginWithFailingCheckIn(Retrofit api) throws Exception {
        connectWifi(OFFICE_SSID, OFFICE_BSSID);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(activity, "recorduser", "1002", "x");
        // The address is switched only after recorduser has been called, so the login still
        // reaches the server while the check-in after it does not; the caller must restore the
        // original Retrofit.
        setStatic("com.elmelio.network.RetrofitUtils", "retrofit", api.newBuilder().baseUrl("http://localhost:1/ElmeLio/").build());
        waitFor(() -> UserDao.getInstance(app()).query() != null);
        // One second lets the failed check-in and its message settle.
        settle(1000);
        return activity;
    }

    @Test
    public void automaticCheckInRetriesAfterTenSeconds() throws Exception {
        Retrofit api = (Retrofit) staticField("com.elmelio.network.RetrofitUtils", "retrofit");
        try {
            // The original Retrofit is already restored here, so the retry can reach the server.
            loginWithFailingCheckIn(api);
        } finally {
            setStatic("com.elmelio.network.RetrofitUtils", "retrofit", api);
        }
        assertTrue(server.punches.isEmpty());
        // idleFor moves the looper's clock 10 s ahead and fires the retry the app scheduled,
        // without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> server.punches.size() == 1);
    }

    @Test
    public void automaticCheckInRetriesOnlyOnce() throws Exception {
        Retrofit api = (Retrofit) staticField("com.elmelio.network.RetrofitUtils", "retrofit");
        try {
            MainActivity activity = loginWithFailingCheckIn(api);
            // Here the API is still down when the retry fires, so the retry fails as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            waitFor(() -> msg(activity).contains("网络异常"));
            // The message after the retry no longer carries the retry notice, so no further retry
            // is announced.
            assertTrue(!msg(activity).contains("10秒后自动重试"));
        } finally {
            setStatic("com.elmelio.network.RetrofitUtils", "retrofit", api);
        }
        // With the API back, 30 more simulated seconds pass; an empty punch list shows that no
        // third attempt fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle(500);
        assertTrue(server.punches.isEmpty());
    }

    /**
     * optString returns "" when msg is absent, and the checked exception is wrapped so the method
     * can be used inside waitFor lambdas.
     */
    private static String msg(MainActivity activity) {
        try {
            return checkResult(activity).optString("msg");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void positionIsStoredForThePageAndReportedWhenServerAsks() throws Exception {
        setPosition(30.2742, 120.1552);
        MainActivity activity = loggedIn("1001");
        JSONObject position = new JSONObject((String) bridge(activity, "getPosition"));
        assertEquals("1", position.getString("ok"));
        // The bridge returns ok and lat as strings.
        assertEquals("30.2742", position.getString("lat"));
        // isAutoGetPosition "1": the reports start at once.
        waitFor(() -> server.reports.size() == 1);
        assertEquals("120.1552", server.reports.get(0).lng);
        // custUserId is again the stored id "1", not the login number.
        assertEquals("1", server.reports.get(0).custUserId);
    }

    @Test
    public void reportsSendTheLatestPositionAndOutliveANetworkFailure() throws Exception {
        setPosition(30.2742, 120.1552);
        MainActivity activity = loggedIn("1001");
        waitFor(() -> server.reports.size() == 1);
        // The person moves on, and the check-in there takes a new fix.
        setPosition(30.2748, 120.1558);
        bridge(activity, "checkIn");
        waitFor(() -> RecordingWebView.LOADED.contains("javascript:checkInResult()"));
        // The activity's TimerTask is read by reflection and run directly, so a report goes out
        // without waiting for the timer's period.
        Field task = MainActivity.class.getDeclaredField("task");
        task.setAccessible(true);
        TimerTask tick = (TimerTask) task.get(activity);
        tick.run();
        waitFor(() -> server.reports.size() == 2);
        // The second report carries the newer fix that the check-in took.
        assertEquals("30.2748", server.reports.get(1).lat);

        // A tick while the network fails.
        assertTrue(crashesWithApiDown(tick::run).isEmpty());
    }

    @Test
    public void noReportsWhenServerDoesNotAsk() throws Exception {
        setPosition(30.2809, 120.1211);
        // 1002's data does not ask for position reports, so a second of looping yields none.
        loggedIn("1002");
        settle(1000);
        assertTrue(server.reports.isEmpty());
    }
}
