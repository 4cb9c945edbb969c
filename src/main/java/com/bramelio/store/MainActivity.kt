/*
 * Hosts the store's web app in a WebView and bridges it to native services: payments, Play
 * Billing, sign-in, analytics, sharing and support links. onCreate wires the WebView, its clients
 * and the bottom navigation, then starts several asynchronous setups: user id lookup, FCM token,
 * install referrer, billing product query and review info. Those callbacks fill shared fields such
 * as loggedIn, userid, userCountry, reviewInfo and the BillingFlowParams that the page's calls
 * read later. The page calls native code through WebAppInterface, exposed as "Android", and native
 * code answers by loading javascript: URLs into the same WebView. Razorpay, Cashfree and
 * PaymentActivity all report payment results, and each of them ends in paymentSuccess,
 * paymentFailed or the page's activateCreator.
 */
package com.bramelio.store

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebBackForwardList
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.cashfree.pg.api.CFPaymentGatewayService
import com.cashfree.pg.base.exception.CFException
import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutPayment
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutTheme
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.badge.BadgeDrawable
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.internal.model.ImmutableList
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import com.bramelio.store.databinding.ActivityMainBinding
import com.tenjin.android.TenjinSDK

import java.math.BigDecimal
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Currency
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements both gateways' result callbacks, so Razorpay and Cashfree deliver their payment
 * outcomes to this activity, and it is registered with Cashfree in onCreate.
 */
class MainActivity : AppCompatActivity(), PaymentResultListener, CFCheckoutResponseCallback {

    /**
     * Assigned first thing in onCreate, so every view access, including those made from callbacks
     * and the JavaScript bridge, depends on onCreate having run.
     */
    lateinit var binding: ActivityMainBinding

    /**
     * Created in onCreate; inAppReview uses it only once reviewInfo is non-null.
     */
    lateinit var manager: ReviewManager
    /**
     * Stays null until requestReviewFlow succeeds; on failure it stays null and inAppReview
     * silently does nothing.
     */
    var reviewInfo: ReviewInfo? = null

    /**
     * Set in onCreate; the bridge methods null-check it before logging events.
     */
    var logger: AppEventsLogger? = null
    /**
     * Points at this activity once onCreate runs and is handed out by getInstance1.
     */
    var instance: MainActivity? = null
    /**
     * Only ever set to true, by the user-id callback in onCreate when the id is nonzero; it
     * decides whether the Create and Profile tabs navigate or open LoginActivity.
     */
    var loggedIn = false
    /**
     * False until the first onPageFinished, so history updates during the initial load do not
     * touch the bottom navigation.
     */
    var appLoaded = false
    var link: String? = null
    var email: String? = null
    /**
     * Filled by getRazorpayOrderID and sent as order_id in startRazorpayPayment, so the order id
     * must arrive before checkout opens.
     */
    var rzpOrderID: String? = null
    /**
     * These three, like billingFlowParams, stay null until getSkus receives the product with the
     * matching id.
     */
    var months3billingFlowParams: BillingFlowParams? = null
    var months6billingFlowParams: BillingFlowParams? = null
    var months12billingFlowParams: BillingFlowParams? = null
    /**
     * The pending WebView file callback from onShowFileChooser; onActivityResult answers it for
     * REQUEST_SELECT_FILE and clears it, so at most one is pending.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    val REQUEST_SELECT_FILE = 100
    /**
     * Request code used by the openFileChooser overloads, distinct from REQUEST_SELECT_FILE and
     * GETPAYMENT_STATUS so onActivityResult can tell the results apart.
     */
    private val FILECHOOSER_RESULTCODE = 1
    /**
     * Request code for PaymentActivity; onActivityResult reads its paymentStatus only when the
     * result is RESULT_OK.
     */
    private val GETPAYMENT_STATUS = 2
    /**
     * Holds the callback given to the openFileChooser overloads.
     */
    private var mUploadMessage: ValueCallback<*>? = null
    /**
     * Zero means no server id is known yet: openPage drops the " #id" suffix for it, and
     * createProfile_onServer only adopts a new id while it is zero.
     */
    var userid: Int? = 0
    private lateinit var referrerClient: InstallReferrerClient
    /**
     * The path to return to after login, read from the "pastUrl" extra; onPageFinished passes it
     * to navigateWebTo, which resets it to "" so it is used once.
     */
    var afterLoginUrl = ""
    /**
     * The "paymentStatus" extra, or "" when absent; onCreate compares it with "success" to pick
     * the first page.
     */
    var paymentStatus = ""
    /**
     * Empty until onCreate derives a code, which it reduces to "in" or "us"; setUserCountry from
     * the page can later replace it with any two-character value.
     */
    var userCountry = ""
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    var upiClients = ArrayList<HashMap<String, String>>()
    /**
     * Serialized to a string each time the page calls getUpiClients.
     */
    var upiClientsInJSON = JSONArray()


    /**
     * orderId and orderAmount feed the purchase analytics in paymentSuccess; orderAmount must
     * parse as a Double there.
     */
    var orderId: String = "Order0001"
    var orderAmount: String = "1"
    var orderNote: String = "Test Order"
    var customerName: String = "John Doe"
    var customerPhone: String = "9900012345"
    var customerEmail: String = "test@gmail.com"


