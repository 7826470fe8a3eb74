/*
 * Renders a scrolling server control screen: a card whose buttons start, stop or restart the
 * server service based on the status passed in, a console fed by the shared log buffer, three tool
 * rows that each open an editing dialog, and a hotfix switch. Stored settings are read once into
 * local Compose state, and the rows display that state. Each dialog edits its own temporary copy.
 * On confirm, the copy is written back to the screen state and then handed to a save helper inside
 * a coroutine, and the dialog closes only after that helper returns. Cancel or dismiss simply
 * drops the copy.
 */
package com.teltaro.android.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.teltaro.android.data.PersistentRepository
import com.teltaro.android.data.PreferencesRepository
import com.teltaro.android.model.AppLanguage
import com.teltaro.android.model.ExRankConfig
import com.teltaro.android.model.ServerConfig
import com.teltaro.android.model.ServerStatus
import com.teltaro.android.model.TrailblazerConfig
import com.teltaro.android.service.LogBuffer
import com.teltaro.android.service.ServerService
import com.teltaro.android.ui.components.StatusBadge
import com.teltaro.android.ui.components.QuickActionButton
import com.teltaro.android.ui.components.TerminalConsole
import com.teltaro.android.ui.components.tr
import com.teltaro.android.ui.theme.BackgroundDark
import com.teltaro.android.ui.theme.BorderDark
import com.teltaro.android.ui.theme.CardDark
import com.teltaro.android.ui.theme.GaCyAmber
import com.teltaro.android.ui.theme.GaCyCyan
import com.teltaro.android.ui.theme.GaCyGreen
import com.teltaro.android.ui.theme.GaCyPurple
import com.teltaro.android.ui.theme.GaCyRed
import com.teltaro.android.ui.theme.SurfaceDark
import com.teltaro.android.ui.theme.TextPrimary
import com.teltaro.android.ui.theme.TextSecondary

import kotlinx.coroutines.launch

/**
 * Holds no server state of its own. The status comes from the caller and the buttons only issue
 * calls on the service, so the badge, button colour and label change only when the caller passes a
 * new status.
 */
