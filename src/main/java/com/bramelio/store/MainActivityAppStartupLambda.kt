/*
 * Startup callback: a non-null email marks MainActivity logged in and loads a per-user startup
 * page, while null loads a fixed fallback page.
 */
package com.bramelio.store

internal class MainActivityAppStartupLambda(private val activity: MainActivity) : (String?) -> Unit {
    override fun invoke(userEmail: String?) {
        if (userEmail != null) {
            activity.loggedIn = true
            activity.email = userEmail
            // userid is only read here, never set.
            activity.binding.webView.loadUrl("https://shop.example/appstartup/${activity.userid}/${activity.email}")
        } else {
            activity.binding.webView.loadUrl("https://shop.example/appstartup/0/contact@shop.example")
        }
    }
}
