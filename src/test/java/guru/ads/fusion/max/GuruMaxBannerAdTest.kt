/*
 * Robolectric tests of a MAX banner's view in the activity through load, show, hide, re-show,
 * request change, orientation change and destroy. loaded() sets the recording listener before load
 * and runs the main looper so the load result has arrived when a test starts. The banner and
 * container getters find the view again on each read, so a test keeps an earlier container to tell
 * a reused one from a rebuilt one.
 */
package guru.ads.fusion.max

import android.graphics.Insets
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import com.amazon.device.ads.AdRegistration
import com.applovin.mediation.ads.MaxAdView
import guru.ads.fusion.core.AdConfig
import guru.ads.fusion.core.banner.BannerShowRequest
import guru.ads.fusion.core.banner.GuruBannerAd
import guru.ads.fusion.engine.BannerPosition
import guru.ads.fusion.utils.AdsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
class GuruMaxBannerAdTest : ActivityAdTest() {
    private val top = BannerShowRequest(BannerPosition.top, 10f)

    /**
     * The Amazon test passes its own config to add a slot id; the other tests use config 5 with
     * unit "banner".
     */
    private fun loaded(config: AdConfig = AdConfig(5, "banner")): GuruBannerAd =
        GuruMaxAdsSdk.obtain(activity.application).obtainBannerAd(activity, config).also {
            it.listener = listener
            assertTrue(it.load())
            idleMain()
        }

    private val banner: MaxAdView get() = activity.findAdView()!!
    private val container get() = banner.parent as FrameLayout

    @Test
    fun loadAfterTheAmazonBidThenShowAtTheTop() {
        // DTBAdRequest.loadAd fails while no app id is registered, so this must come before load
        // for the amazon_ad_response extra to be expected.
        AdRegistration.getInstance("amazon-app", activity)
        val ad = loaded(AdConfig(5, "banner", adAmazonSlotId = "banner-slot"))
        assertEquals(listOf("loaded banner"), listener.events)

        assertTrue(ad.show(top))
        val params = banner.layoutParams as FrameLayout.LayoutParams
        val metrics = activity.resources.displayMetrics
        // Width is the shorter screen side, so it is the same in either orientation; height is 50
        // dp, for example 100 px at density 2.
        assertEquals(min(metrics.widthPixels, metrics.heightPixels), params.width)
        assertEquals(Math.round(50 * metrics.density), params.height)
        assertEquals(Gravity.TOP or Gravity.CENTER_HORIZONTAL, params.gravity)
        assertEquals(10f, banner.translationY)
        assertTrue(banner.visibility == View.VISIBLE && banner.isAutoRefreshStarted)
        assertNotNull(banner.localExtraParameters["amazon_ad_response"])

        // Top inset 24 and bottom inset 48: the expected padding keeps only the top one for a
        // banner shown at the top.
        container.dispatchApplyWindowInsets(
            WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 48)).build()
        )
        assertEquals(listOf(0, 24, 0, 0), with(container) { listOf(paddingLeft, paddingTop, paddingRight, paddingBottom) })
    }

    @Test
    fun hideThenShowAgainReusesTheContainer() {
        val ad = loaded()
        ad.show(top)
        val first = container
        // Hiding must stop refresh as well as hide the view, and a second show with the same
        // request keeps the very same container object.
        assertTrue(ad.hide())
        assertTrue(banner.visibility == View.GONE && !banner.isAutoRefreshStarted)
        ad.show(top)
        assertSame(first, container)
        assertTrue(banner.visibility == View.VISIBLE && banner.isAutoRefreshStarted)
    }

    @Test
    fun changedRequestRebuildsTheContainer() {
        val ad = loaded()
        ad.show(top)
        val first = container
        // A different request detaches the old container; position end is expected to rotate the
        // banner 270 degrees, and a null request to give bottom centre with no rotation.
        ad.show(BannerShowRequest(BannerPosition.end, 0f))
        assertNull(first.parent)
        assertEquals(Gravity.CENTER_VERTICAL or Gravity.END, (banner.layoutParams as FrameLayout.LayoutParams).gravity)
        assertEquals(270f, banner.rotation)
        ad.show(null)
        assertEquals(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, (banner.layoutParams as FrameLayout.LayoutParams).gravity)
        assertEquals(0f, banner.rotation)
    }

    @Test
    fun orientationChangeRebuildsOnlyAVisibleBanner() {
        val ad = loaded()
        ad.show(top)
        val first = container
        // Orientation 2 while visible builds a new container; orientation 1 after hide detaches
        // the view and leaves it GONE.
        ad.updateOrientation(2)
        assertNotSame(first, container)
        assertEquals(View.VISIBLE, banner.visibility)

        val maxView = banner
        ad.hide()
        ad.updateOrientation(1)
        assertNull(maxView.parent)
        assertEquals(View.GONE, maxView.visibility)
    }

    @Test
    fun destroyRemovesTheContainer() {
        val ad = loaded()
        ad.show(top)
        val first = container
        assertTrue(ad.destroy())
        assertNull(first.parent)
        assertNull(activity.findAdView())
    }

    @Test
    fun tokenChangedAfterLoadIsSentOnShow() {
        AdsHelper.setUid2Token("first-token")
        val ad = loaded()
        AdsHelper.setUid2Token("second-token")
        ad.show(top)
        assertEquals("second-token", banner.extraParameters["uid2_token"])
        assertFalse(banner.extraParameters.containsValue("first-token"))
    }
}
