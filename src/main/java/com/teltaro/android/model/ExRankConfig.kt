package com.teltaro.android.model

/**
 * Represents a single Ex. Rank scroll.
 */
data class ExRankConfig(
    val name: String,
    val avatarId: Int,
    val active: Boolean
)
