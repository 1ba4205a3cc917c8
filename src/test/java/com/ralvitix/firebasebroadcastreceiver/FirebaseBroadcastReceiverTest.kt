/*
 * Checks the push path end to end: an FCM receive broadcast must lead to a JSON event posted to
 * the URL kept in the player preferences. receiveEvent starts a local HTTP server, writes the
 * preferences with its encoded URL, sends the broadcast and returns the parsed body. It also fills
 * the given map with the headers and method it saw. The tests check the headers, the event fields
 * and the time format, and that an unusable URL is only logged.
 */
package com.ralvitix.firebasebroadcastreceiver

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FirebaseBroadcastReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private var server: HttpServer? = null
    /**
     * Accepts only ASCII digits in a yyyy-MM-ddTHH:mm:ssZ shape with no fractions and no numeric
     * offset.
     */
    private val isoUtcTime = Regex("[0-9]{4}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}Z")

    @After
    fun stopServer() {
        // server stays null in a test that starts none.
        server?.stop(0)
    }

    private fun savePrefs(eventUrl: String) {
        app.getSharedPreferences(app.packageName + ".v2.playerprefs", Context.MODE_PRIVATE).edit()
            .putString("IPM_X_APP_ID", "app-1").putString("IPM_TOKEN", "token-1").putString("IPM_UID", "uid-1")
            .putString("androidId", "android-1").putString("appCountry", "US").putString("appIdentifier", "com.example.game")
            .putString("appVersion", "1.2.0").putString("deviceCountry", "DE").putString("deviceId", "device-1")
            .putString("deviceToken", "fcm-token").putString("eventUrl", eventUrl).commit()
    }

    private fun sendFcm() {
        app.sendBroadcast(Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.packageName)
            .putExtra("serverParams", "{\"campaign\":\"c1\"}"))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun receiveEvent(headers: MutableMap<String, String?> = mutableMapOf()): JsonObject {
        val received = CountDownLatch(1)
        // Written on the server's thread and read after await(); the latch's countDown and await
        // pair makes the write visible here.
        var body = ""
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/events") { exchange ->
                body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
                listOf("X-APP-ID", "X-ACCESS-TOKEN", "X-UID", "Content-Type")
                    .forEach { headers[it] = exchange.requestHeaders.getFirst(it) }
                headers["method"] = exchange.requestMethod
                exchange.sendResponseHeaders(204, -1)
                exchange.close()
                received.countDown()
            }
            start()
        }
        // The URL is stored encoded with its query, so the post arrives only if the value is
        // decoded before use. HttpServer matches the context by path, so ?source=fcm does not
        // change the route.
        savePrefs(URLEncoder.encode("http://127.0.0.1:${server!!.address.port}/events?source=fcm", "UTF-8"))

        sendFcm()

        // Fails the test after ten seconds without a request instead of hanging.
        assertTrue(received.await(10, TimeUnit.SECONDS))
        return JsonParser.parseString(body).asJsonObject
    }

    @Test
    fun broadcastPostsDeviceReceiveToTheEventServer() {
        val headers = mutableMapOf<String, String?>()
        val event = receiveEvent(headers)

        assertEquals("POST", headers["method"])
        assertEquals("app-1", headers["X-APP-ID"])
        assertEquals("token-1", headers["X-ACCESS-TOKEN"])
        assertEquals("uid-1", headers["X-UID"])
        assertTrue(headers["Content-Type"]!!.startsWith("application/json"))
        assertEquals("DeviceReceive", event["eventType"].asString)
        // serverParams arrives as the extra's raw JSON string, not as a nested object.
        assertEquals("{\"campaign\":\"c1\"}", event["serverParams"].asString)
        assertTrue(event["appEventTime"].asString.matches(isoUtcTime))
        val device = event["deviceData"].asJsonObject
        mapOf("uid" to "uid-1", "androidId" to "android-1", "appCountry" to "US", "appIdentifier" to "com.example.game",
            "appVersion" to "1.2.0", "deviceCountry" to "DE", "deviceId" to "device-1", "deviceToken" to "fcm-token",
            "deviceType" to "android", "pushDeviceType" to "android")
            .forEach { (key, value) -> assertEquals(key, value, device[key].asString) }
        // These values depend on the host, so only their presence is checked. Gson leaves out null
        // fields by default, so has() fails for any field left unset.
        listOf("brand", "language", "locale", "model", "timezone").forEach { assertTrue(it, device.has(it)) }
    }

    @Test
    fun eventTimeKeepsAsciiDigitsUnderAPersianLocale() {
        val before = Locale.getDefault()
        // Restored in finally so the changed default locale cannot leak into later tests.
        Locale.setDefault(Locale("fa", "IR"))
        try {
            assertTrue(receiveEvent()["appEventTime"].asString.matches(isoUtcTime))
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun emptyEventUrlIsLoggedWithoutThrowing() {
        savePrefs("")

        sendFcm()

        val deadline = System.currentTimeMillis() + 10_000
        // The failure may be logged after the broadcast returns, so the test polls ShadowLog every
        // 20 ms for up to ten seconds; nothing may throw meanwhile.
        while (ShadowLog.getLogsForTag("EventPush").none { it.msg.startsWith("post event failed") }) {
            assertTrue("no failure logged", System.currentTimeMillis() < deadline)
            Thread.sleep(20)
        }
    }
}
