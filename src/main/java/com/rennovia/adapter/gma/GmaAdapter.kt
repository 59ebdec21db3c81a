/*
 * Plugs Google Mobile Ads into the core as a rendering adapter. initialize() saves the application
 * context, applies any test device ID to the SDK's request configuration, then starts the SDK on a
 * background coroutine. createBannerHandle() needs the saved context, so it fails with
 * NotInitialized before initialize() or after shutdown(). Each banner view it builds goes to a
 * BannerHandle, which handles loading and events. Interstitial and rewarded requests return a
 * failure result.
 */
package com.rennovia.adapter.gma

import android.content.Context
import app.banner.BannerHandle
import app.init.MobileAdsInitializer
import com.rennovia.core.RennoviaError
import com.rennovia.core.adapters.InitPriority
import com.rennovia.core.adapters.ModuleHealth
import com.rennovia.core.adapters.ModuleId
import com.rennovia.core.adapters.RenderingAdapter
import com.rennovia.core.config.CoreConfig
import com.rennovia.core.init.ModuleStatus
import com.rennovia.core.render.RenderHandle
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.RenderRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Google Mobile Ads adapter implementing RenderingAdapter.
 *
 * Initialization pipeline:
 * 1. Set test device config if applicable
 * 2. Initialize MobileAds SDK
 */
public class GmaAdapter : RenderingAdapter {

    override val id: ModuleId = ModuleId("gma")
    override val priority: InitPriority = InitPriority.Optional

    private var appContext: Context? = null
    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope, so the scope can still
     * launch work after shutdown() cancels its children.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun isRequiredForAds(): Boolean = true

    override fun initialize(
        context: Context,
        config: CoreConfig,
        adapterConfig: Map<String, Any?>,
        callback: (ModuleStatus) -> Unit,
    ) {
        appContext = context.applicationContext

        // This is applied before the SDK starts, so the SDK's first requests already carry the
        // test device ID.
        config.testDeviceId?.let { testDeviceId ->
            val configuration = RequestConfiguration.Builder()
                .setTestDeviceIds(listOf(testDeviceId))
                .build()
            MobileAds.setRequestConfiguration(configuration)
        }

        scope.launch {
            MobileAdsInitializer(context, callback).initialize()
        }
    }

    override fun shutdown() {
        // Cancels pending initialization work; the scope itself stays usable.
        scope.coroutineContext.cancelChildren()
        appContext = null
    }

    override fun healthReport(): ModuleHealth = ModuleHealth(healthy = true)

    override fun createBannerHandle(
        request: RenderRequest,
        bidPayload: BidPayload?,
    ): Result<RenderHandle> {
        val ctx = appContext ?: return Result.failure(RennoviaError.NotInitialized)

        val adView = AdManagerAdView(ctx)
        adView.adUnitId = request.adUnitId

        val sizes = request.sizes
        // An empty size list yields a single standard banner; otherwise every requested size is
        // offered, so 300x250 and 320x50 become two AdSize values set on the view.
        val adSizes = if (sizes.isEmpty()) {
            listOf(AdSize.BANNER)
        } else {
            sizes.map { AdSize(it.width, it.height) }
        }
        adView.setAdSizes(*adSizes.toTypedArray())

        return Result.success(BannerHandle(adView, request, bidPayload))
    }

    override fun createInterstitialHandle(request: RenderRequest): Result<Nothing> {
        return Result.failure(IllegalStateException("GMA adapter not implemented"))
    }

    override fun createRewardedHandle(request: RenderRequest): Result<Nothing> {
        return Result.failure(IllegalStateException("GMA adapter not implemented"))
    }
}
