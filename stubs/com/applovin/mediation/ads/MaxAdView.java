// Stand-in for AppLovin MAX's MaxAdView: a banner or MREC view whose loads are answered on the main looper.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import java.util.Map;

public class MaxAdView extends FrameLayout {
    private final AdUnitState state;
    private boolean autoRefresh = true;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Context context) {
        super(context);
        state = new AdUnitState(adUnitId, format);
    }

    public void setListener(MaxAdViewAdListener listener) {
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

    public MaxAdFormat getAdFormat() {
        return state.format;
    }

    public void loadAd() {
        state.load();
    }

    /**
     * Only the flag changes, and nothing in this stub ever reloads the view, whereas a MAX banner
     * with auto-refresh on loads a new ad on its own at intervals.
     */
    public void startAutoRefresh() {
        autoRefresh = true;
    }

    public void stopAutoRefresh() {
        autoRefresh = false;
    }

    public boolean isAutoRefreshStarted() {
        return autoRefresh;
    }

    public void destroy() {
        state.destroyed = true;
        autoRefresh = false;
    }
}
