/*
 * Closes the screen on any session token, returning RESULT_OK with the app's package name under
 * the "appPaCkaGe" extra; the token itself is not passed on.
 */
package com.sollavo.v2.activities

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer

/**
 * A session token means the user is logged in: the screen closes with RESULT_OK.
 */
class RegistrationObserver(private val activity: Activity) : Observer<String> {
    override fun onChanged(token: String) {
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("appPaCkaGe", activity.packageName))
        activity.finish()
    }
}
