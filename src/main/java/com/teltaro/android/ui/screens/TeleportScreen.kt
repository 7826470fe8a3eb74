/*
 * A Compose screen that lists teleport scenes grouped by planet, lets the user narrow them by
 * planet, category chip and text search, and saves a SceneConfig through
 * PersistentRepository.updateScene when a scene's WARP button is pressed. TeleportScreen keeps all
 * its state in remembered variables: a one-time effect fills the planet list and picks the first
 * planet, and filteredScenes is rebuilt whenever the planets, the selected planet, the category or
 * the query change. A non-blank query searches across every planet and hides the planet row. A
 * dialog also accepts a plane ID, coordinates and a layer by hand, and builds a config whose end
 * point sits above the start. SceneCard draws one scene and forwards its button click to the
 * caller.
 */
package com.teltaro.android.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.FlashOn
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SportsMartialArts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teltaro.android.data.PersistentRepository
import com.teltaro.android.data.SceneRepository
import com.teltaro.android.model.AppLanguage
import com.teltaro.android.model.FilterCategory
import com.teltaro.android.model.PlanetItem
import com.teltaro.android.model.SceneConfig
import com.teltaro.android.model.SceneItem
import com.teltaro.android.model.ServerStatus
import com.teltaro.android.ui.components.tr
import com.teltaro.android.ui.theme.*
import kotlinx.coroutines.launch

/**
 * The loaded planets, the selection, the category, the query and the dialog flag all live in this
 * composable, so they are lost when it leaves composition. Every save goes through persistentRepo,
 * and its result is passed to showSaveResult together with the context and language.
 */
