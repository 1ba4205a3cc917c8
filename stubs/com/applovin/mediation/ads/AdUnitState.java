// Stand-in for AppLovin MAX's ad request machinery, shared by the ad classes of this package: it keeps
// what the app set on one ad and answers its loads and shows on the main looper.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

class AdUnitState {
    final String adUnitId;
    final MaxAdFormat format;
    final Map<String, String> extraParameters = new HashMap<>();
    final Map<String, Object> localExtraParameters = new HashMap<>();
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    MaxAd loadedAd;
    boolean destroyed;
    private final Handler handler = new Handler(Looper.getMainLooper());

    AdUnitState(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    /** Runs on the main looper, unless the ad was destroyed or its listener removed by then. */
    void post(Consumer<MaxAdListener> callback) {
        handler.post(() -> {
            if (!destroyed && listener != null) callback.accept(listener);
        });
    }

    void load() {
        post(listener -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                listener.onAdLoadFailed(adUnitId, new MaxError(MaxError.INVALID_AD_UNIT_ID, "Invalid ad unit id: '" + adUnitId + "'"));
            } else {
                loadedAd = new MaxAd(adUnitId, format, null);
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    /** Plays the loaded ad once: displayed, revenue paid, whatever onShown adds, then hidden. */
    void show(Consumer<MaxAd> onShown) {
        MaxAd ad = loadedAd;
        if (ad == null) {
            post(listener -> listener.onAdDisplayFailed(new MaxAd(adUnitId, format, null), new MaxError(-23, "Ad is not ready")));
            return;
        }
        loadedAd = null;
        post(listener -> listener.onAdDisplayed(ad));
        handler.post(() -> {
            if (!destroyed && revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        });
        handler.post(() -> {
            if (!destroyed) onShown.accept(ad);
        });
        post(listener -> listener.onAdHidden(ad));
    }
}
