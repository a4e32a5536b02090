/*
 * Callback contract for interstitial mediation events, covering load, open, close and show
 * failure. Every callback receives the adapter that reported the event.
 */
package app.ads.mediation;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

import ads.AdError;

@Deprecated
public interface InterstitialAdListener
{
    void onInterstitialLoaded(@RecentlyNonNull MediationInterstitialAdapter mediationInterstitialAdapter);

    /**
     * Load failure arrives as a bare int code and is itself deprecated, while show failure carries
     * a full AdError object.
     */
    @Deprecated
    void onInterstitialFailedToLoad(@RecentlyNonNull MediationInterstitialAdapter mediationInterstitialAdapter, int errorCode);

    void onInterstitialOpened(@RecentlyNonNull MediationInterstitialAdapter mediationInterstitialAdapter);

    void onInterstitialClosed(@RecentlyNonNull MediationInterstitialAdapter mediationInterstitialAdapter);

    void onInterstitialFailedToShow(@RecentlyNonNull MediationInterstitialAdapter mediationInterstitialAdapter, @RecentlyNonNull AdError adError);
}
