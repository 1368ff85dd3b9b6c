/*
 * Keeps the skip-authorization flag in the private "settings" preferences; getInstance builds a
 * new wrapper each time, but all of them read the same file.
 */
package com.sollavo.v2.common

import android.content.Context
import com.sollavo.v2.SollavoApplication

class PreferenceSettings private constructor(context: Context) {

    companion object {
        private const val AUTHORIZATION_SKIPPED = "authorization_skipped"

        @JvmStatic
        fun getInstance() = PreferenceSettings(SollavoApplication.instance)
    }

    private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    var isAuthorizationSkipped: Boolean
        get() = preferences.getBoolean(AUTHORIZATION_SKIPPED, false)
        set(value) = preferences.edit().putBoolean(AUTHORIZATION_SKIPPED, value).apply()
}
