/*
 * Connects the shared ads layer to the LevelPlay/IronSource mediation SDK. obtain hands out one
 * process-wide instance. initialize checks for adapter conflicts, lets only the first call
 * through, and forwards activity pause/resume to IronSource. It then starts LevelPlay and reports
 * the result once through the callback. Ad objects are cached per cacheKey in companion maps, and
 * all of them share one impression data dispatcher that the companion registers with IronSource
 * when it is first loaded.
 */
package guru.ads.fusion.ironsource

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.integration.IntegrationHelper
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import guru.ads.fusion.core.AdConfig
import guru.ads.fusion.core.AdsCrossAction
import guru.ads.fusion.core.AdsProfile
import guru.ads.fusion.core.GuruAdsSdk
import guru.ads.fusion.core.banner.GuruBannerAd
import guru.ads.fusion.core.interstitial.GuruInterstitialAd
import guru.ads.fusion.core.mrec.GuruMRecAd
import guru.ads.fusion.core.rewarded.GuruRewardedAd
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.utils.ConflictDetector
import guru.ads.fusion.utils.IronSourceAdapterConflictException
import guru.ads.fusion.utils.log.Logger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The companion keeps the instance, and with it the Context given to obtain, in a static field,
 * which is what this suppression covers.
 */
@SuppressLint("StaticFieldLeak")
class GuruIronSourceAdsSdk private constructor(private val applicationContext: Context) :
    GuruAdsSdk() {

    private val logTag = "IronSourceAdsSdk"

    override val adPlatform = AdPlatform.ironSource

    private fun logDebug(message: String) = Logger.d(logTag, message)

    private fun logWarn(message: String) = Logger.w(logTag, message)

    private fun logInfo(message: String) = Logger.i(logTag, message)

    private fun logError(message: String, throwable: Throwable) =
        Logger.e(logTag, message, throwable)

    /**
     * Becomes true on the first call that passes the conflict check. A blank key clears it again;
     * a call that then stops on a failed init still blocks every later call.
     */
    private val initialized = AtomicBoolean(false)

    override fun initialize(adsProfile: AdsProfile, onCompleted: (GuruAdsSdk, Boolean) -> Unit) {
        try {
            // Runs before the guard, so a conflicting profile reports false on every call and
            // leaves the guard untouched.
            ConflictDetector.assertIronSourceAdapters(adsProfile.adPlatforms)
        } catch (e: IronSourceAdapterConflictException) {
            logError("ironsource adapter conflict!", e)
            onCompleted(this, false)
            return
        }

        // compareAndSet lets exactly one caller proceed even under concurrent calls; later callers
        // return without onCompleted ever being invoked for them.
        if (!initialized.compareAndSet(false, true)) {
            logWarn("call already initialized! ignore!")
            return
        }

        if (adsProfile.ironSourceAppKey.isNullOrBlank()) {
            logWarn("ironSourceAppKey isNullOrBlank")
            initialized.set(false)
            onCompleted(this, false)
            return
        }

        // Registers only when the context's applicationContext is an Application; otherwise no
        // pause/resume forwarding happens.
        ironSourceActivityLifecycleObserver.attach(applicationContext)

        if (adsProfile.debugMode) {
            IronSource.setAdaptersDebug(true)

            // Before initiating IronSource SDK
            IntegrationHelper.validateIntegration(applicationContext)
            IronSource.setMetaData("is_test_suite", "enable")
        }

        val initRequest = LevelPlayInitRequest.Builder(adsProfile.ironSourceAppKey)
        // Only an empty id is skipped; a whitespace-only id is still sent to LevelPlay.
        if (adsProfile.userId.isNotEmpty()) {
            initRequest.withUserId(adsProfile.userId)
            logDebug("set userId ${adsProfile.userId} success")
        } else {
            logDebug("userId is null")
        }

        val request = initRequest.build()
        // Ensures onCompleted is reported only once
        var isInvoked = false
        // If LevelPlay calls back more than once, only the first outcome, success or failure,
        // reaches onCompleted.
        val initListener = object : LevelPlayInitListener {
            override fun onInitFailed(error: LevelPlayInitError) {
                logWarn("IronSource initialization failed: (code: ${error.errorCode}) ${error.errorMessage}")
                if (!isInvoked) {
                    onCompleted(this@GuruIronSourceAdsSdk, false)
                    isInvoked = true
                }
            }

            override fun onInitSuccess(configuration: LevelPlayConfiguration) {
                logDebug("IronSource initialization success")
                if (!isInvoked) {
                    onCompleted(this@GuruIronSourceAdsSdk, true)
                    isInvoked = true
                }
            }
        }

        LevelPlay.init(applicationContext, request, initListener)
    }


    /**
     * No cross action is handled by this platform, so every action is reported as not processed.
     */
    override fun processCrossAction(action: AdsCrossAction): Boolean {
        return false
    }

    override fun obtainInterstitialAd(adConfig: AdConfig): GuruInterstitialAd {
        // getOrPut returns the cached ad when the cacheKey was seen before. Two configs with the
        // same cacheKey therefore share one ad, built from whichever config came first.
        return interstitialAds.getOrPut(adConfig.cacheKey) {
            GuruIronSourceInterstitialAd(
                applicationContext,
                adConfig,
                impressionDataDispatcher
            )
        }
    }

    override fun obtainRewardedAd(adConfig: AdConfig): GuruRewardedAd {
        return rewardedAds.getOrPut(adConfig.cacheKey) {
            GuruIronSourceRewardedAd(
                applicationContext,
                adConfig,
                impressionDataDispatcher
            )
        }
    }

    /**
     * The banner is bound to the Activity passed on the first call for its cacheKey; later calls
     * with another Activity get that same cached banner.
     */
    override fun obtainBannerAd(activity: Activity, adConfig: AdConfig): GuruBannerAd {
        return bannerAds.getOrPut(adConfig.cacheKey) {
            GuruIronSourceBannerAd(
                activity,
                adConfig,
                impressionDataDispatcher
            )
        }
    }

    /**
     * Like banners, an MRec keeps the Activity from the first call for its cacheKey.
     */
    override fun obtainMRecAd(activity: Activity, adConfig: AdConfig): GuruMRecAd {
        return mrecAds.getOrPut(adConfig.cacheKey) {
            GuruIronSourceMRecAd(
                activity,
                adConfig,
                impressionDataDispatcher
            )
        }
    }

    companion object {

        private var instance: GuruIronSourceAdsSdk? = null

        /**
         * Keyed by AdConfig.cacheKey and held in the companion, so cached ads live as long as the
         * class does, across every obtain call.
         */
        private val interstitialAds = HashMap<String, GuruIronSourceInterstitialAd>()

        private val rewardedAds = HashMap<String, GuruIronSourceRewardedAd>()

        private val bannerAds = HashMap<String, GuruIronSourceBannerAd>()

        private val mrecAds = HashMap<String, GuruIronSourceMRecAd>()

        /**
         * One shared observer; since only one initialize call passes the guard, it is registered
         * at most once per instance.
         */
        private val ironSourceActivityLifecycleObserver =
            object : Application.ActivityLifecycleCallbacks {
                fun attach(context: Context) {
                    (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(
                        this
                    )
                }

                // Fires for every activity in the application, not just ones showing ads, so
                // IronSource always sees the current foreground activity.
                override fun onActivityPaused(activity: Activity) {
                    IronSource.onPause(activity)
                }

                override fun onActivityResumed(activity: Activity) {
                    IronSource.onResume(activity)
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

                override fun onActivityStarted(activity: Activity) {}

                override fun onActivityStopped(activity: Activity) {}

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}


                override fun onActivityDestroyed(activity: Activity) {}
            }

        private val impressionDataDispatcher = GuruIronSourceImpressionDataDispatcher()

        /**
         * Double-checked creation: the Context from the first call is kept, and contexts passed
         * later are ignored.
         */
        fun obtain(applicationContext: Context): GuruIronSourceAdsSdk {
            return instance ?: synchronized(this) {
                instance ?: GuruIronSourceAdsSdk(applicationContext).also {
                    instance = it
                }
            }
        }

        /**
         * Runs once when the companion is initialized, so the dispatcher is listening before any
         * ad object is created.
         */
        init {
            IronSource.addImpressionDataListener(impressionDataDispatcher)
        }

    }
}
