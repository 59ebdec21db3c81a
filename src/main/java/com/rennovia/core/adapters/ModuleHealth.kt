/*
 * Health report an adapter returns: just a healthy flag.
 */
package com.rennovia.core.adapters

public data class ModuleHealth(val healthy: Boolean)
