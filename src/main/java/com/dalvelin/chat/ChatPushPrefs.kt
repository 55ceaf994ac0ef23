/*
 * Stores the push token and unread badge count in the "lepanto_chat_push" preference file. The
 * file is opened on every call, so any Context can read or write it without holding shared state.
 */
package com.dalvelin.chat

import android.content.Context

object ChatPushPrefs {
    private const val PREFS = "lepanto_chat_push"
    private const val KEY_FCM_TOKEN = "fcm_token"
    private const val KEY_BADGE_COUNT = "badge_count"

    fun saveToken(context: Context, token: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_FCM_TOKEN, token)
            .apply()
    }

    fun getToken(context: Context): String {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_FCM_TOKEN, "") ?: ""
    }

    /**
     * apply() writes to disk asynchronously, but getBadgeCount sees the new value in memory right
     * away.
     */
    fun saveBadgeCount(context: Context, count: Int) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putInt(KEY_BADGE_COUNT, count)
            .apply()
    }

    fun getBadgeCount(context: Context): Int {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getInt(KEY_BADGE_COUNT, 0)
    }
}
