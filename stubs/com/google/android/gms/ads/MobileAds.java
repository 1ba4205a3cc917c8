// Stand-in for Google Mobile Ads' MobileAds: answers initialize with its status on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static InitializationStatus status;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        InitializationStatus initialized = new InitializationStatus();
        status = initialized;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(initialized));
    }

    /** The status of the last initialize, or null while it was never called. */
    public static InitializationStatus getInitializationStatus() {
        return status;
    }
}
