// Stand-in for AppLovin MAX's AppLovinSdkInitializationConfiguration and its builder.
package com.applovin.sdk;

import android.content.Context;
import com.applovin.mediation.MaxSegmentCollection;

public class AppLovinSdkInitializationConfiguration {
    private final String sdkKey;
    private final String mediationProvider;
    private final MaxSegmentCollection segmentCollection;

    private AppLovinSdkInitializationConfiguration(Builder builder) {
        sdkKey = builder.sdkKey;
        mediationProvider = builder.mediationProvider;
        segmentCollection = builder.segmentCollection;
    }

    public static Builder builder(String sdkKey, Context context) {
        return new Builder(sdkKey);
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getMediationProvider() {
        return mediationProvider;
    }

    public MaxSegmentCollection getSegmentCollection() {
        return segmentCollection;
    }

    public static class Builder {
        private final String sdkKey;
        private String mediationProvider;
        private MaxSegmentCollection segmentCollection;

        private Builder(String sdkKey) {
            this.sdkKey = sdkKey;
        }

        public Builder setMediationProvider(String mediationProvider) {
            this.mediationProvider = mediationProvider;
            return this;
        }

        public Builder setSegmentCollection(MaxSegmentCollection segmentCollection) {
            this.segmentCollection = segmentCollection;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(this);
        }
    }
}