@Composable
fun TeleportScreen(
    lang: AppLanguage,
    serverStatus: ServerStatus,
    persistentRepo: PersistentRepository
) {
    val context = LocalContext.current
    // Coroutines launched here are tied to this composition and are cancelled when the screen
    // leaves it, including any save that is still running.
    val scope = rememberCoroutineScope()

    // State
    var planets by remember { mutableStateOf<List<PlanetItem>>(emptyList()) }
    // This is null until loading picks the first planet. If no planets load, it stays null, find
    // matches nothing, and the scene list is empty.
    var selectedPlanetId by remember { mutableStateOf<String?>(null) }
    var selectedCategory by remember { mutableStateOf(FilterCategory.ALL) }
    var searchQuery by remember { mutableStateOf("") }
    // This starts as true so the spinner shows on the first frame, before the effect below has
    // run.
    var isLoading by remember { mutableStateOf(true) }

    // Custom teleport coords
    var showCustomCoordsDialog by remember { mutableStateOf(false) }

    // Load scenes
    LaunchedEffect(Unit) {
        isLoading = true
        // The Unit key makes this run once each time the screen enters composition, not on every
        // recomposition.
        planets = SceneRepository.loadScenes(context)
        // An existing selection is kept, and only a null one is replaced by the first planet.
        if (planets.isNotEmpty() && selectedPlanetId == null) {
            selectedPlanetId = planets.first().id
        }
        isLoading = false
    }

    // Filtered scenes calculation
    val filteredScenes = remember(planets, selectedPlanetId, selectedCategory, searchQuery) {
        // A non-blank query ignores the selected planet and searches the scenes of all planets.
        // When the query is blank, only the selected planet's scenes are used.
        val baseScenes = if (searchQuery.isNotBlank()) {
            planets.flatMap { it.scenes }
        } else {
            // An id that matches no planet yields an empty list rather than null.
            planets.find { it.id == selectedPlanetId }?.scenes ?: emptyList()
        }

        baseScenes.filter { scene ->
            // Filter Category
            val matchesCategory = when (selectedCategory) {
                FilterCategory.ALL -> true
                FilterCategory.COMBAT -> scene.combatReady
                // EXPLORE excludes both combat-ready and beta scenes. For example, a beta scene
                // with combatReady true appears under ALL, COMBAT and BETA but not EXPLORE, and a
                // scene that is neither appears only under ALL and EXPLORE.
                FilterCategory.EXPLORE -> !scene.combatReady && !scene.isBeta
                FilterCategory.BETA -> scene.isBeta
            }

            // Filter Search
            val matchesSearch = if (searchQuery.isNotBlank()) {
                // The English, Thai and Chinese names are matched case-insensitively. The plane ID
                // is matched as a decimal substring, so the query "01" matches a plane ID of 1010.
                scene.nameEn.contains(searchQuery, ignoreCase = true) ||
                scene.nameTh.contains(searchQuery, ignoreCase = true) ||
                scene.nameZh.contains(searchQuery, ignoreCase = true) ||
                scene.planeId.toString().contains(searchQuery)
            } else {
                true
            }

            // Both tests must pass. With a blank query, only the category decides.
            matchesCategory && matchesSearch
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundDark)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Search Bar
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each keystroke updates searchQuery, which rebuilds filteredScenes and also shows or
            // hides the planet row.
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { searchQuery = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text(tr(lang, "Search scenes or Plane ID...", "ค้นหาชื่อฉาก หรือ Plane ID...", "搜索场景或 Plane ID..."), fontSize = 13.sp) },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null, modifier = Modifier.size(18.dp)) },
                trailingIcon = {
                    if (searchQuery.isNotEmpty()) {
                        // The clear button appears for any non-empty text. A query made only of
                        // spaces therefore shows it, yet the list stays planet-scoped because that
                        // query counts as blank.
                        IconButton(onClick = { searchQuery = "" }) {
                            Icon(Icons.Default.FlashOn, contentDescription = null, modifier = Modifier.size(16.dp))
                        }
                    }
                },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = TextPrimary,
                    unfocusedTextColor = TextPrimary,
                    focusedBorderColor = GaCyCyan,
                    unfocusedBorderColor = BorderDark
                )
            )

            // Custom Coords Teleport Button
            IconButton(
                onClick = { showCustomCoordsDialog = true },
                modifier = Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(SurfaceDark)
                    .border(1.dp, BorderDark, RoundedCornerShape(12.dp))
            ) {
                // This opens the custom coordinates dialog. The dialog's fields are prefilled
                // again every time it opens.
                Icon(Icons.Default.Public, contentDescription = "Custom Coordinates", tint = GaCyCyan)
            }
        }

        // Categories Filter
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // One chip is drawn per enum entry, in declaration order. Because the two when
            // expressions are exhaustive, adding a FilterCategory entry will not compile until it
            // has both a label and an icon.
            FilterCategory.entries.forEach { category ->
                val label = when (category) {
                    FilterCategory.ALL -> tr(lang, "All", "ทั้งหมด", "全部")
                    FilterCategory.COMBAT -> tr(lang, "Combat Ready", "มีเสาสู้ (Calyx)", "可战斗")
                    FilterCategory.EXPLORE -> tr(lang, "Safe Explore", "เดินเล่นปลอดภัย", "安全探索")
                    FilterCategory.BETA -> tr(lang, "Beta Only", "แมพ Beta", "测试服专属")
                }
                val icon = when (category) {
                    FilterCategory.ALL -> Icons.Default.Public
                    FilterCategory.COMBAT -> Icons.Default.SportsMartialArts
                    FilterCategory.EXPLORE -> Icons.Default.Explore
                    FilterCategory.BETA -> Icons.Default.Science
                }

                // Only one category is active at a time, since a click replaces selectedCategory.
                FilterChip(
                    selected = selectedCategory == category,
                    onClick = { selectedCategory = category },
                    label = { Text(label, fontSize = 11.sp) },
                    leadingIcon = { Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp)) },
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = GaCyCyan.copy(alpha = 0.2f),
                        selectedLabelColor = GaCyCyan,
                        selectedLeadingIconColor = GaCyCyan
                    )
                )
            }
        }

        // Planets Row Switcher (Only shown if not searching)
        if (searchQuery.isBlank()) {
            // The planet row is hidden while searching because filteredScenes then ignores
            // selectedPlanetId. The selection is kept and applies again once the query is cleared.
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(planets) { planet ->
                    val isSelected = planet.id == selectedPlanetId
                    FilterChip(
                        selected = isSelected,
                        onClick = { selectedPlanetId = planet.id },
                        label = { Text(planet.localizedName(lang), fontSize = 11.sp) },
                        colors = FilterChipDefaults.filterChipColors(
                            selectedContainerColor = GaCyPurple.copy(alpha = 0.2f),
                            selectedLabelColor = GaCyPurple,
                            selectedLeadingIconColor = GaCyPurple
                        )
                    )
                }
            }
        }

        // Scene List
        if (isLoading) {
            // The loading check comes first, so the "No scenes found" text does not flash while
            // planets is still empty.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = GaCyCyan)
            }
        } else if (filteredScenes.isEmpty()) {
            // This empty state covers three cases: no planets loaded, no search match, and a
            // category that excludes every scene of the chosen planet.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    tr(lang, "No scenes found.", "ไม่พบฉากที่ค้นหา", "未找到场景。"),
                    color = TextMuted,
                    fontSize = 14.sp
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Each card's onTeleport lambda captures its own scene, so the button saves that
                // scene's config.
                items(filteredScenes) { scene ->
                    SceneCard(
                        scene = scene,
                        lang = lang,
                        onTeleport = {
                            scope.launch {
                                // The scene is turned into a SceneConfig and saved inside a
                                // coroutine, and the result of updateScene is passed to
                                // showSaveResult once that call returns.
                                showSaveResult(context, lang, persistentRepo.updateScene(SceneConfig.fromScene(scene)))
                            }
                        }
                    )
                }
            }
        }
    }

    // Custom Coordinate Teleport Dialog
    if (showCustomCoordsDialog) {
        // These states are remembered inside the dialog's if block. They are forgotten when the
        // dialog closes, so every opening starts again from these prefilled strings.
        var planeIdStr by remember { mutableStateOf("20461") }
        var xStr by remember { mutableStateOf("12080") }
        var yStr by remember { mutableStateOf("393572") }
        var zStr by remember { mutableStateOf("322230") }
        var layerStr by remember { mutableStateOf("1") }

        AlertDialog(
            onDismissRequest = { showCustomCoordsDialog = false },
            title = { Text(tr(lang, "Custom Coordinates Teleport", "กรอกพิกัดวาร์ปกำหนดเอง", "自定义坐标传送")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The fields take any text. Parsing happens only when CONFIRM is pressed.
                    OutlinedTextField(
                        value = planeIdStr,
                        onValueChange = { planeIdStr = it },
                        label = { Text("Plane ID") },
                        singleLine = true
                    )
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        OutlinedTextField(
                            value = xStr,
                            onValueChange = { xStr = it },
                            label = { Text("X") },
                            modifier = Modifier.weight(1f),
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = yStr,
                            onValueChange = { yStr = it },
                            label = { Text("Y") },
                            modifier = Modifier.weight(1f),
                            singleLine = true
                        )
                        OutlinedTextField(
                            value = zStr,
                            onValueChange = { zStr = it },
                            label = { Text("Z") },
                            modifier = Modifier.weight(1f),
                            singleLine = true
                        )
                    }
                    OutlinedTextField(
                        value = layerStr,
                        onValueChange = { layerStr = it },
                        label = { Text("Layer (Floor)") },
                        singleLine = true
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val pId = planeIdStr.toLongOrNull() ?: 20461L
                        val x = xStr.toLongOrNull() ?: 0L
                        val y = yStr.toLongOrNull() ?: 0L
                        val z = zStr.toLongOrNull() ?: 0L
                        val layer = layerStr.toIntOrNull() ?: 1

                        // Start and end points share X/Y; the end point sits 1800 units higher on Z
                        val cfg = SceneConfig(
                            pId,
                            x, y, z,
                            x, y, z + 1800,
                            layer
                        )
                        scope.launch {
                            // Text that fails to parse falls back to 20461 for the plane, 0 for
                            // X/Y/Z and 1 for the layer. Negative numbers such as "-5" parse
                            // normally. For example, Z "abc" becomes 0, so the end Z is 1800.
                            showSaveResult(context, lang, persistentRepo.updateScene(cfg))
                            // The dialog closes only after updateScene and showSaveResult have
                            // returned, so it stays open while the save runs.
                            showCustomCoordsDialog = false
                        }
                    }
                ) {
                    Text(tr(lang, "CONFIRM TELEPORT", "ยืนยันการเริ่มวาร์ป", "确认传送"), color = GaCyCyan)
                }
            },
            dismissButton = {
                TextButton(onClick = { showCustomCoordsDialog = false }) {
                    Text(tr(lang, "CANCEL", "ยกเลิก", "取消"), color = TextMuted)
                }
            },
            containerColor = CardDark
        )
    }
}

