/*
 * Broadcast receiver that brings the app to the front. It opens MainActivity when SystemUtils
 * reports the app's process alive; otherwise it starts the package's launcher activity.
 */
package com.elmelio.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elmelio.app.MainActivity;
import com.elmelio.utils.SystemUtils;

public class NotificationReceiver extends BroadcastReceiver {
    public NotificationReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String processName = SystemUtils.getAppProcessName(context);
        Log.i("NotificationReceiver", "onReceive: "+processName);
        if (SystemUtils.isAppAlive(context, processName)) {
            Intent mainIntent = new Intent(context,MainActivity.class);//声明意图
            // A receiver's context is not an activity, so starting an activity from it requires
            // FLAG_ACTIVITY_NEW_TASK.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);
        } else {
            // The package name passed here is the same value SystemUtils returned as the process
            // name.
            Intent launchIntent = context.getPackageManager().
                    getLaunchIntentForPackage(SystemUtils.getAppProcessName(context));
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launchIntent);
        }
    }
}
