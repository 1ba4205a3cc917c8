// Stand-in for Amazon APS's DTBAdRequest: a bid that fails while no app id is registered, answered on the main looper.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.Arrays;
import java.util.List;

public class DTBAdRequest {
    private List<DTBAdSize> sizes = List.of();

    public DTBAdRequest(Context context, DTBAdNetworkInfo networkInfo) {
    }

    public void setSizes(DTBAdSize... sizes) {
        this.sizes = Arrays.asList(sizes);
    }

    /**
     * This stub makes no network bid, unlike APS; it answers from the app id and slot ids alone.
     */
    public void loadAd(DTBAdCallback callback) {
        String appId = AdRegistration.getAppId();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) {
                callback.onFailure(new AdError("No app id registered"));
            } else if (sizes.isEmpty() || sizes.stream().anyMatch(size -> size.getSlotUUID() == null || size.getSlotUUID().isEmpty())) {
                callback.onFailure(new AdError("No slot to bid on"));
            } else {
                callback.onSuccess(new DTBAdResponse(sizes));
            }
        });
    }
}
