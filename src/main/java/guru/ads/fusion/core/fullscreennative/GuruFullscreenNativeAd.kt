/*
 * Pins the ad type to FullscreenNative and adds show(), which takes an Activity and an optional
 * placement and returns whether it succeeded.
 */
package guru.ads.fusion.core.fullscreennative

import android.app.Activity
import guru.ads.fusion.core.GuruAd
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.engine.AdType

abstract class GuruFullscreenNativeAd(engineId: Int, adUnitId: String, adPlatform: AdPlatform) :
    GuruAd(engineId, adUnitId, adPlatform, AdType.FullscreenNative) {
    abstract fun show(activity: Activity, request: FullscreenNativeShowRequest?): Boolean
}

data class FullscreenNativeShowRequest(val placement: String?)
