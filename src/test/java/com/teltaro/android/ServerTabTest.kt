/*
 * Tests the Server tab together with ServerService under Robolectric, where starting a service
 * only records the intent. deliver takes that recorded intent and runs it through a
 * ServiceController, creating the service on first use and reusing it for later stop or restart
 * intents, so UI clicks and service state can be checked in one test. runFor advances the main
 * looper clock so that timed status changes happen. serverStatus and LogBuffer are read directly
 * as state shared across tests, which is why the log is cleared before each test and the service
 * destroyed after it. The dialog tests save settings and poll PersistentRepository until the new
 * value is stored.
 */
package com.teltaro.android

import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltaro.android.data.PersistentRepository
import com.teltaro.android.data.PreferencesRepository
import com.teltaro.android.model.ServerConfig
import com.teltaro.android.model.ServerExecutionMode
import com.teltaro.android.model.ServerStatus
import com.teltaro.android.service.LogBuffer
import com.teltaro.android.service.ServerService
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
// Narrow: at 411dp a dialog holding a text field never idles under Robolectric.
@Config(qualifiers = "w320dp-h1400dp")
class ServerTabTest {

    @get:Rule
    val rule = mainActivityRule()
    /**
     * Holds the service created by deliver so destroyService can tear it down; stays null when a
     * test never starts one.
     */
    private var service: ServiceController<ServerService>? = null

    /**
     * Builds a new repository on the running activity at each access.
     */
    private val repo get() = PersistentRepository(rule.activity)
    /**
     * Robolectric's shadow keeps every posted notification, so counts and actions can be asserted.
     */
    private val notifications get() = shadowOf(rule.activity.getSystemService(NotificationManager::class.java))

    @Before
    fun clearLog() {
        // LogBuffer outlives a single test, so earlier lines would otherwise leak into log
        // assertions.
        LogBuffer.clear()
    }

    @After
    fun destroyService() {
        // The ?. call skips teardown for tests that never started the service.
        service?.destroy()
    }

    /** Hands the intent that the screen just started to a service instance, as Android would. */
    private fun deliver(controller: ServiceController<ServerService>?): ServiceController<ServerService> {
        // nextStartedService takes the oldest recorded start, so each deliver consumes the intent
        // from one click.
        val intent = shadowOf(rule.activity.application).nextStartedService
        // An existing controller gets the new intent on the same instance; otherwise a service is
        // built and created, as on a first start.
        val c = controller?.withIntent(intent) ?: Robolectric.buildService(ServerService::class.java, intent).create()
        // Passes flags 0 and start id 1, and keeps the controller for teardown.
        return c.startCommand(0, 1).also { service = it }
    }

    private fun runFor(seconds: Long) {
        // Moves the paused main looper's clock forward so delayed posts run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        // Then lets Compose settle on the new state.
        rule.waitForIdle()
    }

    private fun startFromButton(): ServiceController<ServerService> {
        rule.onNodeWithText("Start Server").performClick()
        val controller = deliver(null)
        // Right after delivery the status is STARTING; it reaches RUNNING only after two seconds
        // of looper time.
        assertEquals(ServerStatus.STARTING, ServerService.serverStatus.value)
        runFor(2)
        assertEquals(ServerStatus.RUNNING, ServerService.serverStatus.value)
        return controller
    }

    @Test
    fun startInLocalModeRunsLogsAndNotifies() {
        startFromButton()
        // Local mode logs a dispatch listener on all interfaces at the default port.
        assertTrue(LogBuffer.logs.value.any { it.contains("Dispatch service listening on 0.0.0.0:21000") })
        rule.waitForText("GaCy Server is ready")
        rule.onNodeWithText("Running").assertExists()
        // A running service is expected to post exactly one notification.
        assertEquals(1, notifications.allNotifications.size)
    }

    @Test
    fun remoteModeLogsTheHostItMonitors() {
        // Saved before the click so the service starts in remote mode.
        PreferencesRepository(rule.activity).saveServerConfig(
            ServerConfig(executionMode = ServerExecutionMode.REMOTE_SERVER, remoteHost = "game.example")
        )
        startFromButton()
        assertTrue(LogBuffer.logs.value.any { it.contains("Connecting to remote GaCy host at game.example") })
    }

