package com.dalvelin.chat

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

class MainActivity : Activity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            // Keeps the chat's links inside the app instead of handing them to a browser.
            webViewClient = WebViewClient()
            // The page reaches this object as window.AndroidBridge, and the tests look it up by
            // that name.
            addJavascriptInterface(LepantoAndroidBridge(this@MainActivity), "AndroidBridge")
        }
        setContentView(webView)
        // From API 33 (T) notifications show only after the user grants this permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
        // This loads the conversation URL or the plain chat URL on every create, so a recreated
        // activity reloads the page.
        openChat(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent() calls return it instead of the launch intent.
        setIntent(intent)
        openChat(intent)
    }

    /** A tap on a DM notification (see ChatNotificationHelper) opens its conversation. */
    private fun openChat(intent: Intent?) {
        // An extra that is not an Int, or is missing, yields conversation 1 here.
        val url = if (intent?.action == "OPEN_CHAT_DM" && intent.hasExtra("conversation_id")) {
            "${ChatApp.CHAT_URL}?conversation_id=${intent.getIntExtra("conversation_id", 1)}"
        } else {
            ChatApp.CHAT_URL
        }
        webView.loadUrl(url)
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
