/*
 * Shows a web page for the user id and country from the launching intent in a WebView with
 * JavaScript and DOM storage on. Back presses step back through the page history first. The
 * on-screen back button closes the activity at once.
 */
package com.bramelio.store

import android.os.Bundle
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.bramelio.store.databinding.ActivityDesignBinding

class DesignActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDesignBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDesignBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra gives 0, and the URL is still loaded.
        val userid = intent.getIntExtra("userid", 0)
        // When the extra is absent, toString() on the null result yields "null", which then
        // becomes part of the URL path.
        val country = intent.getStringExtra("country").toString()

        binding.webView.setWebViewClient(WebViewClient())
        binding.webView.getSettings().setJavaScriptEnabled(true)
        binding.webView.getSettings().setDomStorageEnabled(true)
        binding.webView.getSettings().setAllowContentAccess(true)
        binding.webView.getSettings().setAllowFileAccess(true)
        binding.webView.loadUrl("https://waypointshop.example/studio/${userid}/${country}")

        binding.backButton.setOnClickListener {
            finish()
        }
    }

    override fun onBackPressed() {
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
