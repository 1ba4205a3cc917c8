/*
 * Sets up AppLovin MAX mediation for the app and hands out ad objects for each format. One shared
 * instance is obtained through obtain, and initialize must run before ads are used. initialize
 * passes the profile's identifiers and options to Amazon, PubMatic OpenWrap, InMobi, TradPlus and
 * AppLovin, then starts the AppLovin SDK. Interstitial, rewarded and fullscreen native ads are
 * kept in shared maps keyed by cacheKey and reused. Banner and MREC ads are built fresh for the
 * given Activity.
 */
package guru.ads.fusion.max

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.mediation.MaxSegment
import com.applovin.mediation.MaxSegmentCollection
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.android.gms.ads.MobileAds
import com.inmobi.sdk.InMobiSdk
import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.models.POBApplicationInfo
import com.pubmatic.sdk.common.models.POBExternalUserId
import com.tradplus.ads.base.network.TPSettingManager
import com.tradplus.ads.base.network.response.UserDataInfo
import guru.ads.fusion.core.AdConfig
import guru.ads.fusion.core.AdsCrossAction
import guru.ads.fusion.core.AdsProfile
import guru.ads.fusion.core.GuruAdsSdk
import guru.ads.fusion.core.banner.GuruBannerAd
import guru.ads.fusion.core.fullscreennative.GuruFullscreenNativeAd
import guru.ads.fusion.core.interstitial.GuruInterstitialAd
import guru.ads.fusion.core.mrec.GuruMRecAd
import guru.ads.fusion.core.rewarded.GuruRewardedAd
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.utils.AdsHelper
import guru.ads.fusion.utils.log.Logger
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class GuruMaxAdsSdk private constructor(private val applicationContext: Context) : GuruAdsSdk() {
    override val adPlatform: AdPlatform = AdPlatform.MAX

    companion object {
        /**
         * Set once by obtain. The context passed on that first call is the one every later caller
         * gets, whatever context they pass.
         */
        private var instance: GuruMaxAdsSdk? = null
        /**
         * These caches live in the companion, so they outlive any single instance. The first ad
         * built for a cacheKey is returned on every later request with that key.
         */
        private val interstitialAds: MutableMap<String, GuruMaxInterstitialAd> = ConcurrentHashMap()
        private val rewardedAds: MutableMap<String, GuruRewardedAd> = ConcurrentHashMap()
        private val fullscreenNativeAds: MutableMap<String, GuruFullscreenNativeAd> = ConcurrentHashMap()
        fun obtain(applicationContext: Context): GuruMaxAdsSdk {
            return instance ?: synchronized(this) {
                instance ?: GuruMaxAdsSdk(applicationContext).also { instance = it }
            }
        }
    }

    /**
     * Flipped by the first initialize call, so later calls return at once.
     */
    private val initialized = AtomicBoolean(false)

    private val handler: Handler = Handler(Looper.getMainLooper())

    private fun logDebug(message: String) {
        Logger.d("MaxAdsSdk", message)
    }

    private fun logInfo(message: String) {
        Logger.i("MaxAdsSdk", message)
    }

    private fun logWarn(message: String) {
        Logger.w("MaxAdsSdk", message)
    }

    /**
     * The token reaches InMobi, OpenWrap and TradPlus only when AdsHelper.setUid2Token reports
     * success. A null token or a rejected one leaves those SDKs untouched.
     */
    private fun updateUid2Token(token: String?) {
        if (token != null) {
            if (AdsHelper.setUid2Token(token)) {
                logDebug("set uid2Token success $token")
                InMobiSdk.setPublisherProvidedUnifiedId(JSONObject().apply {
                    put("uidapi.com", token)
                })

                val externalUserId = POBExternalUserId(
                    "uidapi.com", token
                )
                // 更改 ATYPE（可选）
                // 根据用户 ID 属于的群组，可选择 AType 值。
                externalUserId.atype = 1
                OpenWrapSDK.addExternalUserId(externalUserId)

                val info = UserDataInfo()
                info.setAdvertisingToken(token)
                TPSettingManager.getInstance().userDataInfo = info

            }

        }
    }

    /**
     * The flag is set before the key check. If maxSdkKey is blank, onCompleted receives false and
     * the flag is cleared, so a later call can retry.
     */
    override fun initialize(adsProfile: AdsProfile, onCompleted: (GuruAdsSdk, Boolean) -> Unit) {
        if (initialized.compareAndSet(false, true).not()) {
            logWarn("call already initialized! ignore!")
            return
        }

        if (adsProfile.maxSdkKey.isNullOrBlank()) {
            logWarn("maxSdkKey isNullOrBlank")
            initialized.set(false)
            onCompleted(this, false)
            return
        }
        val amazonAppId = adsProfile.amazonAppId
        // Amazon registration and its MRAID, geolocation and logging options are applied only when
        // an app id is present.
        if (amazonAppId.isNullOrBlank().not()) {
            AdRegistration.getInstance(amazonAppId, applicationContext)
            AdRegistration.setMRAIDSupportedVersions(arrayOf("1.0", "2.0", "3.0"))
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
            AdRegistration.useGeoLocation(true)
            AdRegistration.enableLogging(adsProfile.debugMode)
        }
        val pubmaticStoreUrl = adsProfile.pubmaticStoreUrl
        if (pubmaticStoreUrl.isNullOrBlank().not()) {
            val applicationInfo = POBApplicationInfo()
            // A malformed store URL throws here. The error is logged and the PubMatic application
            // info is still set, just without storeURL.
            try {
                applicationInfo.apply {
                    storeURL = URL(pubmaticStoreUrl)
                }
            } catch (e: Throwable) {
                logWarn("set pubmatic Store url error $e")
            }
            OpenWrapSDK.setApplicationInfo(applicationInfo)
        }
        // updateUid2Token ignores null too. This outer check only skips the call.
        if (adsProfile.uid2Token != null)
            updateUid2Token(adsProfile.uid2Token)

        val initConfigBuilder =
            AppLovinSdkInitializationConfiguration.builder(adsProfile.maxSdkKey, applicationContext)
        // The "max" mediation provider is set on the builder before build(), since the built
        // configuration is what AppLovin receives.
        initConfigBuilder.setMediationProvider("max")

        MaxSegmentCollection.builder().run {
            // Only segments with a positive key and at least one value are added. For example, key
            // 0 with values [1] is dropped, and key 3 with values [] is dropped too. An empty
            // segments list still yields an empty collection.
            adsProfile.segments.segments.filter { it.key > 0 && it.values.isNotEmpty() }.forEach {
                addSegment(MaxSegment(it.key, it.values))
                logInfo("addSegment ${it.key} ${it.values}")
            }
            initConfigBuilder.setSegmentCollection(build())
        }

        val initConfig = initConfigBuilder.build()

        // Settings are changed before AppLovinSdk.initialize is called, so the user id, mute,
        // logging and extra parameters are already in place when the SDK starts.
        AppLovinSdk.getInstance(applicationContext).settings?.also {
            if (adsProfile.userId.isNotEmpty()) {
                it.userIdentifier = adsProfile.userId
                logDebug("set userId" + adsProfile.userId + " success")
            } else {
                logDebug("userId is null")
            }
            it.isMuted = true // Muted by default
            it.isVerboseLogging = adsProfile.debugMode
            it.setExtraParameter("enable_black_screen_fixes", "true")

            // Ad unit ids are sent as one comma-joined string, so ["a","b"] becomes "a,b". A null
            // or empty list leaves the parameter unset.
            adsProfile.maxB2BDisabledAdUnitIds?.let { ids ->
                if (ids.isNotEmpty()) {
                    logDebug("disable_b2b_ad_unit_ids " + adsProfile.maxB2BDisabledAdUnitIds)
                    it.setExtraParameter(
                        "disable_b2b_ad_unit_ids", ids.joinToString(",")
                    )
                }
            }
        }

        // onCompleted is reported only once, even if the callback fires again
        var completed = false
        // onCompleted always receives true, whatever the SDK configuration holds.
        AppLovinSdk.getInstance(applicationContext).initialize(initConfig) {
            if (!completed) {
                onCompleted(this, true)
            }
            logDebug("AppLovinSdk initializeSdk success")
            completed = true
            // When the profile lists AdPlatform.adMob, MobileAds is not initialized here.
            // Otherwise it starts on an IO coroutine, and any exception it throws is only logged.
            if (adsProfile.adPlatforms.contains(AdPlatform.adMob))
                return@initialize

            CoroutineScope(Dispatchers.IO).launch {
                try {
                    MobileAds.initialize(applicationContext) {
                        logInfo("MobileAds initialize completed!")
                    }
                } catch (e: Exception) {
                    Logger.e("MaxAdsSdk", "AdMob in max initialize failed", e)
                }
            }
        }

    }

    /**
     * Not cached: each call builds a new banner bound to the given Activity.
     */
    override fun obtainBannerAd(activity: Activity, adConfig: AdConfig): GuruBannerAd {
        return GuruMaxBannerAd(activity, adConfig)
    }

    /**
     * Keyed by cacheKey, so two configs with the same key share one ad object.
     */
    override fun obtainFullscreenNativeAd(
        adConfig: AdConfig
    ): GuruFullscreenNativeAd? {
        val cacheKey = adConfig.cacheKey
        return fullscreenNativeAds[cacheKey] ?: GuruMaxFullscreenNativeAd(
            applicationContext,
            adConfig
        ).also { fullscreenNativeAds[cacheKey] = it }
    }

    override fun obtainInterstitialAd(
        adConfig: AdConfig
    ): GuruInterstitialAd {
        val cacheKey = adConfig.cacheKey
        return interstitialAds[cacheKey] ?: GuruMaxInterstitialAd(
            applicationContext,
            adConfig
        ).also { interstitialAds[cacheKey] = it }
    }

    /**
     * Like banners, each call builds a new MREC bound to the given Activity.
     */
    override fun obtainMRecAd(activity: Activity, adConfig: AdConfig): GuruMRecAd {
        return GuruMaxMRecAd(activity, adConfig)
    }

    override fun obtainRewardedAd(adConfig: AdConfig): GuruRewardedAd {
        val cacheKey = adConfig.cacheKey
        return rewardedAds[cacheKey] ?: GuruMaxRewardedAd(
            applicationContext,
            adConfig
        ).also { rewardedAds[cacheKey] = it }
    }

    /**
     * Returns true for every action and does nothing with it.
     */
    override fun processCrossAction(action: AdsCrossAction): Boolean {
        return true
    }

}
