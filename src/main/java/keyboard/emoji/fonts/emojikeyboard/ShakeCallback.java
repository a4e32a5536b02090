package keyboard.emoji.fonts.emojikeyboard;

/** Receives the accelerometer readings and shakes found by ShakeDetector. */
public interface ShakeCallback {

    /** The device was shaken; force is the acceleration in g. */
    void onShake(float force);

    /** Every accelerometer reading, in m/s². */
    void onSensorUpdate(float zAxis, float yAxis, float xAxis);
}
