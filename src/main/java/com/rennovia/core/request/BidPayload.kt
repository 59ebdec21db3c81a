package com.rennovia.core.request

import android.view.View

/**
 * A winning bid: its targeting, and a hook run on load that may resize the view to one size.
 */
public class BidPayload(
    public val targeting: Map<String, Any?>,
    public val postLoadHook: ((View, (Int, Int) -> Unit) -> Unit)? = null,
)
