/*
 * Provides an AdMob-backed ads SDK: a single process-wide instance returned by obtain, an
 * initialize that runs only once, and factories that reuse one ad object per config cache key.
 * Initialization starts MobileAds on an IO coroutine and delivers the result to the caller on the
 * main thread. Ad objects live in companion-level maps, so they are shared across the whole
 * process.
 */
package guru.ads.fusion.admob

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

import guru.ads.fusion.core.AdConfig
import guru.ads.fusion.core.AdsCrossAction
import guru.ads.fusion.core.AdsProfile
import guru.ads.fusion.core.GuruAdsSdk
import guru.ads.fusion.core.banner.GuruBannerAd
import guru.ads.fusion.core.interstitial.GuruInterstitialAd
import guru.ads.fusion.core.mrec.GuruMRecAd
import guru.ads.fusion.core.rewarded.GuruRewardedAd
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.utils.log.Logger

import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GuruAdMobAdsSdk private constructor(private val applicationContext: Context) : GuruAdsSdk() {

    override val adPlatform: AdPlatform = AdPlatform.AdMob

    /**
     * AdMob never handles cross actions; this always returns false.
     */
    override fun processCrossAction(action: AdsCrossAction): Boolean = false

    override fun initialize(adsProfile: AdsProfile, onCompleted: (GuruAdsSdk, success: Boolean) -> Unit) {
        // Only the first call flips the flag and proceeds. Later calls log a warning and return
        // without ever invoking onCompleted.
        if(!initialized.compareAndSet(false, true)){
            logWarn("call already initialized! ignore!")
            return
        }

        // The test-device configuration is applied before the initializing coroutine is launched,
        // so it is in place before AdMob starts.
        if(adsProfile.debugMode) {
            // In debugMode configure test devices.
            val requestConfiguration = RequestConfiguration.Builder()
                .setTestDeviceIds(listOf("ABCDEF012345"))
                .build()

            MobileAds.setRequestConfiguration(requestConfiguration)
        }

        CoroutineScope(Dispatchers.IO).launch {
            logDebug("Admob start initializing")

            try{
                // Success is reported as true whatever status the listener receives. False is
                // reported only when initialize throws.
                MobileAds.initialize(applicationContext) { status ->
                    logDebug("AdMob initialization completed with status: $status")
                    // Switches to Main so onCompleted runs on the main thread, whatever thread
                    // AdMob uses for its listener.
                    CoroutineScope(Dispatchers.Main).launch {
                        onCompleted.invoke(this@GuruAdMobAdsSdk, true)
                    }
                }
            }catch (ex: Exception){
                Logger.e(TAG, "Admob sdk initialize failed", ex)
                CoroutineScope(Dispatchers.Main).launch {
                    onCompleted.invoke(this@GuruAdMobAdsSdk, false)
                }
            }
        }
    }

    override fun obtainInterstitialAd(adConfig: AdConfig): GuruInterstitialAd {
        // Returns the cached ad when the cache key was seen before, so two configs with equal
        // cacheKey share one object. The map is a plain HashMap with no locking.
        return interstitialAds.getOrPut(adConfig.cacheKey) {
            GuruAdMobInterstitialAd(applicationContext, adConfig)
        }
    }

    override fun obtainRewardedAd(adConfig: AdConfig): GuruRewardedAd {
        return rewardedAds.getOrPut(adConfig.cacheKey) {
            GuruAdMobRewardedAd(applicationContext, adConfig)
        }
    }

    override fun obtainBannerAd(activity: Activity, adConfig: AdConfig): GuruBannerAd {
        return bannerAds.getOrPut(adConfig.cacheKey) {
            // The cached banner keeps the Activity from its first request. A later call with
            // another activity but the same cacheKey gets that earlier ad.
            GuruAdMobBannerAd(activity, adConfig)
        }
    }

    override fun obtainMRecAd(activity: Activity, adConfig: AdConfig): GuruMRecAd {
        return mrecAds.getOrPut(adConfig.cacheKey) {
            GuruAdMobMRecAd(activity, adConfig)
        }
    }

    companion object{
        private const val TAG = "AdMobAdsSdk"

        private var instance: GuruAdMobAdsSdk? = null

        private val interstitialAds = HashMap<String, GuruAdMobInterstitialAd>()
        private val rewardedAds = HashMap<String, GuruAdMobRewardedAd>()
        private val bannerAds = HashMap<String, GuruAdMobBannerAd>()
        private val mrecAds = HashMap<String, GuruAdMobMRecAd>()

        fun obtain(applicationContext: Context): GuruAdMobAdsSdk {
            // Double-checked creation: the unlocked fast path skips synchronization once an
            // instance exists. The second check inside the lock stops two threads from both
            // constructing one. The context passed on later calls is ignored.
            return instance ?: synchronized(this){
                instance ?: GuruAdMobAdsSdk(applicationContext).also{
                    instance = it
                }
            }
        }
    }

    private fun logInfo(message: String){
        Logger.i(TAG, message)
    }

    private fun logDebug(message: String){
        Logger.d(TAG, message)
    }

    private fun logWarn(message: String){
        Logger.w(TAG, message)
    }

    private val initialized = AtomicBoolean(false)

    private val handler = Handler(Looper.getMainLooper())
}
