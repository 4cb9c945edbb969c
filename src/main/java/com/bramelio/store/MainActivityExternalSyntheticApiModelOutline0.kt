package com.bramelio.store

import android.app.NotificationChannel

internal class MainActivityExternalSyntheticApiModelOutline0 {
    constructor()
}

internal fun MainActivityExternalSyntheticApiModelOutline0.createNotificationChannel(
    channelID: String,
    channelName: CharSequence,
    importance: Int,
): NotificationChannel = NotificationChannel(channelID, channelName, importance)
