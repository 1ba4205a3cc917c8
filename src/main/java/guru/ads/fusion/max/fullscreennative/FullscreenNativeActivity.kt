/*
 * Displays a fullscreen native ad in its own Activity. start() passes only the ad unit id.
 * onCreate looks the ad up in NativeAdHolder, renders it into a view built from the fullscreen
 * layout and reports the display back to the ad. Per launch the ad hears nothing if it is missing,
 * a render failure, or displayed and then, on finish(), hidden.
 */
package guru.ads.fusion.max.fullscreennative

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import guru.ads.fusion.R
import guru.ads.fusion.max.GuruMaxFullscreenNativeAd

/**
 * Shows the fullscreen native ad that NativeAdHolder holds for the ad unit id it was started with.
 */
class FullscreenNativeActivity : Activity() {
    companion object {
        private const val EXTRA_AD_UNIT_ID = "ad_unit_id"

        fun start(activity: Activity, adUnitId: String) {
            activity.startActivity(
                Intent(activity, FullscreenNativeActivity::class.java).putExtra(EXTRA_AD_UNIT_ID, adUnitId)
            )
        }
    }

    private var ad: GuruMaxFullscreenNativeAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra and an id with no held ad both end the activity before any view is
        // built.
        val ad = intent.getStringExtra(EXTRA_AD_UNIT_ID)?.let { NativeAdHolder.getFullscreenNativeAd(it) }
        if (ad == null) {
            finish()
            return
        }
        val binder = MaxNativeAdViewBinder.Builder(R.layout.fullscreen_native_ad)
            .setTitleTextViewId(R.id.fullscreen_native_ad_title)
            .setCallToActionButtonId(R.id.fullscreen_native_ad_call_to_action)
            .build()
        val nativeAdView = MaxNativeAdView(binder, this)
        if (!ad.renderTo(nativeAdView)) {
            ad.onActivityRenderFailed()
            finish()
            return
        }
        setContentView(nativeAdView)
        nativeAdView.findViewById<View>(R.id.fullscreen_native_ad_close)!!.setOnClickListener { finish() }
        // Assigned only after a successful render, so finish() reports hidden only for a displayed
        // ad; the earlier finish() calls see null.
        this.ad = ad
        ad.onActivityDisplayed()
    }

    /**
     * Back and the close button both end here; the ad hears that it was hidden once.
     */
    override fun finish() {
        ad?.onActivityHidden()
        ad = null
        super.finish()
    }
}
