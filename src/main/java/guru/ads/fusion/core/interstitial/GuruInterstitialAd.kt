/*
 * Pins the ad type to Interstitial and adds show(), which takes an Activity and an optional
 * placement and returns whether it succeeded.
 */
package guru.ads.fusion.core.interstitial

import android.app.Activity
import guru.ads.fusion.core.GuruAd
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.engine.AdType

abstract class GuruInterstitialAd(engineId: Int, adUnitId: String, adPlatform: AdPlatform) :
    GuruAd(engineId, adUnitId, adPlatform, AdType.Interstitial) {
    abstract fun show(activity: Activity, request: InterstitialShowRequest?): Boolean
}

data class InterstitialShowRequest(val placement: String?)
