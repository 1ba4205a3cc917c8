/*
 * Loads one AppLovin MAX native ad through a single loader and shows it full screen. It does this
 * by handing itself to NativeAdHolder and starting FullscreenNativeActivity. The listener
 * callbacks store the loaded MaxAd in loadedNativeAd and report loads, failures and clicks to the
 * base class. The activity later calls renderTo, then onActivityDisplayed, onActivityHidden or
 * onActivityRenderFailed, and all of them read that same field. isLoading stops overlapping loads
 * and is cleared by either load callback. The loaded ad is destroyed before each new load and when
 * the activity is hidden.
 */
package guru.ads.fusion.max

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import guru.ads.fusion.R
import guru.ads.fusion.core.AdConfig
import guru.ads.fusion.core.LoadFailedInfo
import guru.ads.fusion.core.fullscreennative.FullscreenNativeShowRequest
import guru.ads.fusion.core.fullscreennative.GuruFullscreenNativeAd
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.engine.FullscreenNativeRenderError
import guru.ads.fusion.max.fullscreennative.FullscreenNativeActivity
import guru.ads.fusion.max.fullscreennative.NativeAdHolder
import guru.ads.fusion.utils.catching

class GuruMaxFullscreenNativeAd(
    private val appContext: Context,
    private val adConfig: AdConfig
) : GuruFullscreenNativeAd(adConfig.engineId, adConfig.adUnitId, AdPlatform.MAX),
    MaxAdRevenueListener {

    /**
     * One listener serves every load of nativeLoader, and its loaded callback is the only place
     * where loadedNativeAd gets a non-null value.
     */
    private val maxAdListener = object : MaxNativeAdListener() {
        override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
            isLoading = false
            loadedNativeAd = ad
            adLoaded(toFusionAd(ad))
        }

        // Clearing isLoading here lets the next load() call start a fresh request instead of
        // returning early.
        override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {
            isLoading = false
            listener?.onAdLoadFailed(
                LoadFailedInfo(
                    engineId,
                    adPlatform,
                    adType,
                    adUnitId,
                    MaxFusionError(error)
                )
            )
        }

        override fun onNativeAdClicked(ad: MaxAd) {
            adClicked(toFusionAd(ad))
        }

        override fun onNativeAdExpired(ad: MaxAd) {
        }
    }
    private val nativeLoader: MaxNativeAdLoader
    private var isLoading: Boolean = false
    private var loadedNativeAd: MaxAd? = null

    init {
        // Uses the application context, so the loader does not keep the activity passed to show.
        nativeLoader = MaxNativeAdLoader(adConfig.adUnitId, appContext.applicationContext)
        nativeLoader.setNativeAdListener(maxAdListener)
        nativeLoader.setRevenueListener(this)
        nativeLoader.setExtraParameter(
            "disable_auto_retries",
            if (adConfig.requireDisableAutoRetries) "true" else "false"
        )
        // The floor price is sent as a decimal string, so an eCPM of 2 becomes "2.0". When the
        // config has no floor, no parameter is set.
        adConfig.requiredFloorPriceEcpm?.let {
            nativeLoader.setExtraParameter("jC7Fp", it.toString())
        }
    }

    /**
     * Frees the SDK resources of the current ad and clears the field, so show returns false until
     * another load succeeds.
     */
    private fun destroyLoadedAd() = catching {
        val loadedAd = loadedNativeAd
        if (null != loadedAd) nativeLoader.destroy(loadedAd)
        loadedNativeAd = null
        true
    }

    private fun toFusionAd(ad: MaxAd) = MaxFusionAd(adConfig.engineId, adType, ad)

    override fun destroy(): Boolean = catching {
        destroyLoadedAd()
    }

    /**
     * A call while a request is in flight returns true without sending a second request. Otherwise
     * the previous ad is destroyed first, so at most one loaded ad is held at a time.
     */
    override fun load(): Boolean = catching {
        if (isLoading) {
            return@catching true
        }
        isLoading = true
        loadedNativeAd?.let {
            nativeLoader.destroy(it)
        }
        loadedNativeAd = null
        nativeLoader.loadAd()
        true
    }

    /**
     * Called by the activity once the ad is on screen. The holder entry is removed only after the
     * display is reported, so the holder stops referencing this object while it is shown.
     */
    internal fun onActivityDisplayed() {
        val adInfo = loadedNativeAd
        if (null == adInfo) {
            logError("Activity Displayed but ad is null")
            return
        }
        adDisplayed(toFusionAd(adInfo))
        NativeAdHolder.removeFullscreenNativeAd(adUnitId)
    }

    /**
     * The ad is captured before destroyLoadedAd clears the field, so adHidden still receives the
     * ad that was shown.
     */
    internal fun onActivityHidden() {
        val adInfo = loadedNativeAd
        if (null == adInfo) {
            logError("Activity Hidden but ad is null")
            return
        }
        destroyLoadedAd()
        adHidden(toFusionAd(adInfo))
    }

    /**
     * Leaves loadedNativeAd in place, so the ad is not destroyed on a render failure.
     */
    internal fun onActivityRenderFailed() {
        val adInfo = loadedNativeAd
        if (null == adInfo) {
            logError("Activity Displayed but ad is null")
            return
        }
        adDisplayFailed(toFusionAd(adInfo), FullscreenNativeRenderError())
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        listener?.onAdRevenuePaid(toFusionAd(ad))
    }

    /**
     * Returns false when no ad is loaded, when the SDK render call returns false, or when an
     * exception is caught.
     */
    internal fun renderTo(nativeAdView: MaxNativeAdView): Boolean {
        val maxAd = loadedNativeAd
        if (null != maxAd) {
            return catching(
                catchBlock = {
                    if (!nativeLoader.render(nativeAdView, maxAd)) {
                        return@catching false
                    }

                    // 尝试获取 StarRating 组件，如果存在则填入正确的 Rating
                    val ratingView: TextView? =
                        nativeAdView.findViewById(R.id.fullscreen_native_ad_rating_stars)
                    if (null != ratingView) {
                        val starRating = maxAd.nativeAd?.starRating
                        // Ratings below 3.0 hide the view. For example, 4.26 is shown as "4.3" in
                        // a locale that uses a dot, while 2.9 is hidden.
                        if (null != starRating && starRating >= 3.0) {
                            ratingView.text = String.format("%.1f", starRating)
                            ratingView.visibility = View.VISIBLE
                        } else {
                            ratingView.text = ""
                            ratingView.visibility = View.GONE
                        }
                    }

                    true
                },
                catchResultSupplier = { e -> logError("render failed", e) }
            )
        }
        // Reached only when loadedNativeAd is null, because the non-null branch always returns.
        logError("activity request render but ad or loader is null")
        return false
    }

    /**
     * Returns true as soon as the activity is started, before anything is rendered. The display
     * result arrives later through the onActivity callbacks.
     */
    override fun show(activity: Activity, request: FullscreenNativeShowRequest?): Boolean {
        return catching {
            val adInfo = loadedNativeAd ?: return@catching false

            // An ad whose native data is null is not treated as expired.
            if (adInfo.nativeAd?.isExpired == true) {
                logError("request show a fullscreen native ad but it is expired")
                return@catching false
            }

            // The holder entry must exist before the activity starts, because the activity
            // receives only adUnitId.
            NativeAdHolder.putFullscreenNativeAd(this)
            FullscreenNativeActivity.start(activity, adUnitId)
            true
        }
    }
}
