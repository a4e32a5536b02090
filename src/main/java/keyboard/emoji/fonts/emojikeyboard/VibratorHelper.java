/*
 * Keeps one shared VibratorHelper, created lazily from the application context, and vibrates for a
 * given number of milliseconds. It uses the one-shot VibrationEffect on Android O and later and
 * the plain duration call on older versions.
 */
package keyboard.emoji.fonts.emojikeyboard;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/** Key-press vibration through the system Vibrator (needs the VIBRATE permission). */
public class VibratorHelper {
    private static VibratorHelper instance;
    private final Vibrator vibrator;

    private VibratorHelper(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static VibratorHelper getInstance(Context context) {
        if (instance == null) {
            // The shared instance outlives its caller, so it keeps the application context rather
            // than an activity or service.
            instance = new VibratorHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void vibrate(long ms) {
        // A zero-length vibration does nothing (and VibrationEffect refuses it).
        if (vibrator == null || ms <= 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // DEFAULT_AMPLITUDE leaves the strength to the device.
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(ms);
        }
    }
}
