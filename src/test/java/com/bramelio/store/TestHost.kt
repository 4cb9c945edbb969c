/*
 * Helpers for Robolectric tests that start the app's activities, drive the main looper, call the
 * page's JavaScript bridge and stand in for the shop's server. start registers the init content
 * providers, grants the notification permission and builds the activity, then idles the looper.
 * idle, until and js each run the main looper so that posted work finishes before a test checks
 * state. Shop is a JUnit rule: its MockWebServer starts before each test, and the app's `client`
 * property is replaced with one that sends every request to that server.
 */
package com.bramelio.store

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.provider.FirebaseInitProvider
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

// The hosts' part in the tests: Android's process start, the WebView, and the shop's server.

fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
    // Android creates the manifest's init providers at process start
    Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.bramelio.store.firebaseinitprovider")
    Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.bramelio.store.FacebookInitProvider")
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    // setup() takes the activity through create, start and resume. The trailing idle then runs
    // whatever the launch posted to the main looper.
    return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun until(condition: () -> Boolean) {
    // 250 tries with a 20 ms sleep give the 5 s in the message. An already true condition returns
    // after one idle, with no sleep.
    repeat(250) {
        idle()
        if (condition()) return
        Thread.sleep(20)
    }
    fail("condition not met in 5 s")
}

fun saveProfile(email: String, userId: Int = 0) {
    api().save_profile_details(RuntimeEnvironment.getApplication(), email, "Jane Doe", "https://photos.example/jane.png")
    api().save_user_id(RuntimeEnvironment.getApplication(), userId)
}

val Activity.web: ShadowWebView get() = shadowOf(findViewById<WebView>(R.id.webView))

// The page calling the JS bridge `Android`
fun Activity.js(name: String, vararg args: Any): Any? {
    val bridge = web.getJavascriptInterface("Android")
    // first throws NoSuchElementException when no method has that name. With overloads, the one
    // picked depends on declaredMethods order, which Java leaves unspecified.
    val method = bridge.javaClass.declaredMethods.first { it.name == name }
    method.isAccessible = true
    // The args must match the parameter types after boxing. The idle afterwards runs the work the
    // bridge method posted.
    return method.invoke(bridge, *args).also { idle() }
}

/**
 * Each call removes the intent it returns, so repeated calls walk through the launches in order
 * and give null when none are left.
 */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

// The shop's API, reached through the app's own `client` with the host rewritten
class Shop : ExternalResource() {
    /**
     * With fail-fast set, a request that arrives when nothing is queued gets a failure response at
     * once instead of waiting for an answer.
     */
    val server = MockWebServer().apply { dispatcher = QueueDispatcher().apply { setFailFast(true) } }

    override fun before() {
        server.start()
        client = OkHttpClient.Builder().addInterceptor { chain ->
            val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }.build()
    }

    override fun after() = server.shutdown()

    fun answer(body: String) = server.enqueue(MockResponse().setBody(body))

    fun posted(): Map<String, String> {
        val request = server.takeRequest(5, TimeUnit.SECONDS) ?: throw AssertionError("nothing posted")
        return request.body.readUtf8().split("&").associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
    }
}