    /**
     * Built in onCreate from options that request email and profile; logout signs out through it
     * only when it is non-null.
     */
    var mGoogleSignInClient: GoogleSignInClient? = null
    private var billingClient: BillingClient? = null
    /**
     * Play Billing delivers every billing-flow outcome here. On OK, each purchase goes through
     * handlePurchase and the page's activateCreator is called once per purchase, whatever its
     * state, since only handlePurchase checks PURCHASED. A cancel shows nothing, an owned item and
     * service errors show a toast, and any other code is only logged.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, list ->
        Log.d("billingResult", billingResult.toString())
        Log.d("purchases", "${list.toString()}")
        if(billingResult.responseCode==BillingResponseCode.OK && list != null) {
            for (purchase in list) {
                handlePurchase(purchase)
                binding.webView.loadUrl("javascript:window.becomeCreator.activateCreator()")
            }
        }
        else if(billingResult.responseCode == BillingResponseCode.USER_CANCELED) {
            // Nothing to show when the user cancels
        }
        else if(billingResult.responseCode == BillingResponseCode.ITEM_ALREADY_OWNED){
            Toast.makeText(applicationContext, "Please contact WhatsApp Support to upgrade your account.", Toast.LENGTH_LONG).show()
        }
        else if(billingResult.responseCode == BillingResponseCode.SERVICE_DISCONNECTED ||
            billingResult.responseCode == BillingResponseCode.SERVICE_UNAVAILABLE ||
            billingResult.responseCode == BillingResponseCode.SERVICE_TIMEOUT ||
            billingResult.responseCode == BillingResponseCode.ERROR){
            Toast.makeText(applicationContext, "If amount has been debited, it will be refunded back. You can contact WhatsApp Support anytime.", Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Flow parameters for the product "bc", set by getSkus and launched by becomeCreatorNative.
     */
    var billingFlowParams: BillingFlowParams? = null

