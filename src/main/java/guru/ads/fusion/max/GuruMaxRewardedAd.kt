/*
 * Adapts a MAX rewarded ad to the GuruRewardedAd base. load() tears down any previous instance,
 * gets the MAX rewarded ad for the unit, applies extra parameters from AdConfig and AdsHelper, and
 * starts a load, with an optional Amazon video bid first. show() plays the ad only when MAX
 * reports it ready. Every listener callback is converted into the matching fusion event on the
 * base class, tagged as Rewarded.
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
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import guru.ads.fusion.core.AdConfig
import guru.ads.fusion.core.LoadFailedInfo
import guru.ads.fusion.core.rewarded.GuruRewardedAd
import guru.ads.fusion.core.rewarded.RewardedShowRequest
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.engine.AdType
import guru.ads.fusion.utils.AdsHelper
import guru.ads.fusion.utils.catching

internal class GuruMaxRewardedAd internal constructor(
    private val applicationContext: Context,
    private val adConfig: AdConfig,
) : GuruRewardedAd(adConfig.engineId, adConfig.adUnitId, AdPlatform.MAX),
    MaxRewardedAdListener, MaxAdRevenueListener {

    /**
     * Replaced on each load() and cleared by destroy(); show() treats null as not ready.
     */
    private var rewardedAd: MaxRewardedAd? = null

    override fun destroy(): Boolean = catching({
        // Listeners are cleared before destroy so callbacks from the old instance stop reaching
        // this object.
        rewardedAd?.also { rewardedAd ->
            rewardedAd.setListener(null)
            rewardedAd.setRevenueListener(null)
            rewardedAd.destroy()
        }
        rewardedAd = null
        true
    }, {
        logError("destroy MAX rewarded ad failed", it)
    })

    override fun load(): Boolean = catching({
        logInfo("request Load")
        // Runs first so a repeat load never leaves an earlier instance still wired to this
        // listener.
        destroy()

        // All parameters are set before loadAd(), so they apply to this request.
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, applicationContext)?.also {
            it.setListener(this)
            it.setRevenueListener(this)
            AdsHelper.uid2Token?.apply {
                it.setExtraParameter("uid2_token", this)
            }
            // The AdConfig flag is sent as the string "true" or "false".
            it.setExtraParameter("disable_auto_retries", if (adConfig.requireDisableAutoRetries) "true" else "false")

            adConfig.requiredFloorPriceEcpm?.also { price ->
                it.setExtraParameter("jC7Fp", price.toString())
            }
        }

        // The Amazon bid runs only when a slot id is set and isFirstLoad is true; the flag is
        // cleared before the request, so later loads go straight to MAX.
        if (adConfig.adAmazonSlotId.isNullOrBlank() || !isFirstLoad) {
            rewardedAd?.loadAd()
        } else {
            isFirstLoad = false
            val request = DTBAdRequest(applicationContext, DTBAdNetworkInfo(DTBAdNetwork.MAX))
            // Asks Amazon for a 320x480 video slot.
            request.setSizes(DTBAdSize.DTBVideo(320, 480, adConfig.adAmazonSlotId))
            // Amazon 请求结束后再加载MAX广告
            request.loadAd(object : DTBAdCallback {
                // Either callback passes its result to MAX as a local extra and then loads, so a
                // failed bid still leads to a MAX load; rewardedAd is read when the callback fires
                // and may be a newer instance.
                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    rewardedAd?.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                    rewardedAd?.loadAd()
                }

                override fun onFailure(adError: AdError) {
                    rewardedAd?.setLocalExtraParameter("amazon_ad_error", adError)
                    rewardedAd?.loadAd()
                }
            })
        }

        true
    }, {
        logError("load Max RewardedAd failed", it)
    })

    /**
     * Only load() reads and clears this flag, to decide on the Amazon bid path.
     */
    private var isFirstLoad = false
    override fun show(activity: Activity, request: RewardedShowRequest?): Boolean = catching({
        // When the ad is not ready, nothing is shown and false is returned, so callers must wait
        // for onAdLoaded before showing.
        val result = if (rewardedAd?.isReady == true) {
            // The placement comes from the request and is null when the request is null.
            rewardedAd?.showAd(request?.placement, activity)
            true
        } else {
            false
        }

        logDebug("show result: $result")
        result
    }, {
        logError("show MAX Rewarded Ad failed", it)
    })

    // ==============================================================================================
    // MaxRewardedAdListener
    // ==============================================================================================
    override fun onAdLoaded(ad: MaxAd) {
        logInfo("onAdLoaded")
        // Each callback wraps the MaxAd in MaxFusionAd tagged AdType.Rewarded and forwards it to
        // the matching base-class event.
        adLoaded(MaxFusionAd(engineId, AdType.Rewarded, ad))
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // Load and display failures log the MAX code and message before they are reported.
        logError("onAdLoadFailed, code=" + error.code + ", message=" + error.message)
        adLoadFailed(LoadFailedInfo(engineId, AdPlatform.MAX, AdType.Rewarded, adUnitId, MaxFusionError(error)))
    }

    override fun onAdDisplayed(ad: MaxAd) {
        adDisplayed(MaxFusionAd(engineId, AdType.Rewarded, ad))
    }

    override fun onAdHidden(ad: MaxAd) {
        adHidden(MaxFusionAd(engineId, AdType.Rewarded, ad))
    }

    override fun onAdClicked(ad: MaxAd) {
        adClicked(MaxFusionAd(engineId, AdType.Rewarded, ad))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        logError("onAdDisplayFailed, code=" + error.code + ", message=" + error.message)
        adDisplayFailed(MaxFusionAd(engineId, AdType.Rewarded, ad), MaxFusionError(error))
    }

    override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
        // The MAX reward is wrapped in MaxFusionReward and passed with the ad.
        adUserRewarded(MaxFusionAd(engineId, AdType.Rewarded, ad), MaxFusionReward(reward))
    }

    // ==============================================================================================
    // MaxAdRevenueListener
    // ==============================================================================================
    override fun onAdRevenuePaid(ad: MaxAd) {
        adRevenuePaid(MaxFusionAd(engineId, AdType.Rewarded, ad))
    }
}
