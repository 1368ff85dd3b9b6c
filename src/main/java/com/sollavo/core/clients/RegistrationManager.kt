/*
 * Sign-up is two service calls: the account is registered, then signed in with the same email and
 * password, so it yields a token like the other calls. If registration throws, no sign-in is
 * attempted. The single shared instance is created eagerly in the companion.
 */
package com.sollavo.core.clients

import android.content.Context
import android.graphics.Bitmap
import stubs.AccountServer
import java.io.ByteArrayOutputStream

/**
 * The app's client for its account service. Each call returns the session token; a refusal throws
 * AccountServer.Failure with the service's error code.
 */
class RegistrationManager private constructor() {

    companion object {
        private val instance = RegistrationManager()

        @JvmStatic
        fun getInstance(context: Context) = instance
    }

    fun signIn(email: String, password: String): String = AccountServer.signIn(email, password)

    /**
     * Registers the account, with the avatar as PNG, then signs it in.
     */
    fun signUp(name: String, surname: String, email: String, password: String, avatar: Bitmap?): String {
        // PNG is lossless, so the quality of 100 has no effect; a null avatar sends null bytes.
        val photo = avatar?.let { ByteArrayOutputStream().also { stream -> it.compress(Bitmap.CompressFormat.PNG, 100, stream) }.toByteArray() }
        AccountServer.signUp(name, surname, email, password, photo)
        return signIn(email, password)
    }

    fun socialSignIn(network: String, token: String): String = AccountServer.socialSignIn(network, token)
}
