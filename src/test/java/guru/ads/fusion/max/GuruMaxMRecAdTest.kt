/*
 * Robolectric tests of a MAX MREC placed at offsets in the activity: its size, gravity and
 * margins, when a show reuses or rebuilds the container, and hide, orientation change, destroy and
 * a blank id. obtain() sets the listener, loads and runs the main looper, so each test starts
 * after the load result.
 */
package guru.ads.fusion.max

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import guru.ads.fusion.core.AdConfig
import guru.ads.fusion.core.mrec.GuruMRecAd
import guru.ads.fusion.core.mrec.MRecShowRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuruMaxMRecAdTest : ActivityAdTest() {
    private fun obtain(adUnitId: String = "mrec"): GuruMRecAd =
        GuruMaxAdsSdk.obtain(activity.application).obtainMRecAd(activity, AdConfig(6, adUnitId)).also {
            it.listener = listener
            it.load()
            idleMain()
        }

    private val mrec: MaxAdView get() = activity.findAdView()!!
    private val container get() = mrec.parent as FrameLayout
    /**
     * Gives topMargin to leftMargin, so the first offset of MRecShowRequest is expected as the top
     * margin and the second as the left.
     */
    private fun margins() = (mrec.layoutParams as FrameLayout.LayoutParams).let { it.topMargin to it.leftMargin }

    @Test
    fun loadThenShowAtTheOffsets() {
        val ad = obtain()
        assertEquals(listOf("loaded MRec"), listener.events)

        assertTrue(ad.show(MRecShowRequest("home", 120f, 40f)))
        assertEquals(MaxAdFormat.MREC, mrec.adFormat)
        val params = mrec.layoutParams as FrameLayout.LayoutParams
        val density = activity.resources.displayMetrics.density
        // 300 by 250 dp, for example 600 by 500 px at density 2.
        assertEquals(Math.round(300 * density) to Math.round(250 * density), params.width to params.height)
        assertEquals(Gravity.START or Gravity.TOP, params.gravity)
        assertEquals(120 to 40, margins())
        assertTrue(mrec.visibility == View.VISIBLE && mrec.isAutoRefreshStarted)
    }

    @Test
    fun sameOffsetsReuseTheContainerNewOnesRebuildIt() {
        val ad = obtain()
        ad.show(MRecShowRequest(null, 10f, 20f))
        val first = container
        // The same offsets again, and then a null request, keep the same container.
        ad.show(MRecShowRequest(null, 10f, 20f))
        ad.show(null)
        assertSame(first, container)
        // A null offset keeps the last one: offsets 30 and null give margins 30 and 20, in a new
        // container.
        ad.show(MRecShowRequest(null, 30f, null))
        assertNull(first.parent)
        assertEquals(30 to 20, margins())
    }

    @Test
    fun hideAndOrientationChange() {
        val ad = obtain()
        ad.show(MRecShowRequest(null, 10f, 20f))
        val first = container
        // An orientation change on a visible MREC builds a new container with the same margins.
        ad.updateOrientation(2)
        assertNotSame(first, container)
        assertEquals(10 to 20, margins())
        assertEquals(View.VISIBLE, mrec.visibility)

        val view = mrec
        assertTrue(ad.hide())
        assertTrue(view.visibility == View.GONE && !view.isAutoRefreshStarted)
        // Once hidden, an orientation change detaches the view rather than rebuilding it.
        ad.updateOrientation(1)
        assertNull(view.parent)

        ad.show(null)
        assertTrue(ad.destroy())
        assertNull(activity.findAdView())
    }

    @Test
    fun blankAdUnitFailsWithTheMaxError() {
        obtain("")
        assertEquals(listOf("loadFailed MRec"), listener.events)
        assertEquals(MaxError.INVALID_AD_UNIT_ID, listener.failure!!.error.code)
    }
}
