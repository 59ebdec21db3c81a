/*
 * Identifier of an adapter module, wrapping one string value.
 */
package com.rennovia.core.adapters

public data class ModuleId(val value: String)
