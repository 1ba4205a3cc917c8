/*
 * Wraps an AppLovin MAX banner for one activity, can fetch an Amazon bid before each MAX load, and
 * passes the MAX listener callbacks to the GuruBannerAd base as MaxFusionAd or LoadFailedInfo.
 * load must run first: it creates the MaxAdView with auto refresh stopped, and show, hide and
 * updateOrientation dereference that view with !!. show puts the banner in a full-screen
 * FrameLayout container, found again later through a generated view id, at the top, at the bottom
 * or rotated onto a side. hide and updateOrientation pause refresh, and destroy releases both the
 * MAX view and the container.
 */
package guru.ads.fusion.max

import android.app.Activity
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import guru.ads.fusion.core.AdConfig
import guru.ads.fusion.core.LoadFailedInfo
import guru.ads.fusion.core.banner.BannerShowRequest
import guru.ads.fusion.core.banner.GuruBannerAd
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.engine.AdType
import guru.ads.fusion.engine.BannerPosition
import guru.ads.fusion.engine.ScreenOrientation
import guru.ads.fusion.utils.AdsHelper
import guru.ads.fusion.utils.BannerCoordinator
import guru.ads.fusion.utils.catching
import kotlin.math.min

internal class GuruMaxBannerAd(
    private val activity: Activity,
    private val adConfig: AdConfig
) : GuruBannerAd(adConfig.engineId, adConfig.adUnitId, AdPlatform.MAX),
    MaxAdViewAdListener, MaxAdRevenueListener {

    /**
     * Starts at 0, so only a later updateOrientation call with a different value, made while the
     * container is attached, rebuilds the layout.
     */
    @ScreenOrientation
    private var orientation: Int = 0

    private var bannerAd: MaxAdView? = null
    private var showRequest: BannerShowRequest? = null
    /**
     * Generated once per instance; every findViewById here uses it to locate the container that
     * show adds to the activity.
     */
    private val id = View.generateViewId()

    /**
     * With no request yet, the banner defaults to the bottom with no offset.
     */
    private val bannerPosition: BannerPosition
        get() = showRequest?.position ?: BannerPosition.bottom
    private val bannerOffset: Float
        get() = showRequest?.offset ?: 0f

    /**
     * Also called by load when a view already exists; listeners are detached before destroy so the
     * old view sends no more callbacks to this object.
     */
    private fun internalDestroy(): Boolean {
        return catching({
            logInfo("destroy $bannerAd")
            bannerAd?.setListener(null)
            bannerAd?.setRevenueListener(null)
            bannerAd?.destroy()
            bannerAd = null

            // The container is found by id and detached from its parent, so a later show builds a
            // fresh one.
            activity.findViewById<ViewGroup?>(id)?.let {
                logDebug("remove from activity")
                (it.parent as? ViewGroup)?.removeView(it)
            }
            true
        }) { e ->
            logError("destroy MAX banner ad failed", e)
        }
    }

    override fun destroy(): Boolean {
        return internalDestroy()
    }

    override fun hide(): Boolean {
        return catching({
            logInfo("hide")
            // Acts only while the container is attached; the GONE check keeps repeated hide calls
            // from stopping refresh again.
            activity.findViewById<View?>(id)?.let {
                if (bannerAd!!.visibility != View.GONE) {
                    bannerAd!!.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                    bannerAd!!.stopAutoRefresh()
                    bannerAd!!.visibility = View.GONE
                }
            }

            true
        }) { e ->
            logError("hide MAX banner ad failed", e)
        }
    }

    override fun load(): Boolean {
        return catching({
            logInfo("load")
            // A second load throws away the previous view and its container instead of keeping two
            // MAX views.
            if (bannerAd != null) {
                logWarn("duplicated load, destroy last")
                internalDestroy()
            }

            bannerAd = MaxAdView(adUnitId, activity).apply {
                setListener(this@GuruMaxBannerAd)
                setRevenueListener(this@GuruMaxBannerAd)
                setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                // The token sent is remembered in currentUid2Token, so show only resends a token
                // that has changed.
                AdsHelper.getUid2Token()?.let {
                    setExtraParameter("uid2_token", it)
                    currentUid2Token = it
                }
                // Auto refresh starts only once the banner is shown
                stopAutoRefresh()
            }
            // The Amazon bid is requested only for a non-blank slot id; otherwise MAX loads at
            // once.
            val slotId = adConfig.adAmazonSlotId

            if (!slotId.isNullOrBlank()) {
                // Start time for amzLoadDuration, measured on the elapsed-realtime clock in
                // milliseconds.
                val start = SystemClock.elapsedRealtime()
                val dtbAdLoader = DTBAdRequest(
                    activity.applicationContext,
                    DTBAdNetworkInfo(DTBAdNetwork.MAX),
                )
                // Standard banner size 320 x 50
                dtbAdLoader.setSizes(DTBAdSize(320, 50, slotId))
                // The Amazon bid result is handed to MAX before the banner loads
                dtbAdLoader.loadAd(object : DTBAdCallback {
                    // Both callbacks still load MAX, so a failed bid never blocks the banner; the
                    // error or response goes in as a local extra parameter. bannerAd is read when
                    // the callback runs, so nothing loads if destroy has already cleared it.
                    override fun onFailure(adError: AdError) {
                        amzLoadDuration = SystemClock.elapsedRealtime() - start
                        bannerAd?.setLocalExtraParameter("amazon_ad_error", adError)
                        bannerAd?.loadAd()
                    }

                    override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                        amzLoadDuration = SystemClock.elapsedRealtime() - start
                        bannerAd?.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                        bannerAd?.loadAd()
                    }
                })
            } else {
                bannerAd?.loadAd()
            }
            true
        }) { e ->
            logError("load MAX banner ad failed", e)
        }
    }

    /**
     * Each listener callback wraps the MaxAd with this engineId and the banner type and passes it
     * to the matching base-class method.
     */
    override fun onAdClicked(ad: MaxAd) {
        adClicked(MaxFusionAd(engineId, AdType.banner, ad))
    }

    override fun onAdCollapsed(ad: MaxAd) {
        adBannerCollapsed(MaxFusionAd(engineId, AdType.banner, ad))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        adDisplayFailed(MaxFusionAd(engineId, AdType.banner, ad), MaxFusionError(error))
    }

    override fun onAdDisplayed(ad: MaxAd) {
        adDisplayed(MaxFusionAd(engineId, AdType.banner, ad))
    }

    override fun onAdExpanded(ad: MaxAd) {
        adBannerExpanded(MaxFusionAd(engineId, AdType.banner, ad))
    }

    override fun onAdHidden(ad: MaxAd) {
        adHidden(MaxFusionAd(engineId, AdType.banner, ad))
    }

    /**
     * This adUnitId is the one MAX reports in the callback, and it shadows the class property.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        adLoadFailed(
            LoadFailedInfo(
                engineId,
                adPlatform,
                AdType.banner,
                adUnitId,
                MaxFusionError(error)
            )
        )
    }

    override fun onAdLoaded(ad: MaxAd) {
        adLoaded(MaxFusionAd(engineId, AdType.banner, ad))
    }

    override fun onAdRevenuePaid(ad: MaxAd) {
        adRevenuePaid(MaxFusionAd(engineId, AdType.banner, ad))
    }

    /**
     * Empty until load or show sends a token; show compares it with the current token to skip
     * sending an unchanged one.
     */
    private var currentUid2Token = ""
    override fun show(request: BannerShowRequest?): Boolean {
        return catching({
            logInfo("show with $request")
            var adView = activity.findViewById<ViewGroup?>(id)
            // Compared with equals; any change in the request, including null versus non-null,
            // makes the container be rebuilt below.
            val updated = request != showRequest
            showRequest = request

            if (adView != null && updated) {
                logInfo("params changed! re-attach view!!")
                adView.removeAllViews()
                (adView.parent as ViewGroup).removeView(adView)
                adView = null
            }

            // A container is built on first show, after a request change, or after
            // updateOrientation or destroy has removed it.
            if (adView == null) {
                val isTablet = AppLovinSdkUtils.isTablet(activity)
                val height =
                    AppLovinSdkUtils.dpToPx(activity, if (isTablet) 90 else 50)
                val displayMetrics = activity.resources.displayMetrics
                // The shorter screen side is used as the banner width, so it is the same in
                // portrait and landscape; 1080x2340 and 2340x1080 both give 1080.
                val width = min(displayMetrics.widthPixels, displayMetrics.heightPixels)

                adView = FrameLayout(activity).apply {
                    id = this@GuruMaxBannerAd.id
                }
                BannerCoordinator.compatWindowInsets(activity.window, adView, request)
                logInfo("add to activity")
                // The container fills the content area and sits over the existing layout; gravity
                // and translation inside it place the banner.
                activity.addContentView(
                    adView,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )

                logInfo("BannerAd show!!! bannerSize:${width}x$height")

                val (gravity, view) = if (bannerAd != null) {
                    when (bannerPosition) {
                        // A positive offset moves a top banner down, while the bottom branch
                        // negates it to move the banner up.
                        BannerPosition.top -> {
                            bannerAd!!.translationY = bannerOffset
                            bannerAd!!.translationX = 0f
                            bannerAd!!.rotation = 0f
                            Gravity.TOP or Gravity.CENTER_HORIZONTAL
                        }

                        // The banner is laid out width by height and rotates about its centre.
                        // With width 1080 and height 131, translationX is 540 - 65.5 - offset =
                        // 474.5 - offset, which moves the centre to 65.5 px from the right edge,
                        // so the banner rotated by 270 degrees fills a 131 px strip against that
                        // edge. A positive offset moves it inward.
                        BannerPosition.end -> {
                            // 右侧
                            bannerAd!!.translationX = width * 0.5f - height * 0.5f - bannerOffset
                            bannerAd!!.translationY = 0f
                            bannerAd!!.rotation = 270f
                            Gravity.CENTER_VERTICAL or Gravity.END
                        }

                        BannerPosition.start -> {
                            // 左侧
                            bannerAd!!.translationX = height * 0.5f - width * 0.5f + bannerOffset
                            bannerAd!!.translationY = 0f
                            bannerAd!!.rotation = 90f
                            Gravity.CENTER_VERTICAL or Gravity.START
                        }

                        else -> {
                            bannerAd!!.translationY = -bannerOffset
                            bannerAd!!.translationX = 0f
                            bannerAd!!.rotation = 0f
                            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                        }
                    } to bannerAd
                } else {
                    Gravity.CENTER to null
                }

                val layoutParams = FrameLayout.LayoutParams(width, height).also {
                    it.gravity = gravity
                }

                adView.addView(view, layoutParams)

                // Auto refresh was stopped in load and is started only here, once the banner is
                // attached and visible.
                bannerAd!!.visibility = View.VISIBLE
                bannerAd!!.startAutoRefresh()
            } else {
                // The container is still attached with the same request, so the banner is only
                // made visible again and refresh resumed.
                logDebug("banner view reused")
                bannerAd!!.startAutoRefresh()
                bannerAd!!.visibility = View.VISIBLE
            }
            AdsHelper.getUid2Token()?.let {
                if (it.isNotEmpty() && it != currentUid2Token) {
                    bannerAd!!.setExtraParameter("uid2_token", it)
                    currentUid2Token = it
                    logInfo("BannerAd refresh uid2_token $currentUid2Token")
                }
            }
            true
        }) { e ->
            logError("show MAX banner ad failed", e)
        }
    }

    override fun updateOrientation(@ScreenOrientation orientation: Int): Boolean {
        return catching({
            logInfo("updateOrientation")
            val view = activity.findViewById<ViewGroup?>(id)
            // Runs only when the orientation value differs and the container is attached; the new
            // value is stored in either case.
            if (this.orientation != orientation && view != null) {
                // Visibility is read before the view is set to GONE so the banner is shown again
                // only if it was showing before.
                val visible = bannerAd!!.visibility != View.GONE
                bannerAd!!.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                bannerAd!!.stopAutoRefresh()
                bannerAd!!.visibility = View.GONE
                // Only the container is removed; bannerAd itself is kept, and show(showRequest)
                // builds a new container with the same request and its sizes.
                view.removeAllViews()
                (view.parent as ViewGroup).removeView(view)
                if (visible) {
                    show(showRequest)
                }
            }
            this.orientation = orientation
            true
        }) { e ->
            logError("updateOrientation MAX banner ad failed", e)
        }
    }

    /**
     * Time in milliseconds from the Amazon bid request to its callback; it stays 0 until the first
     * callback and is overwritten by each later one.
     */
    var amzLoadDuration: Long = 0
}
