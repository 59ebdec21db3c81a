/*
 * Initialization priority of an adapter; Optional is its only value.
 */
package com.rennovia.core.adapters

public enum class InitPriority {
    Optional,
}
