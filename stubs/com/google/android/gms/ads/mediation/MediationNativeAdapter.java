// Stand-in for the ad SDK's com.google.android.gms.ads.mediation.MediationNativeAdapter (not served here); a type name only.
package com.google.android.gms.ads.mediation;

public interface MediationNativeAdapter {
}
