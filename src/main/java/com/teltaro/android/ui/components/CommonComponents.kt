/*
 * Shared UI pieces: tr picks one of three strings by language, StatusBadge turns a ServerStatus
 * into a coloured label, and QuickActionButton draws a clickable card row with an icon and two
 * lines of text. The badge and the row's icon box both tint their background with their accent
 * colour at 20% alpha.
 */
package com.teltaro.android.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teltaro.android.model.AppLanguage
import com.teltaro.android.model.ServerStatus
import com.teltaro.android.ui.theme.BorderDark
import com.teltaro.android.ui.theme.CardDark
import com.teltaro.android.ui.theme.GaCyAmber
import com.teltaro.android.ui.theme.GaCyGreen
import com.teltaro.android.ui.theme.GaCyRed
import com.teltaro.android.ui.theme.TextPrimary
import com.teltaro.android.ui.theme.TextSecondary

/**
 * Picks the text for the language. Every call passes English, Thai and Chinese in that order.
 */
fun tr(lang: AppLanguage, en: String, th: String, zh: String): String = when (lang) {
    // Having no else branch, this when covers exactly EN, TH and ZH; a new AppLanguage entry will
    // not compile until a branch is added here.
    AppLanguage.EN -> en
    AppLanguage.TH -> th
    AppLanguage.ZH -> zh
}

/**
 * A small pill with the server status, in a colour of its own for each status.
 */
@Composable
fun StatusBadge(status: ServerStatus, lang: AppLanguage) {
    // Destructures the Pair from each branch; the when has no else, so each ServerStatus value
    // needs its own branch.
    val (color, label) = when (status) {
        ServerStatus.STOPPED -> TextSecondary to tr(lang, "Stopped", "หยุดทำงาน", "已停止")
        ServerStatus.STARTING -> GaCyAmber to tr(lang, "Starting", "กำลังเริ่ม", "启动中")
        ServerStatus.RUNNING -> GaCyGreen to tr(lang, "Running", "กำลังทำงาน", "运行中")
        ServerStatus.ERROR -> GaCyRed to tr(lang, "Error", "ผิดพลาด", "错误")
    }
    // The background comes before the padding so the tint fills the padded area;
    // RoundedCornerShape(50) is a percentage, giving fully round ends.
    Text(
        text = label,
        modifier = Modifier
            .background(color.copy(alpha = 0.2f), RoundedCornerShape(50))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = color,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * A tool row: a tinted icon box, the title and the description, laid out like the Send Hotfix
 * card. A click anywhere on the row calls onClick.
 */
@Composable
fun QuickActionButton(
    icon: ImageVector,
    title: String,
    description: String,
    color: Color,
    onClick: () -> Unit
) {
    // Surface's onClick makes the whole card clickable; the border uses the same 12 dp shape as
    // the surface so the outline follows its corners.
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, BorderDark, RoundedCornerShape(12.dp)),
        shape = RoundedCornerShape(12.dp),
        color = CardDark
    ) {
        Row(
            modifier = Modifier.padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(color.copy(alpha = 0.2f), RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center
            ) {
                // A null content description leaves the icon out of accessibility output, so the
                // title text carries the meaning.
                Icon(icon, null, modifier = Modifier.size(22.dp), tint = color)
            }
            Spacer(modifier = Modifier.width(12.dp))
            // Title above description, in the primary then the secondary text colour.
            Column {
                Text(text = title, color = TextPrimary, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                Text(text = description, color = TextSecondary, fontSize = 12.sp)
            }
        }
    }
}
