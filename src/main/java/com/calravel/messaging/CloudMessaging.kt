package com.calravel.messaging

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CloudMessaging @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Marks in the app's preferences that the token changed, so registration runs again.
     */
    fun onFcmNewToken() {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_TOKEN_CHANGED, true)
            .apply()
    }

    companion object {
        const val PREFERENCES = "cloud_messaging"
        const val KEY_TOKEN_CHANGED = "fcm_token_changed"
    }
}