@Composable
fun ServerScreen(
    lang: AppLanguage,
    serverStatus: ServerStatus,
    persistentRepo: PersistentRepository,
    prefsRepo: PreferencesRepository
) {
    // The context is captured here, during composition, because the click lambdas and launched
    // coroutines below run outside composition and cannot read the composition local themselves.
    val context = LocalContext.current
    // This scope belongs to this screen's composition, so coroutines launched from clicks are
    // cancelled when the screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Collecting the flow as state makes the console recompose each time the log buffer emits a
    // new value.
    val logs by LogBuffer.logs.collectAsState()

    val serverConfig = remember { mutableStateOf(prefsRepo.getServerConfig()) }
    // These four start from defaults (true, empty key, a default config, the default EX list) and
    // are replaced once the effect below finishes, so the first frames show the defaults.
    var sendHotfix by remember { mutableStateOf(true) }
    var serverKey by remember { mutableStateOf("") }
    var tbConfig by remember { mutableStateOf(TrailblazerConfig()) }
    var exConfigs by remember { mutableStateOf(PersistentRepository.DEFAULT_EX_RANK_CONFIGS) }

    // Dialog states
    var showServerKeyDialog by remember { mutableStateOf(false) }
    // Each flag alone decides whether its dialog is composed. Clearing it also throws away the
    // temporary values remembered inside that dialog.
    var showTrailblazerDialog by remember { mutableStateOf(false) }
    var showExRankDialog by remember { mutableStateOf(false) }

    // Load the persisted settings once
    LaunchedEffect(Unit) {
        // Because the effect is keyed on Unit, this runs once each time the screen enters
        // composition, not on every recomposition. The four reads run one after another in the
        // effect's coroutine.
        sendHotfix = persistentRepo.getSendHotfix()
        serverKey = persistentRepo.getServerKey()
        tbConfig = persistentRepo.getTrailblazerConfig()
        exConfigs = persistentRepo.getExRankConfigs()
    }

    // A single scrolling column holds the control card, console, heading, tool rows and hotfix
    // card, spaced 16 dp apart.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundDark)
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // --- Server Control Card ---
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
                    // Title and port caption are stacked on the left, and the badge is pushed to
                    // the right by SpaceBetween.
                    Column {
                        Text(
                            text = tr(lang, "GaCy Server Core", "คอร์เซิร์ฟเวอร์ GaCy", "GaCy 核心服务器"),
                            color = TextPrimary,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = tr(lang, "Ports: 21000 (Dispatch) / 23301 (Game)", "พอร์ต: 21000 (Dispatch) / 23301 (Game)", "端口: 21000 (调度) / 23301 (游戏)"),
                            color = TextSecondary,
                            fontSize = 12.sp
                        )
                    }
                    // The badge receives the same status that decides the start/stop button below.
                    StatusBadge(serverStatus, lang)
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Server Controls
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Only RUNNING counts as running. Every other status value shows the start
                    // action, and the button then calls start.
                    val isRunning = serverStatus == ServerStatus.RUNNING
                    // A single button toggles the server. With RUNNING it is red and calls stop;
                    // with any other status it is purple and calls start.
                    Button(
                        onClick = {
                            if (isRunning) ServerService.stop(context)
                            else ServerService.start(context)
                        },
                        modifier = Modifier.weight(1f),
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = if (isRunning) GaCyRed else GaCyPurple
                        )
                    ) {
                        // The label follows the same isRunning flag as the click action, so the
                        // text and the behaviour always agree.
                        startStopLabel(isRunning, lang)
                    }

                    // Restart is offered whatever the status is, and the call goes straight to the
                    // service.
                    OutlinedButton(
                        onClick = { ServerService.restart(context) },
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = TextPrimary),
                        border = ButtonDefaults.outlinedButtonBorder.copy(brush = SolidColor(BorderDark))
                    ) {
                        restartLabel(lang)
                    }
                }
            }
        }

        // --- Terminal Console ---
        TerminalConsole(logs, lang)

        // --- Quick Game Configs Section ---
        Text(
            text = tr(lang, "Server & Character Tools", "เครื่องมือเซิร์ฟเวอร์และตัวละคร", "服务器与角色工具"),
            color = TextPrimary,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )

        // Server Key
        QuickActionButton(
            icon = Icons.Default.VpnKey,
            title = tr(lang, "Server Password / Key", "รหัสผ่านเซิร์ฟเวอร์ (Server Key)", "服务器密钥 / 密码"),
            description = if (serverKey.isEmpty()) tr(lang, "No password set", "ไม่ได้ตั้งรหัสผ่าน", "未设置密码") else "Key: " + serverKey,
            color = GaCyPurple
        ) {
            // Only opens the dialog. The key in the description changes only after the dialog is
            // confirmed.
            showServerKeyDialog = true
        }

        // Trailblazer Config
        QuickActionButton(
            icon = Icons.Default.Person,
            title = tr(lang, "Edit Trailblazer (Gender & Path)", "ปรับแต่งผู้บุกเบิก (เพศและ Path)", "开拓者设置 (性别与命途)"),
            description = "${tbConfig.gender} | ${tbConfig.tbPath}",
            color = GaCyCyan
        ) {
            // Opens the dialog, which seeds its choices from the gender and path shown in this
            // row's description.
            showTrailblazerDialog = true
        }

        // EX Rank Manager
        val activeNames = exConfigs.filter { it.active }.joinToString(", ") { it.name }
        // The description lists the names of active entries joined by ", ". For example, active
        // entries A and B give "A, B", while no active entries give an empty string, which selects
        // the "None active" text instead.
        QuickActionButton(
            icon = Icons.Default.Star,
            title = tr(lang, "3 EX Eidolon (Rank) Manager", "จัดการ 3 EX Eidolon (สกิลพิเศษ)", "3 EX 星魂管理"),
            description = if (activeNames.isEmpty()) tr(lang, "None active", "ปิดอยู่ทั้งหมด", "全部未开启") else activeNames,
            color = GaCyAmber
        ) {
            // Opens the dialog that edits a copy of the list summarised here.
            showExRankDialog = true
        }

        // --- Other utilities ---
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .border(1.dp, BorderDark, RoundedCornerShape(12.dp)),
            shape = RoundedCornerShape(12.dp),
            color = CardDark
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(14.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A tinted square with a centred icon, matching the layout of the tool rows
                    // above.
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .background(GaCyGreen.copy(alpha = 0.2f), RoundedCornerShape(8.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Default.CloudSync, null, modifier = Modifier.size(22.dp), tint = GaCyGreen)
                    }
                    Spacer(modifier = Modifier.width(12.dp))
                    Column {
                        Text(
                            text = tr(lang, "Send Hotfix", "ส่ง Hotfix อัตโนมัติ", "自动发送热更新"),
                            color = TextPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // The caption follows sendHotfix directly, so it flips as soon as the
                        // switch changes, before anything is saved.
                        Text(
                            text = if (sendHotfix) tr(lang, "Online Assets Download", "ดาวน์โหลด Assets ออนไลน์", "在线下载资源") else tr(lang, "Offline Mode (Fix Blackscreen)", "โหมดออฟไลน์ (แก้จอดำ)", "离线模式 (修复黑屏)"),
                            color = TextSecondary,
                            fontSize = 12.sp
                        )
                    }
                }

                // The switch updates the local flag first so the UI reacts at once, then passes
                // the new value to the hotfix helper in a coroutine. The displayed state does not
                // wait for that call.
                Switch(
                    checked = sendHotfix,
                    onCheckedChange = {
                        sendHotfix = it
                        coroutineScope.launch {
                            // Uses the lambda's own value rather than re-reading sendHotfix, so
                            // the helper gets exactly the value this toggle produced.
                            updateSendHotfix(persistentRepo, it, context, lang)
                        }
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = TextPrimary,
                        checkedTrackColor = GaCyGreen,
                        uncheckedTrackColor = SurfaceDark
                    )
                )
            }
        }
    }

    // --- Dialogs ---
    // 1. Server Password Key Dialog
    if (showServerKeyDialog) {
        // Remembered inside the if-block, so it is seeded from the current key each time the
        // dialog opens and forgotten when it closes. Typing changes only this copy until confirm.
        var tempKey by remember { mutableStateOf(serverKey) }

        AlertDialog(
            onDismissRequest = { showServerKeyDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    serverKey = tempKey
                    coroutineScope.launch {
                        // The screen's serverKey is already updated by this point. The helper gets
                        // the same temporary text, and the dialog stays open until the helper
                        // returns.
                        saveServerKey(persistentRepo, tempKey, context, lang)
                        // Closing happens after the helper inside the coroutine, so the dialog
                        // remains visible while that call is suspended.
                        showServerKeyDialog = false
                    }
                }) {
                    saveKeyLabel(lang)
                }
            },
            dismissButton = {
                TextButton(onClick = { showServerKeyDialog = false }) {
                    // Cancel only clears the flag. tempKey is discarded with the dialog and
                    // serverKey keeps its old value.
                    cancelKeyLabel(lang)
                }
            },
            title = { Text(tr(lang, "Set Server Password", "กำหนดรหัสผ่านเซิร์ฟเวอร์", "设置服务器密码")) },
            text = {
                OutlinedTextField(
                    value = tempKey,
                    onValueChange = { tempKey = it },
                    label = { serverKeyLabel(lang) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary
                    )
                )
            },
            containerColor = CardDark
        )
    }

    // 2. Trailblazer Settings Dialog
    if (showTrailblazerDialog) {
        // Both values are seeded from the current config when the dialog opens and are edited only
        // through the chips below.
        var gender by remember { mutableStateOf(tbConfig.gender) }
        var path by remember { mutableStateOf(tbConfig.tbPath) }

        // Confirm builds a copy of tbConfig with only gender and path replaced, so every other
        // field carries over unchanged.
        AlertDialog(
            onDismissRequest = { showTrailblazerDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    val newConfig = tbConfig.copy(
                        gender = gender,
                        tbPath = path
                    )
                    tbConfig = newConfig
                    coroutineScope.launch {
                        // The new config is already shown in the row before this call, and the
                        // dialog closes only after it returns.
                        saveTrailblazer(persistentRepo, newConfig, context, lang)
                        showTrailblazerDialog = false
                    }
                }) {
                    saveTbLabel(lang)
                }
            },
            dismissButton = {
                TextButton(onClick = { showTrailblazerDialog = false }) {
                    cancelTbLabel(lang)
                }
            },
            title = { Text(tr(lang, "Trailblazer Settings", "ตั้งค่าตัวเอก (ผู้บุกเบิก)", "开拓者设置")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(tr(lang, "Gender:", "เพศ:", "性别:"), color = TextSecondary, fontSize = 12.sp)
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // There are exactly two choices, compared by exact string. If the stored
                        // gender matches neither, no chip appears selected, and confirming without
                        // a pick keeps the stored value.
                        listOf("Female", "Male").forEach { g ->
                            FilterChip(
                                selected = gender == g,
                                onClick = { gender = g },
                                label = { genderChipLabel(g) }
                            )
                        }
                    }

                    // The path label sits between the two chip rows and changes only the displayed
                    // text.
                    Text(tr(lang, "Path:", "เส้นทาง (Path):", "命途:"), color = TextSecondary, fontSize = 12.sp)
                    Row(
                        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Five fixed path strings are compared exactly against path. A stored
                        // value outside this list shows no selected chip but is kept if the user
                        // confirms without picking.
                        listOf("Destruction", "Preservation", "Harmony", "Elation", "Remembrance").forEach { p ->
                            FilterChip(
                                selected = path == p,
                                onClick = { path = p },
                                label = { pathChipLabel(p) }
                            )
                        }
                    }
                }
            },
            containerColor = CardDark
        )
    }

    // 3. EX Rank Manager Dialog
    if (showExRankDialog) {
        // A working copy of the list. Toggles change only this copy, and dismissing discards it,
        // leaving exConfigs untouched.
        var currentList by remember { mutableStateOf(exConfigs) }

        AlertDialog(
            onDismissRequest = { showExRankDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    exConfigs = currentList
                    coroutineScope.launch {
                        // exConfigs is assigned before the launch, so the summary row updates even
                        // while the helper is still running. The dialog closes after the helper
                        // returns.
                        saveExConfigs(persistentRepo, currentList, context, lang)
                        showExRankDialog = false
                    }
                }) {
                    saveExLabel(lang)
                }
            },
            dismissButton = {
                TextButton(onClick = { showExRankDialog = false }) {
                    cancelExLabel(lang)
                }
            },
            title = { Text(tr(lang, "3 EX Eidolon Config", "เปิด/ปิด 3 EX Eidolon", "3 EX 星魂设置")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The index from forEachIndexed identifies the position that the switch below
                    // replaces, so rows map one-to-one onto list entries.
                    currentList.forEachIndexed { index, rank ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Each row shows the entry's name followed by its avatar id in
                            // brackets.
                            Text(rank.name + " [ID: ${rank.avatarId}]", color = TextPrimary, fontSize = 13.sp)
                            // Builds a new list rather than changing the old one, so the state
                            // receives a different, unequal value and recomposes. For example,
                            // toggling index 1 replaces only that element with a copy whose active
                            // flag is flipped, and every other entry stays the same object.
                            Switch(
                                checked = rank.active,
                                onCheckedChange = { isActive ->
                                    val updated = currentList.toMutableList()
                                    updated[index] = rank.copy(active = isActive)
                                    currentList = updated
                                },
                                colors = SwitchDefaults.colors(checkedTrackColor = GaCyAmber)
                            )
                        }
                    }
                }
            },
            containerColor = CardDark
        )
    }
}

