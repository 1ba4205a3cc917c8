/*
 * Runs the ads SDK end to end on Robolectric's Android host. It initializes the MAX SDK, loads and
 * shows an interstitial, then loads, shows and hides a banner. Last, it sends a push broadcast
 * whose event is posted to a local HTTP server. Each ad reports through printer, so the outcome is
 * read from standard output, not checked by assertions. Work posted to the main looper runs only
 * when idle() drains it, so each step that waits on a callback is followed by idle().
 */
package guru.ads.fusion.example

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import guru.ads.fusion.core.AdConfig
import guru.ads.fusion.core.AdsProfile
import guru.ads.fusion.core.GuruAdListener
import guru.ads.fusion.core.LoadFailedInfo
import guru.ads.fusion.core.banner.BannerShowRequest
import guru.ads.fusion.core.interstitial.InterstitialShowRequest
import guru.ads.fusion.engine.AdPlatform
import guru.ads.fusion.engine.BannerPosition
import guru.ads.fusion.engine.FusionAd
import guru.ads.fusion.engine.FusionError
import guru.ads.fusion.max.GuruMaxAdsSdk
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The example of the README, run with `mvn -B -Pexample test`: Robolectric plays the Android host,
 * the stand-ins of stubs/ play the ad networks and a local HTTP server plays the event server.
 */
@RunWith(RobolectricTestRunner::class)
class FusionExample {
    /**
     * Overrides only the six events this run prints; clicks, rewards and banner expansion keep the
     * listener's empty defaults.
     */
    private val printer = object : GuruAdListener {
        override fun onAdLoaded(ad: FusionAd) = println("loaded ${ad.adType}")
        override fun onAdLoadFailed(loadFailedInfo: LoadFailedInfo) = println("load failed ${loadFailedInfo.error.message}")
        override fun onAdDisplayed(ad: FusionAd) = println("displayed ${ad.adType}")
        override fun onAdDisplayFailed(ad: FusionAd, error: FusionError) = println("display failed ${error.message}")
        override fun onAdHidden(ad: FusionAd) = println("hidden ${ad.adType}")
        override fun onAdRevenuePaid(ad: FusionAd) = println("revenue paid ${ad.adType}")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val sdk = GuruMaxAdsSdk.obtain(activity.application)
        sdk.initialize(AdsProfile("sdk-key", userId = "player-1", adPlatforms = listOf(AdPlatform.MAX))) { _, ok ->
            println("initialized: $ok")
        }
        idle()

        // The listener is set before load() so that no event of the load goes unprinted.
        val interstitial = sdk.obtainInterstitialAd(AdConfig(1, "interstitial-unit")).apply { listener = printer }
        interstitial.load()
        idle()
        interstitial.show(activity, InterstitialShowRequest("level-end"))
        idle()

        val banner = sdk.obtainBannerAd(activity, AdConfig(1, "banner-unit")).apply { listener = printer }
        banner.load()
        idle()
        // show() and hide() return whether the call succeeded; both results are printed rather
        // than asserted.
        println("banner shown: ${banner.show(BannerShowRequest(BannerPosition.bottom, 0f))}")
        println("banner hidden: ${banner.hide()}")

        val received = CountDownLatch(1)
        // Port 0 lets the OS pick a free port, and eventUrl reads the chosen one back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Headers normalizes names to an upper-case first letter and a lower-case rest. So a sent
        // X-APP-ID arrives as X-app-id and Content-Type as Content-type, which are the forms this
        // filter matches.
        server.createContext("/events") { exchange ->
            exchange.requestHeaders.filterKeys { it.startsWith("X-") || it == "Content-type" }
                .forEach { (name, values) -> println("$name: ${values.joinToString()}") }
            println(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            // A length of -1 declares an empty response body. countDown() comes last, so the main
            // thread wakes only after the request was printed.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
            received.countDown()
        }
        server.start()
        val eventUrl = "http://127.0.0.1:${server.address.port}/events"
        // The push path takes its header values, device token and target URL from these
        // preferences; eventUrl is stored URL-encoded.
        activity.getSharedPreferences(activity.packageName + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
            .putString("IPM_X_APP_ID", "app-id").putString("IPM_TOKEN", "token").putString("IPM_UID", "player-1")
            .putString("deviceToken", "fcm-token").putString("eventUrl", URLEncoder.encode(eventUrl, "UTF-8")).commit()
        // An FCM receive broadcast scoped to this package; serverParams travels into the posted
        // event as a raw JSON string.
        activity.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.packageName)
            .putExtra("serverParams", "{\"campaign\":\"winter\"}"))
        idle()
        // await gives false after ten seconds without a request, and that result is printed, not
        // asserted.
        println("event received: ${received.await(10, TimeUnit.SECONDS)}")
        server.stop(0)
    }
}
