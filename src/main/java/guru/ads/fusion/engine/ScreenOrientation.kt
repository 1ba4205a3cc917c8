package guru.ads.fusion.engine

/**
 * Marks an Int that holds a screen orientation value.
 */
annotation class ScreenOrientation
