package keyboard.emoji.fonts.emojikeyboard;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Listens to the accelerometer and reports a shake when the acceleration passes a threshold. */
public class ShakeDetector {
    // About 2.5 g total acceleration counts as a shake; shakes closer than 1 s count once.
    private static final float SHAKE_THRESHOLD_G = 2.5f;
    private static final long SHAKE_DEBOUNCE_MS = 1000;

    private static SensorManager sensorManager;
    private static SensorEventListener listener;
    private static long lastShakeTime;

    public static boolean isSensorAvailable(Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        return manager != null && manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
    }

    /** Starts listening for the owner (the keyboard service); a running listener is replaced. */
    public static <T extends Context & ShakeCallback> void start(final T owner) {
        stop();
        sensorManager = (SensorManager) owner.getSystemService(Context.SENSOR_SERVICE);
        listener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                float x = event.values[0], y = event.values[1], z = event.values[2];
                owner.onSensorUpdate(z, y, x);
                float force = (float) Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
                // The reading's own time (ns since boot): the wall clock can be set back, which would
                // block shakes until it caught up.
                long now = event.timestamp / 1000000;
                if (force > SHAKE_THRESHOLD_G && now - lastShakeTime > SHAKE_DEBOUNCE_MS) {
                    lastShakeTime = now;
                    owner.onShake(force);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorManager.registerListener(listener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    public static boolean isRunning() {
        return listener != null;
    }

    public static void stop() {
        if (listener != null) {
            sensorManager.unregisterListener(listener);
            listener = null;
            sensorManager = null;
        }
    }
}
