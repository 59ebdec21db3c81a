/*
 * Banner width and height; the GMA tests expect an AdSize of the same numbers.
 */
package com.rennovia.core.request

public data class BannerSize(val width: Int, val height: Int)
