/*
 * Turns accelerometer events into shake callbacks: a shake is reported once the device has moved
 * sharply and then stayed still for more than half a second. State lives in the previous reading,
 * a three-value sample state and a pending flag. Pausing resets all of it, so the next reading
 * starts fresh.
 */
package com.netease.log.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Calendar;

public final class ShakeDetector implements SensorEventListener {

    private int lastX;

    private int lastY;

    private int lastZ;

    private long lastShakeTime = 0;

    private boolean paused = false;

    private boolean pendingShake = false;

    boolean enabled = false;

    SensorManager sensorManager;

    Sensor accelerometer;

    Calendar calendar;

    OnShakeListener listener;

    /**
     * This is the threshold on the length of the change between consecutive readings. Because each
     * axis is cast to int, the sum of squared deltas must reach 4 (for example one axis changing
     * by 2), while a change of 1 on all three axes gives about 1.73 and is ignored.
     */
    private static final float SHAKE_ERROR = 1.8f;
    /**
     * Milliseconds of stillness required after movement ends before onShake fires.
     */
    private static final int SHAKE_INTERVAL = 500;

    private static final int SAMPLE_START = 0;
    private static final int SAMPLE_MOVING = 2;
    private static final int SAMPLE_STOP = 1;

    private int state = SAMPLE_START;
    private int mode = SensorManager.SENSOR_DELAY_GAME;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor == null) return;

        if (this.paused) {
            resetState();
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            int x = (int) event.values[0];
            int y = (int) event.values[1];
            int z = (int) event.values[2];

            // Wall-clock time in milliseconds, used only to measure the stillness interval.
            calendar = Calendar.getInstance();
            long currentTime = calendar.getTimeInMillis();

            if (state != SAMPLE_START) {
                // 根据加速度计算振动量
                int dx = Math.abs(lastX - x);
                int dy = Math.abs(lastY - y);
                int dz = Math.abs(lastZ - z);
                double power = Math.sqrt(dx * dx + dy * dy + dz * dz);

                // 如果振动量高于临界值，就是说我们检测到了一次摇晃
                if (power > SHAKE_ERROR) {
                    // 标记为晃动状态
                    state = SAMPLE_MOVING;
                } else {
                    // 之前发生了摇晃事件
                    if (state == SAMPLE_MOVING) {
                        //标记时间，停顿之前的事件不考量
                        lastShakeTime = currentTime;
                        // The stillness clock starts at the first calm reading after movement, so
                        // motion that resumes before 500 ms restarts the wait when it stops again.
                        pendingShake = true;
                    }

                    // 停顿超过一段时间后，触发摇晃回调
                    if (pendingShake && currentTime - lastShakeTime > SHAKE_INTERVAL) {
                        if (!paused) {
                            pendingShake = false;
                            if (listener != null)
                                listener.onShake();
                        }
                    }

                    // 标记为停顿状态
                    state = SAMPLE_STOP;
                }
            } else {
                // The first reading after start or reset only seeds the previous values and the
                // clock, since there is nothing to compare it with.
                state = SAMPLE_STOP;
                lastShakeTime = currentTime;
            }

            // 记录当前值
            lastX = x;
            lastY = y;
            lastZ = z;
        }
    }

    /**
     * Returning to SAMPLE_START makes the next reading act as a first sample, and clearing
     * pendingShake drops any shake that was waiting before the pause.
     */
    final void resetState() {
        state = SAMPLE_START;
        pendingShake = false;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    public interface OnShakeListener {

        void onShake();

    }

}
