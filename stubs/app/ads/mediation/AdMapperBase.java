// Stand-in for the ad SDK's base native-ad mapper type that NativeAdMapper extends (not served here); a type name only.
package app.ads.mediation;

public interface AdMapperBase {
}
