package com.teltaro.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltaro.android.ui.screens.NavTab
import com.teltaro.stubs.GameServerStub
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: the game server stand-in on 127.0.0.1:21000 (the app's default
 * dispatch address), the real MainActivity under Robolectric, and a PNG of each tab under
 * target/screens. Not a test of its own: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
class StartApp {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val stub = GameServerStub(21000).start()
        try {
            val dir = File("target/screens").apply { mkdirs() }
            NavTab.entries.forEach { tab ->
                rule.onNodeWithText(tab.titleEn).performClick()
                if (tab == NavTab.TELEPORT) {
                    rule.waitUntil(5000) { rule.onAllNodesWithText("WARP").fetchSemanticsNodes().isNotEmpty() }
                }
                rule.waitForIdle()
                val view = rule.activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File(dir, "${tab.name.lowercase()}.png")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Saved the ${tab.titleEn} tab: ${file.absolutePath}")
            }
        } finally {
            stub.stop()
        }
    }
}
