// Stand-in for the ad SDK's com.google.android.gms.ads.mediation.MediationBannerAdapter (not served here); a type name only.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdapter {
}
