// Stand-in for AppLovin MAX's MaxNativeAdView: inflates the binder's layout and finds the bound views.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MaxNativeAdView extends FrameLayout {
    private final TextView titleTextView;
    private final Button callToActionButton;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        LayoutInflater.from(context).inflate(binder.layoutId, this, true);
        titleTextView = binder.titleTextViewId == 0 ? null : findViewById(binder.titleTextViewId);
        callToActionButton = binder.callToActionButtonId == 0 ? null : findViewById(binder.callToActionButtonId);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public Button getCallToActionButton() {
        return callToActionButton;
    }
}
