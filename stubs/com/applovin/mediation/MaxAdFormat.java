// Stand-in for AppLovin MAX's MaxAdFormat.
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER, MREC, INTERSTITIAL, REWARDED, NATIVE
}
