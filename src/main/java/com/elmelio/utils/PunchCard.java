/*
 * Runs one clock-in or clock-out against the locally saved attendance settings. punchManual reads
 * the stored user. If Wi-Fi check-in is on and the current Wi-Fi matches a saved one, it sends at
 * once. Otherwise it takes one location fix and checks the distance to the nearest saved address.
 * send calls the server through RxJava. Every outcome, including local refusals, goes through
 * deliver, which routes it by the auto flag to one of two listeners. getCheckResultInfo and
 * getWifiJsonM return JSON strings built from the same state.
 */
package com.elmelio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.elmelio.dao.CheckAddrDao;
import com.elmelio.dao.UserDao;
import com.elmelio.dao.WifiSetDao;
import com.elmelio.entity.CheckAddr;
import com.elmelio.entity.CheckResultSet;
import com.elmelio.entity.ClockSet;
import com.elmelio.entity.ResultData;
import com.elmelio.entity.UserData;
import com.elmelio.entity.WifiSet;
import com.elmelio.entity.WifiSetM;
import com.elmelio.network.RetrofitUtils;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 打卡: 按本地保存的考勤设置判断 Wi-Fi 或位置, 然后向服务器签到(type 1)或签退(type 0).
 * 自动打卡的结果交给 GetSnakebarResultListener, 页面发起的打卡交给 GetResultListener.
 */
public class PunchCard {

    public static final int TYPE_CHECK_OUT = 0;
    /**
     * Values of the type argument: 1 calls checkinnew, 0 calls checkoutnew.
     */
    public static final int TYPE_CHECK_IN = 1;
    // checkinnew 的 model: 手动或自动打卡
    private static final int MODEL_MANUAL = 0;
    /**
     * Sent only with check-in; auto punches use 1.
     */
    private static final int MODEL_AUTO = 1;
    // checkinnew 的 way: 凭 Wi-Fi 或凭位置打卡
    private static final int WAY_WIFI = 1;
    /**
     * Sent only with check-in; it tells the server whether the Wi-Fi or the location branch
     * passed.
     */
    private static final int WAY_LOCATION = 2;

    public interface GetSnakebarResultListener {
        void onGetSnakebarResult(int num, String msg);
    }

    public interface GetResultListener {
        void onGetResult(int num, String msg);
    }

    /**
     * One instance per process, holding the application context.
     */
    private static PunchCard punchCard;
    private final Context context;
    private GetSnakebarResultListener mSnakebarResultListener;
    /**
     * Each listener has a single slot, so a later setter replaces the earlier listener; a null
     * slot drops results silently.
     */
    private GetResultListener mResultListener;

    private PunchCard(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 获取单例
     */
    public static PunchCard getInstance(Context context) {
        if (punchCard == null) {
            synchronized (PunchCard.class) {
                if (punchCard == null) {
                    punchCard = new PunchCard(context);
                }
            }
        }
        return punchCard;
    }

    public void setGetSnakebarResultListener(GetSnakebarResultListener listener) {
        mSnakebarResultListener = listener;
    }

    public void setGetResultListener(GetResultListener listener) {
        mResultListener = listener;
    }

    /**
     * @param set     本地保存的考勤设置
     * @param auto    自动打卡(登录时快速签到及其重试)
     * @param type    1 签到, 0 签退
     * @param retried 是否已是10秒后的那次重试
     */
    public void punchManual(final ClockSet set, final boolean auto, final int type, final boolean retried) {
        // Every failure message starts with this prefix, for check-in or check-out.
        final String failure = type == TYPE_CHECK_IN ? "签到失败原因:" : "签退失败原因:";
        final UserData user = UserDao.getInstance(context).query();
        // Without settings or a stored user nothing is sent and the failure goes to the caller at
        // once.
        if (set == null || user == null) {
            deliver(auto, 0, failure + "未获取到考勤设置,请重新登录");
            return;
        }
        // The Wi-Fi branch skips positioning, but the server still receives the last saved
        // coordinates.
        if (set.isWifiCheck == 1 && findConnectedWifi() != null) {
            SharedPreferences sp = context.getSharedPreferences("", Context.MODE_PRIVATE);
            // These are empty strings if no fix has ever been saved.
            send(user.id, sp.getString("newLongitude", ""), sp.getString("newLatitude", ""),
                    auto, type, WAY_WIFI, retried, failure);
            return;
        }
        // A fresh helper with scan interval 0 takes a single fix for this punch.
        BaiduLocationHelper helper = new BaiduLocationHelper(context, 0);
        helper.setOnPositionListener(new BaiduLocationHelper.OnPositionListener() {
            @Override
            public void onPosition(double latitude, double longitude) {
                double distance = distanceToNearestAddr(latitude, longitude);
                // isNoRangeCheck == 1 sends whatever the distance, even when no addresses are
                // saved and the distance is Double.MAX_VALUE.
                if (distance <= set.range || set.isNoRangeCheck == 1) {
                    send(user.id, String.valueOf(longitude), String.valueOf(latitude),
                            auto, type, WAY_LOCATION, retried, failure);
                } else if (distance == Double.MAX_VALUE) {
                    deliver(auto, 0, failure + "未设置考勤地点");
                } else {
                    // The distance is rounded to whole metres, for example 152.6 becomes 153.
                    deliver(auto, 0, failure + "不在考勤范围内,距离考勤地点" + Math.round(distance) + "米");
                }
            }

            @Override
            public void onPositionFailed() {
                deliver(auto, 0, failure + "获取签到位置失败");
            }
        });
        helper.startPosition();
    }

    private void send(String userId, String lon, String lat, final boolean auto, int type, int way,
                      final boolean retried, final String failure) {
        // Check-out sends only coordinates and user id; model and way go only with check-in.
        Observable<ResultData> call = type == TYPE_CHECK_IN
                ? RetrofitUtils.getInstance().checkinnew(lon, lat, userId, auto ? MODEL_AUTO : MODEL_MANUAL, way)
                : RetrofitUtils.getInstance().checkoutnew(lon, lat, userId);
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultData>() {
                    @Override
                    public void accept(ResultData resultData) throws Exception {
                        // The server's ok flag becomes 1 or 0, and the server's own msg is passed
                        // on as the message.
                        deliver(auto, resultData.ok ? 1 : 0, resultData.msg);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 自动打卡网络失败时只重试一次
                        deliver(auto, 0, failure + "网络异常" + (auto && !retried ? ",10秒后自动重试" : ""));
                    }
                });
    }

