/*
 * Wraps a main-thread Handler so that each scheduling fires the refresh once. The started flag
 * tells a paused timer, which resume re-arms, from a stopped one, which resume leaves alone.
 */
package com.rennovia.core.internal

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View

/**
 * Calls onRefresh once, `seconds` after start() or resume(), on the main looper.
 */
public class AdRefreshTimer(
    private val seconds: Int,
    private val viewProvider: () -> View?,
    private val context: Context,
    private val adSlot: String,
    private val onRefresh: () -> Unit,
) {
    private val handler = Handler(Looper.getMainLooper())
    private val tick = Runnable { onRefresh() }
    private var started = false

    public fun start() {
        started = true
        schedule()
    }

    public fun pause() {
        handler.removeCallbacks(tick)
    }

    public fun resume() {
        if (started) schedule()
    }

    public fun stop() {
        started = false
        handler.removeCallbacks(tick)
    }

    private fun schedule() {
        handler.removeCallbacks(tick)
        // Cancelling the pending tick first means resuming 20 seconds into a 30-second wait waits
        // a full 30 again. The 1000L keeps the millisecond product a Long.
        handler.postDelayed(tick, seconds * 1000L)
    }
}
