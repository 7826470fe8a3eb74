/*
 * Renders a scrollable screen for sending text commands to a server through GaCyApiRepository and
 * showing the replies. The server config is read from PreferencesRepository once and reused for
 * every call. Tapping a preset chip copies its text into the input field. The send button clears
 * the field, runs executeCommand in a coroutine and stores the reply in commandOutput, which shows
 * a terminal-style panel whenever the reply is not blank. A separate button sends a fixed unstuck
 * command and shows the reply as a toast. A header button opens a web page through an ACTION_VIEW
 * intent, and every label is localized through tr with English, Thai and Chinese text.
 */
package com.teltaro.android.ui.screens

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teltaro.android.data.GaCyApiRepository
import com.teltaro.android.data.PreferencesRepository
import com.teltaro.android.model.AppLanguage
import com.teltaro.android.ui.components.tr
import com.teltaro.android.ui.theme.BackgroundDark
import com.teltaro.android.ui.theme.BorderDark
import com.teltaro.android.ui.theme.CardDark
import com.teltaro.android.ui.theme.GaCyCyan
import com.teltaro.android.ui.theme.GaCyPurple
import com.teltaro.android.ui.theme.GaCyRed
import com.teltaro.android.ui.theme.SurfaceDark
import com.teltaro.android.ui.theme.TerminalBg
import com.teltaro.android.ui.theme.TerminalGreen
import com.teltaro.android.ui.theme.TextPrimary
import com.teltaro.android.ui.theme.TextSecondary
import kotlinx.coroutines.launch

