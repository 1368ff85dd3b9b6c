/*
 * Initializes social sign-in, passing the application context rather than the activity.
 */
package com.sollavo.core.utils

import android.app.Activity
import stubs.SocialSignIn

object SocialNetworksHelper {
    /**
     * Connects the Facebook, Twitter and Google sign-in services.
     */
    @JvmStatic
    fun init(activity: Activity) {
        SocialSignIn.initialize(activity.applicationContext)
    }
}
