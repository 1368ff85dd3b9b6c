/*
 * Writes debug lines to Logcat under one fixed tag.
 */
package com.sollavo.core.utils

import android.util.Log

object Logger {
    private const val TAG = "Sollavo"

    @JvmStatic
    fun logD(message: String) {
        Log.d(TAG, message)
    }
}
