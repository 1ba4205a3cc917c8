// Stand-in for AppLovin MAX's MaxNativeAdViewBinder: the layout and the ids of the views an ad fills.
package com.applovin.mediation.nativeAds;

public class MaxNativeAdViewBinder {
    final int layoutId;
    final int titleTextViewId;
    final int callToActionButtonId;

    private MaxNativeAdViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        titleTextViewId = builder.titleTextViewId;
        callToActionButtonId = builder.callToActionButtonId;
    }

    public static class Builder {
        private final int layoutId;
        private int titleTextViewId;
        private int callToActionButtonId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder setTitleTextViewId(int id) {
            titleTextViewId = id;
            return this;
        }

        public Builder setCallToActionButtonId(int id) {
            callToActionButtonId = id;
            return this;
        }

        public MaxNativeAdViewBinder build() {
            return new MaxNativeAdViewBinder(this);
        }
    }
}
