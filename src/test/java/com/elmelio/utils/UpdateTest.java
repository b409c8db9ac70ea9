/*
 * Covers the version check that runs at activity start and through checkVersion, and the
 * meeting-file download bridge. A newer server version brings up a dialog whose update button
 * downloads the apk to external storage and starts an ACTION_VIEW intent for it through the app's
 * provider. An equal version, or an installed 9.10.0 against the server's 9.9.0, shows no dialog.
 * The download test checks that a file name with a parent path is refused, that a plain name is
 * queued with DownloadManager, and that the completion broadcast ends in a toast.
 */
package com.elmelio.utils;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.elmelio.app.MainActivity;
import com.elmelio.testing.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check with the update, and meeting file downloads. */
public class UpdateTest extends AppTestBase {

    @Test
    public void newerVersionOffersUpdateAndHandsTheApkToTheInstaller() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check starts by itself during setup; the test waits for the dialog's title text.
        waitFor(() -> showingDialogTexts().contains("发现新版本"));
        assertTrue(showingDialogTexts().contains("修复已知问题\n提升稳定性"));

        // No fallback view is given, so the button has to be in a dialog.
        press("立即更新", null);
        waitFor(() -> {
            Intent next = shadowOf(app()).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
        // getNextStartedActivity takes the intent that peek only looked at.
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI carries the app's provider authority, so the installer receives a content
        // URI.
        assertEquals("com.elmelio.app.provider", install.getData().getAuthority());
        File apk = new File(Environment.getExternalStorageDirectory(), "fixpox-9.9.0.apk");
        // The file holds the bytes the server sent for that name, which shows the download
        // finished before the install intent was started.
        assertEquals("PKfixpox-9.9.0.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        // The server is reset from a data file among the test resources that reports the installed
        // version.
        server.reset(Paths.get(getClass().getResource("/same-version.txt").toURI()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // checkVersion is called again on top of the start's own check; after 1.5 s there must
        // still be no dialog.
        activity.checkVersion();
        settle(1500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void installedVersionWithTwoDigitPartIsNotOfferedAnOlderOne() throws Exception {
        // Set before the activity starts. Compared part by part, 10 > 9 makes 9.10.0 newer than
        // the server's 9.9.0, while a plain string comparison would rank "9.10.0" below "9.9.0".
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "9.10.0";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.checkVersion();
        settle(1500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void publicCheckVersionOffersTheUpdateToo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start's own check shows one dialog, and the explicit call adds a second.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 1);
        activity.checkVersion();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertTrue(showingDialogTexts().contains("修复已知问题\n提升稳定性"));
        // With the API down, checkVersion must fail without an uncaught error.
        assertTrue(crashesWithApiDown(activity::checkVersion).isEmpty());
    }

    @Test
    public void meetingFileDownloadIsQueuedAndItsCompletionAnswered() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // A name containing ../ is refused: after 200 ms nothing has been queued.
        bridge(activity, "downloadFile", "f1", "../outside.txt");
        settle(200);
        assertEquals(0, shadowOf(manager).getRequestCount());

        bridge(activity, "downloadFile", "f1", "agenda.txt");
        waitFor(() -> shadowOf(manager).getRequestCount() == 1);
        long id;
        // The query returns the one queued download, whose id keys both the request and the
        // broadcast.
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            cursor.moveToFirst();
            id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id));
        assertEquals("http://fixpos.example/ElmeLio/wapnew/meeting/downloadMeetingFile.do?fileId=f1", request.getUri().toString());
        assertTrue(request.getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/agenda.txt"));

        // The status is set before the broadcast so that the download reads as finished when the
        // broadcast is handled.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle(100);
        // The toast names the downloaded file.
        assertEquals("下载完成: agenda.txt", ShadowToast.getTextOfLatestToast());
    }
}
