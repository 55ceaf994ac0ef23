// Stand-in for Firebase Messaging's RemoteMessage, which no registry here serves: a push
// message's data payload and its optional notification payload.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    /**
     * Constructed directly here; Firebase's own Notification has no public constructor.
     */
    class Notification(val title: String?, val body: String?)
}
