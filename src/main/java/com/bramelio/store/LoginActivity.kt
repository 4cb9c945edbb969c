/*
 * Runs Google sign-in and sends the user on to MainActivity. onCreate reads the pastUrl extra,
 * tints the status bar and builds a client that asks for email and profile. If an account is
 * already signed in, it saves that account's email, display name and photo URL through
 * api().save_profile_details. Tapping the card launches sign-in, and onActivityResult passes the
 * result to handleSignInResult, which saves the same fields, opens MainActivity with pastUrl and
 * finishes. A "true" reply from api().is_google_login opens MainActivity the same way.
 */
package com.bramelio.store

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.bramelio.store.databinding.ActivityLoginBinding

class LoginActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLoginBinding
    /**
     * Set once in onCreate: true exactly when Google Sign-In reports a last signed-in account on
     * this device.
     */
    var isGoogleLoggedIn = false
    /**
     * Request code tagged on the sign-in launch; onActivityResult acts only when the returned code
     * matches it.
     */
    val RC_SIGN_IN = 1
    /**
     * Handed on to MainActivity under the same extra name, on both the auto-login path and the
     * fresh sign-in path.
     */
    var pastUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // When the extra is missing, the nullable toString turns it into the text null, and that
        // text is forwarded unchanged.
        pastUrl = intent.getStringExtra("pastUrl").toString()

        val window: Window = window
        // The translucent flag must be cleared and system bar backgrounds enabled for the status
        // bar color set below to be drawn.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimary)

        val googleCard = findViewById<CardView>(R.id.google_login)!!
        // Email and profile are requested on top of the default sign-in, so the account carries
        // the email, names and photo read below.
        val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().build()
        val mGoogleSignInClient: GoogleSignInClient = GoogleSignIn.getClient(this, gso)
        // Null when nobody has signed in with Google on this device, and then nothing is saved
        // here.
        val account: GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(this)
        isGoogleLoggedIn = account != null
        if (account != null) {
            // Fixed fallbacks for any field the account leaves null. Each field is read in its own
            // try, so a failure on one keeps the values already gathered.
            var displayName = "user@56982023"
            var givenName = ""
            var familyName = ""
            var email = "noemail@noemail.com"
            var photoUrl = ""
            try {
                if (account.displayName != null){
                    displayName = account.displayName.toString()
                }
            } catch (e: Exception) {}
            try {
                if (account.givenName != null){
                    givenName = account.givenName.toString()
                }
            } catch (e: Exception) {}
            try {
                if (account.familyName != null){
                    familyName = account.familyName.toString()
                }
            } catch (e: Exception) {}
            try {
                if (account.email != null){
                    email = account.email.toString()
                }
            } catch (e: Exception) {}
            try {
                if (account.photoUrl != null){
                    photoUrl = account.photoUrl.toString()
                }
            } catch (e: Exception) {}
            Log.w("Profile Details", "$displayName / $givenName / $familyName / $email / $photoUrl")
            val api = api()
            // Only email, display name and photo URL are stored; the given and family names end up
            // in the log alone.
            api.save_profile_details(applicationContext, email, displayName, photoUrl)
        }

        // The label doubles as a guard: once it reads Signing in, further taps do nothing until
        // onActivityResult restores it.
        googleCard.setOnClickListener{ view ->
            if (binding.signInText.text == "Continue With Google"){
                binding.signInText.setText("Signing in...")
                val signInIntent: Intent = mGoogleSignInClient.signInIntent
                startActivityForResult(signInIntent, RC_SIGN_IN)
            }
        }

        val api = api()
        // The callback compares the reply to the exact string true; any other reply leaves the
        // user here with the card active.
        api.is_google_login(this) { res ->
            if (res == "true") {
                var intent = Intent(this, MainActivity::class.java)
                intent.putExtra("pastUrl", pastUrl)
                startActivity(intent)
                finish()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Restoring the label re-enables the card, so a cancelled or failed attempt can be
            // retried.
            binding.signInText.setText("Continue With Google")
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // A failed task is rethrown here as ApiException and handled by the catch below; a
            // null account skips both the save and the navigation.
            val account = completedTask.getResult(ApiException::class.java)

            // Signed in successfully, save the profile and open the main screen.
            if (account != null) {
                var displayName = "user@56982023"
                var givenName = ""
                var familyName = ""
                var email = "noemail@noemail.com"
                var photoUrl = ""
                try {
                    if (account.displayName != null){
                        displayName = account.displayName.toString()
                    }
                } catch (e: Exception) {}
                try {
                    if (account.givenName != null){
                        givenName = account.givenName.toString()
                    }
                } catch (e: Exception) {}
                try {
                    if (account.familyName != null){
                        familyName = account.familyName.toString()
                    }
                } catch (e: Exception) {}
                try {
                    if (account.email != null){
                       email = account.email.toString()
                    }
                } catch (e: Exception) {}
                try {
                    if (account.photoUrl != null){
                       photoUrl = account.photoUrl.toString()
                   }
                } catch (e: Exception) {}
                Log.w("Profile Details Result", "$displayName / $givenName / $familyName / $email / $photoUrl")
                val api = api()
                api.save_profile_details(applicationContext, email, displayName, photoUrl)

                var intent = Intent(this, MainActivity::class.java)
                intent.putExtra("pastUrl", pastUrl)
                startActivity(intent)
                finish()
            }
        } catch (e: ApiException) {
            // Only logs the status code and shows a toast; the activity stays open with its label
            // already reset.
            Log.w("Google SignIn", "signInResult:failed code=" + e.statusCode)
            Toast.makeText(applicationContext, "Google SignIn Failed", Toast.LENGTH_LONG).show()
        }
    }
}
