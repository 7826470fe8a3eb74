package com.teltaro.android.model

// ─────────────────────────────────────────────────────────────────────
//  GM Command Result
// ─────────────────────────────────────────────────────────────────────
data class GmCommandResult(
    val success: Boolean,
    val message: String,
    val timestamp: Long = System.currentTimeMillis()
)
