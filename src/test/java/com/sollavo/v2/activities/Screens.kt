package com.sollavo.v2.activities

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Opens the manifest's launcher activity, as the launcher does. */
fun launchRegistration(isSkipAvailable: Boolean? = null): RegistrationActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    assertEquals(RegistrationActivity::class.java.name, intent.component!!.className)
    isSkipAvailable?.let { intent.putExtra(RegistrationActivity.IS_SKIP_AVAILABLE, it) }
    return Robolectric.buildActivity(RegistrationActivity::class.java, intent).setup().get()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun Activity.click(vararg ids: Int) = ids.forEach { findViewById<View>(it).performClick(); idle() }

fun Activity.type(vararg fields: Pair<Int, String>) = fields.forEach { (id, text) -> findViewById<TextView>(id).text = text }

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

fun Activity.isShown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

fun Activity.assertClosed(resultCode: Int) {
    assertTrue(isFinishing)
    assertEquals(resultCode, shadowOf(this).resultCode)
    assertEquals(packageName, shadowOf(this).resultIntent.getStringExtra("appPaCkaGe"))
}