/**
 * SceneCard holds no state: it only reads the scene and language, and hands the button click to
 * onTeleport.
 */
@Composable
fun SceneCard(
    scene: SceneItem,
    lang: AppLanguage,
    onTeleport: () -> Unit
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, BorderDark, RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        color = CardDark
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = scene.localizedName(lang),
                        color = TextPrimary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The pink BETA badge and its spacer appear only for beta scenes, so other
                    // names sit flush against the row's end.
                    if (scene.isBeta) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            "BETA",
                            modifier = Modifier
                                .background(GaCyPink.copy(alpha = 0.2f), RoundedCornerShape(4.dp))
                                .padding(horizontal = 4.dp, vertical = 2.dp),
                            color = GaCyPink,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Black
                        )
                    }
                }
                Spacer(Modifier.height(4.dp))
                // The plane and coordinates are shown raw and in the same format in every
                // language.
                Text(
                    text = "Plane: ${scene.planeId} | X:${scene.x} Y:${scene.y} Z:${scene.z}",
                    color = TextMuted,
                    fontSize = 11.sp
                )
                // A blank description hides both the text and its spacer, so cards without one are
                // shorter.
                if (scene.localizedDesc(lang).isNotBlank()) {
                    Spacer(Modifier.height(2.dp))
                    // The description is cut to two lines so long text cannot push the WARP button
                    // out of line.
                    Text(
                        text = scene.localizedDesc(lang),
                        color = TextSecondary,
                        fontSize = 12.sp,
                        maxLines = 2
                    )
                }
            }

            Spacer(Modifier.width(10.dp))

            // Teleport Trigger
            Button(
                onClick = onTeleport,
                shape = RoundedCornerShape(8.dp),
                contentPadding = PaddingValues(horizontal = 14.dp, vertical = 8.dp),
                colors = ButtonDefaults.buttonColors(containerColor = GaCyCyanDark)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.FlashOn, contentDescription = null, modifier = Modifier.size(14.dp))
                    Spacer(Modifier.width(4.dp))
                    Text("WARP", fontWeight = FontWeight.Bold, fontSize = 11.sp)
                }
            }
        }
    }
}
