package com.teltaro.android.data

import com.teltaro.android.model.GmCommandResult
import com.teltaro.android.model.ServerConfig
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Talks plain HTTP to the server's dispatch port. GM commands go as POST {dispatch url}/api/gm
 * with {"command": ...}; the server answers {"success": ..., "message": ...}.
 */
class GaCyApiRepository {

    private fun open(url: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 3000
            readTimeout = 5000
        }

    /**
     * True when the dispatch server answers at all, whatever its status code.
     */
    suspend fun testConnection(config: ServerConfig): Boolean = withContext(Dispatchers.IO) {
        try {
            val conn = open(config.getDispatchUrl())
            conn.responseCode
            conn.disconnect()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Returns the text to show: the server's message, or a readable error when the command
     * failed, the server answered with an error status or could not be reached.
     */
    suspend fun executeCommand(config: ServerConfig, command: String): String = withContext(Dispatchers.IO) {
        try {
            val conn = open(config.getDispatchUrl() + "/api/gm")
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.outputStream.use { it.write(JSONObject().put("command", command).toString().toByteArray()) }
            val code = conn.responseCode
            val result = if (code == HttpURLConnection.HTTP_OK) {
                val reply = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
                GmCommandResult(reply.optBoolean("success"), reply.optString("message"))
            } else {
                GmCommandResult(false, "HTTP $code")
            }
            conn.disconnect()
            if (result.success) result.message else "Command failed: ${result.message}"
        } catch (e: Exception) {
            "Command failed: ${e.message ?: e.javaClass.simpleName}"
        }
    }
}
