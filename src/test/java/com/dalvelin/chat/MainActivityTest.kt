/*
 * Robolectric tests that start MainActivity the way the system does and read back what its WebView
 * was given. The first test checks the app-level setup before any activity exists: the application
 * class and its "dm_messages" channel. It then follows the manifest's launcher intent to the
 * activity and its page. The second test sends DM intents both at creation and to the running
 * activity. PushAndBridgeTest uses the companion's helpers to launch activities and reach their
 * WebView.
 */
package com.dalvelin.chat

import android.app.NotificationManager
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launcherStartsChatAppAndShowsChatWithBridge() {
        assertTrue(app is ChatApp)
        // The channel must already exist once the application is created; if it is missing,
        // getNotificationChannel returns null and reading channel.name throws.
        val channel = app.getSystemService(NotificationManager::class.java)
            .getNotificationChannel("dm_messages")
        assertEquals("Direct Messages", channel.name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        assertTrue(channel.canShowBadge() && channel.shouldVibrate())

        // Resolving the launcher from the manifest also tests that MainActivity is the declared
        // entry point, since launch rejects any other class.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val webView = webViewOf(launch(launcher).get())
        assertEquals(ChatApp.CHAT_URL, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(shadowOf(webView).getJavascriptInterface("AndroidBridge") is LepantoAndroidBridge)
    }

    @Test
    fun notificationIntentOpensConversationAtStartAndWhenRunning() {
        val controller = launch(dmIntent(42))
        val web = shadowOf(webViewOf(controller.get()))
        assertEquals("${ChatApp.CHAT_URL}?conversation_id=42", web.lastLoadedUrl)

        // newIntent sends the intent to the same running activity through onNewIntent, so the
        // shadow taken above still belongs to the WebView that loads the new URL.
        controller.newIntent(dmIntent(7))
        assertEquals("${ChatApp.CHAT_URL}?conversation_id=7", web.lastLoadedUrl)
    }

    private fun dmIntent(conversationId: Int) = Intent(app, MainActivity::class.java)
        .setAction("OPEN_CHAT_DM")
        .putExtra("conversation_id", conversationId)

    companion object {
        /** Starts the activity that the intent names, as the system does. */
        fun launch(intent: Intent): ActivityController<out MainActivity> {
            // The intent needs an explicit component. asSubclass throws if the named class is not
            // a MainActivity.
            val activityClass = Class.forName(intent.component!!.className)
            // setup() takes the activity through create, start and resume, so onCreate has already
            // loaded a URL when this returns.
            return Robolectric.buildActivity(activityClass.asSubclass(MainActivity::class.java), intent).setup()
        }

        // setContentView(webView) makes the WebView the only child of the content frame, so it is
        // always at index 0.
        fun webViewOf(activity: MainActivity): WebView =
            activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
    }
}