    /**
     * The order of steps matters. Views and the WebView are configured before the page can call
     * the bridge, the intent extras are read before onPageFinished consumes afterLoginUrl, and the
     * country is derived before later profile posts read userCountry. Billing, referrer, FCM and
     * review setups all finish asynchronously and only then fill their fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        instance = this@MainActivity

        // Configures Tenjin for Google Play; the matching connect call happens in every onResume.
        TenjinSDK.getInstance(this@MainActivity, "YOUR_TENJIN_API_KEY").setAppStore(TenjinSDK.AppStoreType.googleplay)


        // Blinking Animation
        var animation: Animation = AlphaAnimation(0.0f, 1.0f)
        // Fades the logo from transparent to opaque over 1000 ms after a 300 ms delay, then
        // reverses forever, so it pulses until the splash is hidden in onPageFinished.
        animation.duration = 1000
        animation.startOffset = 300
        animation.repeatMode = Animation.REVERSE
        animation.repeatCount = Animation.INFINITE
        binding.logo.startAnimation(animation)


        // ActionBar
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // WebView
        binding.webView.setWebViewClient(WebViewClient())
        // JavaScript is required both for the "Android" bridge and for the javascript: URLs this
        // activity loads to drive the page.
        binding.webView.getSettings().setJavaScriptEnabled(true)
        // DOM storage backs localStorage, which handlePurchase writes the is_creator flag into.
        binding.webView.getSettings().setDomStorageEnabled(true)
        binding.webView.getSettings().setAllowContentAccess(true)
        binding.webView.getSettings().setAllowFileAccess(true)
        binding.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
        binding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Exposes the @JavascriptInterface methods as window.Android; the WebView calls them off
        // the UI thread, which is why most of them wrap view work in runOnUiThread.
        binding.webView.addJavascriptInterface(WebAppInterface(this@MainActivity), "Android")

        // Appends the app name to the stock user agent, for example "<stock agent> <app name>", so
        // the server can tell requests from the app apart from browser traffic.
        val customUserAgent = "${binding.webView.settings.userAgentString} ${getString(R.string.app_name)}"
        binding.webView.settings.userAgentString = customUserAgent

        // Firebase
        firebaseAnalytics = Firebase.analytics

        // Google SSO
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestProfile()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)


        // Getting past url if redirected from Login
        val intent: Intent = getIntent()
        // A missing extra leaves afterLoginUrl empty, so onPageFinished skips the post-login
        // navigation.
        if (intent.hasExtra("pastUrl")){
            afterLoginUrl = "${intent.getStringExtra("pastUrl")}"
        } else{
            afterLoginUrl = ""
        }

        // Getting Payment Status if redirected from Payment Portal
        if (intent.hasExtra("paymentStatus")){
            paymentStatus = "${intent.getStringExtra("paymentStatus")}"
        } else{
            paymentStatus = ""
        }

        // Cashfree
        try {
            // Registers this activity for Cashfree results; a CFException here is printed and the
            // app continues without those callbacks.
            CFPaymentGatewayService.getInstance().setCheckoutCallback(this)
        } catch (e: CFException) {
            e.printStackTrace()
        }

        // Get user_id
        api().get_user_id(applicationContext) { user_id ->
            if(user_id != 0){
                // Only a nonzero id counts as logged in; zero leaves loggedIn false and userid at
                // its default.
                loggedIn = true
                userid = user_id
            }
        }

        // App-onLoad
        appStartup()

        // Getting paymentStatus if redirected from PaymentActivity
        if (intent.hasExtra("paymentStatus")){
            // Handle Payment Status - if success goto /account/orders else /checkout/payment
            if(paymentStatus == "success") {
                // Exactly "success" opens the orders page; any other status value opens the
                // payment page again.
                binding.webView.loadUrl("https://waypointshop.example/account/orders")
            }
            else{
                binding.webView.loadUrl("https://waypointshop.example/checkout/payment")
            }
        }

        // Replaces the plain client set earlier, so URL filtering, history sync, load completion
        // and error handling all go through this object.
        binding.webView.setWebViewClient(object: WebViewClient(){

            // Handle Third-Party Links
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.d("shouldOverrideUrlLoading", "${url}")
                // A URL with no host gives the text "null" here, which matches no rule below and
                // is handed to another app.
                val host = "${Uri.parse(url).host}"
                // The shop's host and any of its subdomains stay inside the WebView; returning
                // false lets the WebView load them itself.
                if (host == "waypointshop.example" || host.endsWith(".waypointshop.example")) return false;
                // Any other host is offered to an external app. The method returns true whether or
                // not one is found, so the WebView never loads a foreign page.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    // No app opens this link: it stays unopened
                }
                return true
            }

            // Fires for in-page history changes too, so route changes in the single-page app still
            // resync the bottom navigation, once the first load has finished.
            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                Log.d("urlLoading", "${url}")
                if(appLoaded){
                    updateStateWithUrl("${url}")
                }
                super.doUpdateVisitedHistory(view, url, isReload)
            }

            // Runs on every finished load. Hiding the splash and showing the navigation are
            // repeated each time, while the pending post-login path is consumed only once because
            // navigateWebTo clears it.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.d("urlLoadingFinished", "${url}")
                binding.splash.visibility = View.GONE
                binding.bottomNavigation.visibility = View.VISIBLE

                appLoaded = true
                if(afterLoginUrl != ""){
                    navigateWebTo(afterLoginUrl)
                }

                // The dashboard gets the primary colour, and every other page, including a null
                // url, gets the web background colour.
                if (url != null && url.contains("/home/dashboard")) {
                    window?.statusBarColor = ContextCompat.getColor(
                        applicationContext,
                        R.color.colorPrimary
                    )
                }
                else {
                    window?.statusBarColor = ContextCompat.getColor(
                        applicationContext,
                        R.color.webAppBGColor
                    )
                }
            }

            // Only failures of the main document swap in the bundled error page; failed images or
            // scripts within a page are ignored.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                if (request != null && error != null) {
                    if (request.isForMainFrame) {
                        binding.webView.loadUrl("file:///android_asset/webviewError.html")
                        // The report joins the error text with the version code, for example
                        // "<description> - v42", and webviewReceivedError sends it with email and
                        // country.
                        webviewReceivedError("${error.description}" + " - v${BuildConfig.VERSION_CODE}")
                    }
                }
            }
        })

        // WebChromeClient for Images Upload
        binding.webView.setWebChromeClient(MyWebChromeClient())

        // BottomNavigation onClick Listeners
        binding.bottomNavigation.setOnNavigationItemSelectedListener { item ->
            var isSelected = true
            // Returning true marks the tapped item as selected; an unknown id returns false and
            // leaves the selection unchanged.
            when (item.itemId) {
                R.id.bottomNavigationHome -> {
                    // Both country branches navigate to the same path, as they do for the Designs
                    // and Create tabs.
                    if (userCountry == "in") {
                        navigateWebTo("/home/shop")
                    } else {
                        navigateWebTo("/home/shop")
                    }
                }
                R.id.bottomNavigationDesigns -> {
                    if (userCountry == "in") {
                        navigateWebTo("/home/feed")
                    } else {
                        navigateWebTo("/home/feed")
                    }
                }
                // When logged out, the current WebView URL travels as "pastUrl" so LoginActivity
                // can send the user back here; a null url becomes the text "null".
                R.id.bottomNavigationCreate -> {
                    if (loggedIn) {
                        if (userCountry == "in") {
                            navigateWebTo("/account/likes")
                        } else {
                            navigateWebTo("/account/likes")
                        }
                    } else {
                        var uri: String = "${binding.webView.url}"
                        var intent = Intent(this@MainActivity, LoginActivity::class.java)
                        intent.putExtra("pastUrl", "${uri}")
                        startActivity(intent)
                    }
                }
                // The bag opens without the login check the Create and Profile tabs make.
                R.id.bottomNavigationBag -> {
                    navigateWebTo("/checkout/bag")
                }
                R.id.bottomNavigationProfile -> {
                    if (loggedIn) {
                        navigateWebTo("/account/profile")
                    } else {
                        var uri: String = "${binding.webView.url}"
                        var intent = Intent(this@MainActivity, LoginActivity::class.java)
                        intent.putExtra("pastUrl", "${uri}")
                        startActivity(intent)
                    }
                }
                else -> {
                    isSelected = false
                }
            }
            isSelected
        }

        // Shared Preferences
        val prefs = getSharedPreferences("profile", MODE_PRIVATE)
        val email = prefs.getString("email", null)
        val firstOpen = prefs.getBoolean("firstOpen", true)

        // Status bar color and splash screen
        if (firstOpen) {
            // Both branches set the same colour and show the splash, so firstOpen does not change
            // the outcome; the splash stays until onPageFinished hides it.
            window?.statusBarColor = ContextCompat.getColor(applicationContext,
                R.color.colorPrimary
            )
            binding.splash.visibility = View.VISIBLE
        } else{
            window?.statusBarColor = ContextCompat.getColor(applicationContext,
                R.color.colorPrimary
            )
            binding.splash.visibility = View.VISIBLE
        }

        Log.d("email", "${email}")

        // Get Firebase - FCM token
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    // Without a token no profile is registered for this launch; the failure is
                    // only logged.
                    Log.w(ContentValues.TAG, "Fetching FCM registration token failed", task.exception)
                    return@OnCompleteListener
                }
                // Get new FCM registration token
                val firebaseToken = task.result
                // A profile is sent only when an email was stored earlier, so a fresh install
                // without sign-in skips registration.
                if(email != null) {
                    createProfile_onServer(firebaseToken)
                }
            })

        // InstallReferrer
        referrerClient = InstallReferrerClient.newBuilder(this@MainActivity).build()
        // The referrer is read only on OK and uploaded only when an email is stored; any exception
        // while reading it is swallowed, and the connection is closed after every response code.
        referrerClient.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // Connection established
                        try {
                            var response: ReferrerDetails = referrerClient.installReferrer;
                            val referrerUrl: String = response.installReferrer;
                            if(email != null) {
                                saveInstallReferrer(referrerUrl)
                            }
                        } catch (error: Exception) {
                        }
                    }
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                    }
                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                    }
                }
                referrerClient.endConnection()
            }

            override fun onInstallReferrerServiceDisconnected() {
            }
        })

        // Facebook App Launched Event Log
        logger = AppEventsLogger.newLogger(this@MainActivity)
        // Logs "AppLaunched" through a separate logger that applaunched creates, not the field
        // just assigned.
        applaunched()


        // The country comes from the network's ISO code when it has two letters, otherwise from
        // the first configured locale, using the older locale field before API level N.
        val tm = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        var simCountryIso = tm.networkCountryIso
        var simCountryIsoUpperCase = ""
        simCountryIsoUpperCase = if (simCountryIso != null && simCountryIso.length == 2) { // network country code is available
            simCountryIso.uppercase(Locale.ROOT);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            resources.configuration.locales[0].country
        } else {
            resources.configuration.locale.country
        }

        Log.d("locale", simCountryIsoUpperCase)
        // Any code other than "in" becomes "us". For example, network "in" gives "IN" and then
        // "in", network "de" gives "us", and an empty network with locale country "" also gives
        // "us".
        if (userCountry == ""){
            userCountry = simCountryIsoUpperCase.lowercase(Locale.ROOT)
            if (userCountry != "in"){
                userCountry = "us"
            }
        }

        // Sets the same icons that setUserCountry sets later.
        binding.bottomNavigation.getMenu().findItem(R.id.bottomNavigationDesigns).setIcon(ContextCompat.getDrawable(this@MainActivity, R.drawable.so));
        binding.bottomNavigation.getMenu().findItem(R.id.bottomNavigationCreate).setIcon(ContextCompat.getDrawable(this@MainActivity, R.drawable.heart));

        // Pending purchases are enabled, so the listener can receive purchases that are not yet
        // PURCHASED; handlePurchase filters for that state.
        billingClient = BillingClient.newBuilder(applicationContext)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Products are queried only after a successful connection; a disconnect is only
                // logged, and the flow params stay as they were.
                if(billingResult.responseCode ==  BillingResponseCode.OK) {
                    Log.d("billingClient", "ready")
                    getSkus()
                }
            }
            override fun onBillingServiceDisconnected() {
                Log.d("billingClient", "disconnected")
            }
        })

        // Checkout preload
        Checkout.preload(applicationContext)
        val checkout = Checkout()
        checkout.setKeyID("YOUR_RAZORPAY_KEY_ID")

        // InAppReview Manager
        manager = ReviewManagerFactory.create(applicationContext)
        // The review flow is requested up front so that reviewInfo is ready when the page later
        // calls inAppReview.
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We can get the ReviewInfo object
                reviewInfo = task.result
            } else {
                // There was some problem, continue regardless of the result.
                val reviewErrorCode = (task.exception as ReviewException).errorCode
            }
        }

        // Push Notifications
        val requestPermissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            }
        // Check if permissions for Notifications are granted or not
        // If not, request for permission
        when (PackageManager.PERMISSION_GRANTED) {
            // The when matches PERMISSION_GRANTED against the current check, so the else branch
            // runs whenever notifications are not yet granted.
            ContextCompat.checkSelfPermission(
                this@MainActivity, Manifest.permission.POST_NOTIFICATIONS
            ) -> {
            }
            else -> {
                // Ask directly only when no rationale needs to be shown
                if (!shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }

    }

    /**
     * Cashfree reports a payment to verify, and its order id is passed on as the payment id the
     * page's saveOrder receives.
     */
    override fun onPaymentVerify(orderID: String) {
        Log.d("onPaymentVerify", "verifyPayment triggered" );
        paymentSuccess(orderID)
    }

