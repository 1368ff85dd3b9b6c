/*
 * Holds the login screen's state as LiveData and turns UI events into repository calls. Email and
 * social logins both end in authorize, which posts either the session token or a localized error.
 * It keeps the activity from setupSocialNetworks until destroy, and onActivityResult and
 * checkForReadPermission need it set. The request codes link PermissionObserver back to
 * onActivityResult and handlePermissionsResult.
 */
package com.sollavo.v2.models

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bralevio.v2.rc.R
import com.sollavo.core.utils.LocaleUtils
import com.sollavo.v2.presenters.repository.RegistrationRepository
import com.sollavo.v2.presenters.repository.RegistrationRepository.EmailType
import com.sollavo.v2.presenters.repository.RegistrationRepository.LoginType
import com.sollavo.v2.presenters.repository.RegistrationRepository.ValidationResponse
import stubs.AccountServer
import stubs.SocialSignIn

class RegistrationViewModel(private val repository: RegistrationRepository) {

    companion object {
        /** RegistrationActivity's request code for googleIntent. */
        private const val RC_SIGN_IN = 158
        const val RC_PICK_IMAGE = 159
        const val RC_READ_PERMISSION = 160
    }

    val skipLiveData = MutableLiveData<Boolean>()
    /** The session token once the user is logged in. */
    val registrationLiveData = MutableLiveData<String>()
    val socialVisibilityLiveData = MutableLiveData<Map<LoginType, Boolean>>()
    val errorUserLiveData = MutableLiveData<String?>()
    val emailTypeLiveData = MutableLiveData(repository.emailType)
    val validationLiveData = MutableLiveData<Map<ValidationResponse, String>>()
    /** Whether the avatar may be read from storage. */
    val permissionLiveData = MutableLiveData<Boolean>()
    private val avatarLiveData = MutableLiveData<Bitmap?>()
    lateinit var googleIntent: Intent
    private var activity: Activity? = null

    fun imageLiveData(): LiveData<Bitmap?> = avatarLiveData

    fun setSkipAvailable(isSkipAvailable: Boolean) {
        skipLiveData.value = isSkipAvailable
    }

    fun checkForButtonsVisibility() {
        socialVisibilityLiveData.value = repository.getSocialVisibility()
    }

    fun setupSocialNetworks(activity: Activity) {
        this.activity = activity
        // googleIntent stays uninitialized until this runs, and reading it before then throws.
        googleIntent = SocialSignIn.signInIntent(activity)
    }

    fun destroy() {
        activity = null
    }

    fun changeEmailType(emailType: EmailType) {
        repository.emailType = emailType
        emailTypeLiveData.value = emailType
    }

    fun makeValidation(name: String, surname: String, email: String, password: String, repeatPassword: String) {
        validationLiveData.value = repository.validate(name, surname, email, password, repeatPassword)
    }

    /**
     * The avatar is read at submit time; repository.authorize uses it only in SIGN_UP mode and
     * needs a passed validation first.
     */
    fun makeEmailAuthorization() = authorize { repository.authorize(avatarLiveData.value) }

    fun handleFacebookClick(activity: Activity) = SocialSignIn.login(LoginType.FACEBOOK.name) { onSocialToken(LoginType.FACEBOOK, it) }

    fun handleTwitterClick(activity: Activity) = SocialSignIn.login(LoginType.TWITTER.name) { onSocialToken(LoginType.TWITTER, it) }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result counts only with RESULT_OK and non-null data; for example, a cancelled Google
        // screen gives a null token, which becomes the social_login_failed message.
        val isOk = resultCode == Activity.RESULT_OK && data != null
        when (requestCode) {
            RC_SIGN_IN -> onSocialToken(LoginType.GOOGLE, if (isOk) data!!.getStringExtra(SocialSignIn.TOKEN) else null)
            RC_PICK_IMAGE -> if (isOk && data!!.data != null) {
                // use closes the stream after decoding; decodeStream gives null for data that is
                // not an image, which clears the avatar.
                avatarLiveData.value = activity!!.contentResolver.openInputStream(data.data!!).use { BitmapFactory.decodeStream(it) }
            }
        }
    }

    fun checkForReadPermission() {
        // LiveData delivers every set value even when it is unchanged, so each call reruns
        // PermissionObserver and opens the picker again when access is held.
        permissionLiveData.value = ContextCompat.checkSelfPermission(activity!!, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    fun handlePermissionsResult(requestCode: Int, grantResults: IntArray) {
        // An empty grantResults, as with an interrupted request, gives null here; a denial leaves
        // the value untouched, so no picker opens.
        if (requestCode == RC_READ_PERMISSION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            permissionLiveData.value = true
        }
    }

    private fun onSocialToken(loginType: LoginType, token: String?) {
        if (token == null) {
            errorUserLiveData.value = LocaleUtils.getInstance().getString(R.string.social_login_failed)
        } else {
            authorize { repository.socialSignIn(loginType, token) }
        }
    }

    /** A refusal's error code names the string resource of its message. */
    private fun authorize(request: () -> String) {
        try {
            registrationLiveData.value = request()
        } catch (failure: AccountServer.Failure) {
            // The exception message is the service's error code, looked up as a string resource
            // name; for example, wrong_password resolves to its text, and a code with no resource
            // is shown as it is.
            errorUserLiveData.value = LocaleUtils.getInstance().getString(failure.message)
        }
    }
}
