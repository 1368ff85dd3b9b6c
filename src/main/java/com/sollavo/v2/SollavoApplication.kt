/*
 * Publishes the running Application in a static field at startup; reading instance before onCreate
 * throws UninitializedPropertyAccessException.
 */
package com.sollavo.v2

import android.app.Application

/**
 * Gives the app-wide singletons (LocaleUtils, PreferenceSettings) their context.
 */
class SollavoApplication : Application() {

    companion object {
        lateinit var instance: SollavoApplication
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
