/*
 * Posts direct message notifications that reopen MainActivity on the related conversation.
 * showDmNotification calls ensureChannel first, so the channel exists even if ChatApp has not
 * registered it. It then builds a PendingIntent that carries the conversation ID and posts under
 * an ID derived from that same value, so each conversation ID keeps at most one notification,
 * which newer messages replace.
 */
package com.dalvelin.chat

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object ChatNotificationHelper {
    const val CHANNEL_ID = "dm_messages"
    private const val CHANNEL_NAME = "DM Messages"

    /**
     * Creating a channel with an existing ID does not add a second channel, so this can run before
     * every notification.
     */
    fun ensureChannel(context: Context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Harborview Chat direct message notifications"
            enableVibration(true)
            enableLights(true)
        }
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(channel)
    }

    fun showDmNotification(
        context: Context,
        title: String,
        body: String,
        conversationId: Int,
        badgeCount: Int
    ) {
        ensureChannel(context)
        val openIntent = Intent(context, MainActivity::class.java).apply {
            action = "OPEN_CHAT_DM"
            // CLEAR_TOP together with SINGLE_TOP delivers the intent to an existing MainActivity
            // at the top of the stack instead of starting another copy.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra("conversation_id", conversationId)
        }
        val pendingIntent = PendingIntent.getActivity(
            context,
            conversationId.coerceAtLeast(1),
            openIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title.ifBlank { "Harborview Chat" })
            .setContentText(body.ifBlank { "New message" })
            .setStyle(NotificationCompat.BigTextStyle().bigText(body.ifBlank { "New message" }))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setAutoCancel(true)
            .setNumber(badgeCount.coerceAtLeast(0))
            .setContentIntent(pendingIntent)
            .build()

        try {
            NotificationManagerCompat.from(context).notify(conversationId.coerceAtLeast(1), notification)
        } catch (_: SecurityException) {
            // Izin notifikasi belum diberi; tidak perlu crash.
        }
    }
}
