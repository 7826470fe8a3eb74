/*
 * Defines the four navigation tabs. Each tab carries an English, Thai and Chinese title plus a
 * Material icon, and `localizedTitle` picks the title that matches the chosen `AppLanguage`.
 */
package com.teltaro.android.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Settings
import androidx.compose.ui.graphics.vector.ImageVector
import com.teltaro.android.model.AppLanguage

enum class NavTab(val titleEn: String, val titleTh: String, val titleZh: String, val icon: ImageVector) {
    SERVER("Server", "เซิร์ฟเวอร์", "服务器", Icons.Default.Computer),
    TELEPORT("Teleport", "วาร์ปแผนที่", "传送地图", Icons.Default.Explore),
    SRTOOL("SRTool", "เครื่องมือ GM", "GM 工具", Icons.Default.Build),
    SETTINGS("Settings", "ตั้งค่า", "设置", Icons.Default.Settings);

    /**
     * The `when` is used as an expression with no `else`, so it must cover every `AppLanguage`
     * value; adding a language makes this fail to compile until a branch for it is added.
     */
    fun localizedTitle(lang: AppLanguage): String = when (lang) {
        AppLanguage.TH -> titleTh
        AppLanguage.ZH -> titleZh
        AppLanguage.EN -> titleEn
    }
}
