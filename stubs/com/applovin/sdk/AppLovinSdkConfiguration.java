// Stand-in for AppLovin MAX's AppLovinSdkConfiguration: what initialize answers with.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    private final AppLovinSdkInitializationConfiguration initializationConfiguration;

    AppLovinSdkConfiguration(AppLovinSdkInitializationConfiguration initializationConfiguration) {
        this.initializationConfiguration = initializationConfiguration;
    }

    public AppLovinSdkInitializationConfiguration getInitializationConfiguration() {
        return initializationConfiguration;
    }
}
