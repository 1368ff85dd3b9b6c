package com.sollavo.v2.activities

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bralevio.v2.rc.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.sollavo.core.clients.SollavoDataStore
import com.sollavo.v2.common.PreferenceSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RegistrationActivityTest {

    @After
    fun resetFeatures() {
        SollavoDataStore.getInstance().clientFeatures = SollavoDataStore.ClientFeatures()
    }

    private fun Activity.sheet() = BottomSheetBehavior.from(findViewById<android.view.View>(R.id.bottomEmailAuthorization))

    private fun Activity.background(id: Int) = (findViewById<android.view.View>(id).background as ColorDrawable).color

    @Test
    fun launcherOpensLocalizedSignInScreen() {
        SollavoDataStore.getInstance().clientFeatures = SollavoDataStore.ClientFeatures(twitter = false)
        val activity = launchRegistration()
        assertEquals("Sign in", activity.text(R.id.registrationHeader))
        assertEquals("Continue with email", activity.text(R.id.emailCustomLogin))
        assertEquals("Sign in", activity.text(R.id.signButton))
        assertEquals("Repeat password", activity.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.password2Parent).hint)
        assertTrue(activity.isShown(R.id.facebookCustomLogin) && activity.isShown(R.id.googleCustomLogin))
        assertFalse(activity.isShown(R.id.twitterCustomLogin) || activity.isShown(R.id.skipLogin) || activity.isShown(R.id.nameParent))
    }

    @Test
    fun emailSheetSlidesAndSwitchesModes() {
        val activity = launchRegistration()
        activity.click(R.id.emailCustomLogin)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.sheet().state)
        assertEquals(0xFF3F51B5.toInt(), activity.background(R.id.registrationHeader))

        @Suppress("UNCHECKED_CAST")
        val callbacks = BottomSheetBehavior::class.java.getDeclaredField("callbacks").apply { isAccessible = true }
                .get(activity.sheet()) as List<BottomSheetBehavior.BottomSheetCallback>
        callbacks.forEach { it.onSlide(activity.findViewById(R.id.bottomEmailAuthorization), 0.5f) }
        assertEquals(0xFF9FA8DA.toInt(), activity.background(R.id.registrationHeader))
        assertEquals(0xFF9FA8DA.toInt(), activity.background(R.id.rootRegistrationView))
        assertEquals(0xFF7F7F7F.toInt(), activity.findViewById<TextView>(R.id.registrationHeader).currentTextColor)

        activity.click(R.id.noAccountButton)
        assertTrue(activity.isShown(R.id.registrationAvatar) && activity.isShown(R.id.nameParent) && activity.isShown(R.id.password2Parent))
        assertFalse(activity.isShown(R.id.noAccountButton))
        assertEquals("Sign up", activity.text(R.id.signButton))

        activity.sheet().state = BottomSheetBehavior.STATE_COLLAPSED
        idle()
        assertFalse(activity.isShown(R.id.nameParent))
        assertEquals("Sign in", activity.text(R.id.signButton))
    }

    @Test
    fun skipDialogClosesScreenAsCancelled() {
        val activity = launchRegistration(isSkipAvailable = true)
        activity.click(R.id.skipLogin)
        assertTrue(PreferenceSettings.getInstance().isAuthorizationSkipped)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("You can sign in later from the settings.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        activity.assertClosed(Activity.RESULT_CANCELED)
    }

    @Test
    fun backKeyClosesScreenAsCancelled() {
        val activity = launchRegistration()
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        activity.assertClosed(Activity.RESULT_CANCELED)
    }

    @Test
    fun exitCollapsesSheetThenLeaves() {
        val activity = launchRegistration()
        activity.click(R.id.emailCustomLogin)
        activity.type(R.id.registrationEmail to "a@b.co", R.id.registrationPassword to "secret")
        activity.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.emailParent).error = "wrong"
        activity.click(R.id.exitRegistration)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, activity.sheet().state)
        assertEquals("", activity.text(R.id.registrationEmail) + activity.text(R.id.registrationPassword))
        assertEquals(null, activity.error(R.id.emailParent))
        activity.click(R.id.exitRegistration)
        activity.assertClosed(Activity.RESULT_CANCELED)

        val skippable = launchRegistration(isSkipAvailable = true)
        skippable.click(R.id.exitRegistration)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(skippable.isFinishing)
    }
}
