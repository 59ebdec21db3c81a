/*
 * Errors the SDK reports: one shared not-initialized object, and a load failure that, as a data
 * class, compares equal by slot, code and message.
 */
package com.rennovia.core

public sealed class RennoviaError(message: String? = null) : Exception(message) {
    public object NotInitialized : RennoviaError("Adapter is not initialized")

    public data class AdLoadFailed(
        val adSlot: String,
        val code: Int,
        override val message: String,
    ) : RennoviaError(message)
}