@Composable
fun SRToolScreen(lang: AppLanguage, prefsRepo: PreferencesRepository) {
    val context = LocalContext.current
    // Coroutines launched from this scope are cancelled when the screen leaves composition, so a
    // pending command call is dropped along with it.
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // remember keeps one repository instance across recompositions instead of building a new one
    // on every redraw.
    val apiRepo = remember { GaCyApiRepository() }
    // Read once while the screen stays in composition, because remember has no keys; a config
    // saved elsewhere meanwhile is picked up only when the screen is composed again.
    val serverConfig = remember { prefsRepo.getServerConfig() }

    // commandInput backs the text field, commandOutput holds the latest server reply, and
    // isExecuting drives the send button's spinner and disabled state.
    var commandInput by remember { mutableStateOf("") }
    var commandOutput by remember { mutableStateOf("") }
    var isExecuting by remember { mutableStateOf(false) }

    // Preset Commands
    val presetCommands = listOf(
        "/unstuck",
        "/give 200001 10000",
        "/avatar 1204 80",
        "/avatar 1213 80",
        "/avatar 1308 80",
        "/faketime status"
    )

    // The whole column scrolls vertically; the nested LazyRow scrolls on the other axis, so the
    // two scroll containers do not conflict.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundDark)
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // ── Header ──
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, BorderDark, RoundedCornerShape(16.dp)),
            shape = RoundedCornerShape(16.dp),
            color = SurfaceDark
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // weight(1f) gives the title column all the width the button does not use, so
                    // long subtitles wrap instead of pushing the button off screen.
                    Column(modifier = Modifier.weight(1f)) {
                        Text("GaCy SRTool Web", color = TextPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        // tr receives the current language followed by English, Thai and Chinese
                        // variants of the same text; the same pattern is used for every localized
                        // label below.
                        Text(tr(lang, "Full inventory, relic builder and avatar manager", "ตัวจัดการกระเป๋า, เครื่องราง และตัวละครแบบครบวงจร", "完整的背包、遗器与角色管理器"), color = TextSecondary, fontSize = 12.sp)
                    }
                    // Hands the URL to whichever app handles ACTION_VIEW, usually a browser,
                    // rather than showing it inside this screen.
                    Button(
                        onClick = {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://tool-portal.example/"))
                            context.startActivity(intent)
                        },
                        shape = RoundedCornerShape(8.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = GaCyPurple)
                    ) {
                        Icon(Icons.Default.Language, contentDescription = null, modifier = Modifier.size(16.dp))
                        Spacer(Modifier.width(6.dp))
                        Text(tr(lang, "Open Web App", "แอปพลิเคชันเว็บ", "打开网站"), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }

        // ── Unstuck Button ──
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, BorderDark, RoundedCornerShape(12.dp)),
            shape = RoundedCornerShape(12.dp),
            color = CardDark
        ) {
            Row(
                modifier = Modifier.padding(14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .background(GaCyRed.copy(alpha = 0.2f), RoundedCornerShape(8.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Default.HelpOutline, null, tint = GaCyRed)
                    }
                    Spacer(Modifier.width(12.dp))
                    Column {
                        Text(tr(lang, "Emergency Unstuck", "ปลดบล็อกเร่งด่วน (Unstuck)", "紧急解卡 (Unstuck)"), color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Text(tr(lang, "Recovers game client freeze via heartbeat", "กู้คืนหน้าจอเกมค้างผ่าน heartbeat", "通过心跳恢复游戏客户端冻结"), color = TextSecondary, fontSize = 11.sp)
                    }
                }
                // This button does not check or set isExecuting, so it stays active while a typed
                // command is running and can send in parallel with it.
                Button(
                    onClick = {
                        scope.launch {
                            // The reply goes into commandOutput, so besides the toast it also
                            // replaces whatever the terminal panel was showing.
                            commandOutput = apiRepo.executeCommand(serverConfig, "/unstuck")
                            Toast.makeText(context, commandOutput, Toast.LENGTH_SHORT).show()
                        }
                    },
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = GaCyRed)
                ) {
                    Text("Unstuck!", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        // ── Command Panel ──
        Text(tr(lang, "Mobile GM Command Console", "คอนโซลคำสั่ง GM บนมือถือ", "移动端 GM 命令控制台"), color = TextPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)

        // Preset commands scrolling row
        LazyRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Tapping a chip replaces the whole input with that preset rather than appending to
            // it, and nothing is sent until the send button is pressed.
            items(presetCommands) { pc ->
                Surface(
                    onClick = { commandInput = pc },
                    shape = RoundedCornerShape(6.dp),
                    color = SurfaceDark,
                    border = BorderStroke(1.dp, BorderDark)
                ) {
                    Text(pc, modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp), color = GaCyCyan, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                }
            }
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // singleLine keeps each command on one line, so the Enter key cannot add a newline to
            // the text that is sent.
            OutlinedTextField(
                value = commandInput,
                onValueChange = { commandInput = it },
                placeholder = { Text(tr(lang, "Enter GM command (e.g. /give 200001 100)", "พิมพ์คำสั่ง GM...", "输入 GM 命令..."), fontSize = 12.sp) },
                modifier = Modifier.weight(1f),
                singleLine = true,
                shape = RoundedCornerShape(10.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = TextPrimary,
                    unfocusedTextColor = TextPrimary,
                    focusedBorderColor = GaCyPurple,
                    unfocusedBorderColor = BorderDark
                )
            )
            // Sending needs non-blank input and no command already running; for example, an input
            // of three spaces leaves the button disabled.
            Button(
                onClick = {
                    if (commandInput.isNotBlank()) {
                        // The isNotBlank check above runs at tap time, and the launched coroutine
                        // then runs the steps below in order.
                        scope.launch {
                            // Set before the call so the button is disabled and shows the spinner
                            // while the request is in flight.
                            isExecuting = true
                            // The text is copied before the field is cleared, so the command sent
                            // is what the user typed and not the cleared value.
                            val command = commandInput
                            commandInput = ""
                            // The reply overwrites any earlier output, and the panel below shows
                            // only this latest reply. isExecuting is reset only after
                            // executeCommand returns.
                            commandOutput = apiRepo.executeCommand(serverConfig, command)
                            isExecuting = false
                        }
                    }
                },
                enabled = !isExecuting && commandInput.isNotBlank(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = GaCyPurple)
            ) {
                // The spinner takes the icon's place inside the same 16dp slot, so the button
                // keeps its size while a command runs.
                if (isExecuting) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), color = TextPrimary)
                } else {
                    Icon(Icons.Default.Send, "Send", modifier = Modifier.size(16.dp))
                }
            }
        }

        // The panel is shown only for non-blank output, so an empty or whitespace-only reply hides
        // it, just as before the first command.
        if (commandOutput.isNotBlank()) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, BorderDark, RoundedCornerShape(8.dp)),
                shape = RoundedCornerShape(8.dp),
                color = TerminalBg
            ) {
                // Monospace text on the terminal background keeps column-aligned server output
                // lined up.
                Text(
                    text = commandOutput,
                    modifier = Modifier.padding(12.dp),
                    color = TerminalGreen,
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace
                )
            }
        }

        // ── Info Guide ──
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, BorderDark, RoundedCornerShape(12.dp)),
            shape = RoundedCornerShape(12.dp),
            color = SurfaceDark
        ) {
            Column(modifier = Modifier.padding(16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Info, null, modifier = Modifier.size(18.dp), tint = GaCyCyan)
                    Spacer(Modifier.width(8.dp))
                    Text(tr(lang, "Android Client Connection Guide", "คำแนะนำการเชื่อมต่อ Client บน Android", "Android 客户端连接指南"), color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.height(8.dp))
                // Fixed guide text; the port and the steps it lists are not taken from
                // serverConfig, so they do not change when the saved config changes.
                Text(
                    text = tr(
                        lang,
                        "1. Ensure Dispatch server is running on port 21000.\n" +
                        "2. Configure your Wi-Fi HTTP proxy or VPN proxy to redirect Hoyoverse dispatch domains to this server IP.\n" +
                        "3. Make sure to trust custom CA certificate if HTTPS interception is enabled.",
                        "1. ตรวจสอบว่า Dispatch เซิร์ฟเวอร์กำลังทำงานบนพอร์ต 21000\n" +
                        "2. ตั้งค่า Wi-Fi HTTP Proxy หรือแอป VPN Proxy เพื่อรีไดเรกต์โดเมนเกมมายัง IP เซิร์ฟเวอร์นี้\n" +
                        "3. ติดตั้งใบรับรองความปลอดภัย (CA Certificate) หากใช้การดักจับแบบ HTTPS",
                        "1. 确保调度服务器在 21000 端口运行。\n" +
                        "2. 配置 Wi-Fi HTTP 代理或 VPN 代理将游戏调度域名重定向到此服务器。\n" +
                        "3. 如果启用了 HTTPS 拦截，请确保信任自定义 CA 证书。"
                    ),
                    color = TextSecondary,
                    fontSize = 12.sp,
                    lineHeight = 18.sp
                )
            }
        }
    }
}
