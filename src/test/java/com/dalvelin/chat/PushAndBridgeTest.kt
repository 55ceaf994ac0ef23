/*
 * Robolectric tests that deliver push events by calling the FirebaseMessagingService that the
 * manifest declares, then inspect what it posted through the shadow NotificationManager. The page
 * side is reached through the bridge object that a launched MainActivity registers on its WebView.
 * The service and the bridge meet only through stored state: the token and the badge count. Both
 * are lazy, so each test builds only what it touches.
 */
package com.dalvelin.chat

import android.app.Notification.EXTRA_TEXT
import android.app.Notification.EXTRA_TITLE
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PushAndBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow records each notify call by notification id; a later post with the same id
     * replaces the earlier one.
     */
    private val posted = shadowOf(app.getSystemService(NotificationManager::class.java))

    /** The service that the manifest declares for Firebase's messaging event, as Firebase finds it. */
    private val service by lazy {
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // single() fails the test if the manifest declares no service, or more than one, for the
        // messaging event.
        val name = app.packageManager.queryIntentServices(event, 0).single().serviceInfo.name
        Robolectric.setupService(Class.forName(name).asSubclass(FirebaseMessagingService::class.java))
    }

    /** The bridge that the page's JavaScript calls as window.AndroidBridge. */
    private val bridge by lazy {
        val activity = MainActivityTest.launch(Intent(app, MainActivity::class.java)).get()
        shadowOf(MainActivityTest.webViewOf(activity)).getJavascriptInterface("AndroidBridge")
            as LepantoAndroidBridge
    }

    /**
     * Each pair becomes one data entry, e.g. push("title" to "Ann") delivers data {title=Ann} with
     * no notification payload.
     */
    private fun push(vararg data: Pair<String, String>, notification: RemoteMessage.Notification? = null) =
        service.onMessageReceived(RemoteMessage(mapOf(*data), notification))

    /**
     * Gives "title: text", with "null" in place of a missing field.
     */
    private fun text(id: Int) = posted.getNotification(id).extras
        .run { "${getCharSequence(EXTRA_TITLE)}: ${getCharSequence(EXTRA_TEXT)}" }

    @Test
    fun newTokenReachesThePage() {
        service.onNewToken("token-1")
        // The bridge is created only here, after the token arrived, so it must read the value from
        // state that the service wrote.
        assertEquals("token-1", bridge.getFcmToken())
    }

    @Test
    fun pushPostsDmNotificationThatOpensItsConversation() {
        push("title" to "Ann", "body" to "Hi", "conversation_id" to "7", "badge_count" to "3")

        // The notification id is the conversation id, 7.
        val dm = posted.getNotification(7)
        assertEquals(ChatApp.CHANNEL_DM, dm.channelId)
        assertEquals("Ann: Hi", text(7))
        assertEquals(3, dm.number)
        assertEquals(3, ChatPushPrefs.getBadgeCount(app))
        // Launching the tap's saved intent checks that the notification opens its own
        // conversation.
        val opened = MainActivityTest.launch(shadowOf(dm.contentIntent).savedIntent).get()
        assertEquals("${ChatApp.CHAT_URL}?conversation_id=7",
            shadowOf(MainActivityTest.webViewOf(opened)).lastLoadedUrl)
    }

    @Test
    fun payloadFallsBackKeyByKey() {
        push("conversationId" to "2", notification = RemoteMessage.Notification("Bo", "Yo"))
        // A blank title and an empty body both fall back to the defaults shown in the second
        // assertion.
        push("chat_id" to "3", "title" to " ", "body" to "")
        push("conversation_id" to "x", "badge" to "4")
        push("conversation_id" to "-5")

        // With no title or body in data, the notification payload supplies them.
        assertEquals("Bo: Yo", text(2))
        assertEquals("Harborview Chat: New message", text(3))
        // "x" falls back to conversation 1 and -5 collapses onto it, replacing it with the
        // stored badge.
        assertEquals(3, posted.allNotifications.size)
        // The fourth push carries no badge, so the 4 stored by the third push is reused.
        assertEquals(4, posted.getNotification(1).number)
    }

    @Test
    fun bridgeAnswersThePage() {
        assertEquals("1.3-neon-icon-media-push", bridge.getAppVersion())
        assertEquals("${Build.MANUFACTURER} ${Build.MODEL}", bridge.getDeviceName())
        // This bridge keeps negative counts as given and stores 0 for text that is not a number.
        bridge.setBadgeCount("-4")
        assertEquals(-4, ChatPushPrefs.getBadgeCount(app))
        bridge.setBadgeCount("abc")
        assertEquals(0, ChatPushPrefs.getBadgeCount(app))

        // The page calls from a WebView thread; the toast shows once the main thread runs.
        Thread { bridge.toast("Saved") }.apply { start(); join() }
        // Null here shows the toast is not shown on the calling thread.
        assertNull(ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun olderBridgeStoresNoNegativeBadge() {
        val prefs = app.getSharedPreferences(ChatApp.PREFS, Context.MODE_PRIVATE)
        // The older bridge writes under KEY_UNREAD_COUNT and clamps to 0. The default of -1 tells
        // a stored 0 apart from no write at all.
        AndroidBridge(app).setBadgeCount("abc")
        assertEquals(0, prefs.getInt(ChatApp.KEY_UNREAD_COUNT, -1))
        AndroidBridge(app).setBadgeCount("-3")
        assertEquals(0, prefs.getInt(ChatApp.KEY_UNREAD_COUNT, -1))
    }
}
