/*
 * Fixes a banner's ad type and adds show, hide and orientation updates to GuruAd, each returning
 * whether it succeeded. show takes an optional BannerShowRequest naming the screen edge to sit
 * against and the offset from it.
 */
package guru.ads.fusion.core.banner

import guru.ads.fusion.core.GuruAd
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.engine.AdType
import guru.ads.fusion.engine.BannerPosition
import guru.ads.fusion.engine.ScreenOrientation

abstract class GuruBannerAd(engineId: Int, adUnitId: String, adPlatform: AdPlatform) :
    GuruAd(engineId, adUnitId, adPlatform, AdType.banner) {
    abstract fun show(request: BannerShowRequest?): Boolean

    abstract fun hide(): Boolean

    abstract fun updateOrientation(@ScreenOrientation orientation: Int): Boolean
}

/**
 * Where a banner is shown; the offset moves it away from that edge.
 */
data class BannerShowRequest(val position: BannerPosition, val offset: Float)
