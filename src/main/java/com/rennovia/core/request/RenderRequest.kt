/*
 * Carries everything one ad request needs. The GMA tests expect the targeting maps layered config,
 * then slot, then publisher, with later layers winning on shared keys, and bidTargeting sent only
 * when no BidPayload is given.
 */
package com.rennovia.core.request

public data class RenderRequest(
    val adSlot: String,
    val adUnitId: String,
    val sizes: List<BannerSize> = emptyList(),
    val contentUrl: String? = null,
    val neighboringContentUrls: List<String> = emptyList(),
    val refreshSeconds: Long? = null,
    val personalizedAds: Boolean = true,
    val publisherProvidedId: String? = null,
    val configGlobalTargeting: Map<String, Any?> = emptyMap(),
    val slotTargeting: Map<String, Any?> = emptyMap(),
    val publisherGlobalTargeting: Map<String, Any?> = emptyMap(),
    val bidTargeting: Map<String, Any?> = emptyMap(),
)
