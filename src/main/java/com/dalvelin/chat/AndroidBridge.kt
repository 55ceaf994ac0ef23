/*
 * Exposes the ChatApp.PREFS preference store to JavaScript in a WebView, through methods the page
 * calls by name on an injected object.
 */
package com.dalvelin.chat

import android.content.Context
import android.os.Build
import android.webkit.JavascriptInterface

class AndroidBridge(private val context: Context) {
    private val prefs = context.getSharedPreferences(ChatApp.PREFS, Context.MODE_PRIVATE)

    @JavascriptInterface
    fun getFcmToken(): String = prefs.getString(ChatApp.KEY_FCM_TOKEN, "") ?: ""

    @JavascriptInterface
    fun getAppVersion(): String = "1.0.0"

    @JavascriptInterface
    fun getDeviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}".trim()

    @JavascriptInterface
    fun setBadgeCount(value: String) {
        // Unparseable text and negative numbers both store 0, so "abc" and "-3" give 0 while "7"
        // stays 7.
        val count = value.toIntOrNull()?.coerceAtLeast(0) ?: 0
        prefs.edit().putInt(ChatApp.KEY_UNREAD_COUNT, count).apply()
    }
}
