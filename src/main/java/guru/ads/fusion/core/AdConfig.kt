package guru.ads.fusion.core

/**
 * One ad unit of one engine. Ads that can be shared are cached under cacheKey.
 */
data class AdConfig(
    val engineId: Int,
    val adUnitId: String,
    val adAmazonSlotId: String? = null,
    val requireDisableAutoRetries: Boolean = false,
    val requiredFloorPriceEcpm: Double? = null,
) {
    val cacheKey: String
        get() = "$engineId:$adUnitId"
}
