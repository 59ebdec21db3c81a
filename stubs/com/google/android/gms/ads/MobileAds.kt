// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no reachable registry
// serves: only the members that the adapter calls, plus getters to read back what it set.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.initialization.InitializationStatus

public data class AdSize(val width: Int, val height: Int) {
    public companion object {
        public val BANNER: AdSize = AdSize(320, 50)
    }
}

public class LoadAdError(public val code: Int, public val message: String)

public abstract class AdListener {
    public open fun onAdLoaded() {}
    public open fun onAdFailedToLoad(error: LoadAdError) {}
    public open fun onAdImpression() {}
    public open fun onAdClicked() {}
    public open fun onAdOpened() {}
    public open fun onAdClosed() {}
}

public class RequestConfiguration(public val testDeviceIds: List<String>) {
    public class Builder {
        private var testDeviceIds: List<String> = emptyList()

        public fun setTestDeviceIds(ids: List<String>): Builder = apply { testDeviceIds = ids }

        public fun build(): RequestConfiguration = RequestConfiguration(testDeviceIds)
    }
}

public object MobileAds {
    private var configuration = RequestConfiguration.Builder().build()

    public fun setRequestConfiguration(configuration: RequestConfiguration) {
        this.configuration = configuration
    }

    public fun getRequestConfiguration(): RequestConfiguration = configuration

    /** Needs the application, as the SDK does, then completes at once on the calling thread. */
    public fun initialize(context: Context, listener: (InitializationStatus) -> Unit) {
        context.applicationContext
        // The real SDK calls this listener asynchronously, not before initialize returns.
        listener(InitializationStatus())
    }
}
