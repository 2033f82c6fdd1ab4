// Stand-in for com.google.android.gms.ads.MediaContent (Google Mobile Ads SDK, not served here): blank ads carry no
// media, so NativeAd.getMediaContent() is always null and no members are needed.
package com.google.android.gms.ads;

public interface MediaContent {
}
