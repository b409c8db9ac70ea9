/*
 * Runs a multi-party video call screen with up to six preview slots, one per participant. onCreate
 * reads the call settings from the intent, creates the RTC engine and puts the local user in the
 * first free slot; engine events then arrive at the callback methods below. Remote users take the
 * next free slot on onUserJoined and free it on onUserLeft. A slot and its participant point at
 * each other through the CardView tag and User.holder, and refreshHolder redraws a slot from that
 * User. Controls stay disabled until onCreateRtcSuccess, per-user flags and video appear only
 * after onCallEstablished, and invites go out after the channel name is settled when phone numbers
 * were passed.
 */
package com.elmelio.yrtc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelio.app.R;
import com.elmelio.dao.UserDao;
import com.elmelio.entity.UserData;
import com.elmelio.network.RetrofitUtils;
import com.elmelio.yrtc.widget.ResizingTextTextView;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.NormalAlertDialog;

import im.yixin.tv.yrtc.YXCameraCapture;
import im.yixin.tv.yrtc.YXRtc;
import im.yixin.tv.yrtc.YXRtcCallBack;
import im.yixin.tv.yrtc.config.YXRtcConstants;
import im.yixin.tv.yrtc.render.YXSurfaceViewRender;
import im.yixin.tv.yrtc.stats.YXNetStats;
import im.yixin.tv.yrtc.stats.YXSessionStats;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

public class MultiChatActivity extends YXRtcActivity implements YXRtcCallBack, View.OnClickListener {

    private static final String TAG = "MultiChat";

    /**
     * Starts the call screen with the extras that configFromIntent reads back. Video and multi
     * mode are always set true here. isCreate decides whether getRtcInfo joins with the returned
     * checksum or with chid.
     */
    public static void launch(Context ctx, long userid, String chid, boolean isCreate, String phones, String customerIds) {
        Intent intent = new Intent();
        intent.putExtra("uid", userid);
        intent.putExtra("channel", chid);
        intent.putExtra("videoEnabled", true);
        intent.putExtra("multiMode", true);
        intent.putExtra("isCreate", isCreate);
        intent.putExtra("phones", phones);
        intent.putExtra("customerIds", customerIds);
        intent.setClass(ctx, MultiChatActivity.class);
        ctx.startActivity(intent);
    }

    /**
     * True when this device creates the channel; the intent default is true.
     */
    private boolean isCreate;

    /**
     * elapsedRealtime taken at the end of onCreate; onDestroy subtracts it from the current time
     * to get whole seconds in the call.
     */
    private long mSessionTimeMs;
    private TextView roomInfo;

    /**
     * Six slots filled in componentFromLayout; a slot counts as free while its CardView tag is
     * null.
     */
    private PreviewHolder[] holders;

    private Button speakerBtn;

    /**
     * Invitation targets passed to the meeting-info request in sendInvites; a null or empty
     * mPhones skips invitations.
     */
    private String mPhones;
    private String mCustomerIds;
    private String mSourceUserName;

    /**
     * Local user id, 100 if absent from the intent; the stream helpers compare ids against it to
     * choose local or remote engine calls.
     */
    private long uid;
    /**
     * Comes from the intent; when creating, getRtcInfo replaces it with the checksum it receives.
     */
    private String channelName;

    /**
     * Everyone shown in the call, the local user included; findUser scans it linearly.
     */
    private Set<User> users = new HashSet<>();

    private TextView muteVideo, muteAudio;

    /**
     * Set by onCallEstablished; before that refreshHolder shows only the slot and its uid.
     */
    private boolean isCallEstablished = false;

