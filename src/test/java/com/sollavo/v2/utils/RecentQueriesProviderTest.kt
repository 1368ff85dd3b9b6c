/*
 * Checks that RecentQueriesProvider returns saved searches newest first, by saving two queries
 * through SearchRecentSuggestions and reading them back via the provider's suggestion query URI.
 */
package com.sollavo.v2.utils

import android.app.SearchManager
import android.net.Uri
import android.os.SystemClock
import android.provider.SearchRecentSuggestions
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RecentQueriesProviderTest {

    @Test
    fun savedQueriesComeBackNewestFirst() {
        val context = RuntimeEnvironment.getApplication()
        val suggestions = SearchRecentSuggestions(context, RecentQueriesProvider.AUTHORITY, RecentQueriesProvider.MODE)
        // saveRecentQuery writes on a background thread; waitForSave is package-private.
        val waitForSave = SearchRecentSuggestions::class.java.getDeclaredMethod("waitForSave").apply { isAccessible = true }
        for (query in listOf("lisbon", "porto")) {
            suggestions.saveRecentQuery(query, null)
            waitForSave.invoke(suggestions)
            // The pause separates the two saves in time, so their order by date is defined.
            SystemClock.sleep(1000)
        }
        val uri = Uri.parse("content://${RecentQueriesProvider.AUTHORITY}/${SearchManager.SUGGEST_URI_PATH_QUERY}")
        // use closes the cursor even when the assertion fails.
        context.contentResolver.query(uri, null, null, arrayOf(""), null)!!.use { cursor ->
            val queries = generateSequence { if (cursor.moveToNext()) cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)) else null }.toList()
            assertEquals(listOf("porto", "lisbon"), queries)
        }
    }
}
