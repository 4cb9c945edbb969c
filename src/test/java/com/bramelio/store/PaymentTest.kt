/*
 * Tests the payment round trip between MainActivity and PaymentActivity. A bridge call on the shop
 * page starts the payment screen for result. The test starts that screen with the same intent,
 * lets its page answer through the bridge, and hands the screen's result back to MainActivity as
 * Android would. Success ends in window.payment.saveOrder with an id and failure in a snack
 * message. Card or UPI checkout, PayPal, Cashfree and Back inside the payment screen are covered.
 */
package com.bramelio.store

import android.app.Activity
import android.content.Intent
import com.cashfree.pg.api.CFPaymentGatewayService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    /**
     * The page call MainActivity makes for any failed or unverified payment.
     */
    private val failedSnack = "javascript:window.payment.showSnack('Uh-oh payment is failed somehow. Please try again.')"

    @After
    fun unpaid() = CFPaymentGatewayService.getInstance().setVerifyPayments(false)

    // The payment screen opened by MainActivity, whose page, after `checkout`, then calls `Android.<answer>`
    private fun pay(main: MainActivity, answer: String, vararg args: Any, checkout: (PaymentActivity) -> Unit = {}): PaymentActivity {
        // Works only right after a bridge call that started the payment screen for result.
        val started = shadowOf(main).nextStartedActivityForResult
        val payment = start(PaymentActivity::class.java, started.intent)
        checkout(payment)
        payment.js(answer, *args)
        assertTrue(payment.isFinishing)
        val result = shadowOf(payment)
        // The resultCode and intent set by the finishing payment screen, delivered back to
        // MainActivity.
        shadowOf(main).receiveResult(started.intent, result.resultCode, result.resultIntent)
        return payment
    }

    @Test
    fun cardOrUpiPaymentOpensHostedCheckoutAndSavesThePaidOrder() {
        val main = start(MainActivity::class.java)
        main.js("initPaymentNative", "Jane Doe", "jane@example.com", "9900012345", "order_9", 129)
        val payment = pay(main, "paymentSuccess", "pay_1\"x")
        // The query is form-encoded: the space becomes + and the @ becomes %40.
        assertEquals("https://shop.example/payments/rzp_payments/razorpayHostedCheckout.php?name=Jane+Doe" +
            "&email=jane%40example.com&contact=9900012345&orderId=order_9&amount=129", payment.web.lastLoadedUrl)
        // The quote inside the payment id arrives escaped as \" so the double-quoted JS string
        // stays closed.
        assertEquals("javascript:window.payment.saveOrder(\"pay_1\\\"x\")", main.web.lastLoadedUrl)

        main.js("initPaymentNative", "Jane Doe", "jane@example.com", "9900012345", "order_9", 129)
        pay(main, "paymentFailed")
        assertEquals(failedSnack, main.web.lastLoadedUrl)
    }

    @Test
    fun payPalPaymentOpensItsLinkAndOnlyTheShopsPageReportsIt() {
        val main = start(MainActivity::class.java)
        main.js("initPaypalPayment", "https://paypal.example/checkout?token=EC-1")
        pay(main, "paymentSuccess", "PAYID-1") {
            assertEquals("https://paypal.example/checkout?token=EC-1", it.web.lastLoadedUrl)
            it.js("paymentSuccess", "PAYID-FAKE") // a page off the shop cannot report a payment
            assertFalse(it.isFinishing)
            // PayPal sends the buyer back to the shop's page, which reports it
            it.web.webViewClient.shouldOverrideUrlLoading(it.findViewById<android.webkit.WebView>(R.id.webView), "https://waypointshop.example/checkout/paypal?token=EC-1")
        }
        assertEquals("javascript:window.payment.saveOrder(\"PAYID-1\")", main.web.lastLoadedUrl)
    }

    @Test
    fun cashfreeCheckoutEndsAsUnpaidUnlessVerified() {
        val main = start(MainActivity::class.java)
        val before = main.web.lastLoadedUrl
        // An empty session throws inside the call and is caught; the page is left as it was.
        main.js("initCFPayment", "", "order_cf_1") // no session: caught, nothing starts
        assertEquals(before, main.web.lastLoadedUrl)

        main.js("initCFPayment", "session_1", "order_cf_1")
        assertEquals(failedSnack, main.web.lastLoadedUrl)
        CFPaymentGatewayService.getInstance().setVerifyPayments(true)
        main.js("initCFPayment", "session_1", "order_cf_1")
        // Unverified, the checkout reports failure. Verified, saveOrder gets the order id itself,
        // not a payment id.
        assertEquals("javascript:window.payment.saveOrder(\"order_cf_1\")", main.web.lastLoadedUrl)
    }

    @Test
    fun paymentScreenBackWalksItsWebHistoryFirst() {
        val payment = start(PaymentActivity::class.java, Intent().putExtra("link", "https://paypal.example/checkout"))
        payment.web.pushEntryToHistory("https://paypal.example/checkout")
        payment.web.pushEntryToHistory("https://paypal.example/checkout/card")
        payment.onBackPressed()
        // With history behind it, Back goes back once in the WebView. Without history, Back
        // finishes with RESULT_CANCELED.
        assertEquals(1, payment.web.goBackInvocations)
        payment.web.setCanGoBack(false)
        payment.onBackPressed()
        assertTrue(payment.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).resultCode)
    }
}