    /**
     * Holds the subscriptions from sendInvites so onDestroy can clear them.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_multi_chat;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is wired because componentFromLayout checks videoEnabled and
        // addUserToRTCGroup needs uid and the user name.
        configFromIntent(getIntent());
        componentFromLayout();
        // Passing this as the callback receiver routes engine events to the YXRtcCallBack methods
        // of this activity.
        this.yxRtc = YXRtc.create(this, "YOUR_APP_KEY", "YOUR_APP_SECRET", null, this);
        yxRtc.initRtc(isCreate, channelName, uid, YXRtcConstants.NetworkType.PUBLIC_NETWORK, YXRtcConstants.OSCategory.DEFAULT);
        // Needs the holders from componentFromLayout, since it claims a free slot for the local
        // user.
        addUserToRTCGroup();
        // The first label follows videoEnabled; later clicks set it from speakerEnabled().
        if (videoEnabled) {
            speakerBtn.setText("关闭扬声器");
        } else {
            speakerBtn.setText("打开扬声器");
        }
        mSessionTimeMs = SystemClock.elapsedRealtime();
    }


    private void configFromIntent(Intent intent) {
        // The display name comes from the stored user record, not from the intent.
        mSourceUserName = UserDao.getInstance(this).query().userName;
        uid = intent.getLongExtra("uid", 100);
        channelName = intent.getStringExtra("channel");
        videoEnabled = intent.getBooleanExtra("videoEnabled", false);
        isCreate = intent.getBooleanExtra("isCreate", true);
        mPhones = intent.getStringExtra("phones");
        mCustomerIds = intent.getStringExtra("customerIds");
    }

    /**
     * Back asks for confirmation before leaving. Other keys, such as volume, go on to the system.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the screen stays until the right button is pressed,
        // which calls leave to dispose the engine and finish.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            new NormalAlertDialog.Builder(MultiChatActivity.this)
                    .setHeight(0.23f)  //屏幕高度*0.23
                    .setWidth(0.65f)  //屏幕宽度*0.65
                    .setTitleVisible(true)
                    .setTitleText("温馨提示")
                    .setTitleTextColor(R.color.black_light)
                    .setContentText("是否退出视频通话？")
                    .setContentTextColor(R.color.black_light)
                    .setLeftButtonText("不退出")
                    .setLeftButtonTextColor(R.color.gray)
                    .setRightButtonText("确认退出")
                    .setRightButtonTextColor(R.color.black_light)
                    .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                        @Override
                        public void clickLeftButton(NormalAlertDialog dialog, View view) {
                            dialog.dismiss();
                        }

                        @Override
                        public void clickRightButton(NormalAlertDialog dialog, View view) {
                            dialog.dismiss();
                            leave();
                        }
                    })
                    .build()
                    .show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void componentFromLayout() {
        // Six entries for the six preview_holder views; findEmptyHolder dereferences each entry,
        // so none may be null.
        this.holders = new PreviewHolder[6];
        holders[0] = createPreviewHolder(findViewById(R.id.preview_holder_0));
        holders[1] = createPreviewHolder(findViewById(R.id.preview_holder_1));
        holders[2] = createPreviewHolder(findViewById(R.id.preview_holder_2));
        holders[3] = createPreviewHolder(findViewById(R.id.preview_holder_3));
        holders[4] = createPreviewHolder(findViewById(R.id.preview_holder_4));
        holders[5] = createPreviewHolder(findViewById(R.id.preview_holder_5));

        this.roomInfo = findViewById(R.id.room_uid);

        this.muteVideo = findViewById(R.id.mute_video);
        this.muteVideo.setOnClickListener(this);
        this.muteAudio = findViewById(R.id.mute_audio);
        this.muteAudio.setOnClickListener(this);
        this.speakerBtn = findViewById(R.id.switch_speaker);
        this.speakerBtn.setOnClickListener(this);
        findViewById(R.id.quit).setOnClickListener(this);
        findViewById(R.id.switch_camera).setOnClickListener(this);

        if (!this.videoEnabled) {
            this.muteVideo.setEnabled(false);
            findViewById(R.id.switch_camera).setEnabled(false);
        }

        // All four call controls stay disabled until onCreateRtcSuccess re-enables them once the
        // capturer is set up, the two video ones only with video on.
        muteVideo.setEnabled(false);
        muteAudio.setEnabled(false);
        speakerBtn.setEnabled(false);
        findViewById(R.id.switch_camera).setEnabled(false);
    }

    /**
     * Gathers the child views of one slot card and registers the card for a context menu. The tag
     * is left empty, so the slot starts out free.
     */
    private PreviewHolder createPreviewHolder(CardView cv) {
        PreviewHolder holder = new PreviewHolder();
        holder.container = cv;

        registerForContextMenu(cv);
        holder.uid = holder.container.findViewById(R.id.uid);
        holder.render = holder.container.findViewById(R.id.render);
        holder.fps = holder.container.findViewById(R.id.fps);
        holder.isSpeaking = holder.container.findViewById(R.id.audio_speaking);
        holder.audioMute = holder.container.findViewById(R.id.audio_local_muted);
        holder.videoMute = holder.container.findViewById(R.id.video_local_muted);
        holder.audioRemoteMute = holder.container.findViewById(R.id.audio_remote_muted);
        holder.videoRemoteMute = holder.container.findViewById(R.id.video_remote_muted);
        return holder;
    }

