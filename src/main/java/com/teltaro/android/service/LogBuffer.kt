/*
 * Formats each message as a time-prefixed line and publishes the whole list through a StateFlow,
 * so observers get a new snapshot on every change. append and clear lock on the object. getAllText
 * reads the latest snapshot without taking that lock.
 */
package com.teltaro.android.service

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * In-memory log buffer with synchronized writes.
 * Retains up to 500 timestamped lines.
 */
object LogBuffer {

    private const val MAX_LOG_LINES = 500

    /**
     * SimpleDateFormat is not thread-safe, but it is only used inside the synchronized append.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    private val _logs = MutableStateFlow<List<String>>(emptyList())
    val logs: StateFlow<List<String>> = _logs.asStateFlow()

    @Synchronized
    fun append(message: String) {
        val time = timeFormat.format(Date())
        val formattedLog = "[$time] $message"
        // A copy is edited, so a list already handed to collectors is never mutated.
        val currentList = _logs.value.toMutableList()
        currentList.add(formattedLog)

        // Keep buffer size capped
        if (currentList.size > MAX_LOG_LINES) {
            // Each call adds exactly one line, so dropping only the oldest keeps the size at 500.
            // For example, the 501st line evicts the first.
            currentList.removeAt(0)
        }

        _logs.value = currentList
    }

    @Synchronized
    fun clear() {
        _logs.value = emptyList()
    }

    fun getAllText(): String {
        return _logs.value.joinToString("\n")
    }
}