    /**
     * The error message is logged under a tag that includes the order id, and the page is shown
     * its failure snackbar.
     */
    override fun onPaymentFailure(cfErrorResponse: CFErrorResponse, orderID: String) {
        Log.e("onPaymentFailure $orderID", cfErrorResponse.getMessage())
        paymentFailed()
    }

    override fun onResume() {
        super.onResume()
        // Reconnects Tenjin on every resume, using the instance configured in onCreate.
        TenjinSDK.getInstance(this@MainActivity, "YOUR_TENJIN_API_KEY").connect()
        Log.d(ContentValues.TAG, "onResume in called")
    }

    /**
     * Asks Play for four in-app products and builds one BillingFlowParams per returned id, so each
     * purchase button has its parameters ready. Ids that do not come back leave their field null,
     * and any other id is ignored. It is called only from the successful billing setup.
     */
    fun getSkus(){
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    ImmutableList.from(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("bc")
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("3months")
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("6months")
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId("12months")
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    )
                )
                .build()
        billingClient?.let {
            it.queryProductDetailsAsync(queryProductDetailsParams) {billingResult, productDetailsList ->
                Log.d("billingResult", "${billingResult.toString()}")
                Log.d("productDetailsList", "${productDetailsList.toString()}")
                // An empty list, for example when the query fails, assigns nothing and leaves
                // every field as before.
                for(productDetails in productDetailsList) {
                    Log.d("productDetails", "${productDetails.productId}")
                    val productDetailsParamsList = listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
                    )
                    if(productDetails.productId == "bc") {
                        billingFlowParams =
                            BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build()
                    }
                    else if(productDetails.productId == "3months") {
                        months3billingFlowParams =
                            BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build()
                    }
                    else if(productDetails.productId == "6months") {
                        months6billingFlowParams =
                            BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build()
                    }
                    else if(productDetails.productId == "12months") {
                        months12billingFlowParams =
                            BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build()
                    }
                }
            }
        }
    }

    /**
     * Acts only on PURCHASED purchases. An unacknowledged one is acknowledged, and the consume
     * call follows inside the acknowledge callback, whatever result that callback receives, so
     * consume always runs after the acknowledge answer. Analytics and the creator update run for
     * every PURCHASED purchase, including ones already acknowledged.
     */
    private fun handlePurchase(purchase: Purchase) {
        Log.d("handlePurchase", "handlePurchase started" );
        Log.d("PurchaseData", "${purchase.toString()}" );
        if (purchase.purchaseState == PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                var consumeResponseListener =
                    ConsumeResponseListener { billingResult, s ->
                        Log.d("consumed", "${billingResult.toString()}");
                    }
                fun handleConsumable(billingResult: BillingResult) {
                    val consumeParams =
                        ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    // Consuming the same token lets the in-app product be bought again later.
                    billingClient?.consumeAsync(consumeParams, consumeResponseListener)
                }
                val acknowledgePurchaseResponseListener =
                    AcknowledgePurchaseResponseListener { billingResult ->
                        Log.d("acknowledged", "${billingResult.toString()}")
                        handleConsumable(billingResult);
                    }
                billingClient?.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    acknowledgePurchaseResponseListener
                )
            }
            logger?.logEvent("Subscribe")
            Log.d("AppEventsLogged", "Subscribe" )
            // WebView and view calls need the UI thread, and the billing callback that reaches
            // here gives no such guarantee.
            runOnUiThread {
                updateCreator()
                // Sets the page's own is_creator flag in localStorage so the web app sees the
                // upgrade without another server call.
                binding.webView.loadUrl("javascript:localStorage.setItem('is_creator', 'true');")
            }
        }
    }

    /**
     * Launches the purchase of "bc"; it relies on getSkus having already set billingFlowParams.
     */
    fun becomeCreatorNative(){
        if(billingClient!=null){
            billingClient?.launchBillingFlow(
                this,
                billingFlowParams!!
            )
        }
    }

    /**
     * Maps the page's plan labels "3 months", "6 months" and "12 months" to their flow params; any
     * other label launches nothing.
     */
    fun startCreatorSubsNative(plan:String){
        if(plan == "3 months"){
            if(billingClient!=null){
                billingClient?.launchBillingFlow(
                    this,
                    months3billingFlowParams!!
                )
            }
        } else if (plan == "6 months"){
            if(billingClient!=null){
                billingClient?.launchBillingFlow(
                    this,
                    months6billingFlowParams!!
                )
            }
        } else if (plan == "12 months"){
            if(billingClient!=null){
                billingClient?.launchBillingFlow(
                    this,
                    months12billingFlowParams!!
                )
            }
        }

    }

    /**
     * Stores the result as the Razorpay order id for startRazorpayPayment, so this call has to
     * finish before checkout opens.
     */
    fun getRazorpayOrderID() {
        val api = api()
        api.get(
            "https://waypointshop.example/payments/rzp_payments/becomeCreatorOrderID.php"
        ) { result ->
            Log.d("order_id", "${result}")
            rzpOrderID = result.toString()
        }

    }

    /**
     * Builds the checkout options: a fixed INR amount string, the stored order id, up to 4
     * retries, and the email field as prefill. Any exception is logged and shown as a toast
     * instead of opening checkout.
     */
    private fun startRazorpayPayment() {
        val activity: Activity = this
        val checkout = Checkout()
        try {
            val options = JSONObject()
            options.put("name", "Waypoint Shop")
            options.put("description", "Become Creator (Lifetime)")
            options.put("image", "https://cdn.waypointshop.example/images/icon_so_fbd836_background.png")
            options.put("theme.color", "#fbd836")
            options.put("currency", "INR")
            options.put("order_id", rzpOrderID);
            options.put("amount", "12900")
            val retryObj = JSONObject()
            retryObj.put("enabled", true)
            retryObj.put("max_count", 4)
            options.put("retry", retryObj)
            val prefill = JSONObject()
            prefill.put("email", email)
            options.put("prefill", prefill)
            checkout.open(activity, options)
        } catch (e: Exception) {
            Log.d("RzpError", "${e.message}")
            Toast.makeText(activity,"Error in payment: " + e.message, Toast.LENGTH_LONG).show()
            e.printStackTrace()
        }
    }

    /**
     * Razorpay may call this off the UI thread, so the toast is posted to it.
     */
    override fun onPaymentError(errorCode: Int, response: String?) {
        Log.d("error", "${response}")
        runOnUiThread {
            Toast.makeText(
                this@MainActivity,
                "Uh-oh, something went wrong! Please try again ;)",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * A successful Razorpay payment activates creator mode in the page, which matches the "Become
     * Creator" description used in startRazorpayPayment.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String?) {
        binding.webView.loadUrl("javascript:window.becomeCreator.activateCreator()")
        Log.d("success", "${razorpayPaymentId}")
    }

    /**
     * Each method is callable from the page as window.Android.name. The WebView invokes them on a
     * background thread, so those that touch views or start activities post their work with
     * runOnUiThread.
     */
    private inner class WebAppInterface(val mContext: Context) {
        @JavascriptInterface
        fun updateCart(items: Int) {
            runOnUiThread {
                // The badge is created on first use and then reused, so each call only updates its
                // count.
                val badge: BadgeDrawable = binding.bottomNavigation.getOrCreateBadge(R.id.bottomNavigationBag)
                badge.setNumber(items)
                badge.setBackgroundColor(ContextCompat.getColor(
                    mContext,
                    R.color.colorPrimary
                ))
                // A count of 0 hides the badge; any other count shows it and logs an add-to-cart
                // event, once per call.
                if (items == 0) {
                    badge.setVisible(false)
                } else {
                    badge.setVisible(true)
                    if(logger!=null) {
                        logger!!.logEvent("fb_mobile_add_to_cart")
                    }
                }
            }
        }
        @JavascriptInterface
        fun viewContent() {
            if(logger!=null) {
                logger!!.logEvent("fb_mobile_content_view")
            }
        }
        @JavascriptInterface
        fun initPaymentNative(name: String, email: String, contact: String, order_Id: String, amount: Int) {
            runOnUiThread {
                // Hands the order details to PaymentActivity and waits for GETPAYMENT_STATUS;
                // onActivityResult turns the reply into paymentSuccess or paymentFailed.
                val intent = Intent(mContext, PaymentActivity::class.java)
                intent.putExtra("name", "${name}")
                intent.putExtra("email", "${email}")
                intent.putExtra("contact", "${contact}")
                intent.putExtra("orderId", "${order_Id}")
                intent.putExtra("amount", amount)
                startActivityForResult(intent, GETPAYMENT_STATUS);
            }
        }

        @JavascriptInterface
        fun initPaypalPayment(link:String){
            runOnUiThread {
                // Only the link extra is passed here, so PaymentActivity gets no name, email or
                // amount for this route.
                val intent = Intent(mContext, PaymentActivity::class.java)
                intent.putExtra("link", "${link}")
                startActivityForResult(intent, GETPAYMENT_STATUS);
            }
        }

        @JavascriptInterface
        fun initCFPayment(paymentSessionID: String, orderID: String) {
            if(logger!=null) {
                logger!!.logEvent("fb_mobile_initiated_checkout")
            }
            try {
                    var cfSession = CFSession.CFSessionBuilder()
                        .setEnvironment(CFSession.Environment.PRODUCTION) // SANDBOX or PRODUCTION
                        .setPaymentSessionID("${paymentSessionID}")
                        .setOrderId("${orderID}")
                        .build();
                    var theme = CFWebCheckoutTheme.CFWebCheckoutThemeBuilder()
                        .setNavigationBarBackgroundColor("#fbd836")
                        .setNavigationBarTextColor("#333333")
                        .build();
                    var cfWebCheckoutPayment = CFWebCheckoutPayment.CFWebCheckoutPaymentBuilder()
                        .setSession(cfSession)
                        .setCFWebCheckoutUITheme(theme)
                        .build();
                    // mContext is the activity passed in onCreate, so this cast to Activity holds.
                    CFPaymentGatewayService.getInstance().doPayment(mContext as Activity, cfWebCheckoutPayment);
                    CFPaymentGatewayService.getInstance().doPayment(this@MainActivity, cfWebCheckoutPayment);


            } catch (exception: CFException) {
                exception.printStackTrace()
            }
        }

        @JavascriptInterface
        fun getName(): String? {
            val prefs = mContext.getSharedPreferences("profile", MODE_PRIVATE)
            val user_name = prefs.getString("name", null)
            // With no stored name the page gets the text "Click to login" instead of null.
            return if(user_name==null){
                "Click to login"
            } else {
                user_name
            }
        }

        @JavascriptInterface
        fun getEmail(): String? {
            val prefs = mContext.getSharedPreferences("profile", MODE_PRIVATE)
            val user_email = prefs.getString("email", null)
            // With no stored email the page gets the support address instead of null.
            return if(user_email==null){
                "contact@waypointshop.example"
            } else {
                user_email
            }
        }

        @JavascriptInterface
        fun getUserCountry(): String?{
            // Returns whatever country is current, from detection or a previous setUserCountry.
            return userCountry;
        }

        @JavascriptInterface
        fun getUpiClients(): String?{
            return upiClientsInJSON.toString();
        }

        @JavascriptInterface
        fun openPage(url:String){
            if(url.contains("/emailsupport")){
                runOnUiThread {
                    var adduserid = " #" + userid
                    if(userid != null && userid == 0){
                        adduserid = ""
                    }
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.setData(Uri.parse("mailto:"));
                    val email = Intent(Intent.ACTION_SEND)
                    email.putExtra(Intent.EXTRA_EMAIL, arrayOf("contact@waypointshop.example"))
                    email.putExtra(Intent.EXTRA_SUBJECT, "I have a query" + adduserid)
                    // The mailto selector limits the chooser to email apps while the SEND intent
                    // carries the address and subject.
                    email.setSelector(intent);
                    startActivity(Intent.createChooser(email, "Send email..."));

                }
            }
            else if(url.contains("/whatsappsupport")){
                var adduserid = " #" + userid
                if(userid != null && userid == 0){
                    adduserid = ""
                }
                runOnUiThread {
                    // The greeting and optional user id are URL-encoded as UTF-8 so spaces and '#'
                    // survive in the query string.
                    val url = "https://api.whatsapp.com/send?phone=15550100000&text=" + URLEncoder.encode(
                        "Hi, I have a query - Waypoint Shop" + adduserid, "UTF-8"
                    )
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    startActivity(i)
                }
            } else if (url.contains("play.google.com")) {
                try {
                    // Opens this app's store page in a market app, falling back to the web listing
                    // when no app handles market links.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bramelio.store"))
                    startActivity(intent)
                } catch (anfe: ActivityNotFoundException) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.bramelio.store"))
                    startActivity(intent)
                }
            }
            else {
                runOnUiThread {
                    try{
                        // Pins the Custom Tab to the Chrome package; if that fails, for example
                        // when it is not installed, a plain VIEW intent opens the URL instead.
                        val intent: CustomTabsIntent = CustomTabsIntent.Builder().build()
                        intent.intent.setPackage("com.android.chrome")
                        intent.launchUrl(mContext, Uri.parse("${url}"))
                    }
                    catch (e: Exception) {
                        var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    }
                }
            }
        }

        @JavascriptInterface
        fun inAppReview(){
            runOnUiThread {
                // Does nothing until the review request from onCreate has succeeded.
                if(reviewInfo != null){
                    manager.launchReviewFlow(this@MainActivity, reviewInfo!!)
                }
            }
        }

        @JavascriptInterface
        fun shareTextExternal(txt:String){
            runOnUiThread {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    // The subject is fixed; only the body text comes from the page.
                    putExtra(Intent.EXTRA_SUBJECT, "Awesome products designed by independent artist - Waypoint Shop")
                    putExtra(Intent.EXTRA_TEXT, txt)
                }
                val shareIntent = Intent.createChooser(sendIntent, "Share via")
                startActivity(shareIntent)
            }
        }

        @JavascriptInterface
        fun restart(){
            // Starts a new MainActivity on top of this one; this instance is not finished here.
            var intent:Intent = Intent(mContext, MainActivity::class.java)
            startActivity(intent)
        }

        @JavascriptInterface
        fun setUserCountry(txt:String){
            // Only two-character values are accepted, and they are stored as given, without a case
            // change; other lengths are ignored.
            if (txt.length == 2){
                userCountry = txt
                runOnUiThread {
                    binding.bottomNavigation.getMenu().findItem(R.id.bottomNavigationDesigns).setIcon(ContextCompat.getDrawable(applicationContext, R.drawable.so));
                    binding.bottomNavigation.getMenu().findItem(R.id.bottomNavigationCreate).setIcon(ContextCompat.getDrawable(applicationContext, R.drawable.heart));
                }
            }
        }

        @JavascriptInterface
        fun becomeCreator(){
            // The page's entry point for the "bc" purchase, run directly on the bridge thread.
            becomeCreatorNative();
        }

        @JavascriptInterface
        fun startCreatorSubs(plan:String){
            // Passes the page's plan label unchanged to the native plan mapping.
            startCreatorSubsNative(plan);
        }

        @JavascriptInterface
        fun logout(){
            runOnUiThread {
                // Signs out of Google, clears the local session through api().logout, and restarts
                // the activity, but only when the sign-in client exists.
                if (mGoogleSignInClient != null) {
                    mGoogleSignInClient!!.signOut()
                    api().logout(mContext)
                    startActivity(Intent(mContext, MainActivity::class.java))
                }
            }
        }

        @JavascriptInterface
        fun getAppCode():Int{
            // Lets the page check which app build is running.
            return BuildConfig.VERSION_CODE
        }
    }

    /**
     * Hands the email lookup a callback object. It runs on the UI thread, from onCreate and again
     * when createProfile_onServer adopts a first user id.
     */
    fun appStartup(){
        runOnUiThread {
            // GetEmail
            val api = api()
            api.get_email(applicationContext, MainActivityAppStartupLambda(this@MainActivity))
        }

    }

    /**
     * Returns the instance set in onCreate, or null before then.
     */
    fun getInstance1(): MainActivity? {
        return instance
    }

    /**
     * Handles both file chooser and PaymentActivity replies, told apart by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_SELECT_FILE) {
            // Without a pending callback there is nothing to answer; otherwise the parsed URIs, or
            // null on cancel, are delivered and the callback is cleared.
            if (uploadMessage == null) return
            uploadMessage!!.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(resultCode, intent)
            )
            uploadMessage = null
        }
        // Results other than RESULT_OK are ignored, so neither paymentSuccess nor paymentFailed
        // runs.
        if (requestCode == GETPAYMENT_STATUS && resultCode == RESULT_OK) {
            val paymentStatus = intent?.getStringExtra("paymentStatus")
            // A missing payment_id extra becomes the text "null" because of the string template.
            val payment_id = "${intent?.getStringExtra("payment_id")}"
            Log.d("onActivityResult", "${paymentStatus}")
            // Only the exact value "failed" counts as failure; any other value, including a
            // missing status, goes to paymentSuccess.
            if (paymentStatus == "failed"){
                paymentFailed()
            }
            else {
                paymentSuccess(payment_id)
            }
        }
    }

    /**
     * Sends name, email, FCM token and country to the server's registerUser action. A numeric
     * reply is saved as the user id and, if no id was known, adopted and followed by a rerun of
     * appStartup. The final log line runs right after the post call, not after the reply.
     */
    fun createProfile_onServer(firebaseToken: String) {
        val prefs = getSharedPreferences("profile", MODE_PRIVATE)
        val name = prefs.getString("name", null)
        val email = prefs.getString("email", null)

        val createProfile = JSONObject()
        createProfile.put("name", name)
        createProfile.put("email", email)
        createProfile.put("firebaseToken", firebaseToken)
        createProfile.put("country", userCountry)
        val api = api();

        api.post(
            "https://waypointshop.example/api/apis.php", "registerUser", "${createProfile}"
        ) { result ->
            if(isInteger("${result}") && result!=null){
                Log.d("createProfile_onServer", "user_id saved - ${result}")
                api().save_user_id(applicationContext, result.toInt())
                // Adopts the returned id only when none was known, so a second registration does
                // not replace an existing id.
                if(userid!=null && userid == 0){
                    userid = result.toInt()
                    appStartup()
                }
            }
        }
        Log.d("profile","New Created!")
    }

    fun updateCreator(){
        // Reports creator status for the current user id; a null id sends nothing.
        if(userid!=null) {
            api().updateCreator(
                "https://waypointshop.example/api/apis.php",
                "updateCreator", userid!!, MainActivityUpdateCreatorLambda
            )
        }
    }

    /**
     * Uploads the install referrer only when none is stored yet, then stores it, so later launches
     * skip the upload. It is stored right after the post call, without waiting for the reply.
     */
    fun saveInstallReferrer(referrerUrl:String){
        val prefs = getSharedPreferences("profile", MODE_PRIVATE)
        val editor = prefs.edit()
        val email = prefs.getString("email", null)
        val prevReferrer = prefs.getString("installReferrer", null)
        if (prevReferrer==null) {
            val data = JSONObject()
            data.put("installReferrer", referrerUrl)
            data.put("email", email)
            val api = api()

            api.post("https://waypointshop.example/api/apis.php", "saveInstallReferrer", "${data}", MainActivitySaveInstallReferrerLambda)
            editor.putString("installReferrer", referrerUrl)
            // apply writes asynchronously and commit writes again synchronously; both save the
            // same edit.
            editor.apply()
            editor.commit()
        }
    }

    /**
     * Returns true only for text that fits an Int. For example "42" and "-7" are true, while "",
     * "4.2" and "99999999999" (beyond the Int range) are false.
     */
    fun isInteger(str: String?): Boolean {
        if (str == null) {
            return false
        }
        val length = str.length
        if (length == 0) {
            return false
        }
        val value = str.toIntOrNull()
        if (value != null) {
            return true
        }
        return false
    }

    /**
     * Asks the page's router for the section currently shown to push a new path, instead of
     * reloading. It also clears afterLoginUrl, so a pending post-login path is used once.
     */
    private fun navigateWebTo(url: String){
        afterLoginUrl = ""
        // Escaped for the JS string literal, so a quote in the url cannot end it
        val path = url.replace("\\", "\\\\").replace("'", "\\'")
        // The first matching section wins. For example, a current URL ending "/account/profile"
        // with path "/home/shop" calls window.account.pushHistory('/home/shop'). A URL in none of
        // these sections, such as the bundled error page, navigates nowhere.
        val currentUrl: String = "${binding.webView.url}"
        if (currentUrl.contains("/account")){
            binding.webView.loadUrl("javascript:window.account.pushHistory('${path}')")
        } else if (currentUrl.contains("/checkout")) {
            binding.webView.loadUrl("javascript:window.checkout.pushHistory('${path}')")
        } else if (currentUrl.contains("/designs")) {
            binding.webView.loadUrl("javascript:window.designs.pushHistory('${path}')")
        }  else if (currentUrl.contains("/home")) {
            binding.webView.loadUrl("javascript:window.home.pushHistory('${path}')")
        }  else if (currentUrl.contains("/product")) {
            binding.webView.loadUrl("javascript:window.product.pushHistory('${path}')")
        }  else if (currentUrl.contains("/search")) {
            binding.webView.loadUrl("javascript:window.search.pushHistory('${path}')")
        }
    }

    /**
     * Syncs the bottom navigation with the page's URL. The checks run in order, so
     * "/account/likes" is matched before "/account" and "/home/feed" before "/home". Checkout and
     * product pages hide the bar, while login and studio URLs open native activities.
     */
    private fun updateStateWithUrl(url:String) {
        binding.bottomNavigation.getMenu().setGroupCheckable(0, false, true)
        binding.bottomNavigation.getMenu().setGroupCheckable(0, true, true)
        if (url.contains("/account/likes")) {
            binding.bottomNavigation.getMenu().findItem(R.id.bottomNavigationCreate)
                .setChecked(true)
            binding.bottomNavigation.visibility = View.VISIBLE
        }
        else if (url.contains("/account")) {
            binding.bottomNavigation.getMenu().findItem(R.id.bottomNavigationProfile)
                .setChecked(true)
            binding.bottomNavigation.visibility = View.VISIBLE
        }
        else if (url.contains("/checkout")) {
            binding.bottomNavigation.getMenu().findItem(R.id.bottomNavigationBag).setChecked(true)
            binding.bottomNavigation.visibility = View.GONE
        }
        else if (url.contains("/designs")) {
            // Designs pages highlight the Profile tab.
            binding.bottomNavigation.getMenu().findItem(R.id.bottomNavigationProfile).setChecked(true)
            binding.bottomNavigation.visibility = View.VISIBLE
        }
        else if (url.contains("/home/feed")) {
            binding.bottomNavigation.getMenu().findItem(R.id.bottomNavigationDesigns).setChecked(true)
            binding.bottomNavigation.visibility = View.VISIBLE
        }
        else if (url.contains("/home")) {
            binding.bottomNavigation.getMenu().findItem(R.id.bottomNavigationHome).setChecked(true)
            binding.bottomNavigation.visibility = View.VISIBLE
        }
        else if (url.contains("/product")) {
            binding.bottomNavigation.getMenu().findItem(R.id.bottomNavigationProfile).setChecked(false)
            binding.bottomNavigation.visibility = View.GONE
        }
        else if (url.contains("/login")) {
            // Takes the entry before the current one in the back/forward list, strips the shop's
            // origin to leave a path, and passes it to LoginActivity as pastUrl.
            var webViewBackForwardList: WebBackForwardList = binding.webView.copyBackForwardList()
            var pastUrl: String = webViewBackForwardList.getItemAtIndex(webViewBackForwardList.currentIndex - 1).url!!
            var pastUrlEdited = pastUrl.replace("https://waypointshop.example", "")
            var intent = Intent(this@MainActivity, LoginActivity::class.java)
            intent.putExtra("pastUrl", "${pastUrlEdited}")
            startActivity(intent)
        }
        else if (url.contains("/studio")) {
            var intent = Intent(this@MainActivity, DesignActivity::class.java)
            intent.putExtra("userid", userid)
            // An empty country defaults to "in" here, unlike onCreate, which falls back to "us".
            if (userCountry == ""){
                userCountry = "in"
            }
            intent.putExtra("country", userCountry)
            startActivity(intent)
        }
        // The status bar colour is applied for every URL, matching the rule in onPageFinished.
        if (url.contains("/home/dashboard")) {
            window?.statusBarColor = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
        }
        else {
            window?.statusBarColor = ContextCompat.getColor(applicationContext, R.color.webAppBGColor)
        }
    }

    fun paymentFailed() {
        // Shows a fixed message through the page's payment snackbar.
        binding.webView.loadUrl("javascript:window.payment.showSnack('Uh-oh payment is failed somehow. Please try again.')")
    }

    fun paymentSuccess(payment_id: String) {
        // Quoted as a JS string literal so the id cannot break out of the call
        binding.webView.loadUrl("javascript:window.payment.saveOrder(${JSONObject.quote(payment_id)})");

        val param = Bundle()
        param.putString("transaction_id", orderId)
        param.putDouble("value", orderAmount.toDouble())
        firebaseAnalytics.logEvent("purchase", param)

        if(logger!=null) {
            logger!!.logPurchase(BigDecimal.valueOf(orderAmount.toDouble()), Currency.getInstance("INR"))
        }
    }

    fun applaunched(){
        // Uses a new logger each time instead of the logger field.
        val logger = AppEventsLogger.newLogger(this@MainActivity)
        logger.logEvent("AppLaunched")
    }

    /**
     * Logs the error event, then posts email, country and the error text to the
     * webviewReceivedError action; any exception from the post is swallowed.
     */
    fun webviewReceivedError(error: String){
        val logger = AppEventsLogger.newLogger(this@MainActivity)
        logger.logEvent("webviewReceivedError")
        val postData = JSONObject()
        postData.put("email", email)
        postData.put("country", userCountry)
        postData.put("error", error)

        runOnUiThread {
            try {
                val api = api();
                api.post(
                    "https://waypointshop.example/api/apis.php",
                    "webviewReceivedError",
                    "${postData}", MainActivityWebviewReceivedErrorLambda
                )
            } catch (e: Exception){

            }
        }

    }

    /**
     * Back steps through the WebView's history first and only leaves the activity when there is
     * none.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The openFileChooser overloads accept images only and report under FILECHOOSER_RESULTCODE.
     * onShowFileChooser uses the page's own chooser settings and reports under
     * REQUEST_SELECT_FILE.
     */
    inner class MyWebChromeClient : WebChromeClient() {
        protected fun openFileChooser(uploadMsg: ValueCallback<*>, acceptType: String) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            this@MainActivity.startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE
            )
        }

        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            this@MainActivity.startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE
            )
        }

        protected fun openFileChooser(uploadMsg: ValueCallback<Uri>) {
            mUploadMessage = uploadMsg
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            this@MainActivity.startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE
            )
        }

        override fun onShowFileChooser(
            mWebView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // An earlier callback that is still pending is answered with null before a new one is
            // stored, so the page is never left waiting on it.
            if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(null)
                uploadMessage = null
            }
            uploadMessage = filePathCallback
            // The intent comes from the page's file input settings, such as accepted types and
            // multiple selection.
            val intent = fileChooserParams.createIntent()
            try {
                startActivityForResult(intent, REQUEST_SELECT_FILE)
            } catch (e: Exception) {
                // When no activity can open the intent, the callback is dropped and false tells
                // the WebView that no chooser was shown.
                uploadMessage = null
                Toast.makeText(
                    applicationContext,
                    "Cannot Open File Chooser",
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
            // True promises the WebView that uploadMessage will be answered later in
            // onActivityResult.
            return true
        }
    }

}
