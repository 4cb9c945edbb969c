/*
 * Handles incoming Firebase Cloud Messaging messages by logging the sender and data payload. When
 * a message carries a notification payload, it shows a system notification, and tapping it opens
 * MainActivity.
 */
package com.bramelio.store

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class firebaseMessaging: FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(ContentValues.TAG, "From: ${remoteMessage.from}")

        Log.d(ContentValues.TAG, "Message data payload: ${remoteMessage.data}")

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(ContentValues.TAG, "Message Notification Body: ${it.body} ${it.title}")
            // toString() turns a missing body or title into the text "null". The sender id is
            // reused as the channel id, and !! throws if the sender is absent.
            sendNotification(it.body.toString(), it.title.toString(), remoteMessage.from!!)
        }
    }


    private fun sendNotification(messageBody: String, title: String,channelId: String) {
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP brings an existing MainActivity forward and finishes any activities above it
        // in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with FLAG_IMMUTABLE means the system cannot alter the wrapped intent.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // The builder is bound to the channel id, which must exist on Oreo and later before the
        // notification can be shown.
        val notificationBuilder = NotificationCompat.Builder(this, channelId)

            .setSmallIcon(R.drawable.ic_stat_notification_icon)
            .setColor(ContextCompat.getColor(this, R.color.yellow))
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each sender gets its own channel, named after the title of the message currently
            // being shown.
            val channel = NotificationChannel(channelId,
                title,
                NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 makes each new notification replace the one shown before.
        notificationManager.notify(0, notificationBuilder.build())
    }

}
