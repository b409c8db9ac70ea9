/*
 * Drives MainActivity's start twice under Robolectric. With an empty user table, the first page
 * loaded is the home page. Once a login through the page bridge has stored a user, a new activity
 * loads the android page instead. When that page reports it has finished, the activity injects a
 * fill call carrying the stored user number, then the login and status calls. Before the second
 * start, the stored row is given a stale name, so the final wait can only pass once the row has
 * been stored again from the server.
 */
package com.elmelio.app;

import com.elmelio.dao.UserDao;
import com.elmelio.entity.UserData;
import com.elmelio.testing.AppTestBase;
import com.elmelio.testing.RecordingWebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start, with and without a stored user, and the auto-login fill on android.do. */
public class StartTest extends AppTestBase {

    @Test
    public void startWithoutStoredUserOpensHomePage() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first load can come after setup returns, so the main looper is run until something
        // is recorded.
        waitFor(() -> !RecordingWebView.LOADED.isEmpty());
        assertEquals("https://fixpos.example/ElmeLio/wap/home.do", RecordingWebView.LOADED.get(0));
    }

    @Test
    public void startWithStoredUserOpensAndroidPageAndFillsTheLogin() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(first, "recorduser", "1002", "x");
        waitFor(() -> UserDao.getInstance(app()).query() != null);
        UserData stored = UserDao.getInstance(app()).query();
        // The name is overwritten here so that the last wait can tell a freshly stored server row
        // apart from this one.
        stored.userName = "stale";
        UserDao.getInstance(app()).userDaoOpe.update(stored);

        // Clearing the record makes index 0 the second activity's first load, not the first
        // activity's.
        RecordingWebView.LOADED.clear();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://fixpos.example/ElmeLio/wap/android.do", RecordingWebView.LOADED.get(0));
        // The fill, login and status calls below depend on this finished callback, and nothing
        // else fires it in this test.
        pageFinished(again, "https://fixpos.example/ElmeLio/wap/android.do");
        assertTrue(RecordingWebView.LOADED.contains("javascript:fuzhi('1002','888888','on')"));
        assertTrue(RecordingWebView.LOADED.contains("javascript:login()"));
        assertTrue(RecordingWebView.LOADED.contains("javascript:getStatus()"));
        // The start logs the stored user in again and stores the server's row anew.
        waitFor(() -> "李四".equals(UserDao.getInstance(app()).query().userName));
    }
}
