/*
 * Prints one numbered line per stage so the output shows each effect: initialization, creating and
 * targeting one banner, loading, a refresh, pause, resume, destroy, the other formats, and
 * shutdown. Everything runs on the test thread, and the paused main looper is advanced by hand to
 * fire the refresh.
 */
package example

import android.os.Looper
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.rennovia.adapter.gma.GmaAdapter
import com.rennovia.core.adapters.RenderingAdapter
import com.rennovia.core.config.CoreConfig
import com.rennovia.core.request.BannerSize
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.RenderRequest
import java.time.Duration
import java.util.concurrent.CountDownLatch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Plays the core SDK's part: initializes GmaAdapter and drives one banner as an app would. */
@RunWith(RobolectricTestRunner::class)
class GmaAdapterExample {
    @Test
    fun run() {
        val adapter: RenderingAdapter = GmaAdapter()
        // await() blocks until the callback counts down; MobileAds here calls it before initialize
        // returns, so the wait ends at once.
        val done = CountDownLatch(1)
        adapter.initialize(RuntimeEnvironment.getApplication(), CoreConfig("TEST-DEVICE"), emptyMap()) {
            println("1. initialize: $it, test devices ${MobileAds.getRequestConfiguration().testDeviceIds}")
            done.countDown()
        }
        done.await()

        val request = RenderRequest(
            adSlot = "top",
            adUnitId = "/1234/top",
            sizes = listOf(BannerSize(320, 50), BannerSize(300, 250)),
            contentUrl = "https://example.com/a",
            neighboringContentUrls = listOf("https://example.com/b", "https://example.com/c"),
            refreshSeconds = 30,
            personalizedAds = false,
            publisherProvidedId = "ppid",
            configGlobalTargeting = mapOf("app" to "news", "level" to "config"),
            slotTargeting = mapOf("level" to "slot"),
            publisherGlobalTargeting = mapOf("section" to listOf("sport", 7), "level" to "publisher"),
            bidTargeting = mapOf("level" to "request-bid"),
        )
        // The hook resizes the view to 300 by 250 once the ad has loaded, so the loaded line
        // prints that single size.
        val bid = BidPayload(mapOf("hb_pb" to "1.20")) { _, resize -> resize(300, 250) }
        val handle = adapter.createBannerHandle(request, bid).getOrThrow()
        // The cast gives access to what the adapter set on the view.
        val view = handle.view as AdManagerAdView
        println("2. banner: ad unit ${view.adUnitId}, sizes ${view.adSizes}")

        handle.onAdLoaded = { println("   loaded, sizes ${view.adSizes}") }
        handle.onAdFailedToLoad = { println("   failed: $it") }
        handle.onAdImpression = { println("   impression") }
        handle.onAdClicked = { println("   clicked") }
        handle.onAdOpened = { println("   opened") }
        handle.onAdClosed = { println("   closed") }
        // By the precedence GmaAdapterTest checks, level should be sent as handle, since the
        // BidPayload has no level key. The request-bid value should be dropped because a
        // BidPayload was given, and section should shrink to its string element sport.
        handle.appendTargeting(mapOf("level" to "handle"), merge = true)
        println("3. load")
        handle.load()
        val sent = view.lastRequest!!
        println("   targeting ${sent.customTargeting}, npa ${sent.networkExtras[AdMobAdapter::class.java]?.getString("npa")}")
        println("   ppid ${sent.publisherProvidedId}, content ${sent.contentUrl}, neighbours ${sent.neighboringContentUrls}")

        println("4. 30 seconds pass")
        // Thirty seconds fires the refresh; reloaded prints true when the view's last request is
        // no longer the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        println("   reloaded: ${view.lastRequest !== sent}")

        handle.pause()
        println("5. paused: ${view.paused}")
        handle.resume()
        // last is taken before destroy, so the check can show that load after destroy sends
        // nothing.
        val last = view.lastRequest
        handle.destroy()
        handle.load()
        println("   resumed: ${!view.paused}, destroyed: ${view.destroyed}, then load sent nothing: ${view.lastRequest === last}")

        println("6. interstitial: ${adapter.createInterstitialHandle(request).exceptionOrNull()?.message}")
        println("   rewarded: ${adapter.createRewardedHandle(request).exceptionOrNull()?.message}")

        adapter.shutdown()
        // After shutdown the factory is expected to give NotInitialized again.
        println("7. banner after shutdown: ${adapter.createBannerHandle(request, null).exceptionOrNull()}")
    }
}
