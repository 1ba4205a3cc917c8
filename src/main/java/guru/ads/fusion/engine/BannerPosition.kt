package guru.ads.fusion.engine

/**
 * The screen edge a banner sits against.
 */
enum class BannerPosition {
    top,
    bottom,
    start,
    end,
}
