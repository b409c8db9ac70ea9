/*
 * Runs the call flow end to end under Robolectric: startCall logs a user in and starts a call
 * through bridge calls on a MainActivity, then builds the MultiChatActivity from the Intent that
 * activity starts. Each test first waits for the room label to fill, which marks the join, and
 * then checks the screen, the requests recorded by server, or how the screen reacts to engine
 * events raised through engineCallback. Changes to shared state, such as server.reset or clearing
 * the static server list, come before startCall so that the call it starts sees them.
 */
package com.elmelio.yrtc;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elmelio.app.MainActivity;
import com.elmelio.app.R;
import com.elmelio.dao.UserDao;
import com.elmelio.testing.AppTestBase;
import com.netease.nrtc.api.RtcCallback;

import fixpox.stub.FixPoxServer;

import im.yixin.tv.yrtc.util.Checksum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A call started from the page, and the call screen on the engine. */
public class CallTest extends AppTestBase {

    /** Logs 1001 in, starts a call from the page and opens the screen MainActivity asks for. */
    private ActivityController<MultiChatActivity> startCall() throws Exception {
        // setup() takes the activity through create, start and resume, so its page is ready for
        // the bridge calls below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge(activity, "recorduser", "1001", "x");
        // The stored user appears only some time after the bridge call, so waitFor polls UserDao
        // until it does before the call is started.
        waitFor(() -> UserDao.getInstance(app()).query() != null);
        // Camera and microphone are granted before startRTC so the call's permission check finds
        // nothing missing.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Two phones and two ids, comma separated and paired by position:
        // startedCallJoinsTheChannelAndInvitesThePhones expects 13800000002 to be invited with id
        // 3.
        bridge(activity, "startRTC", "13800000001,13800000002", "2,3");
        // peek leaves the Intent queued; getNextStartedActivity below then takes it off the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultiChatActivity.class.getName(), call.getComponent().getClassName());
        // The controller, not the activity, is returned so a test can drive the rest of the
        // lifecycle, as quitAndBackAskBeforeClosing does.
        return Robolectric.buildActivity(MultiChatActivity.class, call).setup();
    }

    /**
     * The return type fixes the generic findViewById to TextView, so a view of another type fails
     * here with ClassCastException.
     */
    private static TextView text(MultiChatActivity call, int id) {
        return call.findViewById(id);
    }

    @Test
    public void startedCallJoinsTheChannelAndInvitesThePhones() throws Exception {
        ((List<?>) staticField("im.yixin.tv.yrtc.RtcBootstrap", "pubServerList")).clear();
        MultiChatActivity call = startCall().get();
        // The room label stays empty until the call has joined, so every test waits on its text;
        // here it must read channel ch1.
        waitFor(() -> text(call, R.id.room_uid).getText().length() > 0);
        assertEquals("channel: ch1", text(call, R.id.room_uid).getText().toString());

        FixPoxServer.TokenRequest token = server.tokenRequests.get(0);
        // Nonce and CurTime differ per request, so the expected CheckSum is recomputed from the
        // request's own headers with the secret YOUR_APP_SECRET.
        assertEquals(Checksum.calculate("YOUR_APP_SECRET", token.headers.get("Nonce"), token.headers.get("CurTime")),
                token.headers.get("CheckSum"));
        // User id 1 in the token body is the uid that slot 0 shows below.
        assertEquals("userId=1&rtc=true", token.body);

        View slot0 = call.findViewById(R.id.preview_holder_0);
        assertEquals("1", ((TextView) slot0.findViewById(R.id.uid)).getText().toString());
        assertTrue(text(call, R.id.mute_audio).isEnabled());
        // Three invites are awaited; index 1 must carry channel ch1 and index 2 the second phone
        // with its paired id 3.
        waitFor(() -> server.invites.size() == 3);
        assertEquals("ch1", server.invites.get(1).channelId);
        assertEquals("13800000002", server.invites.get(2).recPhone);
        assertEquals("3", server.invites.get(2).recId);
        // The channel info servers are listed over TLS.
        waitFor(() -> server.requests.contains("https POST /lbs/itv-pub-new.jsp"));
    }

