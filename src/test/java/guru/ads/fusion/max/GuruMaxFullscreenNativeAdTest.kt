/*
 * Robolectric tests that load a MAX fullscreen native ad, show it, and inspect the
 * FullscreenNativeActivity that the show starts. loaded() returns the ad with its MaxNativeAd
 * assets, which a test edits after load so the activity renders those values, and
 * startedActivity() builds the activity from the intent the show sent. RecordingListener's events
 * prove the order loaded, displayed, hidden, or loaded, displayFailed when rendering fails.
 */
package guru.ads.fusion.max

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.applovin.mediation.nativeAds.MaxNativeAd
import guru.ads.fusion.R
import guru.ads.fusion.core.AdConfig
import guru.ads.fusion.core.fullscreennative.FullscreenNativeShowRequest
import guru.ads.fusion.core.fullscreennative.GuruFullscreenNativeAd
import guru.ads.fusion.engine.FullscreenNativeRenderError
import guru.ads.fusion.max.fullscreennative.FullscreenNativeActivity
import guru.ads.fusion.max.fullscreennative.NativeAdHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuruMaxFullscreenNativeAdTest : ActivityAdTest() {
    /** Loads an ad for the unit and gives its native assets, as the ad server would. */
    private fun loaded(adUnitId: String, starRating: Double): Pair<GuruFullscreenNativeAd, MaxNativeAd> {
        val ad = GuruMaxAdsSdk.obtain(RuntimeEnvironment.getApplication())
            .obtainFullscreenNativeAd(AdConfig(5, adUnitId))!!.also { it.listener = listener }
        // Two loads in a row; the single() call then proves only one loaded ad was reported.
        assertTrue(ad.load())
        assertTrue(ad.load())
        idleMain()
        // single() throws if the listener holds more than one ad, so a test clears listener.ads
        // before loading another.
        val nativeAd = (listener.ads.single() as MaxFusionAd).ad.nativeAd!!
        nativeAd.title = "Puzzle Quest"
        nativeAd.callToAction = "Install"
        nativeAd.starRating = starRating
        return ad to nativeAd
    }

    private fun startedActivity(): FullscreenNativeActivity {
        // nextStartedActivity takes the intent off the queue, so each start is read once and an
        // empty queue reads as null.
        val intent: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(FullscreenNativeActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(FullscreenNativeActivity::class.java, intent).setup().get()
    }

    @Test
    fun loadShowRenderAndClose() {
        val (ad, _) = loaded("native-show", 4.26)
        assertEquals(listOf("loaded FullscreenNative"), listener.events)
        assertTrue(ad.show(activity, FullscreenNativeShowRequest("home")))
        val shown = startedActivity()

        assertEquals("Puzzle Quest", shown.findViewById<TextView>(R.id.fullscreen_native_ad_title)!!.text.toString())
        assertEquals("Install", shown.findViewById<TextView>(R.id.fullscreen_native_ad_call_to_action)!!.text.toString())
        val rating = shown.findViewById<TextView>(R.id.fullscreen_native_ad_rating_stars)!!
        // Rating 4.26 is expected as "4.3", one decimal, with the stars visible.
        assertEquals("4.3" to View.VISIBLE, rating.text.toString() to rating.visibility)
        // Once the activity has the ad, the holder is expected to no longer give it for its unit.
        assertNull(NativeAdHolder.getFullscreenNativeAd("native-show"))

        // Both the close button and back are used, yet only one hidden event is expected.
        shown.findViewById<View>(R.id.fullscreen_native_ad_close)!!.performClick()
        shown.onBackPressed()
        assertTrue(shown.isFinishing)
        assertEquals(
            listOf("loaded FullscreenNative", "displayed FullscreenNative", "hidden FullscreenNative"),
            listener.events
        )
        // The shown ad is used up, so a second show returns false.
        assertFalse(ad.show(activity, FullscreenNativeShowRequest("home")))
    }

    @Test
    fun lowRatingExpiredAdAndFailedRender() {
        val (low, _) = loaded("native-low-rating", 2.9)
        assertTrue(low.show(activity, FullscreenNativeShowRequest(null)))
        // A rating of 2.9 is expected to hide the stars, unlike 4.26.
        assertEquals(View.GONE, startedActivity().findViewById<View>(R.id.fullscreen_native_ad_rating_stars)!!.visibility)

        listener.ads.clear()
        val (expired, expiredAsset) = loaded("native-expired", 4.0)
        // Expired before show: show returns false and no activity is started.
        expiredAsset.isExpired = true
        assertFalse(expired.show(activity, FullscreenNativeShowRequest(null)))
        assertNull(shadowOf(activity).nextStartedActivity)

        listener.ads.clear()
        listener.events.clear()
        val (failing, failingAsset) = loaded("native-render-fails", 4.0)
        assertTrue(failing.show(activity, FullscreenNativeShowRequest(null)))
        // Expired only after show returned true, so the failure must come from the started
        // activity, which finishes at once and reports displayFailed instead of displayed.
        failingAsset.isExpired = true
        val shown = startedActivity()
        assertTrue(shown.isFinishing)
        assertEquals(listOf("loaded FullscreenNative", "displayFailed FullscreenNative"), listener.events)
        assertEquals(FullscreenNativeRenderError().code, listener.displayError!!.code)
        assertTrue(listener.displayError is FullscreenNativeRenderError)
    }
}