    @Override
    public void onCreateRtcSuccess() {
        cameraCapture = YXCameraCapture.createCameraCapture();
        this.yxRtc.setupVideoCapturer(cameraCapture);
        this.yxRtc.setMultiMode(true);
        if (videoEnabled) {
            this.yxRtc.enableVideo();
            this.yxRtc.startVideoPreview();
        }

        this.muteVideo.setEnabled(videoEnabled);
        this.muteAudio.setEnabled(true);
        this.speakerBtn.setEnabled(true);
        findViewById(R.id.switch_camera).setEnabled(videoEnabled);
    }

    @Override
    public void getRtcInfo(String nonce, String checksum) {
        if (isCreate) {
            yxRtc.joinChannel(nonce, checksum, uid);
            channelName = checksum;
        } else {
            yxRtc.joinChannel(nonce, channelName, uid);
        }
        updateRoomInfo();
    }

    @Override
    public void getRtcInfoError(int code) {
        showInitRtcErrorCode(code);
    }

    /**
     * Called after channelName is final, because sendInvites sends channelName to the server.
     */
    private void updateRoomInfo() {
        roomInfo.setText("channel: " + channelName);
        if (!TextUtils.isEmpty(mPhones)) {
            sendInvites();
        }
    }

    /**
     * Puts the local user in the first free slot; with every slot empty at startup that is
     * holders[0]. render stays null until onCallEstablished creates one.
     */
    private void addUserToRTCGroup() {
        User newOne = new User();
        newOne.uid = uid;
        newOne.userName = mSourceUserName;
        newOne.audioMuted = false;
        newOne.videoMuted = false;
        newOne.render = null;
        newOne.videoEnabled = videoEnabled;
        newOne.holder = findEmptyHolder();
        newOne.holder.container.setTag(newOne);
        users.add(newOne);

        refreshHolder(newOne.holder, false);
    }

    /**
     * Redraws a slot from the User stored in its tag, and an empty tag hides the slot and drops
     * its render view. Flags show ✗ for muted and ✓ otherwise. Video is touched only when
     * needRefreshVideo is true, because that path rebinds the renderer to the engine; mute and fps
     * updates pass false.
     */
    private void refreshHolder(PreviewHolder holder, boolean needRefreshVideo) {
        if (holder == null) {
            return;
        }

        User user = (User) holder.container.getTag();
        if (user == null) {
            holder.uid.setText("");
            holder.render.removeAllViews();
            holder.container.setVisibility(View.INVISIBLE);
            return;
        }
        holder.container.setVisibility(View.VISIBLE);
        String uidStr = String.valueOf(user.uid);
        // A selected user gets a check mark before the uid; for example, uid 42 shows as ✓42.
        if (user.selected) {
            uidStr = "✓" + uidStr;
        }

        holder.uid.setText(uidStr);
        // Before the call is established only the uid is shown; flags and video wait for
        // onCallEstablished.
        if (!this.isCallEstablished) {
            return;
        }
        holder.fps.setText(String.valueOf(user.fps));
        holder.audioMute.setText(user.audioMuted ? "✗" : "✓");
        holder.videoMute.setText(user.videoMuted ? "✗" : "✓");
        holder.audioRemoteMute.setText(user.audioRemoteMuted ? "✗" : "✓");
        holder.videoRemoteMute.setText(user.videoRemoteMuted ? "✗" : "✓");

        if (needRefreshVideo) {
            if (this.videoEnabled) {
                // The renderer is bound and attached only while the stream is unmuted; otherwise
                // the render area is emptied.
                if (!videoStreamMuted(user.uid)) {
                    setupVideoCanvas(user.uid, user.render, 0);
                    if (user.render != null) {
                        holder.render.removeAllViews();
                        holder.render.addView(user.render);
                    } else {
                        holder.render.removeAllViews();
                    }
                } else {
                    holder.render.removeAllViews();
                }
            } else {
                holder.render.removeAllViews();
            }
        }
    }

