/*
 * Drives RegistrationActivity under Robolectric through clicks and typed text, then checks views,
 * toasts, dialogs and the result the screen finishes with. The account service and social sign-in
 * are the in-memory stubs; setAccount decides whether a social login yields a token. reset
 * restores the default client features and clears those tokens after each test. Every click is
 * followed by idling the main looper, so posted work runs before the assertions.
 */
package com.sollavo.v2.activities

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.bralevio.v2.rc.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.sollavo.core.clients.SollavoDataStore
import com.sollavo.v2.common.PreferenceSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.AccountServer
import stubs.SocialSignIn
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class RegistrationActivityTest {

    private val networks = listOf("FACEBOOK", "TWITTER", "GOOGLE")

    @After
    fun reset() {
        SollavoDataStore.getInstance().clientFeatures = SollavoDataStore.ClientFeatures()
        // Clearing the tokens keeps a social account set by one test from turning another test's
        // failed login into a success.
        networks.forEach { SocialSignIn.setAccount(it, null) }
    }

    /** Opens the manifest's launcher activity, as the launcher does. */
    private fun launch(isSkipAvailable: Boolean? = null): RegistrationActivity {
        val app = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage returns null when no launcher activity is declared, and !!
        // then fails the test.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(RegistrationActivity::class.java.name, intent.component!!.className)
        isSkipAvailable?.let { intent.putExtra(RegistrationActivity.IS_SKIP_AVAILABLE, it) }
        // setup drives the activity through create, start and resume and makes it visible, so
        // clicks reach laid-out views.
        return Robolectric.buildActivity(RegistrationActivity::class.java, intent).setup().get()
    }

    private fun emailForm(isSignUp: Boolean) = launch().apply {
        click(R.id.emailCustomLogin)
        if (isSignUp) click(R.id.noAccountButton)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Idling after each click lets work the click posted to the main looper run before the next
     * click or assertion.
     */
    private fun Activity.click(vararg ids: Int) = ids.forEach { findViewById<View>(it).performClick(); idle() }

    private fun Activity.submit(vararg fields: Pair<Int, String>) {
        fields.forEach { (id, text) -> findViewById<TextView>(id).text = text }
        click(R.id.signButton)
    }

    /**
     * The repeated password defaults to the password, so the sign-up form passes validation unless
     * a test gives a different value.
     */
    private fun Activity.submitAll(email: String, password: String, repeatPassword: String = password) = submit(R.id.registrationName to "Ana",
            R.id.registrationSeName to "Reis", R.id.registrationEmail to email, R.id.registrationPassword to password, R.id.registrationPassword2 to repeatPassword)

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.isShown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    private fun Activity.sheet() = BottomSheetBehavior.from(findViewById<View>(R.id.bottomEmailAuthorization))

    /**
     * The cast assumes the view's background is a plain ColorDrawable; any other drawable makes
     * this throw ClassCastException.
     */
    private fun Activity.background(id: Int) = (findViewById<View>(id).background as ColorDrawable).color

    /**
     * The order is name, surname, email, password and repeated password, the same order as the
     * expected lists below.
     */
    private fun Activity.errors() = listOf(R.id.nameParent, R.id.seNameParent, R.id.emailParent, R.id.passwordParent, R.id.password2Parent)
            .map { findViewById<TextInputLayout>(it).error?.toString() }

    private fun Activity.assertClosed(resultCode: Int) {
        assertTrue(isFinishing)
        assertEquals(resultCode, shadowOf(this).resultCode)
        assertEquals(packageName, shadowOf(this).resultIntent.getStringExtra("appPaCkaGe"))
    }

    /** Runs Google's sign-in screen for the started intent and hands its result back. */
    private fun Activity.googleLogin() {
        click(R.id.googleCustomLogin)
        // nextStartedActivityForResult pops the intent the click started, together with its
        // request code.
        val started = shadowOf(this).nextStartedActivityForResult
        // The stub's sign-in activity sets its result and finishes in onCreate, so setup is enough
        // to read the result.
        val signIn = Robolectric.buildActivity(SocialSignIn.GoogleSignInActivity::class.java, started.intent).setup().get()
        // receiveResult hands the result to the activity with the request code it started with, as
        // the framework would after that screen closes.
        shadowOf(this).receiveResult(started.intent, shadowOf(signIn).resultCode, shadowOf(signIn).resultIntent)
        idle()
    }

    @Test
    fun launcherOpensLocalizedSignInScreen() {
        SollavoDataStore.getInstance().clientFeatures = SollavoDataStore.ClientFeatures(twitter = false)
        val activity = launch()
        // The texts come from string resources, so this also checks that they are resolved for the
        // test's default locale.
        assertEquals(listOf("Sign in", "Continue with email", "Sign in"), listOf(R.id.registrationHeader, R.id.emailCustomLogin, R.id.signButton).map { activity.text(it) })
        assertEquals("Repeat password", activity.findViewById<TextInputLayout>(R.id.password2Parent).hint)
        assertTrue(activity.isShown(R.id.facebookCustomLogin) && activity.isShown(R.id.googleCustomLogin))
        // Without IS_SKIP_AVAILABLE the skip button stays hidden, and the sign-up fields are
        // hidden in sign-in mode.
        assertFalse(activity.isShown(R.id.twitterCustomLogin) || activity.isShown(R.id.skipLogin) || activity.isShown(R.id.nameParent))
    }

    @Test
    fun emailSheetSlidesAndSwitchesModes() {
        val activity = emailForm(isSignUp = false)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, activity.sheet().state)
        assertEquals(0xFF3F51B5.toInt(), activity.background(R.id.registrationHeader))
        @Suppress("UNCHECKED_CAST")
        val callbacks = BottomSheetBehavior::class.java.getDeclaredField("callbacks").apply { isAccessible = true }
                .get(activity.sheet()) as List<BottomSheetBehavior.BottomSheetCallback>
        callbacks.forEach { it.onSlide(activity.findViewById(R.id.bottomEmailAuthorization), 0.5f) }
        assertEquals(0xFF9FA8DA.toInt(), activity.background(R.id.registrationHeader))
        assertEquals(0xFF9FA8DA.toInt(), activity.background(R.id.rootRegistrationView))
        // These are the colours expected at offset 0.5 for the header, the root view and the
        // header text.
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
        val activity = launch(isSkipAvailable = true)
        activity.click(R.id.skipLogin)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("You can sign in later from the settings.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Confirming the dialog should both record the skip in preferences and close the screen as
        // cancelled.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(PreferenceSettings.getInstance().isAuthorizationSkipped)
        activity.assertClosed(Activity.RESULT_CANCELED)
    }

    @Test
    fun backKeyClosesScreenAsCancelled() {
        val activity = launch()
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        activity.assertClosed(Activity.RESULT_CANCELED)
    }

    @Test
    fun exitCollapsesSheetThenLeaves() {
        val activity = emailForm(isSignUp = false)
        activity.findViewById<TextView>(R.id.registrationEmail).text = "a@b.co"
        // Text and an error are set first, so the exit click has something to clear.
        activity.findViewById<TextInputLayout>(R.id.emailParent).error = "wrong"
        activity.click(R.id.exitRegistration)
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, activity.sheet().state)
        assertEquals("", activity.text(R.id.registrationEmail))
        assertEquals(listOf(null, null, null, null, null), activity.errors())
        activity.click(R.id.exitRegistration)
        activity.assertClosed(Activity.RESULT_CANCELED)

        val skippable = launch(isSkipAvailable = true)
        // When skipping is allowed, exit opens the skip dialog instead of finishing.
        skippable.click(R.id.exitRegistration)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(skippable.isFinishing)
    }

    @Test
    fun signUpThenSignInCloseTheScreen() {
        // The second form reuses the account the first one created, so signing in with the same
        // email and password succeeds.
        emailForm(isSignUp = true).apply { submitAll("ana@mail.pt", "pw1") }.assertClosed(Activity.RESULT_OK)
        emailForm(isSignUp = false).apply { submit(R.id.registrationEmail to "ana@mail.pt", R.id.registrationPassword to "pw1") }
                .assertClosed(Activity.RESULT_OK)
    }

    @Test
    fun validationMarksOnlyTheFailingFields() {
        emailForm(isSignUp = false).apply {
            // In sign-in mode only the email and password are checked: the email fails the pattern
            // and the empty password fails as empty, while the name and surname stay unmarked.
            submit(R.id.registrationEmail to "not-an-email")
            assertEquals(listOf(null, null, "Enter a valid email address", "This field is required", null), errors())
            click(R.id.noAccountButton)
            // After the switch to sign-up, the empty name and the differing repeated password are
            // added; "bad@" fails the email pattern.
            submit(R.id.registrationSeName to "Reis", R.id.registrationEmail to "bad@", R.id.registrationPassword to "pw1", R.id.registrationPassword2 to "pw2")
            assertEquals(listOf("This field is required", null, "Enter a valid email address", null, "The passwords do not match"), errors())
            assertFalse(isShown(R.id.loginInProcess) || isFinishing)
        }
        assertFalse("bad@" in AccountServer.accounts)
    }

    @Test
    fun refusalsShowTheErrorAndTheSignUpForm() {
        AccountServer.signUp("Rui", "Sá", "rui@mail.pt", "pw1", null)
        // Each row holds the mode, email, password and expected toast, destructured from an
        // untyped list, hence the casts below.
        for ((isSignUp, email, password, message) in listOf(
                listOf(false, "rui@mail.pt", "wrong", "Wrong password"),
                listOf(false, "nobody@mail.pt", "pw1", "No account has this email"),
                listOf(true, "rui@mail.pt", "pw1", "An account with this email already exists"))) {
            emailForm(isSignUp as Boolean).apply {
                submitAll(email as String, password as String)
                // The toasts are the error codes wrong_password, unknown_email and email_taken,
                // resolved through string resources.
                assertEquals(message, ShadowToast.getTextOfLatestToast())
                // Even in sign-in mode, the sign-up fields are expected to be visible after a
                // refusal, and loginInProcess hidden again.
                assertTrue(isShown(R.id.nameParent) && isShown(R.id.password2Parent) && isShown(R.id.signButton))
                assertFalse(isFinishing || isShown(R.id.loginInProcess))
            }
        }
    }

    @Test
    fun socialLoginsWithAnAccountCloseTheScreen() {
        networks.forEach { SocialSignIn.setAccount(it, "$it-token") }
        launch().apply { click(R.id.facebookCustomLogin) }.assertClosed(Activity.RESULT_OK)
        launch().apply { click(R.id.twitterCustomLogin) }.assertClosed(Activity.RESULT_OK)
        launch().apply { googleLogin() }.assertClosed(Activity.RESULT_OK)
    }

    @Test
    fun socialLoginsWithoutAnAccountShowTheError() {
        launch().apply {
            // With no tokens set, Facebook's callback gets null and the Google screen returns
            // RESULT_CANCELED; each failure shows one toast.
            click(R.id.facebookCustomLogin)
            googleLogin()
            assertEquals(2, ShadowToast.shownToastCount())
            assertEquals("The sign-in was not completed", ShadowToast.getTextOfLatestToast())
            assertFalse(isFinishing)
        }
    }

    @Test
    fun avatarIsAskedForPickedAndStoredWithTheAccount() {
        val activity = emailForm(isSignUp = true).apply { click(R.id.registrationAvatar) }
        val shadow = shadowOf(activity)
        // The avatar click should have requested storage read access, since Robolectric grants no
        // permissions by default.
        val request = shadow.lastRequestedPermission
        assertEquals(listOf(READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // Cleared so that a picker started earlier cannot satisfy the check that a denial starts
        // none.
        shadow.clearNextStartedActivities()
        // A denial leaves permissionLiveData unchanged, so no picker is started.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(shadow.nextStartedActivityForResult)
        // The permission is granted in the shadow too, so later checkSelfPermission calls agree
        // with the result delivered below.
        shadowOf(activity.application).grantPermissions(READ_EXTERNAL_STORAGE)
        // A grant sets permissionLiveData to true, which makes PermissionObserver start the image
        // picker.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val picker = shadow.nextStartedActivityForResult.intent
        assertEquals(listOf(Intent.ACTION_GET_CONTENT, "image/*"), listOf(picker.action, picker.type))
        // With access held, a click on avatarDescription goes straight to a new picker without
        // asking again.
        activity.click(R.id.avatarDescription)
        assertEquals(Intent.ACTION_GET_CONTENT, shadow.nextStartedActivityForResult.intent.action)

        val photo = Uri.parse("content://photos/1")
        // A real 4x4 PNG is registered for the content URI, so BitmapFactory can decode a non-null
        // avatar.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity.contentResolver).registerInputStream(photo, ByteArrayInputStream(png.toByteArray()))
        shadow.receiveResult(picker, Activity.RESULT_OK, Intent().setData(photo))
        assertNotNull(activity.findViewById<ImageView>(R.id.registrationAvatar).drawable)
        activity.submitAll("eva@mail.pt", "pw1")
        activity.assertClosed(Activity.RESULT_OK)
        // The picked bitmap reaches AccountServer as PNG bytes through signUp.
        assertNotNull(AccountServer.accounts.getValue("eva@mail.pt").avatar)
    }
}
