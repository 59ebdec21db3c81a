/*
 * Robolectric tests of GmaAdapter. Each test builds a freshly initialized adapter, creates a
 * banner handle, and reads back what the handle set on its AdManagerAdView, above all the last
 * request it sent. That view answers loadAd at once, so load() fires onAdLoaded or
 * onAdFailedToLoad before it returns. Refresh timing is driven by advancing the paused main
 * looper.
 */
package com.rennovia.adapter.gma

import android.content.ContextWrapper
import android.os.Looper
import app.init.MobileAdsInitializer
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.rennovia.core.RennoviaError
import com.rennovia.core.adapters.InitPriority
import com.rennovia.core.config.CoreConfig
import com.rennovia.core.init.ModuleStatus
import com.rennovia.core.render.RenderHandle
import com.rennovia.core.request.BannerSize
import com.rennovia.core.request.BidPayload
import com.rennovia.core.request.RenderRequest
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GmaAdapterTest {
    private val request = RenderRequest(adSlot = "top", adUnitId = "/1/top", refreshSeconds = 30)

    /**
     * take() blocks until the adapter's callback puts a status, so this would hang if the callback
     * never came; MobileAds here completes at once.
     */
    private fun initialize(adapter: GmaAdapter, config: CoreConfig = CoreConfig()): ModuleStatus {
        val status = LinkedBlockingQueue<ModuleStatus>()
        adapter.initialize(RuntimeEnvironment.getApplication(), config, emptyMap()) { status.put(it) }
        return status.take()
    }

    /**
     * A new, initialized adapter per call, so handles share no adapter state; getOrThrow turns a
     * failed Result into an exception that fails the test.
     */
    private fun banner(request: RenderRequest = this.request, bid: BidPayload? = null): RenderHandle =
        GmaAdapter().also { initialize(it) }.createBannerHandle(request, bid).getOrThrow()

    private val RenderHandle.adView get() = view as AdManagerAdView
    private val RenderHandle.sent get() = adView.lastRequest!!

    /**
     * Advances the main looper's clock and runs every delayed post that falls due, which is how
     * refresh timers are made to fire.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun initializeAppliesTestDeviceAndReportsStatus() {
        val adapter = GmaAdapter()
        assertEquals(ModuleStatus.Ready, initialize(adapter, CoreConfig(testDeviceId = "device-1")))
        assertEquals(listOf("device-1"), MobileAds.getRequestConfiguration().testDeviceIds)
        assertEquals("gma", adapter.id.value)
        assertEquals(InitPriority.Optional, adapter.priority)
        assertTrue(adapter.isRequiredForAds() && adapter.healthReport().healthy)

        var status: ModuleStatus? = null
        // A ContextWrapper with a null base has no application context to give, and the
        // initializer is expected to report Failed through its callback without throwing.
        MobileAdsInitializer(ContextWrapper(null)) { status = it }.initialize()
        assertTrue(status is ModuleStatus.Failed)
    }

    @Test
    fun bannerNeedsInitializationAndGetsItsSizes() {
        val adapter = GmaAdapter()
        // Before initialize, the factory is expected to return a failed Result holding the
        // NotInitialized object.
        assertEquals(RennoviaError.NotInitialized, adapter.createBannerHandle(request, null).exceptionOrNull())
        initialize(adapter)
        val view = adapter.createBannerHandle(request, null).getOrThrow().adView
        assertEquals("/1/top", view.adUnitId)
        // An empty sizes list is expected to fall back to AdSize.BANNER, which is 320 by 50.
        assertEquals(listOf(AdSize.BANNER), view.adSizes)
        val sized = banner(request.copy(sizes = listOf(BannerSize(300, 250), BannerSize(728, 90))))
        assertEquals(listOf(AdSize(300, 250), AdSize(728, 90)), sized.adView.adSizes)

        // shutdown is expected to make the adapter uninitialized again, and a second initialize to
        // make it usable once more.
        adapter.shutdown()
        assertEquals(RennoviaError.NotInitialized, adapter.createBannerHandle(request, null).exceptionOrNull())
        assertEquals(ModuleStatus.Ready, initialize(adapter))
        assertTrue(adapter.createBannerHandle(request, null).isSuccess)
    }

    @Test
    fun loadBuildsTheRequest() {
        // Maps every key to the layer's name, so the sent value shows which layer won each key.
        fun level(name: String, vararg keys: String) = keys.associateWith { name }
        val handle = banner(
            request.copy(
                personalizedAds = false,
                publisherProvidedId = "ppid",
                contentUrl = "https://a.test/page",
                neighboringContentUrls = listOf("https://a.test/n"),
                configGlobalTargeting = level("config", "a", "b", "c", "d", "e") + mapOf("n" to 1, "x" to null),
                slotTargeting = level("slot", "b", "c", "d", "e") + mapOf("list" to listOf("s", 2), "ints" to listOf(1)),
                publisherGlobalTargeting = level("publisher", "c", "d", "e"),
                bidTargeting = mapOf("requestBid" to "dropped"),
            ),
            BidPayload(level("bid", "e")),
        )
        handle.setTargeting(level("handle", "d", "e"))
        handle.load()
        val sent = handle.sent
        // personalizedAds = false is expected to add an AdMobAdapter extras bundle with npa set to
        // "1".
        assertEquals("1", sent.networkExtras[AdMobAdapter::class.java]!!.getString("npa"))
        assertEquals(
            listOf("ppid", "https://a.test/page", listOf("https://a.test/n")),
            listOf(sent.publisherProvidedId, sent.contentUrl, sent.neighboringContentUrls),
        )
        // Worked through, layer by layer: a is only in config, slot overrides b, publisher
        // overrides c, the handle's setTargeting overrides d, and the BidPayload overrides e. The
        // Int n and the null x are not sent; list keeps only its string element, and ints, having
        // none, is dropped. requestBid is absent because a BidPayload was given.
        assertEquals(
            mapOf("a" to "config", "b" to "slot", "c" to "publisher", "d" to "handle", "e" to "bid", "list" to listOf("s")),
            sent.customTargeting,
        )

        // With no BidPayload, the request's own bidTargeting is expected in the request, and
        // personalized ads add no network extras.
        val personalized = banner(request.copy(bidTargeting = mapOf("requestBid" to "kept")))
        personalized.load()
        assertTrue(personalized.sent.networkExtras.isEmpty())
        assertEquals(mapOf("requestBid" to "kept"), personalized.sent.customTargeting)
    }

    @Test
    fun settersChangeTheNextLoad() {
        val handle = banner()
        handle.setTargeting(mapOf("old" to "1"))
        handle.setTargeting(mapOf("a" to "1", "b" to "1"))
        // The second setTargeting replaced the whole map, so old is gone. merge = false then keeps
        // a at 1 and only adds c, and the merge = true call after it replaces b with 3.
        handle.appendTargeting(mapOf("a" to "2", "c" to "2"), merge = false)
        handle.appendTargeting(mapOf("b" to "3"), merge = true)
        handle.setContentUrl("https://a.test/new")
        handle.setNeighboringContentUrls(listOf(" https://a.test/x ", "  ", ""))
        handle.setBidPayload(BidPayload(mapOf("hb" to "0.5")))
        handle.load()
        assertEquals(mapOf("a" to "1", "b" to "3", "c" to "2", "hb" to "0.5"), handle.sent.customTargeting)
        assertEquals("https://a.test/new", handle.sent.contentUrl)
        assertEquals(listOf("https://a.test/x"), handle.sent.neighboringContentUrls)
    }

    @Test
    fun eventsReachTheCallbacksUntilDestroy() {
        val events = mutableListOf<Any>()
        // The postLoadHook resizes the view to 300 by 250; after load the view is expected to hold
        // only that size instead of the BANNER default.
        val handle = banner(bid = BidPayload(emptyMap()) { _, resize -> resize(300, 250) })
        val view = handle.adView
        handle.onAdLoaded = { events += "loaded" }
        handle.onAdFailedToLoad = { events += it }
        handle.onAdImpression = { events += "impression" }
        handle.onAdClicked = { events += "clicked" }
        handle.onAdOpened = { events += "opened" }
        handle.onAdClosed = { events += "closed" }
        handle.load()
        assertEquals(listOf(AdSize(300, 250)), view.adSizes)
        view.adListener!!.run { onAdImpression(); onAdClicked(); onAdOpened(); onAdClosed() }
        assertEquals(listOf("loaded", "impression", "clicked", "opened", "closed"), events)

        handle.destroy()
        assertTrue(view.destroyed)
        // After destroy, neither this load, nor listener calls made straight on the view, nor 60
        // seconds of refresh time are expected to add an event, so the count stays at 5.
        handle.load()
        view.adListener!!.run { onAdLoaded(); onAdClicked() }
        idle(60)
        assertEquals(5, events.size)

        // A blank ad unit id makes loadAd fail with code 1, which the handle is expected to turn
        // into AdLoadFailed carrying the request's adSlot.
        val failing = banner(request.copy(adUnitId = " "))
        failing.onAdFailedToLoad = { events += it }
        failing.onAdLoaded = { events += "reloaded" }
        failing.load()
        idle(60)
        assertEquals(RennoviaError.AdLoadFailed("top", 1, "Ad unit id is blank"), events.last())
        // Six events means the failure was reported once and no refresh reload followed it within
        // 60 seconds.
        assertEquals(6, events.size)
    }

    @Test
    fun refreshReloadsUnlessPaused() {
        var loads = 0
        val handle = banner()
        handle.onAdLoaded = { loads++ }
        handle.load()
        // Refresh is timed from load: nothing happens at 29 seconds, a second load comes at 30,
        // none come during 60 paused seconds, and a third comes a full 30 seconds after resume.
        idle(29)
        assertEquals(1, loads)
        idle(1)
        assertEquals(2, loads)
        handle.pause()
        assertTrue(handle.adView.paused)
        idle(60)
        assertEquals(2, loads)
        handle.resume()
        idle(30)
        assertEquals(3, loads)
    }

    @Test
    fun otherFormatsAreNotImplemented() {
        val adapter = GmaAdapter().also { initialize(it) }
        val failures = listOf(adapter.createInterstitialHandle(request), adapter.createRewardedHandle(request))
        assertEquals(List(2) { "GMA adapter not implemented" }, failures.map { it.exceptionOrNull()?.message })
    }
}