/*
 * Unwraps and assigns Compose state holders, giving each of the screen's values one plain read and
 * one plain write function. Every helper passes the value straight through, with no checks,
 * copying or defaults. Callers own the state objects and pass them in on each call. Reads go
 * through the snapshot system, so a read during composition subscribes that composition to later
 * writes.
 */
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

// Labels of the screen's buttons and fields, in the three languages where they take lang.

@Composable
fun startStopLabel(isRunning: Boolean, lang: AppLanguage) {
    Text(
        if (isRunning) tr(lang, "Stop Server", "หยุดเซิร์ฟเวอร์", "停止服务器")
        else tr(lang, "Start Server", "เริ่มเซิร์ฟเวอร์", "启动服务器")
    )
}

@Composable
fun restartLabel(lang: AppLanguage) = Text(tr(lang, "Restart", "รีสตาร์ท", "重启"))

@Composable
private fun saveLabel(lang: AppLanguage) = Text(tr(lang, "Save", "บันทึก", "保存"))

@Composable
private fun cancelLabel(lang: AppLanguage) = Text(tr(lang, "Cancel", "ยกเลิก", "取消"))

@Composable
fun saveKeyLabel(lang: AppLanguage) = saveLabel(lang)

@Composable
fun cancelKeyLabel(lang: AppLanguage) = cancelLabel(lang)

