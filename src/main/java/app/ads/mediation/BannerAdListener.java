/*
 * Callback contract through which a banner mediation adapter reports lifecycle events. Every
 * callback receives the adapter that raised it, and the whole interface is marked deprecated.
 */
package app.ads.mediation;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.mediation.MediationBannerAdapter;

import ads.AdError;

@Deprecated
public interface BannerAdListener
{
    void onBannerOpened(@RecentlyNonNull MediationBannerAdapter mediationBannerAdapter);

    void onBannerClicked(@RecentlyNonNull MediationBannerAdapter mediationBannerAdapter);

    void onBannerClosed(@RecentlyNonNull MediationBannerAdapter mediationBannerAdapter);

    void onBannerFailedToLoad(@RecentlyNonNull MediationBannerAdapter mediationBannerAdapter, @RecentlyNonNull AdError adError);

    /**
     * Delivers an app event as a name and data string pair, together with the adapter that
     * reported it.
     */
    void onBannerAppEvent(@RecentlyNonNull MediationBannerAdapter mediationBannerAdapter, @RecentlyNonNull String name, @RecentlyNonNull String data);

    void onBannerLoaded(@RecentlyNonNull MediationBannerAdapter mediationBannerAdapter);
}
