/*
 * Wraps one Ad Manager banner view as a RenderHandle: it builds ad requests, stores per-handle
 * targeting and content URLs, and receives SDK events through a BannerListener installed in init.
 * When the request sets a refresh interval, an AdRefreshTimer reloads the ad. Setters only change
 * stored state, so they apply on the next load(), whether the host or the timer calls it.
 */
package app.banner

import android.os.Bundle
import android.view.View
import com.rennovia.core.RennoviaError
import com.rennovia.core.internal.AdRefreshTimer
import com.rennovia.core.render.RenderHandle
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.RenderRequest
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView

/**
 * GMA render handle for a single banner ad instance.
 */
public class BannerHandle(
    internal val adView: AdManagerAdView,
    internal val request: RenderRequest,
    internal var bidPayload: BidPayload?,
) : RenderHandle {

    public override val view: View

    public override var onAdLoaded: (() -> Unit)? = null
    public override var onAdFailedToLoad: ((RennoviaError.AdLoadFailed) -> Unit)? = null
    public override var onAdImpression: (() -> Unit)? = null
    public override var onAdClicked: (() -> Unit)? = null
    public override var onAdOpened: (() -> Unit)? = null
    public override var onAdClosed: (() -> Unit)? = null

    /**
     * Host-set targeting; in load() it overrides configuration and slot targeting and is itself
     * overridden by bid targeting.
     */
    private val targeting = mutableMapOf<String, Any?>()
    private var contentUrl: String? = request.contentUrl
    private var neighboringContentUrls: List<String> = request.neighboringContentUrls
    /**
     * BannerListener checks this flag too, so SDK events arriving after destroy() reach no
     * callback.
     */
    internal var destroyed: Boolean = false

    internal var refreshTimer: AdRefreshTimer? = null

    init {
        view = adView

        adView.adListener = BannerListener(this)

        // BannerListener starts the timer after each successful load, and each refresh runs load()
        // again with the current targeting and URLs.
        request.refreshSeconds?.let { seconds ->
            refreshTimer = AdRefreshTimer(
                seconds = seconds.toInt(),
                viewProvider = { adView },
                context = adView.context.applicationContext,
                adSlot = request.adSlot,
                onRefresh = { reloadAd(this) },
            )
        }
    }

    override fun load() {
        if (destroyed) return

        val builder = AdManagerAdRequest.Builder()

        // Setting npa to 1 in the AdMob network extras requests non-personalized ads.
        if (!request.personalizedAds) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        request.publisherProvidedId?.let { builder.setPublisherProvidedId(it) }
        contentUrl?.let { builder.setContentUrl(it) }

        if (neighboringContentUrls.isNotEmpty()) {
            builder.setNeighboringContentUrls(neighboringContentUrls)
        }

        val bidTargeting = bidPayload?.targeting ?: request.bidTargeting
        // Later maps win on duplicate keys: slot targeting pos=top plus handle targeting pos=btf
        // sends pos=btf, and a bid key of the same name replaces both.
        val allTargeting = request.configGlobalTargeting +
            request.slotTargeting +
            request.publisherGlobalTargeting +
            targeting +
            bidTargeting

        for ((key, value) in allTargeting) {
            // Strings are sent as they are; a list keeps only its String elements and is dropped
            // if none remain; null, numbers and other types are skipped.
            when (value) {
                is String -> builder.addCustomTargeting(key, value)
                is List<*> -> {
                    val strings = value.filterIsInstance<String>()
                    if (strings.isNotEmpty()) builder.addCustomTargeting(key, strings)
                }
            }
        }

        adView.loadAd(builder.build())
    }

    override fun pause() {
        if (destroyed) return
        adView.pause()
        refreshTimer?.pause()
    }

    override fun resume() {
        if (destroyed) return
        adView.resume()
        refreshTimer?.resume()
    }

    /**
     * The flag is set first and every callback is cleared, so none fire or stay referenced after
     * teardown; a second call does nothing.
     */
    public override fun destroy() {
        if (destroyed) return
        destroyed = true
        refreshTimer?.stop()
        refreshTimer = null
        onAdLoaded = null
        onAdFailedToLoad = null
        onAdImpression = null
        onAdClicked = null
        onAdOpened = null
        onAdClosed = null
        adView.destroy()
    }

    override fun setTargeting(targeting: Map<String, Any?>) {
        this.targeting.clear()
        this.targeting.putAll(targeting)
    }

    /**
     * With merge true, new values overwrite existing keys; with merge false, existing keys keep
     * their values, so appending {a=2} to {a=1} leaves a=1.
     */
    override fun appendTargeting(targeting: Map<String, Any?>, merge: Boolean) {
        if (merge) {
            this.targeting.putAll(targeting)
        } else {
            for ((key, value) in targeting) {
                this.targeting.putIfAbsent(key, value)
            }
        }
    }

    override fun setContentUrl(contentUrl: String) {
        this.contentUrl = contentUrl
    }

    override fun setNeighboringContentUrls(neighboringContentUrls: List<String>) {
        // Entries are trimmed and blank ones dropped, so [" x ", " "] becomes ["x"].
        this.neighboringContentUrls = neighboringContentUrls.map { it.trim() }.filter { it.isNotBlank() }
    }

    override fun setBidPayload(bidPayload: BidPayload?) {
        this.bidPayload = bidPayload
    }

    internal companion object {
        /**
         * Serves as the timer's refresh action; load() returns early once the handle is destroyed.
         */
        private fun reloadAd(handle: BannerHandle) = handle.load()
    }
}