    /**
     * All four stream helpers route by id: the local uid goes to the local-stream calls, and any
     * other id goes to the remote calls for that user.
     */
    private boolean videoStreamMuted(long uid) {
        return uid==this.uid ? yxRtc.localVideoStreamMuted() : yxRtc.remoteVideoStreamMuted(uid);
    }

    private boolean audioStreamMuted(long uid) {
        return uid==this.uid ? yxRtc.localAudioStreamMuted() : yxRtc.remoteAudioStreamMuted(uid);
    }

    private void muteVideoStream(long uid, boolean muted) {
        if (uid==this.uid) {
            yxRtc.muteLocalVideoStream(muted);
        } else {
            yxRtc.muteRemoteVideoStream(uid, muted);
        }
    }

    private void muteAudioStream(long uid, boolean muted) {
        if (uid==this.uid) {
            yxRtc.muteLocalAudioStream(muted);
        } else {
            yxRtc.muteRemoteAudioStream(uid, muted);
        }
    }

    private void setupVideoCanvas(long uid, YXSurfaceViewRender render, int zOrder) {
        if (uid==this.uid) {
            yxRtc.setupLocalVideoRenderer(render, zOrder, false);
        } else {
            yxRtc.setupRemoteVideoRenderer(render, uid, zOrder, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quit:
                new NormalAlertDialog.Builder(MultiChatActivity.this)
                        .setHeight(0.23f)  //屏幕高度*0.23
                        .setWidth(0.65f)  //屏幕宽度*0.65
                        .setTitleVisible(true)
                        .setTitleText("温馨提示")
                        .setTitleTextColor(R.color.black_light)
                        .setContentText("是否退出视频通话？")
                        .setContentTextColor(R.color.black_light)
                        .setLeftButtonText("不退出")
                        .setLeftButtonTextColor(R.color.gray)
                        .setRightButtonText("确认退出")
                        .setRightButtonTextColor(R.color.black_light)
                        .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                            @Override
                            public void clickLeftButton(NormalAlertDialog dialog, View view) {
                                dialog.dismiss();
                            }

                            @Override
                            public void clickRightButton(NormalAlertDialog dialog, View view) {
                                dialog.dismiss();
                                leave();
                            }
                        })
                        .build()
                        .show();
                break;
            case R.id.switch_speaker: {
                // Flips the current speaker state, then reads it again to set the label.
                yxRtc.setSpeaker(!yxRtc.speakerEnabled());
                speakerBtn.setText(yxRtc.speakerEnabled() ? "关闭扬声器" : "打开扬声器");
                break;
            }
            case R.id.mute_audio:
                muteAudioStream(uid, !audioStreamMuted(uid));
                this.muteAudio.setText(yxRtc.localAudioStreamMuted() ? "打开语音传输" : "关闭语音传输");
                break;
            case R.id.mute_video:
                muteVideoStream(uid, !videoStreamMuted(uid));
                this.muteVideo.setText(yxRtc.localVideoStreamMuted() ? "打开视频传输" : "关闭视频传输");
                break;
            case R.id.switch_camera: {
                cameraCapture.switchCamera();
                break;
            }
        }
    }

    /**
     * Sends the stored user's id and number, the channel, the customer ids and the phones. The
     * request runs on an IO thread and is observed on the main thread. Only a failure is shown to
     * the user; a response body is just logged.
     */
    private void sendInvites() {
        UserData data = UserDao.getInstance(this).query();
        mPhones = mPhones.substring(0, mPhones.length());
        mCustomerIds = mCustomerIds.substring(0, mCustomerIds.length());
        RetrofitUtils.getInstance().GetvideoMeetingInfo(data.id, data.userNo, channelName, mCustomerIds, mPhones)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        try {
                            Log.d("xys", value.string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MultiChatActivity.this, "邀请发送失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onBackPressed() {
        leave();
    }

    @Override
    protected void onDestroy() {
        HashMap<String, Object> meetingParams = new HashMap<>();
        int duration = (int) ((SystemClock.elapsedRealtime() - this.mSessionTimeMs) / 1000);
        meetingParams.put("Duration", duration);
        this.yxRtc.dispose();
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        super.onDestroy();
    }

    /**
     * Returns null when the id is not in the call.
     */
    public User findUser(long uid) {
        for (User user : users) {
            if (user.uid == uid) {
                return user;
            }
        }
        return null;
    }

    /**
     * Takes slots in index order, so the first untagged one wins; returns null when all six are
     * taken.
     */
    public PreviewHolder findEmptyHolder() {
        for (PreviewHolder holder : holders) {
            if (holder.container.getTag() == null) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Disposes the engine before finish, so media stops at once; onDestroy calls dispose again
     * later.
     */
    private void leave() {
        if (this.yxRtc != null) {
            this.yxRtc.dispose();
        }
        finish();
    }

    /**
     * 调用 YXRtc.joinChannel后回调
     */
    @Override
    public void onJoinedChannel(long userId) {
        Log.i(TAG, "onJoinedChannel->" + userId);
    }

    /**
     * 离开频道后回调
     */
    @Override
    public void onLeftChannel() {
        finish();
    }

    /**
     * 错误回调
     */
    @Override
    public void onError(int errCode, int subErrCode) {
        Log.e(TAG, "error->" + errCode + "#" + subErrCode);
    }

    /**
     * 音视频设备事件
     */
    @Override
    public void onDeviceEvent(int eventCode, String arg) {
        Log.w(TAG, "device->#(" + eventCode + "," + arg + ")");
        // A finished camera switch sets the base class frame-drop counter to 2.
        if (eventCode == YXRtcConstants.DeviceEvent.VIDEO_CAMERA_SWITCH_OK) {
            notifyCapturerConfigChange();
        }
    }

    /**
     * 连接成功
     */
    @Override
    public void onCallEstablished() {
        Log.i(TAG, "onCallEstablished");
        isCallEstablished = true;
        // The local user was added in onCreate, so this lookup finds it.
        User user = findUser(uid);
        if (videoEnabled) {
            // canSwitchCamera is set only when the device has more than one camera.
            if (YXCameraCapture.hasMultipleCameras()) {
                user.canSwitchCamera = true;
            }
            // The local render is created only with video on; with video off, user.render stays
            // null and the refresh empties the render area.
            YXSurfaceViewRender render = new YXSurfaceViewRender(this);
            render.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            user.render = render;

        }

        // Passing true makes refreshHolder bind the renderer now that isCallEstablished is set.
        refreshHolder(user.holder, true);
    }

    @Override
    public void onAudioDeviceChanged(int routing) {

    }

    @Override
    public void onFirstVideoFrameAvailable(long userId) {
        Log.w(TAG, "first video available :" + userId);
    }

    @Override
    public void onFirstVideoFrameRendered(long userId) {

    }

    /**
     * 其他用户加入回调
     */
    @Override
    public void onUserJoined(long userId) {
        Log.i(TAG, "onUserJoined ->" + userId);
        // A repeated join for a known id only refreshes its slot. A new user who finds all six
        // slots taken is still added to users with a null holder, and refreshHolder returns at
        // once for it.
        User user = findUser(userId);
        if (user == null) {
            user = new User();
            user.uid = userId;

            PreviewHolder holder = findEmptyHolder();
            if (holder != null) {
                holder.container.setTag(user);
            }
            YXSurfaceViewRender render = new YXSurfaceViewRender(this);
            render.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            user.render = render;
            user.holder = holder;
            users.add(user);
        }
        refreshHolder(user.holder, true);
    }

    /**
     * 其他用户离开回调
     */
    @Override
    public void onUserLeft(long userId, int reason) {
        // Clearing the tag before the refresh makes refreshHolder hide the slot and remove its
        // render view; unknown ids are ignored.
        User user = findUser(userId);
        if (user != null) {
            PreviewHolder holder = user.holder;
            users.remove(user);
            if (holder != null) {
                holder.container.setTag(null);
            }
            refreshHolder(holder, false);
        }
    }

    /**
     * 网络状态反馈回调
     */
    @Override
    public void onNetworkQuality(long userId, int quality, YXNetStats stats) {
        Log.w(TAG, "net quality->" + userId + "#" + quality + "," + stats.toString());
    }

    @Override
    public void onSessionStats(YXSessionStats stats) {
        Log.d(TAG, stats.toString());
    }

    @Override
    public void onUserMuteAudio(long userId, boolean audioMuted) {
        Log.w(TAG, "audio muted-> " + userId + "#" + audioMuted);
        User user = findUser(userId);
        if (user != null) {
            // Stores the remote side's own mute state for the remote flags; local mute flags are
            // separate fields.
            user.audioRemoteMuted = audioMuted;
            refreshHolder(user.holder, false);
        }
    }

    @Override
    public void onUserMuteVideo(long userId, boolean videoMuted) {
        Log.w(TAG, "video muted->" + userId + "#" + videoMuted);
        User user = findUser(userId);
        if (user != null) {
            // Like the audio case, this fills only the remote video flag and passes false, so the
            // render view is left as it is.
            user.videoRemoteMuted = videoMuted;
            refreshHolder(user.holder, false);
        }
    }

    @Override
    public void onUserEnableVideo(long userId, boolean enabled) {

        Log.w(TAG, "enable video ->" + userId + "#" + enabled);
    }

    @Override
    public void onConnectionTypeChanged(int type) {
        Log.w(TAG, "connection change : " + type);
    }

    @Override
    public void onVideoFpsReported(long userId, int fps) {
        User user = findUser(userId);
        // Reports for users without a slot are dropped; their fps is not stored.
        if (user != null && user.holder != null) {
            user.fps = fps;
            refreshHolder(user.holder, false);
        }
    }

    @Override
    public void onVideoFrameResolutionChanged(long peerUid, int width, int height, int rotate) {
    }

    @Override
    public void onVideoCapturerStarted(boolean success) {
    }

    @Override
    public void onVideoCapturerStopped() {
    }

    @Override
    public void onReportSpeaker(int totalVolume, long[] userIds, int[] volumes, int ts) {
        Log.i(TAG, "onReportSpeaker -> activated:" + totalVolume
                + ", speakers:" + Arrays.toString(userIds)
                + ", energies:" + Arrays.toString(volumes)
                + ", mixed:" + ts);
    }

    /**
     * Per-participant state. holder is null when no slot was free, and render is null for the
     * local user until the call is established with video on.
     */
    private final class User {
        PreviewHolder holder;
        YXSurfaceViewRender render;

        long uid;
        String userName;
        boolean audioMuted = false;
        boolean videoMuted = false;
        boolean videoRemoteMuted = false;
        boolean audioRemoteMuted = false;
        boolean videoEnabled = false;
        boolean canSwitchCamera = false;
        int fps = 0;
        boolean selected = false;
    }

    /**
     * View references for one preview slot, filled once by createPreviewHolder.
     */
    private class PreviewHolder {
        CardView container = null;
        ResizingTextTextView uid = null;
        LinearLayout render = null;
        ResizingTextTextView fps = null;
        ResizingTextTextView videoMute = null;
        ResizingTextTextView audioMute = null;
        ResizingTextTextView audioRemoteMute = null;
        ResizingTextTextView videoRemoteMute = null;
        ResizingTextTextView isSpeaking = null;
    }

}
