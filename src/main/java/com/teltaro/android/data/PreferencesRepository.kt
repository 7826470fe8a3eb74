/*
 * Maps a ServerConfig and an AppLanguage onto single keys of the private gacy_prefs file,
 * rebuilding each value key by key on read.
 */
package com.teltaro.android.data

import android.content.Context
import com.teltaro.android.model.AppLanguage
import com.teltaro.android.model.ServerConfig
import com.teltaro.android.model.ServerExecutionMode

/**
 * Keeps the server connection settings and the language choice in SharedPreferences. A value
 * never saved reads as ServerConfig's default, and the language as English.
 */
class PreferencesRepository(context: Context) {

    private val prefs = context.getSharedPreferences("gacy_prefs", Context.MODE_PRIVATE)

    fun getServerConfig(): ServerConfig {
        val defaults = ServerConfig()
        // A stored mode name that matches no ServerExecutionMode constant makes valueOf throw.
        return ServerConfig(
            executionMode = ServerExecutionMode.valueOf(
                prefs.getString("execution_mode", null) ?: defaults.executionMode.name
            ),
            remoteHost = prefs.getString("remote_host", null) ?: defaults.remoteHost,
            dispatchPort = prefs.getInt("dispatch_port", defaults.dispatchPort),
            gameserverPort = prefs.getInt("gameserver_port", defaults.gameserverPort)
        )
    }

    fun saveServerConfig(config: ServerConfig) {
        // apply() writes to disk in the background but updates memory at once, so a following
        // getServerConfig already sees these values.
        prefs.edit()
            .putString("execution_mode", config.executionMode.name)
            .putString("remote_host", config.remoteHost)
            .putInt("dispatch_port", config.dispatchPort)
            .putInt("gameserver_port", config.gameserverPort)
            .apply()
    }

    fun getLanguage(): AppLanguage {
        val code = prefs.getString("language", null)
        // The language is kept by its code; a missing or unknown code falls back to EN.
        return AppLanguage.entries.find { it.code == code } ?: AppLanguage.EN
    }

    fun saveLanguage(lang: AppLanguage) {
        prefs.edit().putString("language", lang.code).apply()
    }
}
