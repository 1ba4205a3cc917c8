/*
 * Checks what initializing the MAX SDK hands to AppLovin and the partner SDKs, how it reports
 * completion, and which ad formats obtain… caches. The completion callback is recorded in
 * completions and is expected only after the main looper is idled. MobileAds initializes on its
 * own schedule, so waitForMobileAds polls for its status object to change. sdk calls obtain each
 * time, and the checks expect it to be the same SDK the callback reports.
 */
package guru.ads.fusion.max

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.sdk.AppLovinSdk
import com.google.android.gms.ads.MobileAds
import com.inmobi.sdk.InMobiSdk
import com.pubmatic.sdk.common.OpenWrapSDK
import com.tradplus.ads.base.network.TPSettingManager
import guru.ads.fusion.core.AdConfig
import guru.ads.fusion.core.AdsCrossAction
import guru.ads.fusion.core.AdsProfile
import guru.ads.fusion.core.AdsSegment
import guru.ads.fusion.core.AdsSegmentCollection
import guru.ads.fusion.core.GuruAdsSdk
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.utils.AdsHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuruMaxAdsSdkTest {
    private val sdk get() = GuruMaxAdsSdk.obtain(RuntimeEnvironment.getApplication())
    private val completions = mutableListOf<Pair<GuruAdsSdk, Boolean>>()
    private val onCompleted: (GuruAdsSdk, Boolean) -> Unit = { s, ok -> completions += s to ok }

    @Before
    fun setUp() = resetMaxSdk()

    /**
     * Returns true as soon as MobileAds' initialization status is no longer the very object
     * captured before, polling every 20 ms; returns false once timeoutMillis passes.
     */
    private fun waitForMobileAds(before: Any?, timeoutMillis: Long): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            if (MobileAds.getInitializationStatus() !== before) return true
            Thread.sleep(20)
        }
        return false
    }

    @Test
    fun initializeHandsTheProfileToEveryNetwork() {
        val mobileAdsBefore = MobileAds.getInitializationStatus()
        sdk.initialize(
            AdsProfile(
                maxSdkKey = "sdk-key", amazonAppId = "amazon-app", pubmaticStoreUrl = "https://store.example/app",
                uid2Token = "uid2-token", userId = "user-1", debugMode = true,
                segments = AdsSegmentCollection(
                    listOf(AdsSegment(2, listOf(5, 6)), AdsSegment(0, listOf(1)), AdsSegment(3, emptyList()))
                ),
                maxB2BDisabledAdUnitIds = listOf("a", "b"),
            ), onCompleted
        )
        // Nothing completes synchronously; the callback waits for the main looper.
        assertTrue(completions.isEmpty())
        idleMain()

        assertEquals(listOf(sdk as GuruAdsSdk to true), completions)
        assertEquals("amazon-app", AdRegistration.getAppId())
        assertArrayEquals(arrayOf("1.0", "2.0", "3.0"), AdRegistration.getMRAIDSupportedVersions())
        assertEquals(MRAIDPolicy.CUSTOM, AdRegistration.getMRAIDPolicy())
        assertTrue(AdRegistration.isGeoLocationUsed() && AdRegistration.isLoggingEnabled())
        assertEquals("https://store.example/app", OpenWrapSDK.getApplicationInfo().storeURL.toString())

        // The one UID2 token reaches AdsHelper, InMobi, OpenWrap and TradPlus, and OpenWrap
        // records it with atype 1.
        assertEquals("uid2-token", AdsHelper.uid2Token)
        assertEquals("uid2-token", InMobiSdk.getPublisherProvidedUnifiedId().getString("uidapi.com"))
        val externalId = OpenWrapSDK.getExternalUserIds().single { it.source == "uidapi.com" }
        assertEquals("uid2-token" to 1, externalId.id to externalId.atype)
        assertEquals("uid2-token", TPSettingManager.getInstance().userDataInfo.advertisingToken)

        val appLovin = AppLovinSdk.getInstance(RuntimeEnvironment.getApplication())
        val settings = appLovin.settings
        assertEquals("user-1", settings.userIdentifier)
        assertTrue(settings.isMuted && settings.isVerboseLogging)
        assertEquals("true", settings.extraParameters["enable_black_screen_fixes"])
        // maxB2BDisabledAdUnitIds is joined with commas, so [a, b] becomes a,b.
        assertEquals("a,b", settings.extraParameters["disable_b2b_ad_unit_ids"])
        val config = appLovin.initializationConfiguration
        assertEquals("sdk-key" to "max", config.sdkKey to config.mediationProvider)
        // Of the three segments only (2, [5, 6]) is kept; the one with key 0 and the one with no
        // values are left out of the configuration.
        assertEquals(listOf(2 to listOf(5, 6)), config.segmentCollection.segments.map { it.key to it.values })

        // adPlatforms is empty here and MobileAds is still expected to start. The second idle then
        // shows that its completion adds no second callback.
        assertTrue("MobileAds was not initialized", waitForMobileAds(mobileAdsBefore, 5000))
        idleMain()
        assertEquals(1, completions.size)
        assertTrue(sdk.processCrossAction(AdsCrossAction("any")))
    }

    @Test
    fun blankSdkKeyReportsFailureAndLetsALaterCallRetry() {
        // The blank key fails with false and the following call still succeeds with true, recorded
        // in that order.
        sdk.initialize(AdsProfile(maxSdkKey = " "), onCompleted)
        sdk.initialize(AdsProfile(maxSdkKey = "sdk-key"), onCompleted)
        idleMain()
        assertEquals(listOf(sdk as GuruAdsSdk to false, sdk as GuruAdsSdk to true), completions)
    }

    @Test
    fun blankTokenAndMalformedStoreUrlReachNoSdk() {
        val inMobiBefore = InMobiSdk.getPublisherProvidedUnifiedId()
        val tradPlusBefore = TPSettingManager.getInstance().userDataInfo
        val appInfoBefore = OpenWrapSDK.getApplicationInfo()
        // A whitespace token and an unparsable store URL must reach no SDK. The token is refused,
        // and InMobi and TradPlus keep their earlier objects. OpenWrap gets new application info
        // without a store URL.
        sdk.initialize(AdsProfile(maxSdkKey = "sdk-key", uid2Token = "  ", pubmaticStoreUrl = "not a url"), onCompleted)
        idleMain()

        assertNull(AdsHelper.uid2Token)
        assertSame(inMobiBefore, InMobiSdk.getPublisherProvidedUnifiedId())
        assertSame(tradPlusBefore, TPSettingManager.getInstance().userDataInfo)
        assertNotSame(appInfoBefore, OpenWrapSDK.getApplicationInfo())
        assertNull(OpenWrapSDK.getApplicationInfo().storeURL)
        assertEquals(1, completions.size)
    }

    @Test
    fun adMobPlatformSkipsMobileAds() {
        val before = MobileAds.getInitializationStatus()
        // With AdMob among the platforms, MobileAds must stay untouched; 500 ms is the window
        // allowed for it to change.
        sdk.initialize(AdsProfile(maxSdkKey = "sdk-key", adPlatforms = listOf(AdPlatform.adMob)), onCompleted)
        idleMain()
        assertEquals(1, completions.size)
        assertTrue(!waitForMobileAds(before, 500))
    }

    @Test
    fun sharedFormatsAreCachedByCacheKeyViewFormatsAreNot() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // first and sameKey share the cache key 7:cached-unit despite a different Amazon slot and
        // retry flag, so they get one instance. otherKey's 8:cached-unit gets another.
        val first = AdConfig(7, "cached-unit")
        val sameKey = AdConfig(7, "cached-unit", adAmazonSlotId = "slot", requireDisableAutoRetries = true)
        val otherKey = AdConfig(8, "cached-unit")

        assertSame(sdk.obtainInterstitialAd(first), sdk.obtainInterstitialAd(sameKey))
        assertNotSame(sdk.obtainInterstitialAd(first), sdk.obtainInterstitialAd(otherKey))
        assertSame(sdk.obtainRewardedAd(first), sdk.obtainRewardedAd(sameKey))
        assertSame(sdk.obtainFullscreenNativeAd(first), sdk.obtainFullscreenNativeAd(sameKey))
        // Banners and MRecs take an activity and are built anew on every call, even for the same
        // config.
        assertNotSame(sdk.obtainBannerAd(activity, first), sdk.obtainBannerAd(activity, first))
        assertNotSame(sdk.obtainMRecAd(activity, first), sdk.obtainMRecAd(activity, first))
    }
}
