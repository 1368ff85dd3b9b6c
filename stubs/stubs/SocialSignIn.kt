package stubs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Stand-in for the Facebook, Twitter and Google sign-in SDKs, which are not rebuilt here. It signs
 * no one in: a login hands back a null token, unless a test has given that network an account
 * with setAccount.
 */
object SocialSignIn {
    const val TOKEN = "token"
    private val tokens = HashMap<String, String>()
    private var isInitialized = false

    fun initialize(context: Context) {
        isInitialized = true
    }

    fun setAccount(network: String, token: String?) {
        if (token == null) tokens.remove(network) else tokens[network] = token
    }

    fun login(network: String, callback: (String?) -> Unit) {
        check(isInitialized) { "SocialSignIn is not initialized" }
        callback(tokens[network])
    }

    /** Google's login runs as a screen: its result carries the TOKEN extra. */
    fun signInIntent(context: Context) = Intent(context, GoogleSignInActivity::class.java)

    class GoogleSignInActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val token = tokens["GOOGLE"]
            // Finishes at once with no UI, using the setAccount token, unlike Google's sign-in,
            // which lets the user choose an account.
            setResult(if (token == null) RESULT_CANCELED else RESULT_OK, Intent().putExtra(TOKEN, token))
            finish()
        }
    }
}
