/*
 * Robolectric tests of a MAX rewarded ad: the extras set on the MAX object, the full event order
 * with the reward, show when not ready, and a whitespace-only id. obtain() sets the listener
 * before any load.
 */
package guru.ads.fusion.max

import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.ads.MaxRewardedAd
import guru.ads.fusion.core.AdConfig
import guru.ads.fusion.core.rewarded.GuruRewardedAd
import guru.ads.fusion.core.rewarded.RewardedShowRequest
import guru.ads.fusion.utils.AdsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GuruMaxRewardedAdTest : ActivityAdTest() {
    private fun obtain(config: AdConfig): GuruRewardedAd =
        GuruMaxAdsSdk.obtain(RuntimeEnvironment.getApplication()).obtainRewardedAd(config).also { it.listener = listener }

    @Test
    fun loadShowAndReward() {
        AdsHelper.setUid2Token("uid2-token")
        // The ad server grants this reward for the unit.
        val maxAd = MaxRewardedAd.getInstance("rewarded-show", RuntimeEnvironment.getApplication())
        maxAd.setReward(MaxReward("coins", 25))
        // The extras are read from maxAd, fetched for the same unit before the ad was obtained;
        // floor 1.5 is expected as "1.5", and auto retries as "false" when not asked for.
        val ad = obtain(AdConfig(4, "rewarded-show", requiredFloorPriceEcpm = 1.5))
        assertTrue(ad.load())
        idleMain()
        assertEquals(
            mapOf("uid2_token" to "uid2-token", "disable_auto_retries" to "false", "jC7Fp" to "1.5"),
            maxAd.extraParameters
        )

        assertTrue(ad.show(activity, RewardedShowRequest("shop")))
        idleMain()
        // rewarded comes after revenue paid and before hidden.
        assertEquals(
            listOf("loaded Rewarded", "displayed Rewarded", "revenuePaid Rewarded", "rewarded Rewarded", "hidden Rewarded"),
            listener.events
        )
        assertEquals("coins" to 25, listener.reward!!.label to listener.reward!!.amount)
    }

    @Test
    fun showWhenNotReadyReturnsFalse() {
        val ad = obtain(AdConfig(4, "rewarded-not-ready"))
        assertFalse(ad.show(activity, RewardedShowRequest(null)))
        ad.load()
        idleMain()
        // A null request is accepted once the ad is loaded; the second show fails because the ad
        // was used.
        assertTrue(ad.show(activity, null))
        idleMain()
        assertFalse(ad.show(activity, null))
    }

    @Test
    fun blankAdUnitFailsWithTheMaxError() {
        // A single space counts as blank, and the failure reports the id untrimmed.
        obtain(AdConfig(4, " ")).load()
        idleMain()
        assertEquals(listOf("loadFailed Rewarded"), listener.events)
        assertEquals(MaxError.INVALID_AD_UNIT_ID, listener.failure!!.error.code)
        assertEquals(" ", listener.failure!!.adUnitId)
    }
}
