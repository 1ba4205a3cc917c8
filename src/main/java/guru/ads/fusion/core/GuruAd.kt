/*
 * Gives every ad format the fields that identify it and one place that forwards events to its
 * listener and writes its logs. Subclasses implement load() and destroy() and call the protected
 * ad… methods as their platform reports events. Each of those methods passes the event to the
 * listener, or drops it while listener is null. Log lines are tagged with the concrete subclass's
 * simple name.
 */
package guru.ads.fusion.core

import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.engine.AdType
import guru.ads.fusion.engine.FusionAd
import guru.ads.fusion.engine.FusionError
import guru.ads.fusion.utils.log.Logger

/**
 * The base of every ad format: it hands each event on to the listener and logs under the class's
 * name.
 */
abstract class GuruAd(
    val engineId: Int,
    val adUnitId: String,
    val adPlatform: AdPlatform,
    val adType: AdType,
) {
    /**
     * Read at the moment each event fires, so events raised before a listener is set are lost.
     */
    var listener: GuruAdListener? = null

    private val tag: String = javaClass.simpleName

    abstract fun load(): Boolean

    abstract fun destroy(): Boolean

    protected fun adLoaded(ad: FusionAd) {
        listener?.onAdLoaded(ad)
    }

    protected fun adLoadFailed(loadFailedInfo: LoadFailedInfo) {
        listener?.onAdLoadFailed(loadFailedInfo)
    }

    protected fun adDisplayed(ad: FusionAd) {
        listener?.onAdDisplayed(ad)
    }

    protected fun adDisplayFailed(ad: FusionAd, error: FusionError) {
        listener?.onAdDisplayFailed(ad, error)
    }

    protected fun adHidden(ad: FusionAd) {
        listener?.onAdHidden(ad)
    }

    protected fun adClicked(ad: FusionAd) {
        listener?.onAdClicked(ad)
    }

    protected fun adRevenuePaid(ad: FusionAd) {
        listener?.onAdRevenuePaid(ad)
    }

    protected fun adBannerExpanded(ad: FusionAd) {
        listener?.onAdBannerExpanded(ad)
    }

    protected fun adBannerCollapsed(ad: FusionAd) {
        listener?.onAdBannerCollapsed(ad)
    }

    protected fun logDebug(message: String) = Logger.d(tag, message)

    protected fun logInfo(message: String) = Logger.i(tag, message)

    protected fun logWarn(message: String) = Logger.w(tag, message)

    protected fun logError(message: String, throwable: Throwable? = null) = Logger.e(tag, message, throwable)
}
