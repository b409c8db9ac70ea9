/*
 * Hosts the app's web front end in a WebView and bridges it to native features such as punch-in,
 * location upload, video calls, QR scanning, file download and app updates. Page JavaScript calls
 * the MyJavaScript bridge, which either answers directly or posts a numbered message to
 * mMessageHandler so the work runs on the main thread. Results go back to the page through
 * javascript: URLs. A login through saveUserData refreshes the local user, Wi-Fi, clock and
 * address tables and can start a timer that uploads stored coordinates on a fixed interval. The
 * static pageType and apkVer values, set by the page, decide how the back key behaves.
 */
package com.elmelio.app;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elmelio.dao.CheckAddrDao;
import com.elmelio.dao.ClockSetDao;
import com.elmelio.dao.UserDao;
import com.elmelio.dao.WifiSetDao;
import com.elmelio.entity.CheckAddr;
import com.elmelio.entity.CheckEntity;
import com.elmelio.entity.ClockSet;
import com.elmelio.entity.ResultData;
import com.elmelio.entity.UserData;
import com.elmelio.entity.UserEntity;
import com.elmelio.entity.WifiSet;
import com.elmelio.netother.PeopleLoanRepo;
import com.elmelio.netother.RxScheduler;
import com.elmelio.network.RetrofitUtils;
import com.elmelio.utils.BaiduLocationHelper;
import com.elmelio.utils.PunchCard;
import com.elmelio.utils.UpdateUtils;
import com.elmelio.yrtc.MultiChatActivity;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.NormalAlertDialog;

import im.yixin.tv.yrtc.YXRtc;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Screen activity that also receives EasyPermissions grant, deny and rationale callbacks;
 * onRequestPermissionsResult forwards every result to EasyPermissions before its own checks.
 */
