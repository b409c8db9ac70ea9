/*
 * Shows a short toast when the system download service broadcasts a finished download, naming the
 * downloaded file and saying whether it succeeded. It finds the entry by its id and reads the
 * local file name and status from it.
 */
package com.elmelio.app;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

/**
 * 下载完成的广播: 告诉用户哪个文件已下载完成
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // -1 is the fallback for an intent without an id, and it ends handling at once.
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (id == -1 || downloadManager == null) {
            return;
        }
        String name = null;
        boolean success = false;
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // The toast names the last path segment of the local file URI. A download with no
                // local URI, or an id the query no longer finds, leaves name null and shows
                // nothing.
                name = localUri == null ? null : Uri.parse(localUri).getLastPathSegment();
                // Only STATUS_SUCCESSFUL counts as success; every other status gets the failure
                // text.
                success = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
            }
            cursor.close();
        }
        if (name == null) {
            return;
        }
        Toast.makeText(context, (success ? "下载完成: " : "下载失败: ") + name, Toast.LENGTH_SHORT).show();
    }
}
