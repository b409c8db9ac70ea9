/*
 * Checks what a login through the page's recorduser bridge call leaves in the local tables and
 * preferences, and that the logout bridge call empties them again. A known user number brings back
 * the user, clock set, Wi-Fi and check-address rows that the test expects, and a stored latitude
 * once the position is known. An unknown number leaves the user table empty after a fixed wait.
 */
package com.elmelio.dao;

import android.content.Context;

import com.elmelio.app.MainActivity;
import com.elmelio.entity.CheckAddr;
import com.elmelio.entity.ClockSet;
import com.elmelio.entity.WifiSet;
import com.elmelio.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The login stores what the server sent; logout empties the tables. */
public class StorageTest extends AppTestBase {

    @Test
    public void loginStoresServerDataAndLogoutClearsIt() throws Exception {
        // The position is set before the activity starts so that the newLatitude preference
        // checked below has a location to be filled from.
        setPosition(30.2809, 120.1211);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(activity, "recorduser", "1002", "x");
        waitFor(() -> UserDao.getInstance(app()).query() != null);

        // The login and its password go over TLS.
        assertTrue(server.requests.contains("https POST /ElmeLio/mapi/user/subm.do"));
        // The stored id is "2", which differs from the number "1002" sent at login.
        assertEquals("2", UserDao.getInstance(app()).query().id);
        assertEquals("李四", UserDao.getInstance(app()).query().userName);
        ClockSet set = ClockSetDao.getInstance(app()).query();
        assertEquals("s2", set.id);
        assertEquals(1, set.isWifiCheck);
        List<WifiSet> wifi = WifiSetDao.getInstance(app()).query();
        assertEquals("aa:bb:cc:dd:ee:01", wifi.get(0).mac);
        List<CheckAddr> addrs = CheckAddrDao.getInstance(app()).query();
        assertEquals("研发中心", addrs.get(0).addrName);
        // The latitude is written later than the tables, so the test waits for it on its own.
        waitFor(() -> !app().getSharedPreferences("", Context.MODE_PRIVATE).getString("newLatitude", "").isEmpty());

        bridge(activity, "logout");
        assertNull(UserDao.getInstance(app()).query());
        assertNull(ClockSetDao.getInstance(app()).query());
        assertTrue(WifiSetDao.getInstance(app()).query().isEmpty());
        assertTrue(CheckAddrDao.getInstance(app()).query().isEmpty());
        // After logout the preference reads as an empty string; the null default would show up if
        // the key had been removed instead.
        assertEquals("", app().getSharedPreferences("", Context.MODE_PRIVATE).getString("newLatitude", null));
    }

    @Test
    public void unknownUserStoresNothing() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(activity, "recorduser", "9999", "x");
        // No visible change marks a refused login, so the test only runs the looper for 1.5 s
        // before checking that nothing was stored.
        settle(1500);
        assertNull(UserDao.getInstance(app()).query());
    }
}
