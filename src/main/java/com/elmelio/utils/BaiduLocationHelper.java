/*
 * Wraps a location client for one caller. The constructor sets GPS on and the scan interval, then
 * registers a listener. Each accepted fix is first saved as strings newLatitude and newLongitude
 * in a private preferences file and then passed to the OnPositionListener. Set the listener before
 * calling startPosition, or the first result reaches no one.
 */
package com.elmelio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位: 取得设备位置, 以字符串 newLatitude / newLongitude 存入名为 "" 的 SharedPreferences
 * (getPosition、定时上报与退出登录读写这两个值), 并交给等待位置的调用方.
 */
public class BaiduLocationHelper {

    /**
     * 一次定位的结果
     */
    public interface OnPositionListener {
        void onPosition(double latitude, double longitude);

        void onPositionFailed();
    }

    /**
     * The application context is kept, so the helper does not hold a screen alive.
     */
    private final Context context;
    private final LocationClient mLocationClient;
    /**
     * This may be null; fixes are still saved to preferences.
     */
    private OnPositionListener mOnPositionListener;

    /**
     * @param scanSpan 两次定位的间隔(毫秒), 小于1000时每次 startPosition 只定位一次
     */
    public BaiduLocationHelper(Context context, int scanSpan) {
        this.context = context.getApplicationContext();
        mLocationClient = new LocationClient(this.context);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // PunchCard passes 0 here, which asks for a single fix.
        option.setScanSpan(scanSpan);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A null location is treated like an error type and ends up in the failure branch.
                int type = location == null ? BDLocation.TypeCriteriaException : location.getLocType();
                // Only GPS and network fixes count; any other location type reports
                // onPositionFailed.
                if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation) {
                    if (mOnPositionListener != null) {
                        mOnPositionListener.onPositionFailed();
                    }
                    return;
                }
                // The fix is saved before the listener runs, so a listener that reads the
                // preferences sees the new values.
                SharedPreferences.Editor edit = BaiduLocationHelper.this.context.getSharedPreferences("", Context.MODE_PRIVATE).edit();
                edit.putString("newLatitude", String.valueOf(location.getLatitude()));
                edit.putString("newLongitude", String.valueOf(location.getLongitude()));
                edit.apply();
                if (mOnPositionListener != null) {
                    mOnPositionListener.onPosition(location.getLatitude(), location.getLongitude());
                }
            }
        });
    }

    public void setOnPositionListener(OnPositionListener listener) {
        mOnPositionListener = listener;
    }

    public void startPosition() {
        // Results arrive later through the registered location listener, not from this call.
        mLocationClient.start();
    }
}
