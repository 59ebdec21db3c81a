/*
 * Outcome that an adapter's initialize reports: Ready, or Failed with an optional message.
 */
package com.rennovia.core.init

public sealed class ModuleStatus {
    public data object Ready : ModuleStatus()

    public data class Failed(val message: String?) : ModuleStatus()
}
