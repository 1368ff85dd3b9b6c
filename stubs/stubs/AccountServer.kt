package stubs

import java.util.UUID

/**
 * Stand-in for the app's account service, which is not here: it keeps the accounts in memory for
 * the run. Each sign-in returns a new session token; a refusal throws Failure with an error code.
 */
object AccountServer {

    class Account(val name: String, val surname: String, val password: String, val avatar: ByteArray?)

    class Failure(code: String) : Exception(code)

    /** By email. */
    val accounts = HashMap<String, Account>()

    fun signUp(name: String, surname: String, email: String, password: String, avatar: ByteArray?) {
        if (email in accounts) throw Failure("email_taken")
        accounts[email] = Account(name, surname, password, avatar)
    }

    fun signIn(email: String, password: String): String {
        val account = accounts[email] ?: throw Failure("unknown_email")
        if (account.password != password) throw Failure("wrong_password")
        return UUID.randomUUID().toString()
    }

    /** The network has checked the token already, so every social sign-in starts a session. */
    fun socialSignIn(network: String, token: String): String = UUID.randomUUID().toString()
}
