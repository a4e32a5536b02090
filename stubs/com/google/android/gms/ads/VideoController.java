// Stand-in for the ad SDK's com.google.android.gms.ads.VideoController (not served here); a type name only.
package com.google.android.gms.ads;

public final class VideoController {
}
