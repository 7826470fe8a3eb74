package com.teltaro.android.model

/**
 * Scene category used for filtering.
 */
enum class FilterCategory(val code: String) {
    /**
     * Each code is the lowercase form of its constant name.
     */
    ALL("all"),
    COMBAT("combat"),
    EXPLORE("explore"),
    BETA("beta")
}
