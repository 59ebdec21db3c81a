/*
 * Per-ad handle an adapter returns: the view to place, nullable callbacks the owner sets for each
 * ad event, lifecycle calls, and setters that the GMA tests expect to take effect on the next
 * load().
 */
package com.rennovia.core.render

import android.view.View
import com.rennovia.core.RennoviaError
import com.rennovia.core.request.BidPayload

public interface RenderHandle {
    public val view: View

    public var onAdLoaded: (() -> Unit)?
    public var onAdFailedToLoad: ((RennoviaError.AdLoadFailed) -> Unit)?
    public var onAdImpression: (() -> Unit)?
    public var onAdClicked: (() -> Unit)?
    public var onAdOpened: (() -> Unit)?
    public var onAdClosed: (() -> Unit)?

    public fun load()
    public fun pause()
    public fun resume()
    public fun destroy()

    public fun setTargeting(targeting: Map<String, Any?>)
    /**
     * In the GMA tests, merge = true lets new values replace existing keys, while false only adds
     * keys that are missing.
     */
    public fun appendTargeting(targeting: Map<String, Any?>, merge: Boolean)
    public fun setContentUrl(contentUrl: String)
    public fun setNeighboringContentUrls(neighboringContentUrls: List<String>)
    public fun setBidPayload(bidPayload: BidPayload?)
}
