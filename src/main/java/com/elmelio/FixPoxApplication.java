/*
 * Application subclass that, on process start, initializes the map SDK, the utility library and
 * preference storage, and exposes itself through a static accessor.
 */
package com.elmelio;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.blankj.utilcode.util.Utils;
import com.elmelio.netother.PreferenceUtil;

public class FixPoxApplication extends Application {
    private static Application sInstance;


    @Override
    public void onCreate() {
        super.onCreate();

        //在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(getApplicationContext());


        Utils.init(this);//初始化AndroidUtils

        sInstance = this;

        //偏好存储
        PreferenceUtil.init(this);

    }



    /**
     * Returns null until onCreate has stored the instance.
     */
    public static Application getApplication() {
        return sInstance;
    }




}
