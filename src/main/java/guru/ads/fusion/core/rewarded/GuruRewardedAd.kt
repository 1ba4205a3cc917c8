/*
 * Pins the ad type to Rewarded and adds show() with an Activity and an optional placement.
 */
package guru.ads.fusion.core.rewarded

import android.app.Activity
import guru.ads.fusion.core.GuruAd
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.engine.AdType
import guru.ads.fusion.engine.FusionAd
import guru.ads.fusion.engine.FusionReward

abstract class GuruRewardedAd(engineId: Int, adUnitId: String, adPlatform: AdPlatform) :
    GuruAd(engineId, adUnitId, adPlatform, AdType.Rewarded) {
    abstract fun show(activity: Activity, request: RewardedShowRequest?): Boolean

    /**
     * The one event GuruAd lacks: subclasses call it when the user earns a reward, and it is
     * dropped while listener is null.
     */
    protected fun adUserRewarded(ad: FusionAd, reward: FusionReward) {
        listener?.onAdUserRewarded(ad, reward)
    }
}

data class RewardedShowRequest(val placement: String?)
