package guru.ads.fusion.core

import guru.ads.fusion.engine.AdPlatform

/**
 * The app's identifiers and options that an ads SDK is initialized with.
 */
data class AdsProfile(
    val maxSdkKey: String?,
    val amazonAppId: String? = null,
    val pubmaticStoreUrl: String? = null,
    val uid2Token: String? = null,
    val userId: String = "",
    val debugMode: Boolean = false,
    val adPlatforms: List<AdPlatform> = emptyList(),
    val segments: AdsSegmentCollection = AdsSegmentCollection(emptyList()),
    val maxB2BDisabledAdUnitIds: List<String>? = null,
)

data class AdsSegmentCollection(val segments: List<AdsSegment>)

data class AdsSegment(val key: Int, val values: List<Int>)

/**
 * An action that one ads SDK hands to another.
 */
class AdsCrossAction(val name: String)
