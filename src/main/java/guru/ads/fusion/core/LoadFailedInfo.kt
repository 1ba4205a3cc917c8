package guru.ads.fusion.core

import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.engine.AdType
import guru.ads.fusion.engine.FusionError

/**
 * What a listener receives when an ad failed to load.
 */
data class LoadFailedInfo(
    val engineId: Int,
    val adPlatform: AdPlatform,
    val adType: AdType,
    val adUnitId: String,
    val error: FusionError,
)
