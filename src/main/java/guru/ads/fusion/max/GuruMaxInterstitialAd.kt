/*
 * Wraps one AppLovin MAX interstitial and passes its listener callbacks to the base class as
 * MaxFusionAd objects of type Interstitial. Each load discards the previous MaxInterstitialAd and
 * builds a new one, with extra parameters from AdConfig and the UID2 token. This way, events
 * always come from the newest instance. When an Amazon slot is configured and the first-load flag
 * is set, an Amazon bid request runs first. Its response or error is then attached as a local
 * parameter before the MAX load starts. Show succeeds only when the current instance reports it is
 * ready.
 */
package guru.ads.fusion.max

import android.app.Activity
import android.content.Context
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import guru.ads.fusion.core.AdConfig
import guru.ads.fusion.core.LoadFailedInfo
import guru.ads.fusion.core.interstitial.GuruInterstitialAd
import guru.ads.fusion.core.interstitial.InterstitialShowRequest
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.engine.AdType
import guru.ads.fusion.utils.AdsHelper
import guru.ads.fusion.utils.catching

class GuruMaxInterstitialAd(
    private val applicationContext: Context,
    private val adConfig: AdConfig
) :
    GuruInterstitialAd(adConfig.engineId, adConfig.adUnitId, AdPlatform.MAX),
    MaxAdListener,
    MaxAdRevenueListener {
    /**
     * Replaced on every load and set to null by destroy, which makes show return false until the
     * next load.
     */
    private var interstitialAd: MaxInterstitialAd? = null
    private var isFirstLoad: Boolean = false

    /**
     * Listeners are removed before destroy, so the old instance can no longer call back into this
     * object.
     */
    override fun destroy() = catching({
        interstitialAd?.let {
            it.setListener(null)
            it.setRevenueListener(null)
            it.destroy()
        }
        interstitialAd = null
        true
    }, catchResultSupplier = { logError("destroy MAX interstitial ad failed", it) })

    private fun internalLoad(): Boolean {
        // Guarantees that only one MaxInterstitialAd exists, so callbacks from an earlier request
        // cannot be mixed with the new one.
        destroy()

        val interstitialAd = MaxInterstitialAd(adConfig.adUnitId, applicationContext)
        this.interstitialAd = interstitialAd

        interstitialAd.setListener(this@GuruMaxInterstitialAd)
        interstitialAd.setRevenueListener(this@GuruMaxInterstitialAd)

        // The token parameter is set only when AdsHelper returns a non-null token.
        AdsHelper.getUid2Token()?.let {
            interstitialAd.setExtraParameter("uid2_token", it)
        }
        interstitialAd.setExtraParameter(
            "disable_auto_retries",
            if (adConfig.requireDisableAutoRetries) "true" else "false"
        )
        adConfig.requiredFloorPriceEcpm?.let {
            interstitialAd.setExtraParameter("jC7Fp", it.toString())
        }

        // Interstitial amazon
        val amzSlotId = adConfig.adAmazonSlotId
        // Either condition skips Amazon and loads straight from MAX. A slot id made only of spaces
        // counts as missing.
        if (amzSlotId.isNullOrBlank() || !isFirstLoad) {
            logDebug("load interstitial ad ${adConfig.adUnitId}")
            interstitialAd.loadAd()
            return true
        }
        // Cleared before the Amazon request, so later loads take the direct MAX path.
        isFirstLoad = false
        // Load Amazon
        val adRequest = DTBAdRequest(applicationContext, DTBAdNetworkInfo(DTBAdNetwork.MAX))
        // Asks Amazon for a 320 by 480 size for the configured slot.
        adRequest.setSizes(DTBAdSize(320, 480, amzSlotId))
        adRequest.loadAd(object : DTBAdCallback {
            // A failed Amazon request still leads to a MAX load, with the error passed along, so
            // the interstitial is never left unloaded.
            override fun onFailure(adError: AdError) {
                logDebug("Amazon:Oops interstitial ad load has failed: " + adError.message)

                //给 Max 加载广告
                this@GuruMaxInterstitialAd.interstitialAd?.setLocalExtraParameter("amazon_ad_error", adError)
                // Reads the field rather than the local variable, so if a later load has replaced
                // the instance, the newest one is the one loaded.
                this@GuruMaxInterstitialAd.interstitialAd?.loadAd()
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                logWarn("Amazon InterstitialAd load success")
                this@GuruMaxInterstitialAd.interstitialAd?.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                this@GuruMaxInterstitialAd.interstitialAd?.loadAd()
            }
        })
        // Returns true once the Amazon request is sent. The MAX outcome arrives later through
        // onAdLoaded or onAdLoadFailed.
        return true
    }

    private fun internalShow(activity: Activity, request: InterstitialShowRequest?): Boolean {
        val interstitialAd = this.interstitialAd
        val done: Boolean
        // When the ad is not ready, nothing is shown and false is returned; no new load is started
        // here.
        if (null != interstitialAd && interstitialAd.isReady) {
            interstitialAd.showAd(request?.placement, activity)
            done = true
        } else {
            done = false
        }
        logDebug("show result: $done")
        return done
    }

    override fun load(): Boolean {
        logDebug("request Load")
        // Exceptions thrown while building or loading the ad are logged, and the catching result
        // is returned instead of being thrown.
        return catching(::internalLoad, catchResultSupplier = {
            logError("load MAX interstitial ad error", it)
        })
    }

    override fun onAdClicked(ad: MaxAd) = adClicked(MaxFusionAd(engineId, AdType.Interstitial, ad))

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        logError("onAdDisplayFailed, code=${error.code}, message=${error.message}")
        adDisplayFailed(MaxFusionAd(engineId, AdType.Interstitial, ad), MaxFusionError(error))
    }

    override fun onAdDisplayed(ad: MaxAd) = adDisplayed(MaxFusionAd(engineId, AdType.Interstitial, ad))

    override fun onAdHidden(ad: MaxAd) = adHidden(MaxFusionAd(engineId, AdType.Interstitial, ad))

    /**
     * The failure carries the ad unit id passed by the SDK, together with the wrapped MAX error.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        logError("onAdLoadFailed, code=${error.code}, message=${error.message}")
        adLoadFailed(
            LoadFailedInfo(engineId, AdPlatform.MAX, AdType.Interstitial, adUnitId, MaxFusionError(error))
        )
    }

    override fun onAdLoaded(ad: MaxAd) {
        logDebug("onAdLoaded")
        adLoaded(MaxFusionAd(engineId, AdType.Interstitial, ad))
    }

    override fun onAdRevenuePaid(ad: MaxAd) = adRevenuePaid(MaxFusionAd(engineId, AdType.Interstitial, ad))

    /**
     * A true result only means showAd was called; the display outcome is reported later by
     * onAdDisplayed or onAdDisplayFailed.
     */
    override fun show(activity: Activity, request: InterstitialShowRequest?): Boolean =
        catching({ internalShow(activity, request) }, catchResultSupplier = {
            logError("show MAX interstitial ad failed", it)
        })
}
