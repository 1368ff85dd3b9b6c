/*
 * Holds a single process-wide ClientFeatures with every social login on by default; the var can be
 * replaced, as the tests do between runs.
 */
package com.sollavo.core.clients

class SollavoDataStore private constructor() {

    companion object {
        private val instance = SollavoDataStore()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * The social logins this client offers.
     */
    class ClientFeatures(val facebook: Boolean = true, val google: Boolean = true, val twitter: Boolean = true)

    var clientFeatures = ClientFeatures()
}
