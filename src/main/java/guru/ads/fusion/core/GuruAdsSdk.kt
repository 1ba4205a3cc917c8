/*
 * Defines what each platform's SDK offers: initialize() with the app's AdsProfile, reporting
 * through onCompleted, then obtain… factories for every ad format, each keyed by an AdConfig.
 */
package guru.ads.fusion.core

import android.app.Activity
import guru.ads.fusion.core.banner.GuruBannerAd
import guru.ads.fusion.core.fullscreennative.GuruFullscreenNativeAd
import guru.ads.fusion.core.interstitial.GuruInterstitialAd
import guru.ads.fusion.core.mrec.GuruMRecAd
import guru.ads.fusion.core.rewarded.GuruRewardedAd
import guru.ads.fusion.engine.AdPlatform

/**
 * One ad platform's SDK: initialized once with the app's profile, then asked for ads.
 */
abstract class GuruAdsSdk {
    abstract val adPlatform: AdPlatform

    abstract fun initialize(adsProfile: AdsProfile, onCompleted: (GuruAdsSdk, Boolean) -> Unit)

    abstract fun processCrossAction(action: AdsCrossAction): Boolean

    abstract fun obtainInterstitialAd(adConfig: AdConfig): GuruInterstitialAd

    abstract fun obtainRewardedAd(adConfig: AdConfig): GuruRewardedAd

    abstract fun obtainBannerAd(activity: Activity, adConfig: AdConfig): GuruBannerAd

    abstract fun obtainMRecAd(activity: Activity, adConfig: AdConfig): GuruMRecAd

    /**
     * Returns null unless a platform overrides it, so callers must handle a platform without
     * fullscreen native ads.
     */
    open fun obtainFullscreenNativeAd(adConfig: AdConfig): GuruFullscreenNativeAd? = null
}
