/*
 * Stand-in for Baidu's location client (the SDK is not served). It hands on to Android's
 * LocationManager: each fix is the last known location of the GPS provider (when the option allows
 * GPS) or else of the network provider, delivered on the main thread; no known location gives a
 * TypeCriteriaException result.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private BDAbstractLocationListener listener;
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (listener != null) {
                listener.onReceiveLocation(currentLocation());
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            } else {
                started = false;
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        handler.removeCallbacks(locate);
        started = true;
        handler.post(locate);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    private BDLocation currentLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (manager != null && option.openGps) {
                Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gps != null) {
                    return new BDLocation(BDLocation.TypeGpsLocation, gps.getLatitude(), gps.getLongitude());
                }
            }
            if (manager != null) {
                Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (network != null) {
                    return new BDLocation(BDLocation.TypeNetWorkLocation, network.getLatitude(), network.getLongitude());
                }
            }
        } catch (SecurityException e) {
            // No location permission: the same as no fix.
        }
        return new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
    }
}
