// Stand-in for AppLovin MAX's MaxRewardedAd: one instance per ad unit until it is destroyed.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private final AdUnitState state;
    private MaxReward reward = new MaxReward("", 0);

    private MaxRewardedAd(String adUnitId) {
        state = new AdUnitState(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Context context) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    public void setListener(MaxRewardedAdListener listener) {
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

    /** The reward the ad unit grants; set by the test or example that plays the ad server. */
    public void setReward(MaxReward reward) {
        this.reward = reward;
    }

    public void loadAd() {
        state.load();
    }

    public boolean isReady() {
        return !state.destroyed && state.loadedAd != null;
    }

    /**
     * The placement and activity are ignored, and the reward handed to onUserRewarded is whatever
     * setReward last gave, not the reward configured for the ad unit on the server as in MAX.
     */
    public void showAd(String placement, Activity activity) {
        state.show(ad -> {
            if (state.listener != null) ((MaxRewardedAdListener) state.listener).onUserRewarded(ad, reward);
        });
    }

    public void destroy() {
        state.destroyed = true;
        synchronized (MaxRewardedAd.class) {
            instances.remove(state.adUnitId, this);
        }
    }
}
