/*
 * Renders the settings screen, where the user picks a server execution mode, edits the host and
 * two ports, saves them and can probe the connection. The saved configuration is read once from
 * the preferences repository and copied into local Compose state for the mode, host and ports.
 * Edits only change that local state until Save builds a new ServerConfig and writes it back. Test
 * Connection builds the same kind of config from the current fields and passes it to the API
 * repository's testConnection on a coroutine. The result then appears as a status line under the
 * buttons.
 */
package com.teltaro.android.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teltaro.android.data.GaCyApiRepository
import com.teltaro.android.data.PreferencesRepository
import com.teltaro.android.model.AppLanguage
import com.teltaro.android.model.ServerConfig
import com.teltaro.android.model.ServerExecutionMode
import com.teltaro.android.ui.components.tr
import com.teltaro.android.ui.theme.BackgroundDark
import com.teltaro.android.ui.theme.BorderDark
import com.teltaro.android.ui.theme.CardDark
import com.teltaro.android.ui.theme.GaCyGreen
import com.teltaro.android.ui.theme.GaCyPurple
import com.teltaro.android.ui.theme.GaCyRed
import com.teltaro.android.ui.theme.SurfaceDark
import com.teltaro.android.ui.theme.TextPrimary
import kotlinx.coroutines.launch

/**
 * Settings Screen — server connection mode, network ports and app info.
 */
