/*
 * Core SDK settings: only an optional test device id, null by default.
 */
package com.rennovia.core.config

public data class CoreConfig(
    val testDeviceId: String? = null,
)