    @Test
    fun stopButtonStopsServiceAndRemovesNotification() {
        val controller = startFromButton()
        rule.onNodeWithText("Stop Server").performClick()
        // The stop click records a new intent, delivered to the same instance so the running
        // service handles it.
        deliver(controller)
        assertEquals(ServerStatus.STOPPED, ServerService.serverStatus.value)
        // isStoppedBySelf shows that the service called stopSelf, not only that the status
        // changed.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun notificationStopActionStopsServer() {
        val controller = startFromButton()
        val notification: Notification = notifications.allNotifications.single()
        // Picks the notification's Stop action by its title.
        val stop = notification.actions.single { it.title == "Stop" }
        // savedIntent pulls the service intent out of the action's PendingIntent and delivers it
        // with start id 2.
        controller.withIntent(shadowOf(stop.actionIntent).savedIntent).startCommand(0, 2)
        assertEquals(ServerStatus.STOPPED, ServerService.serverStatus.value)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun restartEndsRunningWithoutStoppingTheService() {
        val controller = startFromButton()
        rule.onNodeWithText("Restart").performClick()
        deliver(controller)
        // Restart reports STOPPED at once.
        assertEquals(ServerStatus.STOPPED, ServerService.serverStatus.value)
        // After three seconds of looper time the status is back to RUNNING.
        runFor(3)
        assertEquals(ServerStatus.RUNNING, ServerService.serverStatus.value)
        // Unlike Stop, restart keeps the service alive.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf)
    }

    @Test
    fun secondStartWhileRunningChangesNothing() {
        val controller = startFromButton()
        // Snapshot of the log, used to show that the second start appends nothing.
        val lines = LogBuffer.logs.value
        // ACTION_START is sent straight to the running instance, not through the button.
        controller.withIntent(Intent(rule.activity, ServerService::class.java).setAction(ServerService.ACTION_START))
            .startCommand(0, 2)
        runFor(2)
        assertEquals(ServerStatus.RUNNING, ServerService.serverStatus.value)
        assertEquals(lines, LogBuffer.logs.value)
    }

    @Test
    fun consoleCopiesAndClearsTheLog() {
        LogBuffer.append("first line")
        LogBuffer.append("second line")
        rule.onNodeWithContentDescription("Copy Logs").performClick()
        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy puts the whole log text, as getAllText returns it, into the primary clip.
        assertEquals(LogBuffer.getAllText(), clipboard.primaryClip!!.getItemAt(0).text.toString())
        // Each line carries a prefix ending in a bracket before the message, so only the ending is
        // compared.
        assertTrue(LogBuffer.getAllText().endsWith("] second line"))

        rule.onNodeWithContentDescription("Clear Logs").performClick()
        // An empty log shows the placeholder text.
        rule.waitForText("Waiting for logs...")
        assertTrue(LogBuffer.logs.value.isEmpty())
    }

    @Test
    fun logBufferKeepsNewest500Lines() {
        // 501 appends overflow the 500-line cap by one.
        repeat(501) { LogBuffer.append("line $it") }
        val logs = LogBuffer.logs.value
        assertEquals(500, logs.size)
        assertTrue(logs.first().endsWith("line 1"))
        assertTrue(logs.last().endsWith("line 500"))
    }

    /**
     * Saves finish asynchronously, so this polls the stored values for up to five seconds until
     * the check holds.
     */
    private fun waitForSaved(check: suspend PersistentRepository.() -> Boolean) =
        rule.waitUntil(5000) { runBlocking { repo.check() } }

    @Test
    fun keyDialogSavesAndCancelKeepsOldValue() {
        rule.onNodeWithText("Server Password / Key").performClick()
        rule.onNode(hasSetTextAction()).setText("other")
        // Cancel discards the typed value, so the summary still shows no key.
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("No password set").assertExists()

        rule.onNodeWithText("Server Password / Key").performClick()
        rule.onNode(hasSetTextAction()).setText("secret")
        rule.onNodeWithText("Save").performClick()
        waitForSaved { getServerKey() == "secret" }
        // The summary line shows the saved key.
        rule.onNodeWithText("Key: secret").assertExists()
    }

    @Test
    fun trailblazerDialogSaves() {
        rule.onNodeWithText("Edit Trailblazer (Gender & Path)").performClick()
        rule.onNodeWithText("Male").performClick()
        // performScrollTo brings the option into view inside the dialog before clicking it.
        rule.onNodeWithText("Remembrance").performScrollTo().performClick()
        rule.onNodeWithText("Save").performClick()
        waitForSaved { getTrailblazerConfig().let { it.gender == "Male" && it.tbPath == "Remembrance" } }
        rule.onNodeWithText("Male | Remembrance").assertExists()
        // The other path in the stored config keeps its default; only gender and the chosen path
        // change.
        assertEquals("Preservation", runBlocking { repo.getTrailblazerConfig() }.marchPath)
    }

    @Test
    fun exRankDialogSavesAndCancelKeepsOldValue() {
        rule.onNodeWithText("3 EX Eidolon (Rank) Manager").performClick()
        // Only toggles inside the dialog match, and index 0 is the first default entry.
        rule.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))[0].performClick()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("JingYuan, DanHeng IL, Acheron").assertExists()

        rule.onNodeWithText("3 EX Eidolon (Rank) Manager").performClick()
        rule.onAllNodes(isToggleable() and hasAnyAncestor(isDialog()))[0].performClick()
        rule.onNodeWithText("Save").performClick()
        // Turning off the first entry leaves the other two active.
        waitForSaved { getExRankConfigs().map { it.active } == listOf(false, true, true) }
        // The summary lists only active entries.
        rule.onNodeWithText("DanHeng IL, Acheron").assertExists()
    }

    @Test
    fun hotfixSwitchSaves() {
        // onNode needs a single match, so the hotfix switch must be the only toggleable node on
        // this screen.
        rule.onNode(isToggleable()).performClick()
        waitForSaved { !getSendHotfix() }
        // Reopening the tab shows the stored value, even where the first load ended after the click.
        rule.onNodeWithText("Settings").performClick()
        rule.onNodeWithText("Server").performClick()
        rule.waitForText("Offline Mode (Fix Blackscreen)")
        // With the flag off, the other label must be gone; fetchSemanticsNodes returns an empty
        // list instead of failing.
        assertNull(rule.onAllNodesWithText("Online Assets Download").fetchSemanticsNodes().firstOrNull())
    }
}
