// Stand-in for AppLovin MAX's AppLovinSdk: keeps the settings and answers initialize on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk instance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinSdkInitializationConfiguration initializationConfiguration;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinSdkInitializationConfiguration getInitializationConfiguration() {
        return initializationConfiguration;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        initializationConfiguration = configuration;
        AppLovinSdkConfiguration sdkConfiguration = new AppLovinSdkConfiguration(configuration);
        // Answers on a later main-looper turn without contacting any server, whereas the real SDK
        // fetches its configuration over the network before it calls back.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(sdkConfiguration));
    }
}
