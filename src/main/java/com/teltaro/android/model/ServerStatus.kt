/*
 * Lifecycle states of the server, including an error state.
 */
package com.teltaro.android.model

enum class ServerStatus {
    STOPPED, STARTING, RUNNING, ERROR
}
