// Stand-in for AppLovin MAX's MaxNativeAd: its assets are set by the test or example that plays the ad server.
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
    private String title;
    private String callToAction;
    private Double starRating;
    private boolean expired;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public Double getStarRating() {
        return starRating;
    }

    public void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
