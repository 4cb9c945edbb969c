/*
 * Covers the smaller screens and the push service: Welcome's timed headline rotation and its
 * button into MainActivity, DesignActivity opened from MainActivity's studio page, and the FCM
 * service turning a received message into a notification. Time is advanced by idling Robolectric's
 * main looper, so the timed steps run without real waiting.
 */
package com.bramelio.store

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Test
    fun welcomeStepsThroughItsSentencesAndOpensTheShop() {
        val screen = Robolectric.buildActivity(Welcome::class.java).setup()
        val welcome = screen.get()
        val headline = welcome.findViewById<TextView>(R.id.headline)!!
        val subheadline = welcome.findViewById<TextView>(R.id.subheadline)!!
        // The first sentence is showing by 500 ms; the next step falls 3000 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("Design Your Own Merchandise", headline.text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertEquals("Customize T-shirts, Hoodies,", headline.text)
        assertEquals("Mugs, Phone Cases & more", subheadline.text)
        // Four more 3000 ms steps, plus a 100 ms margin, bring the headline back to the first
        // sentence, so the sentences repeat in a cycle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4 * 3000 + 100))
        assertEquals("Design Your Own Merchandise", headline.text)

        welcome.findViewById<android.view.View>(R.id.google_login)!!.performClick()
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)

        // Once the screen is gone, the step already due is its last
        screen.destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        val last = headline.text
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        // The headline text seen after the first wait no longer changes, so no step is scheduled
        // past destroy.
        assertEquals(last, headline.text)
    }

    @Test
    fun studioLoadsTheUsersStudioAndClosesOnBack() {
        val main = start(MainActivity::class.java)
        main.userid = 7
        // The id is set and a first page is finished so that the visited studio page starts
        // DesignActivity, which is then launched with that intent.
        main.web.webViewClient.onPageFinished(main.binding.webView, "https://waypointshop.example/home/shop")
        main.web.webViewClient.doUpdateVisitedHistory(main.binding.webView, "https://waypointshop.example/studio", false)
        val studio = start(DesignActivity::class.java, nextStarted())
        // The studio URL is built from the user id and the country passed in the extras.
        assertEquals("https://waypointshop.example/studio/7/${main.userCountry}", studio.web.lastLoadedUrl)
        studio.findViewById<android.view.View>(R.id.backButton)!!.performClick()
        assertTrue(studio.isFinishing)
    }

    // What FCM delivers for a message with a notification
    private fun notificationMessage(from: String, title: String, body: String) = RemoteMessage(Bundle().apply {
        putString("from", from)
        putString("gcm.n.e", "1")
        putString("gcm.notification.title", title)
        putString("gcm.notification.body", body)
    })

    @Test
    fun pushMessagePostsANotificationThatOpensTheShop() {
        val service = Robolectric.buildService(firebaseMessaging::class.java).create().get()
        service.onMessageReceived(notificationMessage("100000000000", "Sale", "20% off hoodies"))
        val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        // The channel is keyed by the message's sender and named after its title.
        assertEquals("100000000000", notification.channelId)
        assertEquals("Sale", shadowOf(notification).contentTitle)
        assertEquals("20% off hoodies", shadowOf(notification).contentText)
        assertEquals("Sale", manager.getNotificationChannel("100000000000").name)
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)

        // A topic's message comes from the topic, not a numeric sender
        service.onMessageReceived(notificationMessage("/topics/news", "News", "New designs"))
        // For a topic message, the topic path becomes the channel id.
        assertEquals("News", manager.getNotificationChannel("/topics/news").name)
        // Only one notification remains, carrying the newer text, so each post replaces the
        // previous one.
        assertEquals("New designs", shadowOf(shadowOf(manager).allNotifications.single()).contentText)
    }
}
