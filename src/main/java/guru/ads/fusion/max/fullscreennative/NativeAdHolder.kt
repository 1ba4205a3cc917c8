package guru.ads.fusion.max.fullscreennative

import guru.ads.fusion.max.GuruMaxFullscreenNativeAd
import java.util.concurrent.ConcurrentHashMap

/**
 * Hands a fullscreen native ad to FullscreenNativeActivity, which receives only the ad unit id.
 */
object NativeAdHolder {
    private val ads: MutableMap<String, GuruMaxFullscreenNativeAd> = ConcurrentHashMap()

    fun putFullscreenNativeAd(ad: GuruMaxFullscreenNativeAd) {
        ads[ad.adUnitId] = ad
    }

    fun removeFullscreenNativeAd(adUnitId: String) {
        ads.remove(adUnitId)
    }

    fun getFullscreenNativeAd(adUnitId: String): GuruMaxFullscreenNativeAd? = ads[adUnitId]
}
