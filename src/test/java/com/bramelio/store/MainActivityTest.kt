/*
 * Exercises MainActivity, a shell around a WebView that shows the shop, under Robolectric. It
 * covers the start URL, splash and bottom navigation, and how finished and visited pages set the
 * tab, the status bar and the login or studio screens. It also covers which links leave the app,
 * load errors, the file chooser, the JavaScript bridge registered as "Android", Play purchases,
 * FCM registration and the install referrer. Page loads are simulated by pushing history entries
 * and firing the WebViewClient callbacks by hand, and bridge methods are called through main.js.
 * Server traffic is answered and captured by the Shop rule.
 */
package com.bramelio.store

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import androidx.core.content.ContextCompat
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A fresh server for each test: replies are queued with answer and sent requests are read back
     * with posted.
     */
    @get:Rule val shop = Shop()

    private val home = "https://waypointshop.example/home/shop"

    /**
     * Robolectric's WebView loads nothing, so the URL is pushed to history first, making it the
     * WebView's current page before onPageFinished runs.
     */
    private fun pageFinished(main: MainActivity, url: String) {
        main.web.pushEntryToHistory(url)
        main.web.webViewClient.onPageFinished(main.binding.webView, url)
    }

    /**
     * The same fake for doUpdateVisitedHistory, the callback that selects the tab and opens login
     * or studio screens in the tests below.
     */
    private fun visited(main: MainActivity, url: String) {
        main.web.pushEntryToHistory(url)
        main.web.webViewClient.doUpdateVisitedHistory(main.binding.webView, url, false)
    }

    private fun color(main: MainActivity, id: Int) = ContextCompat.getColor(main, id)

    @Test
    fun startShowsSplashThenTheStartPageWithNavigationAndBridge() {
        val main = start(MainActivity::class.java)
        // With no stored profile the start URL carries user id 0 and a fallback contact email;
        // storeProfileStartsWithItsUserIdAndEmail shows both replaced by the stored values.
        assertEquals("https://shop.example/appstartup/0/contact@shop.example", main.web.lastLoadedUrl)
        assertTrue(main.web.getJavascriptInterface("Android") != null)
        assertEquals(View.VISIBLE, main.binding.splash.visibility)
        assertTrue(main.binding.logo.animation != null)
        assertEquals(View.GONE, main.binding.bottomNavigation.visibility)

        pageFinished(main, home)
        assertEquals(View.GONE, main.binding.splash.visibility)
        assertEquals(View.VISIBLE, main.binding.bottomNavigation.visibility)
        // The status bar colour follows the page: the shop home gets webAppBGColor, and the
        // dashboard page switches it to colorPrimary.
        assertEquals(color(main, R.color.webAppBGColor), main.window.statusBarColor)
        pageFinished(main, "https://waypointshop.example/home/dashboard")
        assertEquals(color(main, R.color.colorPrimary), main.window.statusBarColor)
    }

    @Test
    fun storedProfileStartsWithItsUserIdAndEmail() {
        saveProfile("jane@example.com", 7)
        val main = start(MainActivity::class.java)
        assertEquals("https://shop.example/appstartup/7/jane@example.com", main.web.lastLoadedUrl)
        assertTrue(main.loggedIn)
    }

    @Test
    fun returnFromPaymentOpensOrdersOnSuccessElsePayment() {
        val paid = start(MainActivity::class.java, Intent().putExtra("paymentStatus", "success"))
        assertEquals("https://waypointshop.example/account/orders", paid.web.lastLoadedUrl)
        val failed = start(MainActivity::class.java, Intent().putExtra("paymentStatus", "failed"))
        assertEquals("https://waypointshop.example/checkout/payment", failed.web.lastLoadedUrl)
    }

    @Test
    fun bottomNavigationPushesHistoryInTheCurrentSectionOrAsksToLogIn() {
        val main = start(MainActivity::class.java)
        pageFinished(main, home)
        val navigation = main.binding.bottomNavigation
        // From /home/shop the Designs tab pushes /home/feed through window.home; once the page is
        // /account/orders, Bag pushes through window.account. As these cases show, the JS object
        // is named by the current page's first path segment.
        navigation.selectedItemId = R.id.bottomNavigationDesigns
        assertEquals("javascript:window.home.pushHistory('/home/feed')", main.web.lastLoadedUrl)
        main.web.pushEntryToHistory("https://waypointshop.example/account/orders")
        navigation.selectedItemId = R.id.bottomNavigationBag
        assertEquals("javascript:window.account.pushHistory('/checkout/bag')", main.web.lastLoadedUrl)

        // Logged out: Likes and Profile open the login screen, which comes back to this page
        for (tab in listOf(R.id.bottomNavigationCreate, R.id.bottomNavigationProfile)) {
            // Pushed again each round so pastUrl is this page and not whatever the previous tab
            // left behind.
            main.web.pushEntryToHistory("https://waypointshop.example/account/orders")
            navigation.selectedItemId = tab
            val login = nextStarted()!!
            assertEquals(LoginActivity::class.java.name, login.component!!.className)
            assertEquals("https://waypointshop.example/account/orders", login.getStringExtra("pastUrl"))
        }

        // Set directly instead of through sign-in; the same tab now navigates in place and starts
        // no activity.
        main.loggedIn = true
        navigation.selectedItemId = R.id.bottomNavigationProfile
        assertEquals("javascript:window.account.pushHistory('/account/profile')", main.web.lastLoadedUrl)
        assertNull(nextStarted())
    }

    @Test
    fun visitedPagesSetTheTabAndOpenLoginOrStudio() {
        val main = start(MainActivity::class.java)
        visited(main, "https://waypointshop.example/checkout/bag")
        // Until the first page has finished, visited pages leave the tab alone.
        assertFalse(main.binding.bottomNavigation.menu.findItem(R.id.bottomNavigationBag).isChecked) // not before the first page
        pageFinished(main, home)

        visited(main, "https://waypointshop.example/checkout/bag")
        assertTrue(main.binding.bottomNavigation.menu.findItem(R.id.bottomNavigationBag).isChecked)
        // The bag page hides the bottom navigation and the feed page shows it again.
        assertEquals(View.GONE, main.binding.bottomNavigation.visibility)
        visited(main, "https://waypointshop.example/home/feed")
        assertTrue(main.binding.bottomNavigation.menu.findItem(R.id.bottomNavigationDesigns).isChecked)
        assertEquals(View.VISIBLE, main.binding.bottomNavigation.visibility)

        visited(main, "https://waypointshop.example/login")
        val login = nextStarted()!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Here pastUrl is only the path of the page that was current before /login, whereas the
        // bottom navigation hands over the full URL.
        assertEquals("/home/feed", login.getStringExtra("pastUrl"))

        // Set directly; the studio screen receives this id and the activity's userCountry as
        // extras.
        main.userid = 7
        visited(main, "https://waypointshop.example/studio/new")
        val studio = nextStarted()!!
        assertEquals(DesignActivity::class.java.name, studio.component!!.className)
        assertEquals(7, studio.getIntExtra("userid", 0))
        assertEquals(main.userCountry, studio.getStringExtra("country"))
    }

    @Test
    fun afterLoginTheFirstFinishedPageGoesBackToThePastUrlOnce() {
        val main = start(MainActivity::class.java, Intent().putExtra("pastUrl", "/account/likes"))
        pageFinished(main, home)
        // The first finished page after login pushes pastUrl once; the second finished page pushes
        // nothing new, so the last URL is still the earlier push.
        assertEquals("javascript:window.home.pushHistory('/account/likes')", main.web.lastLoadedUrl)
        pageFinished(main, "https://waypointshop.example/account/likes")
        assertEquals("javascript:window.home.pushHistory('/account/likes')", main.web.lastLoadedUrl)

        val quoted = start(MainActivity::class.java, Intent().putExtra("pastUrl", "/search?q=it's"))
        pageFinished(quoted, home)
        // The Kotlin "\\'" is a backslash and a quote, so the apostrophe cannot close the
        // single-quoted JS string.
        assertEquals("javascript:window.home.pushHistory('/search?q=it\\'s')", quoted.web.lastLoadedUrl)
    }

    @Test
    fun linksOffTheShopOpenInAnotherApp() {
        val main = start(MainActivity::class.java)
        val client = main.web.webViewClient
        // false means the WebView loads shop pages itself; every other host returns true and goes
        // to ACTION_VIEW.
        assertFalse(client.shouldOverrideUrlLoading(main.binding.webView, "https://waypointshop.example/product/1"))
        assertNull(nextStarted())
        assertTrue(client.shouldOverrideUrlLoading(main.binding.webView, "https://instagram.example/waypoint"))
        val view = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://instagram.example/waypoint", view.dataString)
        // The shop's host appearing in the query does not count, so the URL's host is what gets
        // matched, not a substring.
        assertTrue(client.shouldOverrideUrlLoading(main.binding.webView, "https://other.example/?next=waypointshop.example"))
        assertEquals("https://other.example/?next=waypointshop.example", nextStarted()!!.dataString)

        // With checkActivities(true) Robolectric throws when no activity resolves the intent; the
        // call still returns true without the exception escaping, so the WebView never tries the
        // unknown scheme itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true) // no app handles this scheme
        assertTrue(client.shouldOverrideUrlLoading(main.binding.webView, "unknownapp://open"))
    }

    /**
     * The two error cases below differ only in isForMainFrame.
     */
    private fun request(mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(home)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun mainFrameLoadErrorShowsTheOfflinePageAndReportsIt() {
        saveProfile("jane@example.com")
        val main = start(MainActivity::class.java)
        val error = object : WebResourceError() {
            override fun getErrorCode() = android.webkit.WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        }
        // An error on a subresource changes nothing: the last load is still the start URL.
        main.web.webViewClient.onReceivedError(main.binding.webView, request(false), error)
        assertEquals("https://shop.example/appstartup/0/jane@example.com", main.web.lastLoadedUrl)

        main.web.webViewClient.onReceivedError(main.binding.webView, request(true), error)
        assertEquals("file:///android_asset/webviewError.html", main.web.lastLoadedUrl)
        // The report carries the description with " - v40" appended, the same 40 that getAppCode
        // returns below.
        val posted = shop.posted()
        assertEquals("webviewReceivedError", posted["service"])
        val data = JSONObject(posted["data"]!!)
        assertEquals("jane@example.com", data["email"])
        assertEquals(main.userCountry, data["country"])
        assertEquals("net::ERR_NAME_NOT_RESOLVED - v40", data["error"])
    }

    @Test
    fun fileChooserStartsThePickerAndCancelsAnEarlierCallback() {
        val main = start(MainActivity::class.java)
        val answers = mutableListOf<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        val chrome = main.web.webChromeClient
        // Returning true takes over the request; the picker is started for result under
        // REQUEST_SELECT_FILE.
        assertTrue(chrome.onShowFileChooser(main.binding.webView, ValueCallback { answers.add(it) }, params))
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        assertEquals(main.REQUEST_SELECT_FILE, picker.requestCode)

        // A second request before the first is answered makes the activity answer the earlier
        // callback with null, so no callback is left pending.
        chrome.onShowFileChooser(main.binding.webView, ValueCallback { answers.add(it) }, params)
        assertEquals(listOf<Array<Uri>?>(null), answers)
    }

    @Test
    fun bridgeUpdatesTheBagBadge() {
        val main = start(MainActivity::class.java)
        // A count of 3 shows a badge with that number; 0 hides the badge rather than showing zero.
        main.js("updateCart", 3)
        val badge = main.binding.bottomNavigation.getBadge(R.id.bottomNavigationBag)!!
        assertEquals(3, badge.number)
        assertTrue(badge.isVisible)
        main.js("updateCart", 0)
        assertFalse(badge.isVisible)
    }

    @Test
    fun bridgeAnswersProfileCountryAndAppQuestions() {
        val main = start(MainActivity::class.java)
        // Logged-out defaults; after saveProfile the stored name and email take over.
        assertEquals("Click to login", main.js("getName"))
        assertEquals("contact@waypointshop.example", main.js("getEmail"))
        saveProfile("jane@example.com")
        assertEquals("Jane Doe", main.js("getName"))
        assertEquals("jane@example.com", main.js("getEmail"))

        main.js("setUserCountry", "de")
        assertEquals("de", main.js("getUserCountry"))
        main.js("setUserCountry", "deu")
        // The three-letter code is not taken: the earlier two-letter code stays.
        assertEquals("de", main.js("getUserCountry"))
        // A JSON array string, empty because no UPI apps are installed under Robolectric.
        assertEquals("[]", main.js("getUpiClients"))
        assertEquals(40, main.js("getAppCode"))
    }

    @Test
    fun bridgeOpensSupportStoreOtherPagesAndSharing() {
        val main = start(MainActivity::class.java)
        main.js("openPage", "https://waypointshop.example/emailsupport")
        // Email support opens a chooser, so the email intent is the one wrapped in EXTRA_INTENT.
        val email = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("I have a query", email.getStringExtra(Intent.EXTRA_SUBJECT))

        main.userid = 7
        main.js("openPage", "https://waypointshop.example/whatsappsupport")
        // The WhatsApp text is URL-encoded, spaces as + and # as %23, and ends with the user id 7.
        assertTrue(nextStarted()!!.dataString!!.endsWith("Waypoint+Shop+%237"))
        main.js("openPage", "https://play.google.com/store/apps/details?id=com.bramelio.store")
        // A Play Store web link is rewritten to the market: scheme; any other link opens as is.
        assertEquals("market://details?id=com.bramelio.store", nextStarted()!!.dataString)
        main.js("openPage", "https://blog.example/sizes")
        assertEquals("https://blog.example/sizes", nextStarted()!!.dataString)

        main.js("shareTextExternal", "Look at this")
        val share = nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Look at this", share.getStringExtra(Intent.EXTRA_TEXT))

        main.js("inAppReview") // no review info from Play here: nothing to launch
        main.js("viewContent")
        main.js("restart")
        // restart starts a new MainActivity.
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun bridgeLogoutClearsTheProfileAndRestarts() {
        saveProfile("jane@example.com", 7)
        val main = start(MainActivity::class.java)
        main.js("logout")
        val prefs = main.getSharedPreferences("profile", Activity.MODE_PRIVATE)
        assertNull(prefs.getString("email", null))
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    private fun purchasesUpdated(main: MainActivity, code: Int, purchases: List<Purchase>?) {
        // The listener is a private field, so reflection fetches it; the BillingResult carries
        // only the response code.
        val field = MainActivity::class.java.getDeclaredField("purchasesUpdatedListener")
        field.isAccessible = true
        val result = BillingResult.newBuilder().setResponseCode(code).build()
        (field.get(main) as PurchasesUpdatedListener).onPurchasesUpdated(result, purchases)
    }

    @Test
    fun playPurchaseMakesTheUserACreator() {
        saveProfile("jane@example.com", 7)
        val main = start(MainActivity::class.java)
        // A JSON purchase with purchaseState 0 and not yet acknowledged. The page then runs
        // activateCreator, and the server gets updateCreator with the stored id as "7".
        val purchase = Purchase("""{"orderId":"GPA.1","productId":"bc","purchaseToken":"token-1","purchaseState":0,"acknowledged":false}""", "signature")
        purchasesUpdated(main, BillingResponseCode.OK, listOf(purchase))
        assertEquals("javascript:window.becomeCreator.activateCreator()", main.web.lastLoadedUrl)
        val posted = shop.posted()
        assertEquals("updateCreator", posted["service"])
        assertEquals("7", posted["user_id"])
    }

    @Test
    fun playPurchaseErrorsShowTheirMessages() {
        val main = start(MainActivity::class.java)
        // A user cancel stays silent; an already owned item and other failures each show their own
        // toast.
        purchasesUpdated(main, BillingResponseCode.USER_CANCELED, null)
        assertNull(ShadowToast.getTextOfLatestToast())
        purchasesUpdated(main, BillingResponseCode.ITEM_ALREADY_OWNED, null)
        assertEquals("Please contact WhatsApp Support to upgrade your account.", ShadowToast.getTextOfLatestToast())
        purchasesUpdated(main, BillingResponseCode.SERVICE_UNAVAILABLE, null)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("If amount has been debited"))
    }

    @Test
    fun fcmTokenRegistersTheProfileAndReloadsWithTheNewUserId() {
        saveProfile("jane@example.com")
        val main = start(MainActivity::class.java)
        // A reply that is not a number leaves the user id at 0. The wait for the HTTP client's
        // dispatcher to go idle ensures the reply was handled before the id is read.
        shop.answer("not a number")
        main.createProfile_onServer("fcm-token")
        val posted = shop.posted()
        assertEquals("registerUser", posted["service"])
        val data = JSONObject(posted["data"]!!)
        assertEquals("jane@example.com", data["email"])
        assertEquals("fcm-token", data["firebaseToken"])
        assertEquals(main.userCountry, data["country"])
        until { client.dispatcher.runningCallsCount() == 0 }
        api().get_user_id(main) { assertEquals(0, it) }

        // A numeric reply is stored as the user id, and the start URL is reloaded with it. until
        // polls because this happens after the reply arrives.
        shop.answer("42")
        main.createProfile_onServer("fcm-token")
        until { main.web.lastLoadedUrl == "https://shop.example/appstartup/42/jane@example.com" }
        api().get_user_id(main) { assertEquals(42, it) }
    }

    @Test
    fun installReferrerIsPostedOnce() {
        // The Play Store's referrer service, found and bound by the install referrer library
        val app = RuntimeEnvironment.getApplication()
        // Robolectric has no Play Store, so a package holding the referrer service is installed
        // and a stub that answers with a fixed referrer is bound to it.
        val service = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = service.packageName; versionCode = 80837300
            services = arrayOf(ServiceInfo().apply { packageName = service.packageName; name = service.className }) })
        shadowOf(app).setComponentNameAndServiceForBindService(service, object : IGetInstallReferrerService.Stub() {
            override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", "utm_source=friends") }
        })
        saveProfile("jane@example.com")
        val main = start(MainActivity::class.java)
        val posted = shop.posted()
        assertEquals("saveInstallReferrer", posted["service"])
        assertEquals("utm_source=friends", JSONObject(posted["data"]!!)["installReferrer"])
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty()) // the referrer read, its service let go
        until { client.dispatcher.runningCallsCount() == 0 }
        main.saveInstallReferrer("utm_source=ads")
        // Right after a second saveInstallReferrer no request is running, so the referrer is sent
        // only the first time.
        assertEquals(0, client.dispatcher.runningCallsCount())
    }
}
