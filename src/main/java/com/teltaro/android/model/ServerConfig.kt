/*
 * Holds connection settings, defaulting to local embedded mode on the loopback host.
 */
package com.teltaro.android.model

data class ServerConfig(
    val executionMode: ServerExecutionMode = ServerExecutionMode.LOCAL_EMBEDDED,
    val remoteHost: String = "127.0.0.1",
    val dispatchPort: Int = 21000,
    val gameserverPort: Int = 23301,
    val serverKey: String = "",
    val sendHotfix: Boolean = true
) {
    fun getDispatchUrl(): String = "http://$remoteHost:$dispatchPort"
}