public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    private static final String TAG = "MainActivity";
    private static final int RC_CAMERA_PERM = 123;
    private static final int RC_CAMERA_AND_AUDIO_PERM = 124;
    /**
     * Last punch result, written by the PunchCard listeners and read back by the page through
     * getCheckResult, so it always reflects the most recent attempt.
     */
    private int checkResultCode;
    private String checkResultMsg;
    private Context context;
    /**
     * Static, so it outlives this instance; "1" means the page may still navigate back, "0" means
     * the next quick back press exits. onPageFinished resets it to "1" and the page can overwrite
     * it through pageStatus.
     */
    private static String pageType = "1";
    /**
     * Static flag from the page via apkVersion; only "new" enables the pageType-aware back
     * handling in onKeyDown, any other value uses a plain double-press exit.
     */
    private static String apkVer = "new";
    private WebView mWebView;
    private DownloadCompleteReceiver mDownloadCompleteReceiver;
    private Bundle mMeetingData;
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     * Request code for the call permissions asked in startRTC; onRequestPermissionsResult retries
     * startRTC when it sees this code and nothing is still missing.
     */
    private static final int PERMISSION_REQUEST_CODE = 10;
    private final String mDownloadFileDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Starts at creation time, so on a screen where one press exits, a back press within one
     * second of launch already counts as the second press.
     */
    private long lastBackPressMillis = System.currentTimeMillis();
    /**
     * Same value as FILE_CHOOSER_RESULT_CODE, but the two never clash because one arrives in
     * onRequestPermissionsResult and the other in onActivityResult.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE_CODE = 1;
    /**
     * Set together with mFileName by handler message 5 just before downloadFile runs, directly or
     * after the storage permission is granted.
     */
    private String mDownLoadURL;
    private String mFileName;
    private BaiduLocationHelper mBaiduLocationHelper;
    /**
     * Minutes between location uploads as a string from the login response; it is parsed only when
     * automatic positioning is switched on.
     */
    private String intervalTime = "0";
    /**
     * Non-null only while periodic upload is running; regularUpload uses this to avoid starting a
     * second timer and stopTimer clears it.
     */
    private Timer mUploadLocationTimerTask;
    private TimerTask task;
    /**
     * Set when a punch result arrives away from the home page, so onPageFinished shows the prompt
     * once the home page has finished loading.
     */
    private Boolean showPromptOnHome = false;

    //扫描二维码,签到
    private String meetingId;
    /**
     * Filled from the stored user's id after a QR scan and sent with meetingId when joining the
     * meeting.
     */
    private String customerId;
    /**
     * Kept so that startRTC can be called again with the same channel and phone after the call
     * permissions are granted.
     */
    private String mRtcChanelId;
    private String mRtcRecPhone;
    private static final int FILE_CHOOSER_RESULT_CODE = 1;// 表单的结果回调
    private static final int REQUEST_QR_CODE_RESULT_CODE = 2;//扫二维码结果回调

    /**
     * Callback for the older single-Uri file chooser; onActivityResult still checks it, but only
     * the array form is assigned in this class.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending file chooser callback from the WebView; it must receive exactly one value and is
     * then cleared so the next chooser can register.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Path of the file the camera is asked to write into; it is returned to the page when the
     * chooser reports success without any data of its own.
     */
    private Uri imageUri;
    private String newLatitudeSP;
    private String newLongitudeSP;

    /**
     * Created on the thread that builds the activity, so every message is handled on the main
     * thread, even when sent from the Timer thread or from bridge calls.
     */
    private Handler mMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // what codes: 1 uploads coordinates, 2 retries a punch, 3 opens a video meeting, 4
            // opens the scanner, 5 downloads a meeting file.
            switch (msg.what) {
                case 1: {
                    Bundle data = msg.getData();
                    String newLatitude = (String) data.get("newLatitude");
                    String newLongitude = (String) data.get("newLongitude");
                    // Coordinates come from shared preferences as strings and are empty before the
                    // first fix, in which case nothing is uploaded.
                    if (newLatitude != null && newLongitude != null && !newLatitude.isEmpty() && !newLongitude.isEmpty()) {
                        double latitude = Double.parseDouble(newLatitude);
                        double longitude = Double.parseDouble(newLongitude);
                        uploadLocation(latitude, longitude);
                    }
                    break;
                }
                case 2: {
                    // Reached ten seconds after PunchCard reports a retry message; the punch is
                    // repeated with the stored clock settings.
                    ClockSet pcSet = ClockSetDao.getInstance(context).query();
                    PunchCard.getInstance(context).punchManual(pcSet, true, PunchCard.TYPE_CHECK_IN, true);
                    break;
                }
                case 3:
                    // Stored in a field so startMeetingActivity still has the phone and customer
                    // id when EasyPermissions calls it again after a grant.
                    mMeetingData = msg.getData();
                    startMeetingActivity();
                    break;

                case 4:
                    startScannerActivity();
                    break;
                case 5:
                    // The payload is "fileId,fileName" joined by the bridge; the limit of 2 keeps
                    // commas inside the name, so "42,report,v2.pdf" gives id "42" and name
                    // "report,v2.pdf".
                    mFileName = String.valueOf(msg.obj).split(",", 2)[1];
                    String id = String.valueOf(msg.obj).split(",")[0];
                    mDownLoadURL = "http://fixpos.example/ElmeLio/wapnew/meeting/downloadMeetingFile.do?fileId=" + id;
                    // Without write access the download waits for onRequestPermissionsResult,
                    // which calls downloadFile when this request code is granted.
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE_CODE);
                    } else {
                        downloadFile();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Assigned before initView and the other calls, because they and the listeners they
        // register use context.
        context = this;
        initView();
        showHomeDialog();
        // Runs the update check without waiting for the page; the dialog appears only if the
        // server reports a newer version.
        checkVersionTwo();
        // Handles a launch from a call notification whose data URI carries channel, phone and
        // record ids.
        checkRTCNotification();
        mDownloadCompleteReceiver = new DownloadCompleteReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Receiver registered here and unregistered in onDestroy; the pair must stay balanced or
        // the unregister call throws.
        registerReceiver(mDownloadCompleteReceiver, intentFilter);
    }

    private void initView() {
        Log.e("tag", "initView");
        mWebView = findViewById(R.id.view);
        // First launch clears the WebView cache once; the flag is then written false so later
        // launches keep the cache.
        boolean isFirstIn = getSharedPreferences("fixpoxsvc", MODE_PRIVATE).getBoolean("isFirstIn", true);
        if (isFirstIn) {
            mWebView.clearCache(true);
            //存入数据
            getSharedPreferences("fixpoxsvc", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).apply();
        }
        //使用的WebSettings对象的相关方法来对webview实现控制
        WebSettings settings = mWebView.getSettings();

        settings.setGeolocationEnabled(true);//开启地理位置支持
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);//开启Dom支持
        // Exposes MyJavaScript to page scripts as the global object wtt.
        mWebView.addJavascriptInterface(new MyJavaScript(), "wtt");
        mWebView.setWebChromeClient(new WebChromeClient() {
            // For Andnroid  >= 5.0
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // The callback is stored so onActivityResult can answer it; returning true tells
                // the WebView the chooser was handled here.
                mUploadCallbackAboveL = filePathCallback; //上传文件在这里接收到~
                takePicture(); //自己创建一个调用相机的方法
                return true;
            }
        });
        //客户端接收网页发出的url
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
                pageType = "1";
                // Called on every finished page so the page can report its state back through the
                // bridge.
                view.loadUrl("javascript:getStatus()");
                // On the auto-login page the stored user number is filled into the page form and
                // the page's login function is run.
                if (url.contains("android.do")) {
                    //调用js
                    view.loadUrl("javascript:fuzhi('" + UserDao.getInstance(context).query().userNo + "','888888','on')");
                    view.loadUrl("javascript:login()");
                }
                // Shows a punch prompt that was deferred while another page was showing, then
                // clears the flag so it appears only once.
                if (url.contains("mainHome.do") && showPromptOnHome) {
                    view.loadUrl("javascript:showPrompt()");
                    showPromptOnHome = false;
                }
                view.loadUrl("javascript:setContainer()");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Any load error replaces this screen with ErrorActivity and finishes this
                // activity.
                Intent intent = new Intent(MainActivity.this, ErrorActivity.class);
                startActivity(intent);
                view.stopLoading();
                view.clearView();
                finish();
            }
        });

        // Without a stored user the home page is loaded; with one, the auto-login page is loaded
        // and saveUserData refreshes the login and local tables.
        UserData user = UserDao.getInstance(this).query();
        if (user == null) {
            mWebView.loadUrl("https://fixpos.example/ElmeLio/wap/home.do");
        } else {
            mWebView.loadUrl("https://fixpos.example/ElmeLio/wap/android.do");
            saveUserData(user.userNo);
        }

    }

    /**
     * Asks the server for the latest Android version and offers an optional update when it is
     * newer than the installed one.
     */
    public void checkVersion() {
        Log.e("tag", "checkVersion");
        RetrofitUtils.getInstance().checkVersion("android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultData<CheckEntity>>() {
                    @Override
                    public void accept(ResultData<CheckEntity> resultData) throws Exception {
                        Log.e("tag", "checkEntityResultData :" + resultData.toString());
                        String versionNo = resultData.data.versionNo;
                        String versionUrl = resultData.data.versionUrl;
                        String versionContent = resultData.data.versionContent;
                        String appVersionName = getAppVersionName(MainActivity.this);
                        if (versionNo != null) {
                            // Example: server "1.10.0" against installed "1.9.0" returns a
                            // positive value and the update dialog is shown.
                            if (compareVersion(versionNo, appVersionName) > 0) {
                                UpdateUtils.getInstance(MainActivity.this).update(versionUrl, mDownloadFileDir, UpdateUtils.UPDATE_OPTIONAL, MainActivity.this, versionContent);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("tag", "Throwable e :" + throwable.toString());
                    }
                });
    }

    /**
     * Same check as checkVersion, but through PeopleLoanRepo with the shared RxScheduler
     * threading; onCreate uses this one.
     */
    public void checkVersionTwo() {
        Log.e("tag", "checkVersionTwo");
        PeopleLoanRepo.getInstance().checkVersion("android").compose(RxScheduler.compose())
                .subscribe(new Observer<ResultData<CheckEntity>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultData<CheckEntity> resultData) {
                        Log.e("tag", "checkEntityResultData :" + resultData.toString());
                        String versionNo = resultData.data.versionNo;
                        String versionUrl = resultData.data.versionUrl;
                        String versionContent = resultData.data.versionContent;
                        String appVersionName = getAppVersionName(MainActivity.this);
                        // A missing server version skips the update; an empty installed version
                        // makes any server version that contains digits count as newer.
                        if (versionNo != null) {
                            if (compareVersion(versionNo, appVersionName) > 0) {
                                UpdateUtils.getInstance(MainActivity.this).update(versionUrl, mDownloadFileDir, UpdateUtils.UPDATE_OPTIONAL, MainActivity.this, versionContent);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("tag", "Throwable e :" + e.toString());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 按数字逐段比较版本号, 如 1.10.0 大于 1.9.0
     */
    private static int compareVersion(String a, String b) {
        // Segments are compared by number without parsing, so very long segments cannot overflow
        // an int.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Non-digits are removed and leading zeros stripped, so "v02" becomes "2" and "0"
            // becomes empty; a missing segment is also empty.
            String p = i < x.length ? x[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
            String q = i < y.length ? y[i].replaceAll("\\D", "").replaceFirst("^0+", "") : "";
            // A longer digit string is the larger number; equal lengths compare as text. "10" vs
            // "9" returns 1, so 1.10.0 beats 1.9.0, and "1.0" vs "1" returns 0.
            int c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Registers the listener that receives PunchCard snackbar results; it decides between a
     * delayed retry, an immediate prompt and a prompt deferred to the home page.
     */
    private void showHomeDialog() {
        Log.e("tag", "showHomeDialog");
        PunchCard.getInstance(context).setGetSnakebarResultListener(new PunchCard.GetSnakebarResultListener() {
            @Override
            public void onGetSnakebarResult(int num, String msg) {
                // A retry message schedules handler message 2 after 10000 ms, which repeats the
                // punch in the background.
                if (msg.contains("10秒后自动重试")) {
                    Message retry = new Message();
                    retry.what = 2;
                    mMessageHandler.sendMessageDelayed(retry, 10000);
                } else if (msg.contains("签到失败原因:获取签到位置失败")) {
                    checkResultCode = num;
                    checkResultMsg = msg;
                    mWebView.loadUrl("javascript:showPrompt()");
                    showPromptOnHome = false;
                } else {
                    Log.i("", "onGetSnakebarResult: " + num + msg);
                    // Other results are stored and the prompt waits until the home page finishes
                    // loading.
                    checkResultCode = num;
                    checkResultMsg = msg;
                    showPromptOnHome = true;
                }
            }
        });
    }

    private void checkRTCNotification() {
        Log.e("tag", "checkRTCNotification");
        UserData userData = UserDao.getInstance(this).query();
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Runs only for a logged-in user launched with a data URI; a normal launch returns here
        // without a dialog.
        if (userData == null || uri == null) {
            return;
        }
        String chanelId = uri.getQueryParameter("chanelId");
        String recPhone = uri.getQueryParameter("recPhone");
        String recordId = uri.getQueryParameter("recordId");
        NormalAlertDialog dialog = new NormalAlertDialog.Builder(this)
                .setTitleVisible(true)
                .setTitleText("温馨提示")
                .setTitleTextColor(R.color.black_light)
                .setContentText("有新的视频通话,是否接受?")
                .setContentTextColor(R.color.black_light)
                .setLeftButtonText("接受")
                .setLeftButtonTextColor(R.color.gray)
                .setRightButtonText("拒绝")
                .setCanceledOnTouchOutside(false)
                .setRightButtonTextColor(R.color.black_light)
                .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<NormalAlertDialog>() {
                    @Override
                    public void clickLeftButton(NormalAlertDialog normalDialog, View view) {
                        normalDialog.dismiss();
                        // Accepting reports answer "1" to the server and starts the call only
                        // after the server responds.
                        saveRTCStatus(chanelId, recPhone, recordId);
                    }

                    @Override
                    public void clickRightButton(NormalAlertDialog normalDialog, View view) {
                        normalDialog.dismiss();
                        // Declining reports answer "2" for the record; the response is ignored.
                        reject(recordId);
                    }
                }).build();
        dialog.show();
    }

    private void saveRTCStatus(String chanelId, String recPhone, String recordId) {
        RetrofitUtils.getInstance().GetvideoMeetingAnswer("1", recordId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Added to the composite so onDestroy can dispose the request if the
                        // screen closes first.
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // The response body is not read; any successful reply starts the call.
                        startRTC(chanelId, recPhone);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // On failure the call is not started and only a toast is shown.
                        Toast.makeText(MainActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void startRTC(String chanelId, String recPhone) {
        // Saved before the permission check so onRequestPermissionsResult can repeat this call
        // with the same values.
        mRtcChanelId = chanelId;
        mRtcRecPhone = recPhone;
        // A non-empty list is treated as permissions still missing for the call.
        List<String> list = YXRtc.checkPermission(this);
        if (list.size() != 0) {
            final List<String> showRationale = new ArrayList<>();
            for (String permission : list) {
                // Permissions the system wants explained are collected separately; if any exist,
                // only those are requested, after the user confirms a dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    showRationale.add(permission);
                }
            }
            if (showRationale.size() > 0) {
                new AlertDialog.Builder(this)
                        .setMessage("You need to allow some permission")
                        .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(MainActivity.this, showRationale.toArray(new String[0]), PERMISSION_REQUEST_CODE);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        list.toArray(new String[0]),
                        PERMISSION_REQUEST_CODE
                );
            }
        } else {
            // recPhone must be numeric since it is parsed to long; an empty channel id is passed
            // as true in the fourth argument. The activity finishes after launching the call.
            MultiChatActivity.launch(this, Long.parseLong(recPhone), chanelId, TextUtils.isEmpty(chanelId), "", "");
            finish();
        }
    }


    private void reject(String recordId) {
        // Sends answer "2" for the record; success and failure are both ignored.
        RetrofitUtils.getInstance().GetvideoMeetingAnswer("2", recordId)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCompositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {

                    }

                    @Override
                    public void onError(Throwable t) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @AfterPermissionGranted(RC_CAMERA_PERM)
    public void startScannerActivity() {
        // With the camera granted the scanner opens and its result comes back under
        // REQUEST_QR_CODE_RESULT_CODE; otherwise EasyPermissions asks and calls this again after a
        // grant.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            Intent intent = new Intent(this, ScannerActivity.class);
            startActivityForResult(intent, REQUEST_QR_CODE_RESULT_CODE);
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, "扫描二维码需要您赋予APP使用相机权限", RC_CAMERA_PERM, Manifest.permission.CAMERA);
        }
    }

    @AfterPermissionGranted(RC_CAMERA_AND_AUDIO_PERM)
    public void startMeetingActivity() {
        String[] perms = {
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
        // Needs both camera and microphone; the call is launched with the stored user's id, which
        // must be numeric since it is parsed to long.
        if (EasyPermissions.hasPermissions(this, perms)) {
            UserData user = UserDao.getInstance(context).query();
            // Reads the bundle saved by handler message 3.
            String phone = mMeetingData.getString("phone");
            String customerId = mMeetingData.getString("customerId");
            MultiChatActivity.launch(this, Long.parseLong(user.id), "", true, phone, customerId);
        } else {
            EasyPermissions.requestPermissions(this, "视频通话需要您赋予通话和录音权限", RC_CAMERA_AND_AUDIO_PERM, perms);
        }

    }

    /**
     * Starts positioning, then logs in with the user number; on success the local tables are
     * replaced with the server's user and clock settings.
     */
    private void saveUserData(String userNo) {
        if (mBaiduLocationHelper == null) {
            mBaiduLocationHelper = new BaiduLocationHelper(context, 0);
        }
        mBaiduLocationHelper.startPosition();
        RetrofitUtils.getInstance().login(userNo, "8888", "on", "APK", userNo, userNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultData<UserEntity<List<WifiSet>, List<CheckAddr>>>>() {
                               @Override
                               public void accept(ResultData<UserEntity<List<WifiSet>, List<CheckAddr>>> userEntityResultData) throws Exception {
                                   // Only a response that contains a user replaces local data;
                                   // otherwise the stored tables stay unchanged.
                                   if (userEntityResultData.data.user != null) {
                                       // All four tables are cleared first so rows from a previous
                                       // user or login are not mixed with the new ones.
                                       UserDao.getInstance(context).delete();
                                       WifiSetDao.getInstance(context).delete();
                                       ClockSetDao.getInstance(context).delete();
                                       CheckAddrDao.getInstance(context).delete();
                                       UserData user = userEntityResultData.data.user;
                                       user.isCheckIn = userEntityResultData.data.isCheckIn;
                                       UserDao.getInstance(context).add(user);
                                       if (userEntityResultData.data.clockset != null) {
                                           WifiSetDao.getInstance(context).addAll(userEntityResultData.data.clockset.wifiSetList);
                                           ClockSetDao.getInstance(context).add(userEntityResultData.data.clockset);
                                           CheckAddrDao.getInstance(context).addAll(userEntityResultData.data.clockset.checkAddrList);
                                           // Quick check-in: the punch is made automatically when
                                           // the server says the user has not checked in and the
                                           // clock settings enable it.
                                           if (user.isCheckIn == 0 && userEntityResultData.data.clockset.isQuickCheck == 1) {
                                               PunchCard.getInstance(context).punchManual(userEntityResultData.data.clockset, true, PunchCard.TYPE_CHECK_IN, false);
                                           }
                                       }
                                       intervalTime = userEntityResultData.data.intervalTime;
                                       // Periodic upload starts only when automatic positioning is
                                       // "1" and an interval was sent; a non-numeric interval
                                       // makes parseInt throw inside this consumer.
                                       if (!TextUtils.isEmpty(userEntityResultData.data.isAutoGetPosition) && userEntityResultData.data.isAutoGetPosition.equals("1") && intervalTime != null) {
                                           regularUpload(Integer.parseInt(intervalTime));
                                       }
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.i("saveUserData", "accept: " + throwable.toString());
                            }
                        });
    }

    /**
     * Starts a Timer that posts the stored coordinates to the handler as message 1, at once and
     * then every intervalMinutes minutes; 5 minutes gives a period of 300000 ms.
     */
    public void regularUpload(int intervalMinutes) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("", MODE_PRIVATE);
        // Zero disables uploads, and an existing timer prevents a second one until stopTimer
        // clears it.
        if (intervalMinutes != 0 && mUploadLocationTimerTask == null) {
            mUploadLocationTimerTask = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, so it only reads preferences and hands the upload
                    // to the main-thread handler.
                    newLongitudeSP = sharedPreferences.getString("newLongitude", "");
                    newLatitudeSP = sharedPreferences.getString("newLatitude", "");
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle data = new Bundle();
                    data.putString("newLatitude", String.valueOf(newLatitudeSP));
                    data.putString("newLongitude", String.valueOf(newLongitudeSP));
                    msg.setData(data);
                    mMessageHandler.sendMessage(msg);
                }
            };
            mUploadLocationTimerTask.schedule(task, 0, 1000 * 60 * intervalMinutes);
        }

    }

    /**
     * 下载文件
     */
    private void downloadFile() {
        // The name comes from the page, so it is checked to resolve inside the public Downloads
        // directory before it is used as a destination.
        if (mFileName == null || !isInsideDownloadsDir(mFileName)) {
            Log.e(TAG, "invalid download file name: " + mFileName);
            return;
        }
        //创建下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mDownLoadURL));
        //设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setAllowedOverMetered(true);
        request.setVisibleInDownloadsUi(true);
        request.setAllowedOverRoaming(true);
        // Saves under the public Downloads directory with the name checked above.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mFileName);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // When the service is unavailable the request is silently dropped.
        if (downloadManager != null) {
            downloadManager.enqueue(request);
        }
    }

    /**
     * Resolves both paths canonically and requires the target to start with the base plus a
     * separator. "a/b.pdf" passes, while "../x.pdf" or an empty name, which resolves to the base
     * itself, fails.
     */
    private boolean isInsideDownloadsDir(String fileName) {
        try {
            File base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends longitude first, then latitude, with the stored user's id; without a stored user the
     * periodic task is cancelled instead.
     */
    public void uploadLocation(double latitude, double longitude) {
        UserData user = UserDao.getInstance(context).query();
        if (user != null) {
            String id = user.id;
            RetrofitUtils.getInstance()
                    .uploadLocation(longitude + "", latitude + "", id, "1")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ResultData>() {
                        @Override
                        public void accept(ResultData resultData) throws Exception {
                            if (resultData.ok) {
                                Log.e(TAG, "upload success");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.i("uploadLocation", "accept: " + throwable.toString());
                        }
                    });
        } else {
            task.cancel();
        }

    }

    /**
     * Returns the installed versionName, or an empty string when it is missing or the lookup
     * throws.
     */
    public String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * 调用相机
     */
    private void takePicture() {
        // 指定存储路径，这里指定的是Pictures目录下MyApp文件夹下的xxx.jpg
        File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyApp");
        //如果文件不存在
        if (!imageStorageDir.mkdirs()) {
            Log.d(TAG, "文件夹不存在");
        }
        // The timestamp makes each capture file name distinct between calls.
        File file = new File(imageStorageDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
        List<Intent> cameraIntents = new ArrayList<Intent>(); //相机多选框
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = MainActivity.this.getPackageManager();
        //获取符合条件的Activity
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // 获取可用相机
        for (ResolveInfo res : listCam) {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent(captureIntent);
            ComponentName componentName = new ComponentName(res.activityInfo.packageName, res.activityInfo.name);
            intent.setComponent(componentName);
            intent.setPackage(packageName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
                // Every camera entry gets a Uri for the same file, so imageUri ends up pointing to
                // that file whichever camera is chosen.
                imageUri = FileProvider.getUriForFile(this, context.getApplicationContext().getPackageName() + ".provider", file);
            } else {
                imageUri = Uri.fromFile(file);       // 根据文件地址创建文件
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // 添加action，可以保存到自己的储存路径
            cameraIntents.add(intent);
        }
        //设置图片选择
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("*/*");
        // 选择哪个应用
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
        // Camera intents appear as extra entries next to the file picker in the same chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }

    // 接收表单的选择结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A result without a pending callback is ignored.
            if (null == mUploadMessage && null == mUploadCallbackAboveL)
                return;
            // A canceled result or a missing intent counts as no selection.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                if (result == null) {
                    // With no picked Uri the older callback gets the camera file, even when the
                    // chooser was canceled.
                    mUploadMessage.onReceiveValue(imageUri);
                    mUploadMessage = null;
                } else {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        }
        // The scanner returns meetingId; joining needs the stored user's id, and without a user
        // the person is asked to log in again.
        if (requestCode == REQUEST_QR_CODE_RESULT_CODE && resultCode == RESULT_OK) {
            meetingId = data.getStringExtra("meetingId");
            UserData user = UserDao.getInstance(context).query();
            customerId = user == null ? null : user.id;
            if (customerId == null) {
                Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            } else {
                joinMeeting();
            }
        }
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            //这里可以在此判断用户在设置页面是否打开相应权限
            Log.d(TAG, "可以在此判断用户在设置页面是否打开相应权限");
        }

    }

    /**
     * Calls the check-in service and passes its msg field, or an empty string when absent, back to
     * the page together with the meeting id.
     */
    private void joinMeeting() {
        RetrofitUtils.getInstance().insideCheckIn(meetingId, customerId)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody.string());
                            String msg = "";
                            if (jsonObject.has("msg")) msg = jsonObject.getString("msg");
                            String finalMsg = msg;

                            // Posting to the view makes loadUrl run on the UI thread whichever
                            // thread delivers the response.
                            mWebView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Quote both values as JS string literals so scanned or server text cannot break out of the call
                                    mWebView.loadUrl("javascript:meetingCheckInResult(" + JSONObject.quote(meetingId) + "," + JSONObject.quote(finalMsg) + ")");
                                }
                            });
                        } catch (IOException e) {
                            // An unreadable body or invalid JSON is only logged, and the page gets
                            // no result.
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * True when either the GPS or the network provider is on; a missing LocationManager counts as
     * off.
     */
    private boolean isLocationEnabled(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = false;
        if (locationManager != null) {
            gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        boolean network = false;
        if (locationManager != null) {
            network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return gps || network;
    }

    // > 5.0版本
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // Camera apps that write to EXTRA_OUTPUT usually return no data, so the prepared file
            // is returned.
            if (data == null) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Several picked files arrive in ClipData, one Uri per item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A single data string replaces any ClipData list that was built above.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        if (results != null) {
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        } else {
            // A successful result with nothing picked falls back to the camera file; a cancel
            // passes null so the page is not left waiting.
            results = resultCode == Activity.RESULT_OK ? new Uri[]{imageUri} : null;
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        // Runs after every permission result; the download starts only for its own request code
        // and only once storage is writable.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PERMISSION_WRITE_EXTERNAL_STORAGE_CODE) {
                downloadFile();
            }
        }
        // Call permissions are checked again and the call is retried only when none remain
        // missing.
        if (requestCode == PERMISSION_REQUEST_CODE && YXRtc.checkPermission(this).isEmpty()) {
            startRTC(mRtcChanelId, mRtcRecPhone);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
        // TODO 预留权限申请成功的接口
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        // When a permission was denied with "don't ask again", only the system settings screen can
        // grant it, so that dialog is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Log.d(TAG, "onRationaleAccepted:" + requestCode);
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        Log.d(TAG, "onRationaleDenied:" + requestCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key-down is handled; the method returns false whatever happens.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (apkVer.equals("new")) {
                if (pageType.equals("0")) {
                    long nowTime = System.currentTimeMillis();
                    // Two presses within 1000 ms exit; a slower press only shows the toast and
                    // restarts the window.
                    if ((nowTime - lastBackPressMillis) > 1000) {
                        Toast.makeText(getApplicationContext(), "连续按俩次退出！", Toast.LENGTH_SHORT).show();
                        lastBackPressMillis = System.currentTimeMillis();
                    } else {
                        this.finish();
                    }
                } else if (pageType.equals("1")) {
                    // With no WebView history the first press arms exit by setting pageType to
                    // "0"; with history, the page's own goback function decides what to do.
                    if (!mWebView.canGoBack()) {
                        long nowTime = System.currentTimeMillis();
                        if ((nowTime - lastBackPressMillis) > 1000) {
                            Toast.makeText(getApplicationContext(), "连续按俩次退出！", Toast.LENGTH_SHORT).show();
                            lastBackPressMillis = System.currentTimeMillis();
                            pageType = "0";
                        }
                    } else {
                        mWebView.loadUrl("javascript:goback()");
                    }
                }
            } else {
                long nowTime = System.currentTimeMillis();
                if ((nowTime - lastBackPressMillis) > 1000) {
                    Toast.makeText(getApplicationContext(), "连续按俩次退出！", Toast.LENGTH_SHORT).show();
                    lastBackPressMillis = System.currentTimeMillis();
                } else {
                    this.finish();
                }
            }

        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Pending requests are disposed first so their callbacks cannot touch the views being torn
        // down.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
        stopTimer();
        unregisterReceiver(mDownloadCompleteReceiver);
        if (mWebView != null) {
            // The WebView is emptied and detached from its parent before destroy.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.clearCache(true);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Cancels the Timer and its task and nulls both so regularUpload can start a fresh timer after
     * the next login.
     */
    private void stopTimer() {
        if (mUploadLocationTimerTask != null) {
            mUploadLocationTimerTask.cancel();// 将原任务从队列中移除
            mUploadLocationTimerTask = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Methods here are called by page scripts off the main thread, so UI work is posted to the
     * WebView or sent to mMessageHandler.
     */
    class MyJavaScript {
        //打卡
        @JavascriptInterface
        public void checkIn() {
            // The listener is registered before punching so the result is stored and the page's
            // checkInResult is called when it arrives.
            PunchCard.getInstance(context).setGetResultListener(new PunchCard.GetResultListener() {
                @Override
                public void onGetResult(int num, String msg) {
                    checkResultCode = num;
                    checkResultMsg = msg;
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:checkInResult()");
                        }
                    });
                }
            });
            // Manual check-in with the stored clock settings; the result reaches the page only
            // through the listener above.
            ClockSet pcSet = ClockSetDao.getInstance(context).query();
            PunchCard.getInstance(context).punchManual(pcSet, false, PunchCard.TYPE_CHECK_IN, false);
        }

        //离开
        @JavascriptInterface
        public void checkOut() {
            ClockSet pcSet = ClockSetDao.getInstance(context).query();
            // Same flow as checkIn, with the check-out type, and the page is told through
            // checkOutResult.
            PunchCard.getInstance(context).setGetResultListener(new PunchCard.GetResultListener() {
                @Override
                public void onGetResult(int num, String msg) {
                    checkResultCode = num;
                    checkResultMsg = msg;
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:checkOutResult()");
                        }
                    });
                }
            });
            PunchCard.getInstance(context).punchManual(pcSet, false, PunchCard.TYPE_CHECK_OUT, false);
        }

        @JavascriptInterface
        public String getCheckResult() {
            // Formats the most recent stored punch code and message, whichever punch produced
            // them.
            return PunchCard.getInstance(context).getCheckResultInfo(checkResultCode, checkResultMsg);
        }

        @JavascriptInterface
        public String getWifiInfo() {
            String wifiJson = PunchCard.getInstance(context).getWifiJsonM();
            Log.e("json", wifiJson);
            return wifiJson;
        }


        @JavascriptInterface
        public void ringUp(String phoneNum) {
            if (phoneNum == null) {
                return;
            }
            // ACTION_DIAL only fills in the number in the dialer; the user still has to place the
            // call.
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
            phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(phoneIntent);
        }

        @JavascriptInterface
        //发送短信
        public void sendShortMessage(String phoneNum) {
            if (phoneNum == null) {
                return;
            }
            Intent smsIntent = new Intent();
            smsIntent.setAction(Intent.ACTION_SENDTO);
            smsIntent.setData(Uri.parse("smsto:" + phoneNum));
            startActivity(smsIntent);
        }

        @JavascriptInterface
        public String getVersionInfo() {
            // Returns JSON such as {"versionType":"android","versionNo":"1.2.0"}, with an empty
            // versionNo when the lookup fails.
            JSONObject jsObject = new JSONObject();
            try {
                jsObject.put("versionType", "android");
                jsObject.put("versionNo", getAppVersionName(MainActivity.this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsObject.toString();
        }

        @JavascriptInterface
        public String getPosition() {
            // With a provider on, returns ok "1" and the last stored coordinates, which may be
            // empty before the first fix; otherwise ok "0" with empty values.
            if (isLocationEnabled(context)) {
                SharedPreferences sharedPreferences = context.getSharedPreferences("", MODE_PRIVATE);
                String newLongitude = sharedPreferences.getString("newLongitude", "");
                String newLatitude = sharedPreferences.getString("newLatitude", "");
                JSONObject jsObject = new JSONObject();
                try {
                    jsObject.put("ok", "1");
                    jsObject.put("lon", newLongitude);
                    jsObject.put("lat", newLatitude);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsObject.toString();
            } else {
                JSONObject jsObject = new JSONObject();
                try {
                    jsObject.put("ok", "0");
                    jsObject.put("lon", "");
                    jsObject.put("lat", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsObject.toString();
            }
        }

        @JavascriptInterface
        public void apkVersion(String apkType) {
            apkVer = apkType;

        }

        @JavascriptInterface
        public void pageStatus(String page) {
            pageType = page;

        }

        @JavascriptInterface
        public void goback() {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    }
                }
            });

        }

        @JavascriptInterface
        public void recorduser(String user, String pwd) {
            // The password is ignored; a non-empty user number triggers the full login refresh of
            // saveUserData.
            if (!user.isEmpty()) {
                saveUserData(user);
            }
        }

        @JavascriptInterface
        public void sendMsg(String msg, String link) {

        }

        @JavascriptInterface
        public void logout() {
            UserDao.getInstance(context).delete();
            WifiSetDao.getInstance(context).delete();
            ClockSetDao.getInstance(context).delete();
            CheckAddrDao.getInstance(context).delete();
            SharedPreferences sharedPreferences = getSharedPreferences("", MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString("newLatitude", "");
            edit.putString("newLongitude", "");
            edit.apply();
            stopTimer();
        }

        @JavascriptInterface
        public void startRTC(String phone, String customerId) {
            Message msg = Message.obtain();
            msg.what = 3;
            Bundle data = new Bundle();
            data.putString("phone", phone);
            data.putString("customerId", customerId);
            msg.setData(data);
            mMessageHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void scan() {
            Message msg = Message.obtain();
            msg.what = 4;
            mMessageHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void downloadFile(String fileId, String fileName) {
            Message msg = Message.obtain();
            msg.what = 5;
            msg.obj = fileId + "," + fileName;
            mMessageHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void myExit() {
            // Ends the whole process at once, without the normal activity shutdown or onDestroy
            // cleanup.
            System.exit(0);
        }
    }
}
