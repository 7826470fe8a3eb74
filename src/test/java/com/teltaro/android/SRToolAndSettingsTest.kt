/*
 * Tests the command console and settings screens against a local GameServerStub, started for each
 * test instance and stopped after each test. openTab stores a ServerConfig whose dispatch port
 * points at the stub, or at a closed port to force failure, before clicking the tab, so the config
 * is in place before the screen uses it. Commands typed or sent by buttons travel to the stub, and
 * the tests wait for the reply text to appear. Settings tests fill fields by position, save, and
 * read the result back through PreferencesRepository.
 */
package com.teltaro.android

import android.content.Intent
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltaro.android.data.PreferencesRepository
import com.teltaro.android.model.ServerConfig
import com.teltaro.android.model.ServerExecutionMode
import com.teltaro.stubs.GameServerStub
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class SRToolAndSettingsTest {

    @get:Rule
    val rule = mainActivityRule()
    /**
     * Port 0 lets the OS pick a free port; stub.port() is used wherever the bound port is needed.
     */
    private val stub = GameServerStub(0).start()

    @After
    fun stopStub() = stub.stop()

    /**
     * A getter builds a fresh repository on each use, after the rule has created the activity.
     */
    private val prefs get() = PreferencesRepository(rule.activity)

    /** A port that nothing listens on. */
    private fun closedPort() = ServerSocket(0).use { it.localPort }

    private fun openTab(title: String, dispatchPort: Int) {
        // Saved before the click so the tab opens with this dispatch port already stored.
        prefs.saveServerConfig(ServerConfig(dispatchPort = dispatchPort))
        rule.onNodeWithText(title).performClick()
    }

    @Test
    fun typedCommandReachesServerAndItsReplyShows() {
        openTab("SRTool", stub.port())
        // hasSetTextAction matches the console's single input field.
        rule.onNode(hasSetTextAction()).performTextInput("/give 200001 5")
        rule.onNodeWithContentDescription("Send").performClick()
        rule.waitForText("Executed /give 200001 5")

        rule.onNode(hasSetTextAction()).performTextInput("hello")
        rule.onNodeWithContentDescription("Send").performClick()
        // Unknown text is still sent; the screen shows the server's error after a Command failed
        // prefix.
        rule.waitForText("Command failed: Unknown command: hello")
    }

    @Test
    fun presetOnlyFillsTheField() {
        openTab("SRTool", stub.port())
        rule.onNodeWithText("/avatar 1204 80").performClick()
        // Clicking a preset copies its text into the field.
        rule.onNode(hasSetTextAction()).assertTextEquals("/avatar 1204 80")
        // Waiting for idle first gives any send time to finish, so a missing reply shows that none
        // was made.
        rule.waitForIdle()
        rule.onNodeWithText("Executed", substring = true).assertDoesNotExist()
    }

    @Test
    fun unstuckSendsUnstuckAndItsReplyShows() {
        openTab("SRTool", stub.port())
        rule.onNodeWithText("Unstuck!").performClick()
        rule.waitForText("Executed /unstuck")
    }

    @Test
    fun commandWithNoServerSaysItFailed() {
        // With nothing listening, the connection fails and the screen must report it.
        openTab("SRTool", closedPort())
        rule.onNodeWithText("Unstuck!").performClick()
        rule.waitForText("Command failed")
    }

    @Test
    fun openWebAppStartsViewIntent() {
        openTab("SRTool", stub.port())
        rule.onNodeWithText("Open Web App").performClick()
        // Robolectric records started activities instead of launching them, so the intent can be
        // read back.
        val intent = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://tool-portal.example/", intent.dataString)
    }

    @Test
    fun saveStoresModeHostAndPortsWithBlankPortDefault() {
        rule.onNodeWithText("Settings").performClick()
        // Index 1 among the selectable nodes is the remote option, as the saved REMOTE_SERVER mode
        // below confirms.
        rule.onAllNodes(isSelectable())[1].performClick()
        val fields = rule.onAllNodes(hasSetTextAction())
        // Fields are addressed by position: host, dispatch port, then the second port.
        fields[0].performTextReplacement("game.example")
        // A blank dispatch port is expected to save as 21000.
        fields[1].performTextReplacement("")
        fields[2].performTextReplacement("24000")
        rule.onNodeWithText("Save & Connect").performClick()
        assertEquals(
            ServerConfig(ServerExecutionMode.REMOTE_SERVER, "game.example", 21000, 24000),
            prefs.getServerConfig()
        )
    }

    @Test
    fun testConnectionReportsConnectedOrFailed() {
        openTab("Settings", stub.port())
        rule.onNodeWithText("Test Connection").performClick()
        // openTab leaves the host at its default, which the message shows as 127.0.0.1.
        rule.waitForText("Connected to 127.0.0.1:${stub.port()}")

        // Field 1 is the dispatch port; swapping in a closed port without saving must make the
        // same button report failure.
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement(closedPort().toString())
        rule.onNodeWithText("Test Connection").performClick()
        rule.waitForText("Connection failed")
    }
}
