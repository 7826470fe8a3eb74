package com.teltaro.android

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.test.StandardTestDispatcher

/**
 * The app's own start. A StandardTestDispatcher resumes the screens' coroutines on the main thread,
 * as a device does, where their Toasts need it (the default test dispatcher resumes them on IO).
 */
@OptIn(ExperimentalTestApi::class)
internal fun mainActivityRule() = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

/** Sets a field's text through its semantics action, without focusing it. */
internal fun SemanticsNodeInteraction.setText(text: String) =
    performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString(text)) }

/** Waits for text that a coroutine of the app puts on the screen. */
internal fun ComposeTestRule.waitForText(text: String) = waitUntil(5000) {
    onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
}
