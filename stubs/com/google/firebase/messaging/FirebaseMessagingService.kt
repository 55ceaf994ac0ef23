// Stand-in for Firebase Messaging's FirebaseMessagingService, which no registry here serves: a
// plain Service with the two callbacks the app overrides. Nothing here talks to Firebase; push
// is delivered by calling onNewToken and onMessageReceived as Firebase would.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onNewToken(token: String) {}

    open fun onMessageReceived(message: RemoteMessage) {}
}
