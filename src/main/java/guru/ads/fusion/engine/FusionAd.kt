/*
 * The platform-neutral forms of an ad, an error and a reward that listeners receive.
 */
package guru.ads.fusion.engine

open class FusionAd(val engineId: Int, val adPlatform: AdPlatform, val adType: AdType)

open class FusionError(val code: Int, val message: String)

open class FusionReward(val label: String, val amount: Int)

/**
 * Reported when a fullscreen native ad was loaded but could not be rendered.
 */
class FullscreenNativeRenderError : FusionError(RENDER_FAILED, "fullscreen native ad render failed") {
    companion object {
        const val RENDER_FAILED = -1
    }
}
