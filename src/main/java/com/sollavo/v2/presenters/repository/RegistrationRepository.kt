/*
 * Validates the email form, remembers the fields of the last passing validation and sends them to
 * RegistrationManager in the current mode; social sign-ins go straight through with the network's
 * enum name. emailType, which the view model sets, decides both which fields are checked and
 * whether authorize signs up or signs in.
 */
package com.sollavo.v2.presenters.repository

import android.graphics.Bitmap
import android.util.Patterns
import com.bralevio.v2.rc.R
import com.sollavo.core.clients.RegistrationManager
import com.sollavo.core.clients.SollavoDataStore
import com.sollavo.core.utils.LocaleUtils

class RegistrationRepository(
        private val registrationManager: RegistrationManager,
        private val clientFeatures: SollavoDataStore.ClientFeatures
) {

    enum class EmailType { SIGN_IN, SIGN_UP }

    enum class LoginType { FACEBOOK, GOOGLE, TWITTER }

    enum class ValidationResponse { USER_NAME, USER_SENAME, USER_EMAIL, USER_PASSWORD, USER_REPEAT_PASS }

    var emailType = EmailType.SIGN_IN

    /** The fields of the last validation that passed, for authorize. */
    private var validFields = emptyMap<ValidationResponse, String>()

    /**
     * Each network maps to its flag in the ClientFeatures given at construction.
     */
    fun getSocialVisibility() = mapOf(
            LoginType.FACEBOOK to clientFeatures.facebook,
            LoginType.GOOGLE to clientFeatures.google,
            LoginType.TWITTER to clientFeatures.twitter)

    /**
     * Checks the email and password, and in SIGN_UP mode the name, surname and repeated password
     * too. Returns a message for each field that fails: empty, not an email address, or a repeated
     * password that differs.
     */
    fun validate(name: String, surname: String, email: String, password: String, repeatPassword: String): Map<ValidationResponse, String> {
        // Only the email and password are checked in SIGN_IN mode; for example, a SIGN_IN submit
        // with an empty name still passes.
        val fields = mutableMapOf(ValidationResponse.USER_EMAIL to email, ValidationResponse.USER_PASSWORD to password)
        if (emailType == EmailType.SIGN_UP) {
            fields += mapOf(ValidationResponse.USER_NAME to name, ValidationResponse.USER_SENAME to surname, ValidationResponse.USER_REPEAT_PASS to repeatPassword)
        }
        // The checks run in order and the first that hits wins: an empty repeated password reports
        // field_empty, not passwords_differ.
        val errors = fields.mapNotNull { (field, value) ->
            when {
                value.isEmpty() -> R.string.field_empty
                field == ValidationResponse.USER_EMAIL && !Patterns.EMAIL_ADDRESS.matcher(value).matches() -> R.string.email_invalid
                field == ValidationResponse.USER_REPEAT_PASS && value != password -> R.string.passwords_differ
                else -> null
            }?.let { field to LocaleUtils.getInstance().getString(it) }
        }.toMap()
        // Only an error-free run replaces validFields; a failing run keeps the fields of the last
        // pass.
        if (errors.isEmpty()) validFields = fields
        return errors
    }

    /**
     * Signs in, or signs up with the avatar, using the fields that passed validation.
     */
    fun authorize(avatar: Bitmap?): String {
        // getValue throws NoSuchElementException when no validation has passed yet, or, for the
        // name, when the mode changed to SIGN_UP after a SIGN_IN pass.
        val email = validFields.getValue(ValidationResponse.USER_EMAIL)
        val password = validFields.getValue(ValidationResponse.USER_PASSWORD)
        return if (emailType == EmailType.SIGN_UP) {
            registrationManager.signUp(validFields.getValue(ValidationResponse.USER_NAME), validFields.getValue(ValidationResponse.USER_SENAME), email, password, avatar)
        } else {
            registrationManager.signIn(email, password)
        }
    }

    fun socialSignIn(loginType: LoginType, token: String) = registrationManager.socialSignIn(loginType.name, token)
}
