/*
 * Drives the Teleport tab of the real MainActivity under Robolectric through Compose semantics,
 * checking the catalogue, the filters, the search and what gets saved as the teleport point.
 * Before each test, openTeleportTab opens the tab and waits for at least one WARP button, so the
 * catalogue is on screen first. assertScenes reports which of the four known scene names are
 * shown. waitForScene polls the SceneConfig stored by PersistentRepository until a predicate
 * holds, so a test reads the config only after the click's save shows up.
 */
package com.teltaro.android

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltaro.android.data.PersistentRepository
import com.teltaro.android.model.SceneConfig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
// Narrow: at 411dp a dialog holding a text field never idles under Robolectric.
@Config(qualifiers = "w320dp-h1000dp")
class TeleportTabTest {

    @get:Rule
    val rule = mainActivityRule()

    /**
     * The order of this list is the order assertScenes compares in, and a scene name left out of
     * it is never checked.
     */
    private val allScenes = listOf("Master Control Zone", "Storage Zone", "Golden Hour", "Test Boulevard")

    @Before
    fun openTeleportTab() {
        rule.onNodeWithText("Teleport").performClick()
        // If no WARP node appears within 5000 ms, waitUntil throws and the test fails before it
        // starts.
        rule.waitUntil(5000) { rule.onAllNodesWithText("WARP").fetchSemanticsNodes().isNotEmpty() }
    }

    private fun assertScenes(vararg expected: String) {
        rule.waitForIdle()
        // filter keeps the allScenes order and counts a name once, however often it appears, so
        // expected names must follow that order: passing "Storage Zone" before "Master Control
        // Zone" fails even when both are shown.
        assertEquals(expected.toList(), allScenes.filter { rule.onAllNodesWithText(it).fetchSemanticsNodes().isNotEmpty() })
    }

    private fun waitForScene(check: (SceneConfig) -> Boolean): SceneConfig {
        val repo = PersistentRepository(rule.activity)
        // Each poll blocks the test thread on a repository read, and the config is read once more
        // after the wait to return it.
        rule.waitUntil(5000) { check(runBlocking { repo.getSceneConfig() }) }
        return runBlocking { repo.getSceneConfig() }
    }

    @Test
    fun catalogueShowsPlanetsAndTheFirstPlanetsScenes() {
        rule.onNodeWithText("Space Station").assertExists()
        rule.onNodeWithText("Dream City").assertExists()
        assertScenes("Master Control Zone", "Storage Zone")
    }

    @Test
    fun categoryFiltersKeepTheRightScenes() {
        rule.onNodeWithText("Combat Ready").performClick()
        assertScenes("Master Control Zone")
        rule.onNodeWithText("Safe Explore").performClick()
        assertScenes("Storage Zone")
        rule.onNodeWithText("Beta Only").performClick()
        // Beta Only matches none of the first planet's scenes, so the empty-list text is shown
        // instead of a name.
        rule.onNodeWithText("No scenes found.").assertExists()
        rule.onNodeWithText("Dream City").performClick()
        assertScenes("Test Boulevard")
        rule.onNodeWithText("All").performClick()
        assertScenes("Golden Hour", "Test Boulevard")
    }

    @Test
    fun searchMatchesNamesAndPlaneIdsAcrossPlanets() {
        rule.onNode(hasSetTextAction()).performTextReplacement("boulevard")
        assertScenes("Test Boulevard")
        // A numeric query matches plane ids, so both Space Station scenes come back even though
        // their names don't contain it.
        rule.onNode(hasSetTextAction()).performTextReplacement("2046")
        assertScenes("Master Control Zone", "Storage Zone")
        rule.onNodeWithText("Space Station").assertDoesNotExist()
    }

    @Test
    fun warpSavesTheSceneAsTeleportPoint() {
        // Index 1 is the second WARP button, and its scene is the one whose plane id is 20462.
        rule.onAllNodesWithText("WARP")[1].performClick()
        val saved = waitForScene { it.planeId == 20462L }
        assertEquals(SceneConfig(20462, 4500, 120000, 98000, 4500, 120000, 99800, 1), saved)
    }

    @Test
    fun customCoordinatesSaveWithFallbacksForNonNumbers() {
        rule.onNodeWithContentDescription("Custom Coordinates").performClick()
        val fields = rule.onAllNodes(hasSetTextAction() and hasAnyAncestor(isDialog()))
        // The five fields are filled in dialog order, and "plane?" and "oops" are not numbers, so
        // the expected config below shows their fallbacks, 20461 for the plane and 0 for y.
        listOf("plane?", "100", "oops", "300", "first").forEachIndexed { i, text -> fields[i].setText(text) }
        rule.onNodeWithText("CONFIRM TELEPORT").performClick()
        val saved = waitForScene { it.x == 100L }
        assertEquals(SceneConfig(20461, 100, 0, 300, 100, 0, 2100, 1), saved)
    }
}
