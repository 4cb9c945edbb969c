/*
 * Shows a payment page in a WebView and reports the outcome to the calling activity. With a name
 * extra, it builds a hosted-checkout URL from the buyer and order extras; otherwise it loads the
 * link extra as given. Page script calls a bridge named Android, whose paymentSuccess and
 * paymentFailed methods write paymentStatus into resultIntent, set RESULT_OK and finish. Both
 * outcomes use RESULT_OK, so the caller must read paymentStatus to tell them apart.
 */
package com.bramelio.store

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bramelio.store.databinding.ActivityPaymentBinding

import java.net.URLEncoder

class PaymentActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPaymentBinding
    var name = ""
    var email = ""
    var contact = ""
    var orderId = ""
    var amount = 0
    var resultIntent = intent
    var paypalLink = ""
    var paymentUrl = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPaymentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Fresh result carrier, created before any bridge call can write to it.
        resultIntent = Intent()

        if (intent.hasExtra("name")){
            // Name and email are form-encoded for the query string, so "A B" becomes "A+B";
            // contact and order id go in as given.
            name = URLEncoder.encode(intent.getStringExtra("name").toString(), "utf-8")
            email = URLEncoder.encode(intent.getStringExtra("email").toString(), "utf-8")
            contact = intent.getStringExtra("contact").toString()
            orderId = intent.getStringExtra("orderId").toString()
            // Amount falls back to 500 when the extra is absent.
            amount = intent.getIntExtra("amount", 500)
            paymentUrl = "https://shop.example/payments/rzp_payments/razorpayHostedCheckout.php?name=$name&email=$email&contact=$contact&orderId=$orderId&amount=$amount"
        } else {
            paypalLink = intent.getStringExtra("link").toString()
            paymentUrl = paypalLink
        }

        // This client is replaced by the overriding one set after loadUrl.
        binding.webView.setWebViewClient(WebViewClient())
        binding.webView.getSettings().setJavaScriptEnabled(true)
        binding.webView.getSettings().setDomStorageEnabled(true)
        binding.webView.getSettings().setAllowContentAccess(true)
        binding.webView.getSettings().setAllowFileAccess(true)

        // Page script reaches these methods as Android.showToast, Android.paymentSuccess and
        // Android.paymentFailed.
        binding.webView.addJavascriptInterface(WebAppInterface(this), "Android")
        Log.d("paymentUrl", paymentUrl)
        binding.webView.loadUrl(paymentUrl)


        binding.webView.setWebViewClient(object : WebViewClient() {
            // Every non-null URL is loaded in this same WebView and true is returned, so
            // navigation never leaves the activity.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null){
                    if (view != null) {
                        view.loadUrl(url)
                    }
                }
                return true
            }
            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                Log.d("urlLoading", url.toString())
                super.doUpdateVisitedHistory(view, url, isReload)
            }

        })
    }

    /**
     * Back walks the WebView history first and leaves the activity only when there is no history
     * left.
     */
    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private inner class WebAppInterface(val mContext: Context) {

        @JavascriptInterface
        fun showToast(toast: String) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show()
        }

        @JavascriptInterface
        fun paymentSuccess(payment_id: String) {
            // Bridge methods are called off the UI thread, so reading the WebView URL and
            // finishing are posted to it.
            runOnUiThread {
                // Only the shop's own pages report a payment, not another site the checkout led to
                if (Uri.parse("${binding.webView.url}").host !in listOf("shop.example", "waypointshop.example")) return@runOnUiThread
                try {
                    resultIntent.putExtra("paymentStatus","success")
                    resultIntent.putExtra("payment_id", payment_id)
                    setResult(RESULT_OK, resultIntent)
                    finish()
                } catch (ex: Exception){ Log.d("error", ex.toString()) }
            }
        }

        @JavascriptInterface
        fun paymentFailed() {
            runOnUiThread {
                try {
                    // A failure carries paymentStatus only, with no payment_id extra.
                    resultIntent.putExtra("paymentStatus","failed")
                    setResult(RESULT_OK, resultIntent)
                    finish()
                } catch (ex: Exception){ Log.d("error", ex.toString()) }
            }
        }
    }
}
