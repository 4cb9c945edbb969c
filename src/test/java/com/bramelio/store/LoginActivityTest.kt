/*
 * Drives LoginActivity through a Google sign-in round trip under Robolectric. A click on the
 * Google card starts the sign-in screen for result, and the test feeds back an account, or none,
 * as that screen's answer. A returned account is written to the "profile" preferences, and the
 * user goes on to MainActivity with the pastUrl they came from. A missing account shows a toast
 * and starts nothing. A profile already stored skips sign-in and goes straight on.
 */
package com.bramelio.store

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * The page MainActivity should reopen after login; every test checks that it is carried
     * through unchanged.
     */
    private val pastUrl = Intent().putExtra("pastUrl", "/account/likes")

    // Google's sign-in screen answering LoginActivity, as it would
    private fun signIn(account: GoogleSignInAccount?): LoginActivity {
        val login = start(LoginActivity::class.java, pastUrl)
        val card = login.findViewById<android.view.View>(R.id.google_login)!!
        val text = login.findViewById<android.widget.TextView>(R.id.sign_in_text)!!
        card.performClick()
        // The label changes while the sign-in screen is open and changes back once its result
        // arrives, whether or not an account came with it.
        assertEquals("Signing in...", text.text)
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(login.RC_SIGN_IN, started.requestCode)
        // Without this, the next nextStarted() call would return the sign-in screen instead of
        // MainActivity or null.
        nextStarted() // the same sign-in screen, in the list of all started
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        assertEquals("Continue With Google", text.text)
        return login
    }

    @Test
    fun googleSignInSavesTheProfileAndGoesBackToThePastUrl() {
        val account = GoogleSignInAccount.zab("""{"id":"1","email":"jane@example.com","displayName":"Jane Doe",
            "photoUrl":"https://photos.example/jane.png","expirationTime":4102444800,"obfuscatedIdentifier":"x","grantedScopes":[]}""")
        val login = signIn(account)
        val prefs = login.getSharedPreferences("profile", Activity.MODE_PRIVATE)
        assertEquals("jane@example.com", prefs.getString("email", null))
        assertEquals("Jane Doe", prefs.getString("name", null))
        assertEquals("https://photos.example/jane.png", prefs.getString("photo", null))
        val main = nextStarted()!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("/account/likes", main.getStringExtra("pastUrl"))
        // LoginActivity closes itself after handing over, so Back does not return to it.
        assertTrue(login.isFinishing)
    }

    @Test
    fun failedSignInSaysSo() {
        signIn(null)
        assertEquals("Google SignIn Failed", ShadowToast.getTextOfLatestToast())
        // With no account, the only screen ever started is the sign-in one already drained inside
        // signIn.
        assertEquals(null, nextStarted())
    }

    @Test
    fun storedProfileGoesStraightOn() {
        saveProfile("jane@example.com")
        val login = start(LoginActivity::class.java, pastUrl)
        assertTrue(login.isFinishing)
        assertEquals("/account/likes", shadowOf(login).nextStartedActivity.getStringExtra("pastUrl"))
    }
}