    /**
     * Auto punches report to the snackbar listener and all others to the result listener, never to
     * both.
     */
    private void deliver(boolean auto, int num, String msg) {
        if (auto) {
            if (mSnakebarResultListener != null) {
                mSnakebarResultListener.onGetSnakebarResult(num, msg);
            }
        } else if (mResultListener != null) {
            mResultListener.onGetResult(num, msg);
        }
    }

    /**
     * 与最近的考勤地点的距离(米), 没有考勤地点时为 Double.MAX_VALUE
     */
    private double distanceToNearestAddr(double latitude, double longitude) {
        // The result stays at MAX_VALUE when the list is null or empty.
        double nearest = Double.MAX_VALUE;
        List<CheckAddr> addrs = CheckAddrDao.getInstance(context).query();
        if (addrs != null) {
            for (CheckAddr addr : addrs) {
                nearest = Math.min(nearest, distance(latitude, longitude, addr.lat, addr.lon));
            }
        }
        return nearest;
    }

    /**
     * Haversine great-circle distance in metres on a sphere of radius 6371000 m. Example: 0.001
     * degree of latitude gives dLat of about 1.745e-5 rad and a distance of about 111 m.
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * 当前连接的 Wi-Fi 若是保存的考勤 Wi-Fi(BSSID 对 mac 或 SSID 对名称), 返回它, 否则为 null
     */
    private WifiSet findConnectedWifi() {
        WifiInfo info = connectionInfo();
        List<WifiSet> sets = WifiSetDao.getInstance(context).query();
        if (info == null || sets == null) {
            return null;
        }
        // Android reports the SSID wrapped in double quotes; they are stripped before comparing
        // with saved names.
        String ssid = info.getSSID() == null ? null : info.getSSID().replace("\"", "");
        for (WifiSet set : sets) {
            // A saved set matches on BSSID, ignoring case, or on exact SSID name; the first match
            // in list order wins.
            if ((set.mac != null && set.mac.equalsIgnoreCase(info.getBSSID()))
                    || (set.wifiName != null && set.wifiName.equals(ssid))) {
                return set;
            }
        }
        return null;
    }

    private WifiInfo connectionInfo() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // A null manager gives null info, which callers treat as no connection.
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    public String getCheckResultInfo(int re, String msg) {
        CheckResultSet result = new CheckResultSet();
        result.re = re;
        result.msg = msg;
        // Wraps a result code and message as a JSON object with fields re and msg.
        return new Gson().toJson(result);
    }

    /**
     * 当前 Wi-Fi: mac 为其 BSSID, addr 为匹配的考勤 Wi-Fi 名称, re 为 1 表示是考勤 Wi-Fi
     */
    public String getWifiJsonM() {
        WifiInfo info = connectionInfo();
        WifiSet match = findConnectedWifi();
        WifiSetM wifi = new WifiSetM();
        // mac is the current BSSID even when it matches no saved Wi-Fi.
        wifi.mac = info == null ? "" : info.getBSSID();
        wifi.addr = match == null ? "" : match.wifiName;
        // re is 1 only when findConnectedWifi found a saved entry.
        wifi.re = match == null ? 0 : 1;
        return new Gson().toJson(wifi);
    }
}
