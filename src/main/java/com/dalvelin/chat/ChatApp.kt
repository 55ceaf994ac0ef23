/*
 * Registers the high-importance direct message notification channel at each process start, under
 * the channel ID shared with ChatNotificationHelper, and holds the preference file name, keys and
 * chat URL constants used by AndroidBridge.
 */
package com.dalvelin.chat

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager

class ChatApp : Application() {
    override fun onCreate() {
        super.onCreate()
        createNotificationChannels()
    }

    private fun createNotificationChannels() {
        // Notification channels exist only from API 26, so older devices skip channel setup
        // entirely.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            ChatNotificationHelper.CHANNEL_ID,
            "Direct Messages",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Notifications for Harborview Chat direct messages only"
            setShowBadge(true)
            enableVibration(true)
        }
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(channel)
    }

    companion object {
        const val CHANNEL_DM = "dm_messages"
        const val PREFS = "lepanto_chat_prefs"
        const val KEY_FCM_TOKEN = "fcm_token"
        const val KEY_UNREAD_COUNT = "unread_count"
        const val CHAT_URL = "https://chat.harborview.example/"
    }
}
