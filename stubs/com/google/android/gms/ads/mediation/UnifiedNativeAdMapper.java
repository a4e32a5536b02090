// Stand-in for the ad SDK's com.google.android.gms.ads.mediation.UnifiedNativeAdMapper (not served here); a type name only.
package com.google.android.gms.ads.mediation;

public abstract class UnifiedNativeAdMapper {
}
