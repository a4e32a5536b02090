// Stand-in for the ad SDK's error object (GMA AdError, also written f2.a_2), not served here; no member is used.
package ads;

public class AdError {
}
