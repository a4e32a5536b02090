// Stand-in for the ad SDK's error object (GMA AdError), not served here; no member is used.
package ads;

public class AdError {
}
