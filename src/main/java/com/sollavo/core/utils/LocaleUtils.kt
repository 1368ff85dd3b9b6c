/*
 * Resolves text through the application's resources, reached via SollavoApplication.instance, so
 * it works only after the application's onCreate has run.
 */
package com.sollavo.core.utils

import com.sollavo.v2.SollavoApplication

class LocaleUtils private constructor() {

    companion object {
        private val instance = LocaleUtils()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * The key is the name of a string resource, such as a layout's text or hint; a key that names
     * none comes back as it is.
     */
    fun getString(key: CharSequence?): String {
        val context = SollavoApplication.instance
        // getIdentifier gives 0 for a name with no string resource, so an error code with no
        // matching resource, such as an unknown one, comes back raw.
        val id = context.resources.getIdentifier(key.toString(), "string", context.packageName)
        return if (id == 0) key.toString() else context.getString(id)
    }

    fun getString(resId: Int): String = SollavoApplication.instance.getString(resId)
}
