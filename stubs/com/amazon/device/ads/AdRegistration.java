// Stand-in for Amazon APS's AdRegistration: keeps the registered app id and options.
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    private static AdRegistration instance;
    private static String[] mraidSupportedVersions;
    private static MRAIDPolicy mraidPolicy;
    private static boolean geoLocation;
    private static boolean logging;
    private final String appId;

    private AdRegistration(String appId) {
        this.appId = appId;
    }

    /**
     * Context is ignored in this stub, unlike APS, which uses it to set up the SDK.
     */
    public static synchronized AdRegistration getInstance(String appId, Context context) {
        if (instance == null || !instance.appId.equals(appId)) instance = new AdRegistration(appId);
        return instance;
    }

    /** The registered app id, or null while none was registered. */
    public static synchronized String getAppId() {
        return instance == null ? null : instance.appId;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions;
    }

    public static String[] getMRAIDSupportedVersions() {
        return mraidSupportedVersions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static MRAIDPolicy getMRAIDPolicy() {
        return mraidPolicy;
    }

    public static void useGeoLocation(boolean use) {
        geoLocation = use;
    }

    public static boolean isGeoLocationUsed() {
        return geoLocation;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }

    public static boolean isLoggingEnabled() {
        return logging;
    }
}
