/*
 * Renders a fixed-height console panel that lists the caller's log lines, with a header holding
 * copy and clear buttons. The lines shown come only from the logs parameter, but copy reads
 * LogBuffer.getAllText() and clear calls LogBuffer.clear(), so a clear shows up here only after
 * the caller passes a new list. Whenever the list's size changes, an effect scrolls to the last
 * line. Each line is colored by the first marker it contains, in a fixed order, and all visible
 * labels go through tr with three language variants.
 */
package com.teltaro.android.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teltaro.android.model.AppLanguage
import com.teltaro.android.service.LogBuffer
import com.teltaro.android.ui.theme.BorderDark
import com.teltaro.android.ui.theme.GaCyRed
import com.teltaro.android.ui.theme.SurfaceDark
import com.teltaro.android.ui.theme.TerminalBg
import com.teltaro.android.ui.theme.GaCyCyan
import com.teltaro.android.ui.theme.TerminalGreen
import com.teltaro.android.ui.theme.TextSecondary
import kotlinx.coroutines.launch

/**
 * The logs are drawn in list order. lang picks one of the three strings given to each tr call. The
 * caller's modifier comes before this panel's own width, clip, background and border.
 */
@Composable
fun TerminalConsole(
    logs: List<String>,
    lang: AppLanguage,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // One remembered list state is shared by the LazyColumn and the scroll effect, so the effect
    // moves the list that is on screen.
    val listState = rememberLazyListState()
    // Coroutines launched here are not tied to the LaunchedEffect key, so a running scroll
    // animation is not cancelled when the effect restarts for a new size.
    val scope = rememberCoroutineScope()

    // Keep the newest log line in view whenever the log count changes
    LaunchedEffect(logs.size) {
        // Without this guard an empty list would give a target index of -1. With 5 lines the
        // target is index 4. The effect is keyed on size only, so a new list of the same length
        // does not scroll.
        if (logs.isNotEmpty()) {
            scope.launch {
                listState.animateScrollToItem(logs.size - 1)
            }
        }
    }

    // Clip comes before background so the fill gets the rounded corners. The border uses the same
    // 12dp shape so its outline matches.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(TerminalBg)
            .border(1.dp, BorderDark, RoundedCornerShape(12.dp)),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top
    ) {
        // Console Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(SurfaceDark)
                .padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // An 8dp box with a 4dp corner radius draws as a round status dot.
                Box(modifier = Modifier.size(8.dp).background(TerminalGreen, RoundedCornerShape(4.dp)))
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = tr(lang, "Live Terminal Logs", "บันทึกคอนโซลสด", "实时终端日志"),
                    color = TextSecondary,
                    fontSize = 12.sp,
                    fontFamily = FontFamily.Monospace
                )
            }
            // Copy places the whole LogBuffer text on the clipboard as plain text and then shows a
            // short toast. Clear empties LogBuffer and does not change the logs list passed in.
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // Copy button
                IconButton(
                    onClick = {
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("GaCy Logs", LogBuffer.getAllText())
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(context, tr(lang, "Logs copied", "คัดลอกบันทึกแล้ว", "日志已复制"), Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier.size(28.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.ContentCopy,
                        contentDescription = "Copy Logs",
                        tint = TextSecondary,
                        modifier = Modifier.size(14.dp)
                    )
                }
                Spacer(modifier = Modifier.width(4.dp))
                // Clear button
                IconButton(
                    onClick = { LogBuffer.clear() },
                    modifier = Modifier.size(28.dp)
                ) {
                    Icon(
                        imageVector = Icons.Filled.Block,
                        contentDescription = "Clear Logs",
                        tint = TextSecondary,
                        modifier = Modifier.size(14.dp)
                    )
                }
            }
        }

        // Log Stream Scrollable Body
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .padding(8.dp),
            state = listState
        ) {
            // The placeholder is a single list item, so the body keeps its fixed 180dp height when
            // there is nothing to show.
            if (logs.isEmpty()) {
                item {
                    Text(
                        text = tr(lang, "Waiting for logs...", "กำลังรอบันทึก...", "等待日志..."),
                        color = TextSecondary,
                        fontSize = 11.sp,
                        fontFamily = FontFamily.Monospace
                    )
                }
            } else {
                // No item keys are given, so lines are matched by their position in the list.
                items(logs) { logLine ->
                    val textColor = when {
                        // The first matching branch wins, and contains is case-sensitive. For
                        // example, "✅ SUCCESS after ERROR" is green, while a line with only a
                        // lowercase "error" gets TextSecondary.
                        logLine.contains("✅") || logLine.contains("SUCCESS") -> TerminalGreen
                        logLine.contains("❌") || logLine.contains("ERROR") -> GaCyRed
                        // Warning lines use a literal amber color rather than a theme constant.
                        logLine.contains("⚠️") || logLine.contains("WARN") -> Color(0xFFFBBF24)
                        logLine.contains("💾") || logLine.contains("LINK") -> GaCyCyan
                        else -> TextSecondary
                    }
                    // A 16sp line height over an 11sp monospace font leaves room between wrapped
                    // lines.
                    Text(
                        text = logLine,
                        color = textColor,
                        fontSize = 11.sp,
                        fontFamily = FontFamily.Monospace,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                        lineHeight = 16.sp
                    )
                }
            }
        }
    }
}
