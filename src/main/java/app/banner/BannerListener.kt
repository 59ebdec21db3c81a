/*
 * Relays Google Mobile Ads banner events to the callbacks stored on a BannerHandle and ignores
 * every event once the handle is destroyed. A successful load also runs the bid payload's
 * post-load hook and starts the handle's refresh timer before notifying the host.
 */
package app.banner

import com.rennovia.core.RennoviaError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError

internal class BannerListener(
    private val handle: BannerHandle,
) : AdListener() {

    override fun onAdLoaded() {
        if (handle.destroyed) return
        // The hook receives the view and a resize callback, which sets a single size on the view
        // unless the handle has been destroyed by then.
        handle.bidPayload?.postLoadHook?.invoke(handle.adView) { width, height ->
            resizeAdView(handle, width, height)
        }
        handle.refreshTimer?.start()
        handle.onAdLoaded?.invoke()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        if (handle.destroyed) return
        // Passes the SDK error code and message through, tagged with the slot the request came
        // from.
        handle.onAdFailedToLoad?.invoke(
            RennoviaError.AdLoadFailed(
                adSlot = handle.request.adSlot,
                code = error.code,
                message = error.message,
            ),
        )
    }

    override fun onAdImpression() {
        if (handle.destroyed) return
        handle.onAdImpression?.invoke()
    }

    override fun onAdClicked() {
        if (handle.destroyed) return
        handle.onAdClicked?.invoke()
    }

    override fun onAdOpened() {
        if (handle.destroyed) return
        handle.onAdOpened?.invoke()
    }

    override fun onAdClosed() {
        if (handle.destroyed) return
        handle.onAdClosed?.invoke()
    }

    internal companion object {
        fun resizeAdView(handle: BannerHandle, width: Int, height: Int) {
            if (handle.destroyed) return
            handle.adView.setAdSizes(AdSize(width, height))
        }
    }
}
