// Stand-in for the ad SDK's unified native-ad mapper (GMA UnifiedNativeAdMapper) under its renamed
// name, not served here; a type name only. Not the keyboard's VibratorHelper.
package app.ads.mediation;

public abstract class KeyboardTracker {
}
