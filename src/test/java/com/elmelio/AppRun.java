/*
 * Runs the app as a scripted session inside Robolectric. run() launches the launcher activity and
 * splits the steps, perform() carries out each one, and settle() then repeatedly drains the main
 * looper and calls report(). report() prints new WebView loads, dialogs, toasts and outside
 * intents, launches in-app intents, answers permission requests, and removes finished activities,
 * returning their results to the activity below. The lists stack and stackIntents are kept in
 * step: every launch appends to both and every removal takes the same index from both. The flag
 * ended, set once no activity remains, stops all further steps.
 */
package com.elmelio;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.elmelio.app.MainActivity;
import com.elmelio.app.ScannerActivity;
import com.elmelio.broadcast.NotificationReceiver;
import com.elmelio.testing.AppTestBase;
import com.elmelio.testing.RecordingWebView;
import com.elmelio.yrtc.YXRtcActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: the server stand-in, then the app as Android starts it (FixPoxApplication, then
 * the manifest's launcher activity), then the steps of -Dsteps (separated by ";;"), printing what the
 * screen holds after each. Not part of the test suite; the README shows how to run it.
 */
public class AppRun extends AppTestBase {

    /**
     * Activities in start order, top last; top(), mainActivity() and report() read it, and the
     * entry at each index belongs to the intent at that index in stackIntents.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Kept so that report() can hand a finished activity's result back together with the intent
     * that started it.
     */
    private final List<Intent> stackIntents = new ArrayList<>();
    /**
     * getLastRequestedPermission() keeps returning the same request on every later round, so this
     * set makes each request get answered only once.
     */
    private final Set<Object> handledPermissionRequests = new HashSet<>();
    /**
     * How many entries of RecordingWebView.LOADED have been printed; report() prints only those
     * from this index on.
     */
    private int loadedShown;
    /**
     * Counts shown dialogs already printed, in the same way as loadedShown.
     */
    private int dialogsShown;
    /**
     * Compared with the number of toasts shown so far; only the text of the latest toast is
     * printed.
     */
    private int toastsShown;
    private boolean ended;
    /**
     * Set by the "refuse" step and cleared by the next permission request, which is then denied.
     */
    private boolean refuseNext;
    /**
     * The last started intent aimed outside the app's package (or with no component); the "pick"
     * step answers it.
     */
    private Intent lastSentOut;
    /**
     * The last printed screen description, so an unchanged screen is not printed again.
     */
    private String screenShown;

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The person allowed location when installing the app; the app asks for the rest itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        println("== start: " + app.getClass().getName());
        // The launch intent names the manifest's launcher activity; launch() builds it with
        // setup(), which takes it through create, start and resume.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        // For example -Dsteps="press:OK;;back:2" gives the steps "press:OK" and "back:2"; with no
        // property, one empty step results and is skipped.
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";;")) {
            step = step.trim();
            // Once the stack is empty top() would fail, so the remaining steps are skipped.
            if (step.isEmpty() || ended) {
                continue;
            }
            println("== " + step);
            try {
                perform(step);
                settle();
            } catch (Throwable crash) {
                // What a person would see: the app stops.
                println("[crash] " + crash);
                return;
            }
        }
        // When the app closed itself, report() has already printed that no screen is open.
        if (!ended) {
            println("== screen: " + describe(top()));
        }
    }

    private void perform(String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon).trim();
        String arg = colon < 0 ? "" : step.substring(colon + 1).trim();
        Context app = RuntimeEnvironment.getApplication();
        // Written like a page's JavaScript call: wtt.ringUp("10086") gives the name ringUp and the
        // single argument 10086. Arguments are split on every comma, so a quoted argument cannot
        // contain one.
        if (verb.startsWith("wtt.")) {
            int open = step.indexOf('(');
            String name = step.substring(4, open < 0 ? step.length() : open).trim();
            String inner = open < 0 ? "" : step.substring(open + 1, step.lastIndexOf(')')).trim();
            List<String> args = new ArrayList<>();
            if (!inner.isEmpty()) {
                for (String a : inner.split(",")) {
                    a = a.trim();
                    // The bare word null becomes a Java null; otherwise one leading and one
                    // trailing quote are stripped.
                    args.add(a.equals("null") ? null : a.replaceAll("^['\"]|['\"]$", ""));
                }
            }
            println("[wtt." + name + "] -> " + bridge(mainActivity(), name, args.toArray()));
        } else if (verb.equals("press")) {
            press(arg, top().getWindow().getDecorView());
        } else if (verb.equals("intent")) {
            launch(new Intent(app, MainActivity.class).setData(Uri.parse(arg)));
        } else if (verb.equals("notify")) {
            app.sendBroadcast(new Intent(app, NotificationReceiver.class));
        } else if (verb.equals("back")) {
            // back:2 presses twice in a row, within the second that a double press needs.
            for (int i = arg.isEmpty() ? 1 : Integer.parseInt(arg); i > 0 && !top().isFinishing(); i--) {
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                shadowOf(Looper.getMainLooper()).idle();
            }
        } else if (verb.equals("fileInput")) {
            WebView view = webView(mainActivity());
            // The app's chrome client receives a callback that prints whatever URIs it hands back;
            // the chooser parameters are passed as null.
            shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> println("[file input] <- " + Arrays.toString(uris)), null);
        } else if (verb.equals("pick")) {
            // The activity last started outside the app ends: with the picked URI, or cancelled.
            shadowOf(mainActivity()).receiveResult(lastSentOut, arg.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                    arg.isEmpty() ? null : new Intent().setData(Uri.parse(arg)));
        } else if (verb.equals("peerJoin")) {
            // The peer steps go to the top activity's engine callback; if that activity is not a
            // YXRtcActivity the cast fails, and run() reports it as a crash.
            engineCallback((YXRtcActivity) top()).onPeerJoined(Long.parseLong(arg));
        } else if (verb.equals("peerMuteAudio")) {
            engineCallback((YXRtcActivity) top()).onPeerAudioMute(Long.parseLong(arg), true);
        } else if (verb.equals("peerLeave")) {
            engineCallback((YXRtcActivity) top()).onPeerReport(Long.parseLong(arg), null, 0);
        } else if (verb.equals("refuse")) {
            refuseNext = true;
        } else if (verb.equals("wait")) {
            // Advances the main looper's clock by the given milliseconds and runs what falls due:
            // wait:1100 lets a one-second window pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
        } else if (verb.equals("position")) {
            // The argument is "latitude,longitude", for example position:30.5,114.3; without a
            // comma the index fails and the run ends as a crash.
            String[] latLon = arg.split(",");
            setPosition(Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim()));
        } else if (verb.equals("wifi")) {
            String[] ssidBssid = arg.split(",");
            // The argument is "ssid,bssid", split the same way as for position.
            connectWifi(ssidBssid[0].trim(), ssidBssid[1].trim());
        } else if (verb.equals("qr")) {
            ((ScannerActivity) top()).handleResult(new Result(arg, null, null, BarcodeFormat.QR_CODE));
        } else if (verb.equals("pageError")) {
            WebView view = webView(mainActivity());
            // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP, reported for the last URL the view
            // loaded.
            shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(view).getLastLoadedUrl());
        } else if (verb.equals("downloads")) {
            completeDownloads(app);
        } else if (verb.equals("restart")) {
            // Only the top entry is removed from both lists and destroyed; any activities below it
            // stay on the stack while a fresh launcher activity is pushed on top.
            ActivityController<? extends Activity> main = stack.remove(stack.size() - 1);
            stackIntents.remove(stackIntents.size() - 1);
            main.pause().stop().destroy();
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        } else {
            // run() catches this and prints it as a crash, which ends the run.
            throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** What the system does for each enqueued download: fetch it, then broadcast its completion. */
    private void completeDownloads(Context app) throws Exception {
        // Plays the system's part for every download the app enqueued that has not yet succeeded.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // All ids are read and the cursor closed before any file is fetched or any broadcast is
        // sent.
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
            }
        }
        for (long id : ids) {
            ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(manager).getRequest(id));
            // A repeated "downloads" step therefore neither fetches nor announces a finished
            // download again.
            if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            // The file goes where the request's destination URI points; missing parent directories
            // are created first.
            File target = new File(request.getDestination().getPath());
            target.getParentFile().mkdirs();
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                println("[download] " + request.getUri() + " -> " + target + " (" + target.length() + " bytes)");
            } catch (IOException e) {
                // A failed fetch is still announced, as the system does, and the app then finds
                // the failed status for that id.
                request.setStatus(DownloadManager.STATUS_FAILED);
                println("[download] " + request.getUri() + " failed: " + e);
            }
            // The completion broadcast carries the download id, so the app's receiver can match it
            // to its request.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    private void launch(Intent intent) throws Exception {
        // The intent must name a component, and the class must be an Activity; otherwise this
        // throws, which ends the run as a crash.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        stackIntents.add(intent);
        println("[activity] " + type.getSimpleName() + " started");
    }

    /**
     * The activity on top of the stack; it fails when the stack is empty.
     */
    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private MainActivity mainActivity() {
        // The search runs from the top down, so the most recently started MainActivity wins even
        // when other activities lie above it.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get() instanceof MainActivity) {
                return (MainActivity) stack.get(i).get();
            }
        }
        throw new IllegalStateException("MainActivity is not open");
    }

    /** Lets the app work, plays the WebView's and the system's part, and prints what happened. */
    private void settle() throws Exception {
        // At most 40 rounds of about 50 ms of real time each. A round that changes nothing ends
        // the loop only after round 20, so at least 22 rounds (about 1.1 s) run, which gives
        // background threads time to post their work.
        for (int round = 0; round < 40; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep lets other threads, such as network calls, make progress between runs of
            // the main looper.
            Thread.sleep(50);
            boolean changed = report();
            if (ended || (!changed && round > 20)) {
                return;
            }
        }
    }

    private boolean report() throws Exception {
        boolean changed = false;
        // A list shared across all activities; only the entries past loadedShown are new.
        List<String> loaded = RecordingWebView.LOADED;
        while (loadedShown < loaded.size()) {
            String url = loaded.get(loadedShown++);
            println("[webview] " + url);
            changed = true;
            // Only http(s) loads get onPageFinished; javascript: URLs are calls into the page, not
            // pages.
            if (url.startsWith("http")) {
                // The WebView would finish loading the page: call the client as it does.
                pageFinished(mainActivity(), url);
            }
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        while (dialogsShown < dialogs.size()) {
            println("[dialog] " + String.join(" | ", texts(dialogs.get(dialogsShown++).getWindow().getDecorView())).replace('\n', ' '));
            changed = true;
        }
        // If two toasts appear in one round, only the latest one's text is printed.
        int toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        if (toasts > toastsShown) {
            toastsShown = toasts;
            println("[toast] " + ShadowToast.getTextOfLatestToast());
            changed = true;
        }
        Intent started;
        // Each call consumes one started intent. Intents for the app's own package are launched as
        // new activities, which may start more in turn; implicit intents have no component and
        // count as leaving the app.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            changed = true;
            String pkg = started.getComponent() == null ? null : started.getComponent().getPackageName();
            if (RuntimeEnvironment.getApplication().getPackageName().equals(pkg)) {
                launch(started);
            } else {
                lastSentOut = started;
                println("[intent] " + started + (started.getData() != null ? " data=" + started.getData() : "")
                        + (started.getType() != null ? " type=" + started.getType() : ""));
            }
        }
        // Only the top activity's latest request is examined; the set added to below keeps it from
        // being answered twice.
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request != null && handledPermissionRequests.add(request)) {
            changed = true;
            println("[permission] asks for " + String.join(", ", request.requestedPermissions) + (refuseNext ? ": refused for good" : ": allowed"));
            int[] grants = new int[request.requestedPermissions.length];
            if (refuseNext) {
                // Refused with "don't ask again": the app may no longer show a rationale.
                Arrays.fill(grants, PackageManager.PERMISSION_DENIED);
                refuseNext = false;
            } else {
                // The permissions are granted before the callback so that the app's own permission
                // check inside it already sees them as granted.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                Arrays.fill(grants, PackageManager.PERMISSION_GRANTED);
            }
            // The result goes straight to the top activity, with one grant value for each
            // requested permission.
            top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        }
        // Walking from the top down keeps the indexes still to be visited valid after each
        // removal.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                changed = true;
                println("[activity] " + activity.getClass().getSimpleName() + " finished");
                Intent intent = stackIntents.remove(i);
                ActivityController<? extends Activity> controller = stack.remove(i);
                // An activity that is finishing but not yet destroyed is taken through pause, stop
                // and destroy.
                if (!activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
                ShadowActivity finished = shadowOf(activity);
                // A result is handed on only when the removed activity was topmost and one remains
                // below it. For example, with MainActivity at 0 and ScannerActivity at 1, i is 1
                // and the stack size after removal is 1, so MainActivity receives the scanner's
                // result along with the intent that started it. A result code without a result
                // intent is not delivered.
                if (i > 0 && i == stack.size() && finished.getResultIntent() != null) {
                    shadowOf(stack.get(i - 1).get()).receiveResult(intent, finished.getResultCode(), finished.getResultIntent());
                }
            }
        }
        // Returning false does not matter here, since settle() stops on ended anyway.
        if (stack.isEmpty()) {
            println("== the app has no screen open");
            ended = true;
            return false;
        }
        // A changed description counts as a change, so settle() keeps running while the screen is
        // still moving.
        String screen = describe(top());
        if (changed || !screen.equals(screenShown)) {
            println("[screen] " + screen);
            screenShown = screen;
            changed = true;
        }
        return changed;
    }

    private static String describe(Activity activity) {
        String page = null;
        // The page is the last loaded URL that is not a javascript: call, or null if there is
        // none; it is shown only for MainActivity.
        for (String url : RecordingWebView.LOADED) {
            page = url.startsWith("javascript:") ? page : url;
        }
        // Line breaks in the texts become spaces so that each printed report stays on one line.
        String screen = String.join(" | ", texts(activity.getWindow().getDecorView())).replace('\n', ' ');
        return activity.getClass().getSimpleName() + ": " + (activity instanceof MainActivity ? "WebView " + page + " | " : "") + screen;
    }

    private static void println(String line) {
        System.out.println(line);
    }
}