@Composable
fun serverKeyLabel(lang: AppLanguage) = Text(tr(lang, "Server Key", "รหัสผ่านเซิร์ฟเวอร์", "服务器密钥"))

@Composable
fun saveTbLabel(lang: AppLanguage) = saveLabel(lang)

@Composable
fun cancelTbLabel(lang: AppLanguage) = cancelLabel(lang)

@Composable
fun saveExLabel(lang: AppLanguage) = saveLabel(lang)

@Composable
fun cancelExLabel(lang: AppLanguage) = cancelLabel(lang)

@Composable
fun genderChipLabel(g: String) = Text(g)

@Composable
fun pathChipLabel(p: String) = Text(p)

// Save helpers: each calls its repository setter and tells the user whether it saved.

suspend fun updateSendHotfix(repo: PersistentRepository, value: Boolean, context: Context, lang: AppLanguage) =
    showSaveResult(context, lang, repo.setSendHotfix(value))

suspend fun saveServerKey(repo: PersistentRepository, key: String, context: Context, lang: AppLanguage) =
    showSaveResult(context, lang, repo.setServerKey(key))

suspend fun saveTrailblazer(repo: PersistentRepository, config: TrailblazerConfig, context: Context, lang: AppLanguage) =
    showSaveResult(context, lang, repo.saveTrailblazerConfig(config))

suspend fun saveExConfigs(repo: PersistentRepository, list: List<ExRankConfig>, context: Context, lang: AppLanguage) =
    showSaveResult(context, lang, repo.saveExRankConfigs(list))

/**
 * A short Toast saying whether a setter's Boolean reported the value saved.
 */
internal fun showSaveResult(context: Context, lang: AppLanguage, saved: Boolean) {
    val text = if (saved) tr(lang, "Saved", "บันทึกแล้ว", "已保存")
    else tr(lang, "Save failed", "บันทึกไม่สำเร็จ", "保存失败")
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
