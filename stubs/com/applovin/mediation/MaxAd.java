// Stand-in for AppLovin MAX's MaxAd: the ad a load answered with.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

/**
 * In the MAX SDK, MaxAd is an interface, not a class.
 */
public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final MaxNativeAd nativeAd;

    public MaxAd(String adUnitId, MaxAdFormat format, MaxNativeAd nativeAd) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.nativeAd = nativeAd;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }
}
