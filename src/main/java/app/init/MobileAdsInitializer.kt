/*
 * Starts the Google Mobile Ads SDK and reports the result to a callback: Ready once the SDK
 * signals that initialization is complete, or Failed with the exception message if the start call
 * throws.
 */
package app.init

import android.content.Context
import com.rennovia.core.init.ModuleStatus
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus

/**
 * Wraps the Google Mobile Ads SDK initialization.
 */
public class MobileAdsInitializer(
    private val context: Context,
    private val callback: (ModuleStatus) -> Unit,
) {
    public fun initialize() {
        try {
            MobileAds.initialize(context) { status ->
                reportReady(callback, status)
            }
        } catch (e: Exception) {
            callback(ModuleStatus.Failed(e.message))
        }
    }

    public companion object {
        internal fun reportReady(callback: (ModuleStatus) -> Unit, status: InitializationStatus) {
            callback(ModuleStatus.Ready)
        }
    }
}
