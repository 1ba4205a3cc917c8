package guru.ads.fusion.engine

/**
 * The format of an ad.
 */
enum class AdType {
    Interstitial,
    Rewarded,
    banner,
    MRec,
    FullscreenNative,
}
