/*
 * Unwraps and assigns Compose state holders, giving each of the screen's values one plain read and
 * one plain write function. Every helper passes the value straight through, with no checks,
 * copying or defaults. Callers own the state objects and pass them in on each call. Reads go
 * through the snapshot system, so a read during composition subscribes that composition to later
 * writes.
 */
package com.teltaro.android.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.teltaro.android.model.ExRankConfig
import com.teltaro.android.model.ServerConfig
import com.teltaro.android.model.TrailblazerConfig

// Read and write helpers for the state values that back the ServerScreen's
// delegated properties.

private fun readLogs(logs: State<List<String>>): List<String> = logs.value
/**
 * Returns whatever the holder holds at the moment of the call, so a read after a write sees the
 * new config.
 */
private fun readServerConfig(serverConfig: MutableState<ServerConfig>): ServerConfig = serverConfig.value
/**
 * The state registers a change only when its value is assigned, so an updated config must come in
 * through a write like this one.
 */
private fun writeServerConfig(serverConfig: MutableState<ServerConfig>, config: ServerConfig) { serverConfig.value = config }
private fun readSendHotfix(sendHotfix: MutableState<Boolean>): Boolean = sendHotfix.value
private fun writeSendHotfix(sendHotfix: MutableState<Boolean>, enabled: Boolean) { sendHotfix.value = enabled }
private fun readServerKey(serverKey: MutableState<String>): String = serverKey.value
private fun writeServerKey(serverKey: MutableState<String>, key: String) { serverKey.value = key }
private fun readTbConfig(tbConfig: MutableState<TrailblazerConfig>): TrailblazerConfig = tbConfig.value
private fun writeTbConfig(tbConfig: MutableState<TrailblazerConfig>, config: TrailblazerConfig) { tbConfig.value = config }
private fun readExConfigs(exConfigs: MutableState<List<ExRankConfig>>): List<ExRankConfig> = exConfigs.value
/**
 * The same rule holds for lists: a new list has to be assigned, not the held one altered.
 */
private fun writeExConfigs(exConfigs: MutableState<List<ExRankConfig>>, list: List<ExRankConfig>) { exConfigs.value = list }
private fun readShowKeyDialog(showKeyDialog: MutableState<Boolean>): Boolean = showKeyDialog.value
private fun writeShowKeyDialog(showKeyDialog: MutableState<Boolean>, show: Boolean) { showKeyDialog.value = show }
private fun readShowTbDialog(showTbDialog: MutableState<Boolean>): Boolean = showTbDialog.value
private fun writeShowTbDialog(showTbDialog: MutableState<Boolean>, show: Boolean) { showTbDialog.value = show }
private fun readShowExDialog(showExDialog: MutableState<Boolean>): Boolean = showExDialog.value
private fun writeShowExDialog(showExDialog: MutableState<Boolean>, show: Boolean) { showExDialog.value = show }
private fun readTempKey(tempKey: MutableState<String>): String = tempKey.value
private fun writeTempKey(tempKey: MutableState<String>, key: String) { tempKey.value = key }
private fun readGender(gender: MutableState<String>): String = gender.value
private fun writeGender(gender: MutableState<String>, value: String) { gender.value = value }
private fun readPath(path: MutableState<String>): String = path.value
private fun writePath(path: MutableState<String>, value: String) { path.value = value }
private fun readCurrentList(currentList: MutableState<List<ExRankConfig>>): List<ExRankConfig> = currentList.value
/**
 * The current list and the ex configs are separate holders of the same element type, so writing
 * one leaves the other as it was.
 */
private fun writeCurrentList(currentList: MutableState<List<ExRankConfig>>, list: List<ExRankConfig>) { currentList.value = list }