    @Test
    public void controlsFollowTheEngineState() throws Exception {
        MultiChatActivity call = startCall().get();
        waitFor(() -> text(call, R.id.room_uid).getText().length() > 0);
        // Each click flips one control, and a second click on the same control brings its first
        // label back, as audio and speaker show. The label names what the next click does: after
        // one click on mute_audio it reads 打开语音传输, for turning voice transmission back on.
        text(call, R.id.mute_audio).performClick();
        assertEquals("打开语音传输", text(call, R.id.mute_audio).getText().toString());
        text(call, R.id.mute_audio).performClick();
        assertEquals("关闭语音传输", text(call, R.id.mute_audio).getText().toString());
        text(call, R.id.mute_video).performClick();
        assertEquals("打开视频传输", text(call, R.id.mute_video).getText().toString());
        text(call, R.id.switch_speaker).performClick();
        assertEquals("打开扬声器", text(call, R.id.switch_speaker).getText().toString());
        text(call, R.id.switch_speaker).performClick();
        assertEquals("关闭扬声器", text(call, R.id.switch_speaker).getText().toString());
    }

    @Test
    public void peersTakeAndFreeSlots() throws Exception {
        MultiChatActivity call = startCall().get();
        waitFor(() -> text(call, R.id.room_uid).getText().length() > 0);
        // engineCallback hands over the screen's RtcCallback, so peer events are raised directly
        // by the test.
        RtcCallback engine = engineCallback(call);
        // Slot 0 holds the local uid, so the first peer, 42, takes slot 1.
        engine.onPeerJoined(42L);
        View slot1 = call.findViewById(R.id.preview_holder_1);
        assertEquals(View.VISIBLE, slot1.getVisibility());
        assertEquals("42", ((TextView) slot1.findViewById(R.id.uid)).getText().toString());
        engine.onPeerAudioMute(42L, true);
        assertEquals("✗", ((TextView) slot1.findViewById(R.id.audio_remote_muted)).getText().toString());

        // A report for 42 with null and 0 frees slot 1: it turns INVISIBLE rather than GONE, and
        // the next peer, 43, takes the same slot.
        engine.onPeerReport(42L, null, 0);
        assertEquals(View.INVISIBLE, slot1.getVisibility());
        engine.onPeerJoined(43L);
        assertEquals("43", ((TextView) slot1.findViewById(R.id.uid)).getText().toString());
    }

    @Test
    public void quitAndBackAskBeforeClosing() throws Exception {
        ActivityController<MultiChatActivity> controller = startCall();
        MultiChatActivity call = controller.get();
        waitFor(() -> text(call, R.id.room_uid).getText().length() > 0);
        // Quit and Back open the same confirm dialog; 不退出 keeps the call open, 确认退出 finishes it.
        call.findViewById(R.id.quit).performClick();
        assertTrue(showingDialogTexts().contains("是否退出视频通话？"));
        press("不退出", null);
        assertFalse(call.isFinishing());
        // The volume keys go on to the system.
        assertFalse(call.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP)));

        // onKeyDown is called directly rather than through dispatchKeyEvent, so only the screen's
        // own Back handling is checked.
        call.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        press("确认退出", null);
        assertTrue(call.isFinishing());
        // The finishing activity is driven through pause, stop and destroy so its teardown runs
        // inside this test.
        controller.pause().stop().destroy();
    }

    @Test
    public void refusedSignInShowsAsToast() throws Exception {
        // The server is reset from the wrong-secret.txt resource before startCall, so the token
        // request the call makes is refused.
        server.reset(Paths.get(getClass().getResource("/wrong-secret.txt").toURI()));
        MultiChatActivity call = startCall().get();
        // The refusal shows only as a toast reading 未授权; the room label stays empty because the
        // call never joins.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未授权", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(call, R.id.room_uid).getText().toString());
    }
}
