/*
 * Robolectric tests of a MAX interstitial: the events it reports on load and show, the extra
 * parameters it sets on the MAX object, and what happens on a blank id, an early or late show and
 * a repeated load. Events reach the recording listener only after idleMain runs the main looper.
 */
package guru.ads.fusion.max

import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import guru.ads.fusion.core.AdConfig
import guru.ads.fusion.core.interstitial.GuruInterstitialAd
import guru.ads.fusion.core.interstitial.InterstitialShowRequest
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.engine.AdType
import guru.ads.fusion.utils.AdsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GuruMaxInterstitialAdTest : ActivityAdTest() {
    private fun obtain(config: AdConfig): GuruInterstitialAd =
        GuruMaxAdsSdk.obtain(RuntimeEnvironment.getApplication()).obtainInterstitialAd(config).also { it.listener = listener }

    @Test
    fun loadThenShowReportsEachEventInOrder() {
        AdsHelper.setUid2Token("uid2-token")
        // Config 3 comes back as the ad's engineId; auto retries off and floor 2.0 are expected in
        // the extras as the strings "true" and "2.0".
        val ad = obtain(AdConfig(3, "interstitial-show", requireDisableAutoRetries = true, requiredFloorPriceEcpm = 2.0))
        assertTrue(ad.load())
        idleMain()
        assertEquals(listOf("loaded Interstitial"), listener.events)
        assertEquals(3 to AdPlatform.MAX, listener.ads[0].engineId to listener.ads[0].adPlatform)
        // Reads the private interstitialAd field to check what was set on the MAX object itself.
        val extras = ad.field<MaxInterstitialAd>("interstitialAd").extraParameters
        assertEquals(mapOf("uid2_token" to "uid2-token", "disable_auto_retries" to "true", "jC7Fp" to "2.0"), extras)

        assertTrue(ad.show(activity, InterstitialShowRequest("home")))
        idleMain()
        assertEquals(
            listOf("loaded Interstitial", "displayed Interstitial", "revenuePaid Interstitial", "hidden Interstitial"),
            listener.events
        )
    }

    @Test
    fun showBeforeLoadOrAfterDestroyShowsNothing() {
        val ad = obtain(AdConfig(3, "interstitial-not-ready"))
        // Neither a show before load nor one after destroy reports any event; only the load's
        // loaded event is expected.
        assertFalse(ad.show(activity, InterstitialShowRequest(null)))
        ad.load()
        idleMain()
        assertTrue(ad.destroy())
        assertFalse(ad.show(activity, InterstitialShowRequest(null)))
        idleMain()
        assertEquals(listOf("loaded Interstitial"), listener.events)
    }

    @Test
    fun blankAdUnitFailsWithTheMaxError() {
        obtain(AdConfig(3, "")).load()
        idleMain()
        val failure = listener.failure!!
        assertEquals(listOf("loadFailed Interstitial"), listener.events)
        // The failure keeps the blank id and the ad type, and carries MAX's own error code and
        // message.
        assertEquals("" to AdType.Interstitial, failure.adUnitId to failure.adType)
        assertEquals(MaxError.INVALID_AD_UNIT_ID, failure.error.code)
        assertTrue(failure.error.message.startsWith("Invalid ad unit id"))
    }

    @Test
    fun reloadSilencesTheFirstRequest() {
        val ad = obtain(AdConfig(3, "interstitial-reload"))
        // A second load before the looper runs still leaves one loaded event, not two.
        ad.load()
        ad.load()
        idleMain()
        assertEquals(listOf("loaded Interstitial"), listener.events)
    }
}
