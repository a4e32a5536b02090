// Stand-in for the app's interstitial-ad glue around the ad SDK, which is not served here.
// No ad is ever loaded: interstitialAd stays null and isAdLoaded false, so screens go on without one.
package ads;

import android.app.Activity;
import android.content.Context;

import adevents.AdEventListener;

public class AdManager {
    /** The SDK's interstitial ad; only its type is needed. */
    public interface Interstitial {
        void show(Activity activity);

        void setAdListener(AdEventListener listener);
    }

    public static Interstitial interstitialAd;
    public static boolean isAdLoaded;

    /** Would request the next interstitial; without the SDK there is none. */
    public void load(Context context) {
    }
}
