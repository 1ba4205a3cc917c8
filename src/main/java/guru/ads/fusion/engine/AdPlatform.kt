package guru.ads.fusion.engine

/**
 * The ad platform an SDK or an ad belongs to.
 */
enum class AdPlatform {
    MAX,
    adMob,
}
