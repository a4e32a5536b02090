// Stand-in for the ad SDK's AdChoices info (GMA NativeAd.AdChoicesInfo), not served here; a type name only.
package adformats;

public abstract class AdChoicesInfo {
}
