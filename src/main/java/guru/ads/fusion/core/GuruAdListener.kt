/*
 * Declares the callbacks an ad reports through GuruAd. Each has an empty default body, so an
 * implementation overrides only the events it needs, as the example's printer does with six of the
 * ten.
 */
package guru.ads.fusion.core

import guru.ads.fusion.engine.FusionAd
import guru.ads.fusion.engine.FusionError
import guru.ads.fusion.engine.FusionReward

/**
 * Receives an ad's events; every method does nothing unless overridden.
 */
interface GuruAdListener {
    fun onAdLoaded(ad: FusionAd) {}

    fun onAdLoadFailed(loadFailedInfo: LoadFailedInfo) {}

    fun onAdDisplayed(ad: FusionAd) {}

    fun onAdDisplayFailed(ad: FusionAd, error: FusionError) {}

    fun onAdHidden(ad: FusionAd) {}

    fun onAdClicked(ad: FusionAd) {}

    fun onAdRevenuePaid(ad: FusionAd) {}

    fun onAdUserRewarded(ad: FusionAd, reward: FusionReward) {}

    fun onAdBannerExpanded(ad: FusionAd) {}

    fun onAdBannerCollapsed(ad: FusionAd) {}
}
