// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.admanager): the view keeps
// what it is given and answers each load at once; no ad is fetched or drawn.
package com.google.android.gms.ads.admanager

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError

public class AdManagerAdRequest private constructor() {
    public val networkExtras: MutableMap<Class<*>, Bundle> = mutableMapOf()
    public var publisherProvidedId: String? = null
    public var contentUrl: String? = null
    public var neighboringContentUrls: List<String> = emptyList()
    public val customTargeting: MutableMap<String, Any> = mutableMapOf()

    public class Builder {
        private val request = AdManagerAdRequest()

        public fun addNetworkExtrasBundle(adapterClass: Class<*>, extras: Bundle): Builder =
            apply { request.networkExtras[adapterClass] = extras }

        public fun setPublisherProvidedId(id: String): Builder = apply { request.publisherProvidedId = id }

        public fun setContentUrl(url: String): Builder = apply { request.contentUrl = url }

        public fun setNeighboringContentUrls(urls: List<String>): Builder =
            apply { request.neighboringContentUrls = urls }

        public fun addCustomTargeting(key: String, value: String): Builder =
            apply { request.customTargeting[key] = value }

        public fun addCustomTargeting(key: String, values: List<String>): Builder =
            apply { request.customTargeting[key] = values }

        public fun build(): AdManagerAdRequest = request
    }
}

public class AdManagerAdView(context: Context) : FrameLayout(context) {
    public var adUnitId: String = ""
    public var adListener: AdListener? = null
    public var adSizes: List<AdSize> = emptyList()
    public var lastRequest: AdManagerAdRequest? = null
    public var paused: Boolean = false
    public var destroyed: Boolean = false

    public fun setAdSizes(vararg sizes: AdSize) {
        adSizes = sizes.toList()
    }

    /**
     * Here loadAd records the request and calls the listener at once on the calling thread. The
     * real SDK fetches an ad over the network and reports onAdLoaded or onAdFailedToLoad later, on
     * the main thread.
     */
    public fun loadAd(request: AdManagerAdRequest) {
        lastRequest = request
        if (adUnitId.isBlank()) {
            adListener?.onAdFailedToLoad(LoadAdError(1, "Ad unit id is blank"))
        } else {
            adListener?.onAdLoaded()
        }
    }

    public fun pause() { paused = true }

    public fun resume() { paused = false }

    public fun destroy() { destroyed = true }
}