@Composable
fun SettingsScreen(
    lang: AppLanguage,
    prefsRepo: PreferencesRepository
) {
    // The context is only needed for the Toast shown after saving.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Kept in remember so the same repository instance serves every recomposition and every
    // connection test while this screen stays in composition.
    val apiRepo = remember { GaCyApiRepository() }

    // remember has no key, so getServerConfig runs only on first composition. If the stored config
    // changes elsewhere, this screen keeps the value it first read until it leaves composition and
    // comes back.
    var config by remember { mutableStateOf(prefsRepo.getServerConfig()) }
    // The editable fields are copied from config once. Changing the radio buttons or text fields
    // does not touch config or the stored preferences until Save is pressed.
    var mode by remember { mutableStateOf(config.executionMode) }
    var host by remember { mutableStateOf(config.remoteHost) }
    // Ports are held as text so the user can clear the field or type partial input. They are only
    // turned back into Int values inside the Save and Test handlers.
    var dispatchPort by remember { mutableStateOf(config.dispatchPort.toString()) }
    var gameserverPort by remember { mutableStateOf(config.gameserverPort.toString()) }

    // Ping states
    var pingStatus by remember { mutableStateOf<String?>(null) }
    // Set true for the length of one test coroutine. It switches the Test button's label to a
    // spinner.
    var isPinging by remember { mutableStateOf(false) }

    // Padding is applied after verticalScroll, so the 16dp inset belongs to the scrolling content
    // and moves with it, not with the viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundDark)
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Mode Selection Section
        Text(
            text = tr(lang, "Server Connection Mode", "โหมดการทำงานของเซิร์ฟเวอร์", "服务器运行模式"),
            color = TextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, BorderDark, RoundedCornerShape(12.dp)),
            shape = RoundedCornerShape(12.dp),
            color = CardDark
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // One row per enum constant, in declaration order. Adding a constant to
                // ServerExecutionMode adds a row here with no other change.
                ServerExecutionMode.entries.forEach { m ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Selection only updates the local mode. The chosen row is also shown in
                        // bold through the same mode == m test below.
                        RadioButton(
                            selected = mode == m,
                            onClick = { mode = m },
                            colors = RadioButtonDefaults.colors(selectedColor = GaCyPurple)
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Column(verticalArrangement = Arrangement.Top) {
                            // Any language other than TH gets the English display name, since the
                            // enum only offers Th and En variants.
                            Text(
                                text = if (lang == AppLanguage.TH) m.displayNameTh else m.displayNameEn,
                                color = TextPrimary,
                                fontSize = 14.sp,
                                fontWeight = if (mode == m) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    }
                }
            }
        }

        // Connection Parameters Section
        Text(
            text = tr(lang, "Network & Ports Configuration", "การตั้งค่าเครือข่ายและพอร์ต", "网络与端口设置"),
            color = TextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, BorderDark, RoundedCornerShape(12.dp)),
            shape = RoundedCornerShape(12.dp),
            color = CardDark
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The host is stored exactly as typed, with no trimming or format check.
                // Surrounding spaces are saved and used in connection tests.
                OutlinedTextField(
                    value = host,
                    onValueChange = { host = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(tr(lang, "Server Host IP", "ไอพีของเครื่อง", "服务器 IP 地址")) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary
                    )
                )

                // Both port fields use weight(1f), so they split the row width evenly.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    OutlinedTextField(
                        value = dispatchPort,
                        onValueChange = { dispatchPort = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("Dispatch Port") },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TextPrimary,
                            unfocusedTextColor = TextPrimary
                        )
                    )

                    OutlinedTextField(
                        value = gameserverPort,
                        onValueChange = { gameserverPort = it },
                        modifier = Modifier.weight(1f),
                        label = { Text("Gameserver Port") },
                        singleLine = true,
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TextPrimary,
                            unfocusedTextColor = TextPrimary
                        )
                    )
                }

                // Action Buttons
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Unparseable port text falls back to fixed defaults. "" or "abc" gives 21000
                    // for dispatch, and "99999999999" also falls back because it overflows Int.
                    // Any value that parses is kept as typed, including negatives. The new config
                    // replaces the local copy and is saved, then a short Toast confirms.
                    Button(
                        onClick = {
                            val dPort = dispatchPort.toIntOrNull() ?: 21000
                            val gPort = gameserverPort.toIntOrNull() ?: 23301
                            val newCfg = ServerConfig(
                                executionMode = mode,
                                remoteHost = host,
                                dispatchPort = dPort,
                                gameserverPort = gPort
                            )
                            config = newCfg
                            prefsRepo.saveServerConfig(newCfg)
                            Toast.makeText(
                                context,
                                tr(lang, "Configuration saved", "บันทึกการตั้งค่าแล้ว", "设置已保存"),
                                Toast.LENGTH_SHORT
                            ).show()
                        },
                        colors = ButtonDefaults.buttonColors(containerColor = GaCyPurple),
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        // Pressing this button saves the config. Nothing in its handler opens a
                        // connection.
                        Text(tr(lang, "Save & Connect", "บันทึกและเชื่อมต่อ", "保存并连接"))
                    }

                    // Runs on the screen's coroutine scope, so a test still in flight is cancelled
                    // when the screen leaves composition.
                    OutlinedButton(
                        onClick = {
                            scope.launch {
                                // Both states are set before the suspending call, so the spinner
                                // and the interim message appear right away.
                                isPinging = true
                                pingStatus = "Connecting..."

                                // Uses the same fallback defaults as Save, so a test checks
                                // exactly the config that Save would store from the same field
                                // text.
                                val dPort = dispatchPort.toIntOrNull() ?: 21000
                                val gPort = gameserverPort.toIntOrNull() ?: 23301
                                // The test config is built from unsaved field values. Testing
                                // never writes to preferences.
                                val checkCfg = ServerConfig(
                                    executionMode = mode,
                                    remoteHost = host,
                                    dispatchPort = dPort,
                                    gameserverPort = gPort
                                )

                                // Suspends until the repository reports whether the given config
                                // is reachable. Any failure shows up here only as false.
                                val reachable = apiRepo.testConnection(checkCfg)
                                // dPort was captured before the call, but host is read from state
                                // again after it returns. If the host is edited during a test, the
                                // message shows the newer text.
                                pingStatus = if (reachable) "Connected to $host:$dPort" else "Connection failed"
                                // Reset after the result is stored, so the spinner is replaced by
                                // the label in the same recomposition that shows the status.
                                isPinging = false
                            }
                        },
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = TextPrimary),
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        // The button keeps its place in the row while a test runs, and only its
                        // content changes.
                        if (isPinging) {
                            CircularProgressIndicator(modifier = Modifier.size(16.dp), color = TextPrimary, strokeWidth = 2.dp)
                        } else {
                            Text(tr(lang, "Test Connection", "ทดสอบการเชื่อมต่อ", "测试连接"))
                        }
                    }
                }

                // Nothing is shown until the first test starts. The colour depends on the
                // substring "Connected". Only the success message contains it, so "Connecting..."
                // and "Connection failed" are both drawn in red.
                if (pingStatus != null) {
                    Text(
                        text = pingStatus ?: "",
                        color = if (pingStatus!!.contains("Connected")) GaCyGreen else GaCyRed,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

        // App Info Card
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, BorderDark, RoundedCornerShape(12.dp)),
            shape = RoundedCornerShape(12.dp),
            color = SurfaceDark
        ) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Static information with no state or actions. These strings are fixed literals
                // and are not passed through tr.
                Text("App Version:", color = TextPrimary, fontSize = 12.sp)
                Text("0.7.3", color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Spacer(modifier = Modifier.height(6.dp))
                Text("© Example Studio", color = TextPrimary, fontSize = 10.sp)
            }
        }
    }
}
