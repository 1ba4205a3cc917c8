// Stand-in for AppLovin MAX's MaxInterstitialAd.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import java.util.Map;

public class MaxInterstitialAd {
    private final AdUnitState state;

    public MaxInterstitialAd(String adUnitId, Context context) {
        state = new AdUnitState(adUnitId, MaxAdFormat.INTERSTITIAL);
    }

    public void setListener(MaxAdListener listener) {
        state.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        state.revenueListener = listener;
    }

    public void setExtraParameter(String key, String value) {
        state.extraParameters.put(key, value);
    }

    public void setLocalExtraParameter(String key, Object value) {
        state.localExtraParameters.put(key, value);
    }

    public Map<String, String> getExtraParameters() {
        return state.extraParameters;
    }

    public Map<String, Object> getLocalExtraParameters() {
        return state.localExtraParameters;
    }

    public void loadAd() {
        state.load();
    }

    public boolean isReady() {
        return !state.destroyed && state.loadedAd != null;
    }

    /**
     * The placement and activity are ignored here, whereas MAX shows the ad full screen over the
     * given activity and tags it with the placement.
     */
    public void showAd(String placement, Activity activity) {
        state.show(ad -> { });
    }

    public void destroy() {
        state.destroyed = true;
    }
}
