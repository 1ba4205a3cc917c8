// Stand-in for AppLovin MAX's MaxNativeAdLoader: answers loads on the main looper and renders into bound views.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Set<MaxAd> destroyedAds = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is dropped, so no revenue callback ever fires from this stub, unlike MAX, which
     * reports revenue for the ads it loads.
     */
    public void setRevenueListener(MaxAdRevenueListener listener) {
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void loadAd() {
        handler.post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError(MaxError.INVALID_AD_UNIT_ID, "Invalid ad unit id: '" + adUnitId + "'"));
            } else {
                listener.onNativeAdLoaded(null, new MaxAd(adUnitId, MaxAdFormat.NATIVE, new MaxNativeAd()));
            }
        });
    }

    /** Fills the view's bound views from the ad; an expired or destroyed ad renders nothing. */
    public boolean render(MaxNativeAdView view, MaxAd ad) {
        MaxNativeAd nativeAd = ad.getNativeAd();
        if (nativeAd == null || nativeAd.isExpired() || destroyedAds.contains(ad)) return false;
        if (view.getTitleTextView() != null) view.getTitleTextView().setText(nativeAd.getTitle());
        if (view.getCallToActionButton() != null) view.getCallToActionButton().setText(nativeAd.getCallToAction());
        return true;
    }

    public void destroy(MaxAd ad) {
        destroyedAds.add(ad);
    }
}
