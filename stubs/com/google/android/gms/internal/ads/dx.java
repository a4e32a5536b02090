// Stand-in for the ad SDK's obfuscated video controller type com.google.android.gms.internal.ads.dx
// (not served here); a type name only.
package com.google.android.gms.internal.ads;

public interface dx {
}
