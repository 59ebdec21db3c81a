/*
 * Defines what the core SDK needs from a rendering adapter: an identity and priority, an
 * initialize that reports its outcome through a callback, shutdown and health checks, and one
 * factory per ad format. The factories return Result, so a failure such as an uninitialized
 * adapter arrives as a value the caller inspects rather than as a throw.
 */
package com.rennovia.core.adapters

import android.content.Context
import com.rennovia.core.config.CoreConfig
import com.rennovia.core.init.ModuleStatus
import com.rennovia.core.render.RenderHandle
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.RenderRequest

/**
 * Contract between the core SDK and an adapter that renders ads.
 */
public interface RenderingAdapter {
    public val id: ModuleId
    public val priority: InitPriority

    public fun isRequiredForAds(): Boolean

    public fun initialize(
        context: Context,
        config: CoreConfig,
        adapterConfig: Map<String, Any?>,
        callback: (ModuleStatus) -> Unit,
    )

    public fun shutdown()

    public fun healthReport(): ModuleHealth

    public fun createBannerHandle(request: RenderRequest, bidPayload: BidPayload?): Result<RenderHandle>

    public fun createInterstitialHandle(request: RenderRequest): Result<RenderHandle>

    public fun createRewardedHandle(request: RenderRequest): Result<RenderHandle>
}
