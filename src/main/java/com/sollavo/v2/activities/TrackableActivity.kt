/*
 * Requires every subclass to expose its scrolling list, or null when the screen has none.
 */
package com.sollavo.v2.activities

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the app's screens; each names the RecyclerView it scrolls, or null.
 */
abstract class TrackableActivity : AppCompatActivity() {
    abstract fun getScrollView(): RecyclerView?
}
