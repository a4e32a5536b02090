// Stand-in for the ad SDK's native-ad media content (GMA MediaContent), not served here; a type name only.
package admedia;

public interface MediaContent {
}
