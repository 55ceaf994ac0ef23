/*
 * Handles Firebase Cloud Messaging callbacks. New tokens go to ChatPushPrefs, and each incoming
 * message becomes a direct message notification after its badge count is stored.
 */
package com.dalvelin.chat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class LepantoFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        ChatPushPrefs.saveToken(this, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        val title = data["title"] ?: message.notification?.title ?: "Harborview Chat"
        val body = data["body"] ?: message.notification?.body ?: "New message"
        // Keys are tried in order and the first one that parses as an integer wins:
        // {conversation_id: "x", chat_id: "42"} gives 42, and no usable key gives 1.
        val conversationId = data["conversation_id"]?.toIntOrNull()
            ?: data["conversationId"]?.toIntOrNull()
            ?: data["chat_id"]?.toIntOrNull()
            ?: 1
        // Without a badge value in the payload, the stored count is reused, so saving it below
        // leaves it unchanged.
        val badgeCount = data["badge_count"]?.toIntOrNull()
            ?: data["badge"]?.toIntOrNull()
            ?: ChatPushPrefs.getBadgeCount(this)

        ChatPushPrefs.saveBadgeCount(this, badgeCount)
        ChatNotificationHelper.showDmNotification(
            context = this,
            title = title,
            body = body,
            conversationId = conversationId,
            badgeCount = badgeCount
        )
    }
}
