package guru.ads.fusion.max

import android.app.Activity
import android.os.Looper
import guru.ads.fusion.core.GuruAdListener
import guru.ads.fusion.core.LoadFailedInfo
import guru.ads.fusion.engine.FusionAd
import guru.ads.fusion.engine.FusionError
import guru.ads.fusion.engine.FusionReward
import guru.ads.fusion.utils.AdsHelper
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A fresh GuruMaxAdsSdk for each test: the shared instance would stay initialized otherwise. */
fun resetMaxSdk() {
    GuruMaxAdsSdk::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    AdsHelper.uid2Token = null
}

/** A fresh GuruMaxAdsSdk, a started Activity and a listener that records each event, for a format's tests. */
abstract class ActivityAdTest {
    protected val listener = RecordingListener()
    protected lateinit var activity: Activity

    @Before
    fun setUp() {
        resetMaxSdk()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }
}

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Reads a private field of the object under test. */
@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

/** Writes each event it receives as a line, such as "loaded Interstitial". */
class RecordingListener : GuruAdListener {
    val events = mutableListOf<String>()
    val ads = mutableListOf<FusionAd>()
    var failure: LoadFailedInfo? = null
    var displayError: FusionError? = null
    var reward: FusionReward? = null

    private fun record(name: String, ad: FusionAd) {
        events += "$name ${ad.adType}"
        ads += ad
    }

    override fun onAdLoaded(ad: FusionAd) = record("loaded", ad)
    override fun onAdLoadFailed(loadFailedInfo: LoadFailedInfo) {
        events += "loadFailed ${loadFailedInfo.adType}"
        failure = loadFailedInfo
    }
    override fun onAdDisplayed(ad: FusionAd) = record("displayed", ad)
    override fun onAdDisplayFailed(ad: FusionAd, error: FusionError) {
        record("displayFailed", ad)
        displayError = error
    }
    override fun onAdHidden(ad: FusionAd) = record("hidden", ad)
    override fun onAdRevenuePaid(ad: FusionAd) = record("revenuePaid", ad)
    override fun onAdUserRewarded(ad: FusionAd, reward: FusionReward) {
        record("rewarded", ad)
        this.reward = reward
    }
}

/** The MAX view that a banner or MREC added to the activity, inside its full-screen container. */
fun android.app.Activity.findAdView(): com.applovin.mediation.ads.MaxAdView? {
    val content = findViewById<android.view.ViewGroup>(android.R.id.content)!!
    return (0 until content.childCount).map { content.getChildAt(it) }
        .filterIsInstance<android.view.ViewGroup>()
        .firstNotNullOfOrNull { if (it.childCount > 0) it.getChildAt(0) as? com.applovin.mediation.ads.MaxAdView else null }
}
