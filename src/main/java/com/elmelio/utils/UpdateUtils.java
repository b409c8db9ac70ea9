/*
 * Offers an app update in a dialog, downloads the APK on a background thread and opens it with the
 * system package installer. The flow is update, then download when the user confirms, then install
 * back on the main thread through a main-looper Handler. A failed download is logged and shown as
 * a toast instead of installing.
 */
package com.elmelio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: 询问用户, 下载新版本的 APK 并交给系统安装程序
 */
public class UpdateUtils {

    private static final String TAG = "UpdateUtils";
    /**
     * With UPDATE_OPTIONAL the dialog can be dismissed and has a later button; with UPDATE_FORCED
     * it cannot be cancelled and offers only the update button.
     */
    public static final int UPDATE_OPTIONAL = 0;
    public static final int UPDATE_FORCED = 1;

    private static UpdateUtils updateUtils;
    private final Context context;
    /**
     * Posts work from the download thread back to the main thread, where toasts and startActivity
     * must run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UpdateUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 获取单例
     */
    public static UpdateUtils getInstance(Context context) {
        if (updateUtils == null) {
            synchronized (UpdateUtils.class) {
                if (updateUtils == null) {
                    updateUtils = new UpdateUtils(context);
                }
            }
        }
        return updateUtils;
    }

    /**
     * @param url        新版本 APK 的地址
     * @param dir        APK 保存的目录
     * @param updateType UPDATE_OPTIONAL 可以稍后再说, UPDATE_FORCED 只能更新
     * @param activity   显示对话框的页面
     * @param content    新版本的说明
     */
    public void update(final String url, final String dir, int updateType, final Activity activity, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(content)
                .setCancelable(updateType != UPDATE_FORCED)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context, "正在下载新版本", Toast.LENGTH_SHORT).show();
                        // The toast uses the application context, while the activity is kept for
                        // starting the installer later.
                        download(url, dir, activity);
                    }
                });
        if (updateType != UPDATE_FORCED) {
            builder.setNegativeButton("稍后再说", null);
        }
        builder.show();
    }

    private void download(final String url, final String dir, final Activity activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file takes its name from the last path segment of the URL and lands in dir,
                // overwriting any file of that name.
                final File apk = new File(dir, Uri.parse(url).getLastPathSegment());
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // try-with-resources closes both streams; the outer finally also disconnects,
                    // even when opening a stream fails.
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // Copies in 8 KB chunks until read returns -1 at end of stream.
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    // Any IOException, including an HTTP error status surfacing from
                    // getInputStream, ends the flow here and nothing is installed.
                    Log.e(TAG, "download failed: " + url, e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "新版本下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // Install runs only after the whole file has been written without an exception.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        install(apk, activity);
                    }
                });
            }
        }).start();
    }

    private void install(File apk, Activity activity) {
        // The content URI needs a FileProvider declared with the authority packageName +
        // ".provider" covering dir.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
