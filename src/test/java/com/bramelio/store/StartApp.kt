package com.bramelio.store

import android.os.Looper
import android.view.View
import com.facebook.internal.FacebookInitProvider
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The README's start command: Robolectric plays Android, launching MainActivity as the launcher would,
// and this prints what the app loaded and showed.
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // Android creates the manifest's init providers at process start
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.bramelio.store.firebaseinitprovider")
        // Both providers are set up before the activity is built, as at process start.
        Robolectric.setupContentProvider(FacebookInitProvider::class.java, "com.bramelio.store.FacebookInitProvider")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Running the main looper's queued work lets posted startup tasks happen before anything
        // is printed.
        shadowOf(Looper.getMainLooper()).idle()
        val binding = activity.binding
        val webView = shadowOf(binding.webView)
        fun shown(view: View) = if (view.visibility == View.VISIBLE) "shown" else "hidden"
        println("Waypoint Shop started: ${activity.title}")
        println("WebView loaded: ${webView.lastLoadedUrl}")
        println("JS bridge 'Android': ${webView.getJavascriptInterface("Android")?.javaClass?.name}")
        println("Splash ${shown(binding.splash)}, logo animating: ${binding.logo.animation != null}, bottom navigation ${shown(binding.bottomNavigation)}")
        // The WebView reports the first page finished
        webView.webViewClient.onPageFinished(binding.webView, webView.lastLoadedUrl)
        println("After the first page finished: splash ${shown(binding.splash)}, bottom navigation ${shown(binding.bottomNavigation)}")
        val menu = binding.bottomNavigation.menu
        // Tab titles are listed in menu order, separated by commas.
        println("Tabs: " + (0 until menu.size()).joinToString { menu.getItem(it).title.toString() })
    }
}
