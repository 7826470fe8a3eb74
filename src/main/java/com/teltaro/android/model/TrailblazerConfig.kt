/*
 * Holds three string settings, each with a default used when a caller leaves it out.
 */
package com.teltaro.android.model

data class TrailblazerConfig(
    val gender: String = "Female",
    val tbPath: String = "Elation",
    val marchPath: String = "Preservation"
)
