/*
 * Gives WebView JavaScript the stored push token, a fixed version label, the device name, badge
 * count storage and toasts shown through MainActivity.
 */
package com.dalvelin.chat

import android.os.Build
import android.webkit.JavascriptInterface

class LepantoAndroidBridge(private val activity: MainActivity) {
    @JavascriptInterface
    fun getFcmToken(): String = ChatPushPrefs.getToken(activity)

    @JavascriptInterface
    fun getAppVersion(): String = "1.3-neon-icon-media-push"

    @JavascriptInterface
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER ?: "Android"
        val model = Build.MODEL ?: "Device"
        return "$manufacturer $model"
    }

    @JavascriptInterface
    fun setBadgeCount(value: String) {
        // Negatives are kept here, so "-3" stores -3; only unparseable text stores 0.
        val count = value.toIntOrNull() ?: 0
        ChatPushPrefs.saveBadgeCount(activity, count)
    }

    @JavascriptInterface
    fun toast(message: String) {
        // JavaScript interface calls arrive off the main thread, so the toast is posted to the UI
        // thread.
        activity.runOnUiThread {
            activity.showToast(message)
        }
    }
}
