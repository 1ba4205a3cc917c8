package guru.ads.fusion.core.mrec

import guru.ads.fusion.core.GuruAd
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.engine.AdType
import guru.ads.fusion.engine.ScreenOrientation

abstract class GuruMRecAd(engineId: Int, adUnitId: String, adPlatform: AdPlatform) :
    GuruAd(engineId, adUnitId, adPlatform, AdType.MRec) {
    abstract fun show(request: MRecShowRequest?): Boolean

    abstract fun hide(): Boolean

    abstract fun updateOrientation(@ScreenOrientation orientation: Int): Boolean
}

/**
 * Offsets in pixels from the top and start edges; a null offset keeps the previous one.
 */
data class MRecShowRequest(
    val placement: String?,
    val verticalOffset: Float?,
    val horizontalOffset: Float?,
)
