/*
 * Callback contract for native mediation events. A loaded ad arrives either as a UnifiedNativeAd,
 * with or without an extra string key, or as a UnifiedNativeAdMapper. Interaction events such as
 * click, open, close and leaving the app carry only the adapter.
 */
package app.ads.mediation;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import adformats.UnifiedNativeAd;
import ads.AdError;

@Deprecated
public interface NativeAdListener
{
    void onNativeAdLoaded(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter, @RecentlyNonNull UnifiedNativeAd unifiedNativeAd);

    void onNativeAdMapped(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter, @RecentlyNonNull UnifiedNativeAdMapper unifiedNativeAdMapper);

    /**
     * Works like onNativeAdLoaded but also passes a key string with the ad.
     */
    void onNativeAdLoadedWithKey(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter, @RecentlyNonNull UnifiedNativeAd unifiedNativeAd, @RecentlyNonNull String key);

    void onNativeAdLeftApp(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter);

    /**
     * Failure is reported as an AdError object rather than an int code.
     */
    void onNativeAdFailed(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter, @RecentlyNonNull AdError adError);

    void onNativeAdClicked(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter);

    void onNativeAdClosed(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter);

    void onNativeAdOpened(@RecentlyNonNull MediationNativeAdapter mediationNativeAdapter);
}
