/*
 * Wraps an AppLovin MAX MREC view so the fusion engine can load, show, hide, move and destroy it,
 * and relays every MAX listener callback to the GuruMRecAd base as fusion events. load() must run
 * before show(). load() builds the MaxAdView with auto-refresh stopped and, when an Amazon slot is
 * configured, waits for the Amazon bid to finish before asking MAX to load. show() places the view
 * inside a full-size FrameLayout added over the activity content. hide(), updateOrientation() and
 * destroy() find that container again through a generated view id. Offsets, orientation and the
 * last UID2 token sent are kept as fields, so repeat calls only rebuild or resend when something
 * has changed.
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
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import guru.ads.fusion.core.AdConfig
import guru.ads.fusion.core.LoadFailedInfo
import guru.ads.fusion.core.mrec.GuruMRecAd
import guru.ads.fusion.core.mrec.MRecShowRequest
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.engine.AdType
import guru.ads.fusion.engine.ScreenOrientation
import guru.ads.fusion.utils.AdsHelper
import guru.ads.fusion.utils.catching

internal class GuruMaxMRecAd(
    private val activity: Activity,
    private val adConfig: AdConfig,
) : GuruMRecAd(adConfig.engineId, adConfig.adUnitId, AdPlatform.MAX), MaxAdViewAdListener,
    MaxAdRevenueListener {

    /**
     * Created by load() and cleared by destroy(); hide(), show() and updateOrientation()
     * dereference it with !!, so they expect load() to have run.
     */
    var mrecAd: MaxAdView? = null

    /**
     * Last orientation passed to updateOrientation(), starting at 0; a rebuild happens only when
     * the value differs and a container is attached.
     */
    @ScreenOrientation
    private var orientation: Int = 0

    /**
     * Offsets in pixels, used as the top and start margins of the ad view; show() compares
     * incoming values with these to decide whether the container must be rebuilt.
     */
    private var verticalOffset = 0F
    private var horizontalOffset = 0F

    /**
     * Generated once per instance so the container can be found in the activity with findViewById
     * instead of keeping a reference to it.
     */
    private val id: Int = View.generateViewId()

    /**
     * Token last sent to MAX as "uid2_token"; show() resends only when AdsHelper reports a
     * different non-empty token.
     */
    private var currentUid2Token: String = ""

    // ==============================================================================================
    // Custom Methods
    // ==============================================================================================
    override fun destroy(): Boolean = catching({
        logInfo("destroy")
        // Listeners are detached before destroy so no later callback reaches this object.
        mrecAd?.setListener(null)
        mrecAd?.setRevenueListener(null)
        mrecAd?.destroy()
        mrecAd = null

        // If show() never ran, findViewById returns null and there is nothing to detach.
        activity.findViewById<ViewGroup>(id)?.also { container ->
            logDebug("remove from activity")
            (container.parent as? ViewGroup)?.removeView(container)
        }

        true
    }, {
        logError("destroy MAX Mrec ad error", it)
    })

    override fun hide(): Boolean = catching({
        logInfo("hide")

        // Without a container the ad was never shown, so nothing is hidden and the call still
        // returns true.
        activity.findViewById<View>(id)?.also {
            logInfo("hide with container")
            if (mrecAd!!.visibility == View.GONE) {
                // 已经隐藏，无需处理
                return@also
            }

            logInfo("hide and stop refresh")
            // Hide 后停止
            mrecAd?.apply {
                // The same extra parameter that load() and updateOrientation() set is applied
                // again before every stopAutoRefresh().
                setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                stopAutoRefresh()
                visibility = View.GONE
            }
        }

        true
    }, {
        logError("hide MAX Mrec ad error", it)
    })

    override fun load(): Boolean = catching({
        logInfo("load")
        // The view starts with refresh stopped, and only show() calls startAutoRefresh(), so
        // refresh runs only after the ad has been shown.
        MaxAdView(adUnitId, MaxAdFormat.MREC, activity).apply {
            setListener(this@GuruMaxMRecAd)
            setRevenueListener(this@GuruMaxMRecAd)
            setExtraParameter("allow_pause_auto_refresh_immediately", "true")
            // When the token is null, currentUid2Token stays empty, so the first non-empty token
            // seen by show() will be sent.
            AdsHelper.uid2Token?.apply {
                setExtraParameter("uid2_token", this)
                currentUid2Token = this
            }
            stopAutoRefresh() // 先设置成不自动刷新，show时再开启自动刷新
        }.also {
            mrecAd = it
        }

        // Without an Amazon slot, MAX loads at once; otherwise the MAX load waits for the Amazon
        // request to return.
        if (adConfig.adAmazonSlotId.isNullOrBlank()) {
            mrecAd?.loadAd()
        } else {
            // Measured on the monotonic clock: a start at 10000 ms and a callback at 10350 ms give
            // an amzLoadDuration of 350.
            val startTime = SystemClock.elapsedRealtime()
            val request = DTBAdRequest(activity.applicationContext, DTBAdNetworkInfo(DTBAdNetwork.MAX))
            request.setSizes(DTBAdSize(320, 250, adConfig.adAmazonSlotId))
            // Amazon 请求结束后再加载MAX广告
            request.loadAd(object : DTBAdCallback {
                // Both outcomes hand their result to MAX as a local extra and then load, so a
                // failed Amazon bid never blocks the MAX load.
                override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                    amzLoadDuration = SystemClock.elapsedRealtime() - startTime
                    // mrecAd is read when the callback fires; if destroy() has run in the
                    // meantime, the null check skips the load.
                    mrecAd?.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                    mrecAd?.loadAd()
                }

                override fun onFailure(adError: AdError) {
                    amzLoadDuration = SystemClock.elapsedRealtime() - startTime
                    mrecAd?.setLocalExtraParameter("amazon_ad_error", adError)
                    mrecAd?.loadAd()
                }
            })
        }

        true
    }, {
        logError("load MAX Mrec ad error", it)
    })

    override fun show(request: MRecShowRequest?): Boolean = catching({
        logInfo("show with $request")
        // A null request or null offsets keep the stored values, so show(null) from
        // updateOrientation() reuses the last position.
        val verticalOffset = request?.verticalOffset
        val horizontalOffset = request?.horizontalOffset
        var container: ViewGroup? = activity.findViewById(id)
        var layoutParamsChanged = false
        // Example: stored vertical offset 0 and request 120 store 120 and set the flag; a second
        // show with 120 leaves the flag false and reuses the container.
        if (verticalOffset != null && verticalOffset != this.verticalOffset) {
            this.verticalOffset = verticalOffset
            layoutParamsChanged = true
        }
        if (horizontalOffset != null && horizontalOffset != this.horizontalOffset) {
            this.horizontalOffset = horizontalOffset
            layoutParamsChanged = true
        }

        // Margins are fixed when the view is added, so a new position needs a fresh container;
        // removeAllViews() frees the MaxAdView so it can be added to the new one.
        if (container != null && layoutParamsChanged) {
            logInfo("params changed! re-attach view!!")
            // 位置发生改变，需要重新attach view
            container.removeAllViews()
            (container.parent as ViewGroup).removeView(container)
            // 重置container
            container = null
        }

        // Reached on the first show, after a position change, and after updateOrientation() has
        // removed the container.
        if (container == null) {
            logInfo("show with new container")
            container = FrameLayout(activity).apply {
                id = this@GuruMaxMRecAd.id
            }
            // The 300x250 size is converted from dp to pixels, while the offsets are used as
            // margins without conversion.
            val width = AppLovinSdkUtils.dpToPx(activity, 300)
            val height = AppLovinSdkUtils.dpToPx(activity, 250)
            container.addView(
                mrecAd,
                FrameLayout.LayoutParams(width, height).apply {
                    gravity = Gravity.START or Gravity.TOP
                    setMargins(this@GuruMaxMRecAd.horizontalOffset.toInt(), this@GuruMaxMRecAd.verticalOffset.toInt(), 0, 0)
                }
            )

            // The container fills the content area, and the ad sits at its top-start corner
            // shifted by the margins.
            activity.addContentView(
                container,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )

            mrecAd?.visibility = View.VISIBLE
            mrecAd?.startAutoRefresh()
        } else {
            logInfo("show with reused container")
            // A reused container still holds the view; hide() only set it GONE and stopped
            // refresh, and both are undone here.
            mrecAd!!.apply {
                startAutoRefresh()
                visibility = View.VISIBLE
            }
        }

        // 检查UID2 Token是否发生改变
        AdsHelper.uid2Token?.also {
            if (it.isNotEmpty() && it != currentUid2Token) {
                mrecAd?.setExtraParameter("uid2_token", it)
                currentUid2Token = it
                logInfo("MRec refresh uid2_token $currentUid2Token")
            }
        }

        true
    }, {
        logError("show MAX Mrec ad error", it)
    })

    override fun updateOrientation(@ScreenOrientation orientation: Int): Boolean = catching({
        val container = activity.findViewById<ViewGroup>(id)
        // The container is rebuilt only when the orientation really changes while the ad is
        // attached; otherwise the new value is only recorded.
        if (this.orientation != orientation && container != null) {
            // Visibility is read before hiding, so an ad that was hidden stays hidden, and a
            // visible one is rebuilt through show(null) at the stored offsets.
            val needShow = mrecAd!!.visibility != View.GONE
            mrecAd?.apply {
                setExtraParameter("allow_pause_auto_refresh_immediately", "true")
                stopAutoRefresh()
                visibility = View.GONE
            }
            container.removeAllViews()
            (container.parent as ViewGroup).removeView(container)
            if (needShow) {
                show(null)
            }
        }

        // Recorded in every case, so the next call compares against it.
        this.orientation = orientation
        true
    }, {
        logError("updateOrientation MAX Mrec ad error", it)
    })

    /**
     * Written only by load()'s Amazon callbacks; it stays 0 when no Amazon slot is configured.
     */
    internal var amzLoadDuration = 0L

    // ==============================================================================================
    // MaxAdViewAdListener
    // ==============================================================================================
    override fun onAdLoaded(ad: MaxAd) {
        // Each MAX callback wraps the MaxAd in MaxFusionAd tagged AdType.MRec and forwards it to
        // the matching base-class event; expand and collapse map to the banner events.
        adLoaded(MaxFusionAd(engineId, AdType.MRec, ad))
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // The failure reports the adUnitId that MAX passes in, not the field.
        adLoadFailed(LoadFailedInfo(engineId, adPlatform, AdType.MRec, adUnitId, MaxFusionError(error)))
    }

    override fun onAdDisplayed(ad: MaxAd) {
        adDisplayed(MaxFusionAd(engineId, AdType.MRec, ad))
    }

    override fun onAdHidden(ad: MaxAd) {
        adHidden(MaxFusionAd(engineId, AdType.MRec, ad))
    }

    override fun onAdClicked(ad: MaxAd) {
        adClicked(MaxFusionAd(engineId, AdType.MRec, ad))
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        adDisplayFailed(MaxFusionAd(engineId, AdType.MRec, ad), MaxFusionError(error))
    }

    override fun onAdExpanded(ad: MaxAd) {
        adBannerExpanded(MaxFusionAd(engineId, AdType.MRec, ad))
    }

    override fun onAdCollapsed(ad: MaxAd) {
        adBannerCollapsed(MaxFusionAd(engineId, AdType.MRec, ad))
    }

    // ==============================================================================================
    // MaxAdRevenueListener
    // ==============================================================================================
    override fun onAdRevenuePaid(ad: MaxAd) {
        adRevenuePaid(MaxFusionAd(engineId, AdType.MRec, ad))
    }
}
