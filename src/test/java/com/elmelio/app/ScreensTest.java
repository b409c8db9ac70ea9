/*
 * Robolectric tests for the screens, dialogs and system glue around MainActivity. Each test builds
 * activities with Robolectric and drives them through bridge calls, key events, WebView client
 * callbacks and permission results. The tests also play the system's part themselves, building the
 * next activity from the intent the previous one started or returning a result with receiveResult.
 * Effects are checked on the server object inherited from AppTestBase (check-ins, invites, token
 * requests), on RecordingWebView.LOADED, on toasts and dialogs, and on started intents. loggedIn()
 * and incomingCall() build the preconditions that several tests share.
 */
package com.elmelio.app;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.elmelio.broadcast.NotificationReceiver;
import com.elmelio.dao.UserDao;
import com.elmelio.testing.AppTestBase;
import com.elmelio.testing.RecordingWebView;
import com.elmelio.yrtc.MultiChatActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens, dialogs and system glue around MainActivity. */
public class ScreensTest extends AppTestBase {

    private MainActivity loggedIn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recorduser bridge call stores a user; waitFor then blocks until UserDao returns it,
        // so later steps that need a stored user do not run before the write.
        bridge(activity, "recorduser", "1001", "x");
        waitFor(() -> UserDao.getInstance(app()).query() != null);
        return activity;
    }

    /**
     * Follows the scan flow from the camera permission request to the scanner's result and the
     * page's check-in callback.
     */
    @Test
    public void scanAsksForTheCameraThenChecksIntoTheScannedMeeting() throws Exception {
        MainActivity activity = loggedIn();
        bridge(activity, "scan");
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // The grant is applied to the shadow application before the callback, so the app's
        // permission check sees the camera as granted.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // This is the intent started for a result; the same intent is passed back below so
        // MainActivity can match the result to its request.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        scanner.handleResult(new Result("m100", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // The scanned text m100 comes back to the page as the argument of meetingCheckInResult.
        waitFor(() -> RecordingWebView.LOADED.contains("javascript:meetingCheckInResult(\"m100\",\"签到成功\")"));
        assertEquals("1", server.meetingCheckIns.get(0).custUserId);
    }

    /**
     * A denial that can no longer be asked again must lead to a dialog whose button opens the
     * app's system settings page.
     */
    @Test
    public void refusedCameraForGoodOpensTheSettingsDialog() throws Exception {
        MainActivity activity = loggedIn();
        bridge(activity, "scan");
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(showingDialogTexts().contains("需要权限"));
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission request that came before
        }
        press("去设置", null);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is addressed by a package: URI for the app's own package name.
        assertEquals("package:com.elmelio.app", settings.getDataString());
    }

    /**
     * Prepares an incoming call while a user is stored and both camera and microphone are already
     * granted; the deep link supplies the channel, phone number and record id, and the question
     * dialog must show as soon as setup() returns.
     */
    private MainActivity incomingCall() throws Exception {
        loggedIn();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent call = new Intent(app(), MainActivity.class)
                .setData(Uri.parse("fixpox://call?chanelId=ch-seed&recPhone=13800000001&recordId=r1"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, call).setup().get();
        assertTrue(showingDialogTexts().contains("有新的视频通话,是否接受?"));
        return activity;
    }

    /**
     * Accepting must report answerStatus "1" to the server, finish MainActivity, and start
     * MultiChatActivity on channel ch-seed.
     */
    @Test
    public void acceptedCallAnswersTheServerAndJoinsTheGivenChannel() throws Exception {
        MainActivity activity = incomingCall();
        press("接受", null);
        waitFor(activity::isFinishing);
        assertEquals("1", server.invites.get(0).answerStatus);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiChatActivity.class.getName(), started.getComponent().getClassName());
        // Using true as the default means a missing isCreate extra fails the assertion as well.
        assertFalse(started.getBooleanExtra("isCreate", true));
        MultiChatActivity call = Robolectric.buildActivity(MultiChatActivity.class, started).setup().get();
        TextView room = call.findViewById(R.id.room_uid);
        waitFor(() -> room.getText().length() > 0);
        assertEquals("channel: ch-seed", room.getText().toString());
        // The token request made for the call names the channel in its body.
        assertTrue(server.tokenRequests.get(0).body.endsWith("&cn=ch-seed"));
    }

    /**
     * With both permissions revoked after the dialog appears, accepting must first request them
     * and only then start the call.
     */
    @Test
    public void acceptedCallWithoutCameraAsksForItThenJoins() throws Exception {
        MainActivity activity = incomingCall();
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        press("接受", null);
        waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        // Two grant values are passed, one for each of the two requested permissions.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent call = null;
        // Drains every started intent and keeps the last one aimed at MultiChatActivity; if none
        // is found, call stays null and the next line fails.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            call = started.getComponent() != null && started.getComponent().getClassName().equals(MultiChatActivity.class.getName()) ? started : call;
        }
        assertEquals("ch-seed", call.getStringExtra("channel"));
        assertTrue(activity.isFinishing());
    }

    /**
     * Refusing must report answerStatus "2" and leave MainActivity open.
     */
    @Test
    public void refusedCallAnswersTheServerOnly() throws Exception {
        MainActivity activity = incomingCall();
        press("拒绝", null);
        waitFor(() -> "2".equals(server.invites.get(0).answerStatus));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ringUpAndShortMessageStartTheirIntents() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Wrapping null in an array passes one null argument instead of a null argument array;
        // with a null number neither call starts anything.
        bridge(activity, "ringUp", new Object[]{null});
        bridge(activity, "sendShortMessage", new Object[]{null});
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Each valid number produces exactly one started intent, read in order below.
        bridge(activity, "ringUp", "10086");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        bridge(activity, "sendShortMessage", "10086");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:10086", sms.getDataString());
    }

    /**
     * A host lookup error while loading a page must replace MainActivity with ErrorActivity, which
     * shows the page_load_error text.
     */
    @Test
    public void pageLoadErrorOpensErrorScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView view = webView(activity);
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "http://fixpos.example/ElmeLio/wap/home.do");
        Intent error = shadowOf(activity).getNextStartedActivity();
        assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Activity screen = Robolectric.buildActivity(ErrorActivity.class, error).setup().get();
        assertTrue(texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.page_load_error)));
    }

    /**
     * With the ActivityManager's default process list the broadcast starts MainActivity with
     * exactly FLAG_ACTIVITY_NEW_TASK; once the process list is emptied, the started intent must
     * also carry FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.
     */
    @Test
    public void notificationBringsUpMainActivityWhetherOrNotTheAppRuns() {
        app().sendBroadcast(new Intent(app(), NotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent running = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), running.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, running.getFlags());

        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(new ArrayList<>());
        app().sendBroadcast(new Intent(app(), NotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        Intent launched = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launched.getComponent().getClassName());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED) != 0);
    }

    /**
     * Calls onKeyDown directly, so only the activity's own back handling runs, not the full key
     * dispatch.
     */
    private static void back(Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The first press only shows the exit hint toast; a second press right after finishes the
     * activity.
     */
    @Test
    public void backKeyLeavesOnlyWhenPressedTwice() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1100);
        back(activity);
        assertEquals("连续按俩次退出！", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * After apkVersion is set to "old", the second press comes only after another settle(1100), so
     * it is treated as a new first press; only the third press, right after it, finishes.
     */
    @Test
    public void backKeyOnAnOldPageVersionWaitsForTheSecondPressToo() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(activity, "apkVersion", "old");
        settle(1100);
        back(activity);
        assertFalse(activity.isFinishing());
        settle(1100);
        back(activity);
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * When the page reports status "1", back is handed to the page's goback() instead of the
     * WebView; the page's answer then comes from a background thread.
     */
    @Test
    public void backKeyOnAPageThatCanGoBackAsksThePage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView view = webView(activity);
        // The WebView's part: the page has history.
        shadowOf(view).setCanGoBack(true);
        bridge(activity, "pageStatus", "0");
        settle(1100);
        back(activity);
        assertFalse(RecordingWebView.LOADED.contains("javascript:goback()"));
        // The same back press now loads javascript:goback() instead of leaving the page.
        bridge(activity, "pageStatus", "1");
        back(activity);
        assertTrue(RecordingWebView.LOADED.contains("javascript:goback()"));
        // The page's call arrives on the WebView's bridge thread.
        AtomicReference<Exception> failure = new AtomicReference<>();
        // An exception thrown on another thread would not fail the test, so it is captured in
        // failure and checked after join().
        Thread bridgeThread = new Thread(() -> {
            try {
                bridge(activity, "goback");
            } catch (Exception e) {
                failure.set(e);
            }
        }, "JavaBridge");
        bridgeThread.start();
        bridgeThread.join();
        // Idling after join() runs whatever the bridge call posted to the main thread, and only
        // then is the goBack count checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(failure.get());
        // Exactly one WebView goBack is expected, and the activity must stay open.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    /**
     * The chooser must offer the registered camera app with an output URI from the app's
     * FileProvider, and it must pass the picked URI, or null on cancel, back to the page's
     * callback.
     */
    @Test
    public void fileInputGetsTheChosenFile() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers exactly one camera app, so cameras[0] below is the intent built for it.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // As on a device, Pictures lies on the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView view = webView(activity);
        AtomicReference<Uri[]> chosen = new AtomicReference<>();
        ValueCallback<Uri[]> callback = chosen::set;
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The camera intents travel as the chooser's initial intents next to the file picker.
        Parcelable[] cameras = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Uri output = ((Intent) cameras[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.elmelio.app.provider", output.getAuthority());
        assertEquals(new ComponentName("com.example.camera", "com.example.camera.Capture"), ((Intent) cameras[0]).getComponent());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked URI comes back as the result intent's data and reaches the callback as a
        // one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen.get());

        // Cancelled: the page hears that nothing was chosen.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
        // The second chooser's cancel overwrites the earlier array in chosen with null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get());
    }
}
