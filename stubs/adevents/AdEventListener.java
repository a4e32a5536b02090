// Stand-in for the ad SDK's full-screen ad callback (GMA FullScreenContentCallback), not served here.
package adevents;

import ads.AdError;

public class AdEventListener {
    public void onAdDismissed() {
    }

    public void onAdFailedToShow(AdError error) {
    }
}
