// Stand-in for the ad SDK's unified native ad (GMA formats.UnifiedNativeAd), not served here; a type name only.
package adformats;

public abstract class UnifiedNativeAd {
}
