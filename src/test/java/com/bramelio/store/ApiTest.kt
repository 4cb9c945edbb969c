/*
 * Checks the HTTP helper returned by api() against the Shop rule's local server, and the stored
 * profile calls on the same object. A GET reaches the server with the URL's path and hands the
 * reply body to its callback. A POST sends its service name and payload as form fields. A 500
 * reply never reaches the callback. Callback results go through a blocking queue and are awaited
 * with a timeout, so each assertion waits for its reply.
 */
package com.bramelio.store

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApiTest {
    @get:Rule val shop = Shop()
    private val answers = LinkedBlockingQueue<String>()
    /**
     * Waits at most 5 seconds and yields null on timeout, so a callback that never fires fails the
     * equality check instead of hanging the test.
     */
    private fun answer() = answers.poll(5, TimeUnit.SECONDS)

    @Test
    fun getPostAndUpdateCreatorCallBackWithTheBody() {
        shop.answer("order_1")
        api().get("https://waypointshop.example/payments/rzp_payments/becomeCreatorOrderID.php") { answers.add(it) }
        assertEquals("order_1", answer())
        assertEquals("/payments/rzp_payments/becomeCreatorOrderID.php", shop.server.takeRequest().path)

        shop.answer("saved")
        api().post("https://waypointshop.example/api/apis.php", "registerUser", "{\"a\":1}") { answers.add(it) }
        assertEquals("saved", answer())
        assertEquals(mapOf("service" to "registerUser", "data" to "{\"a\":1}"), shop.posted())

        shop.answer("ok")
        api().updateCreator("https://waypointshop.example/api/apis.php", "updateCreator", 7) { answers.add(it) }
        assertEquals("ok", answer())
        // The Int id 7 arrives as the form field "7".
        assertEquals(mapOf("service" to "updateCreator", "user_id" to "7"), shop.posted())
    }

    @Test
    fun failedAnswerDoesNotCallBack() {
        shop.server.enqueue(MockResponse().setResponseCode(500).setBody("oops"))
        api().post("https://waypointshop.example/api/apis.php", "registerUser", "{}") { answers.add(it) }
        // Waiting for the request to reach the server first means the one-second silence below is
        // measured after the reply was sent, not before the call went out.
        shop.posted()
        assertNull(answers.poll(1, TimeUnit.SECONDS))
    }

    @Test
    fun profileStoreSavesReadsAndLogsOut() {
        val context = RuntimeEnvironment.getApplication()
        val seen = mutableListOf<Any?>()
        api().is_google_login(context) { seen.add(it) }
        saveProfile("jane@example.com", 7)
        api().is_google_login(context) { seen.add(it) }
        api().get_email(context) { seen.add(it) }
        api().get_name(context) { seen.add(it) }
        api().get_user_id(context) { seen.add(it) }
        api().logout(context)
        api().get_email(context) { seen.add(it) }
        api().get_user_id(context) { seen.add(it) }
        // Traced in order: "false" as a string before any profile, then "true", the email, and the
        // name stored by saveProfile, then the id as the Int 7; after logout the email reads null
        // and the id falls back to 0.
        assertEquals(listOf("false", "true", "jane@example.com", "Jane Doe", 7, null, 0), seen)
    }
}
