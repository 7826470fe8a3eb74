package com.teltaro.android.model

/**
 * Represents a Global Passive.
 */
data class GlobalPassiveConfig(
    val name: String,
    val id: Int,
    val active: Boolean
)
