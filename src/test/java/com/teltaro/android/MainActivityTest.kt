/*
 * Drives MainActivity through Compose semantics, finding nodes by their visible text. One test
 * walks the bottom tabs and checks that each shows a label only its screen has; the other switches
 * the language to Thai, recreates the activity, and checks both the labels and the stored
 * preference.
 */
package com.teltaro.android

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltaro.android.data.PreferencesRepository
import com.teltaro.android.model.AppLanguage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun opensOnServerTabAndEachTabOpensItsScreen() {
        // The Server tab is expected to be selected on launch with no click.
        rule.onNodeWithText("Server").assertIsSelected()
        rule.onNodeWithText("GaCy Server Core").assertExists()

        rule.onNodeWithText("Teleport").performClick()
        rule.onNodeWithText("Beta Only").assertExists()

        rule.onNodeWithText("SRTool").performClick()
        rule.onNodeWithText("Mobile GM Command Console").assertExists()

        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText("Server Connection Mode").assertExists()

        // Returning to Server last checks that its screen is rebuilt after leaving it, not only
        // shown at launch.
        rule.onNodeWithText("Server").performClick()
        rule.onNodeWithText("GaCy Server Core").assertExists()
    }

    @Test
    fun thaiChoiceTurnsTextsThaiAndOutlivesRecreation() {
        // The language picker shows the current choice, English, and is opened by clicking it.
        rule.onNodeWithText("English").performClick()
        rule.onNodeWithText("ภาษาไทย").performClick()

        rule.onNodeWithText("เซิร์ฟเวอร์").assertExists()
        rule.onNodeWithText("ตั้งค่า").assertExists()
        rule.onNodeWithText("คอร์เซิร์ฟเวอร์ GaCy").assertExists()

        // Recreation discards in-memory UI state, so Thai labels afterwards must come from the
        // saved preference.
        rule.activityRule.scenario.recreate()

        rule.onNodeWithText("ภาษาไทย").assertExists()
        rule.onNodeWithText("วาร์ปแผนที่").assertExists()
        // Reads PreferencesRepository directly to confirm the choice was stored, not only applied
        // to the screen.
        assertEquals(AppLanguage.TH, PreferencesRepository(rule.activity).getLanguage())
    }
}
