/*
 * Adds a chainable extension that gives a RecyclerView a horizontal, non-reversed linear layout.
 */
package com.belsavo.iclocker.utils

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Lays the list out horizontally.
 */
fun RecyclerView.horizontal(): RecyclerView {
    layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    // Returning the receiver allows further calls in one expression.
    return this
}
