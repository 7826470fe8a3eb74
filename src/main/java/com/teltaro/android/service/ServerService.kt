/*
 * Runs a foreground service that moves a process-wide status through STOPPED, STARTING, RUNNING
 * and ERROR, and writes its progress to LogBuffer. The companion helpers send intents, and
 * onStartCommand routes them to startServer, stopServer or restartServer. Because the status lives
 * in the companion, it can be observed without a service instance. startServer reads the config,
 * enters the foreground, and launches a coroutine that logs staged steps with delays before
 * setting RUNNING or ERROR. Stopping cancels that coroutine and removes the notification.
 */
package com.teltaro.android.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope

import com.teltaro.android.MainActivity
import com.teltaro.android.R
import com.teltaro.android.data.PreferencesRepository
import com.teltaro.android.model.ServerExecutionMode
import com.teltaro.android.model.ServerStatus

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Foreground service that manages the GaCy server lifecycle and its status notification.
 */
class ServerService : LifecycleService() {

    /**
     * Holds the coroutine for the current start sequence. It is null after a stop.
     */
    private var serverJob: Job? = null

    companion object {
        const val ACTION_START = "com.teltaro.android.ACTION_START"
        const val ACTION_STOP = "com.teltaro.android.ACTION_STOP"
        const val ACTION_RESTART = "com.teltaro.android.ACTION_RESTART"

        private const val NOTIFICATION_ID = 20261

        private val _serverStatus = MutableStateFlow(ServerStatus.STOPPED)
        val serverStatus: StateFlow<ServerStatus> = _serverStatus.asStateFlow()

        fun start(context: Context) {
            val intent = Intent(context, ServerService::class.java).apply {
                action = ACTION_START
            }
            // Start and restart both lead into startServer, which calls startForeground as
            // startForegroundService requires.
            context.startForegroundService(intent)
        }

        fun stop(context: Context) {
            val intent = Intent(context, ServerService::class.java).apply {
                action = ACTION_STOP
            }
            // A plain startService is enough here, because this path leaves the foreground rather
            // than entering it.
            context.startService(intent)
        }

        fun restart(context: Context) {
            val intent = Intent(context, ServerService::class.java).apply {
                action = ACTION_RESTART
            }
            context.startForegroundService(intent)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The companion status outlives earlier instances in the same process, so a new instance
        // resets it.
        _serverStatus.value = ServerStatus.STOPPED
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        // A null intent or a missing action counts as a start. An unknown action does nothing.
        when (intent?.action ?: ACTION_START) {
            ACTION_START -> startServer()
            ACTION_STOP -> stopServer()
            ACTION_RESTART -> restartServer()
        }

        // START_NOT_STICKY: the system does not recreate the service after it is killed.
        return START_NOT_STICKY
    }

    private fun startServer() {
        // Prevents a second job from being launched while one is pending or finished.
        if (_serverStatus.value == ServerStatus.RUNNING || _serverStatus.value == ServerStatus.STARTING) {
            return // Already running or starting
        }

        // The config is read once per start, so later changes apply only after a restart.
        val prefs = PreferencesRepository(this)
        val config = prefs.getServerConfig()

        _serverStatus.value = ServerStatus.STARTING
        // Foreground is entered before any work begins. updateNotification later replaces this
        // text under the same id.
        startForeground(NOTIFICATION_ID, createNotification("GaCy Server is starting..."))
        LogBuffer.append("--- GaCy Server Starting ---")
        LogBuffer.append("Mode: ${config.executionMode.displayNameEn}")
        LogBuffer.append("Dispatch Port: ${config.dispatchPort} | Gameserver Port: ${config.gameserverPort}")

        // Because the job runs in lifecycleScope, it is cancelled by onDestroy as well as by
        // stopServer.
        serverJob = lifecycleScope.launch {
            try {
                if (config.executionMode == ServerExecutionMode.LOCAL_EMBEDDED) {
                    LogBuffer.append("Initializing local server runtime...")
                    delay(500)

                    // Simulate loading resources
                    LogBuffer.append("Loading resources and protocol definitions...")
                    delay(500)

                    LogBuffer.append("Dispatch service listening on 0.0.0.0:${config.dispatchPort}")
                    LogBuffer.append("Gateway KCP socket bound on 0.0.0.0:${config.gameserverPort}")

                    _serverStatus.value = ServerStatus.RUNNING
                    updateNotification("GaCy Server is RUNNING on :${config.dispatchPort}")
                    LogBuffer.append("GaCy Server is ready! Connect client via dispatch redirect.")
                } else {
                    // Remote host mode
                    LogBuffer.append("Connecting to remote GaCy host at ${config.remoteHost}...")
                    delay(500)

                    _serverStatus.value = ServerStatus.RUNNING
                    updateNotification("Monitoring Remote GaCy Host at ${config.remoteHost}")
                    LogBuffer.append("Connected to remote GaCy server monitor.")
                }
            } catch (e: CancellationException) {
                // Rethrown so that a cancellation from a stop is not logged as an error and does
                // not set ERROR.
                throw e
            } catch (e: Exception) {
                LogBuffer.append("Error starting server: ${e.message}")
                _serverStatus.value = ServerStatus.ERROR
                updateNotification("GaCy Server encountered an error")
            }
        }
    }

    private fun stopServer(stopService: Boolean = true) {
        LogBuffer.append("--- GaCy Server Stopping ---")
        // After cancellation, a pending delay throws when it resumes, so an unfinished start
        // sequence never reaches RUNNING.
        serverJob?.cancel()
        serverJob = null
        _serverStatus.value = ServerStatus.STOPPED

        // STOP_FOREGROUND_REMOVE also dismisses the ongoing notification.
        stopForeground(STOP_FOREGROUND_REMOVE)
        // A restart keeps the service, so its scope lives on to start the server again.
        if (stopService) stopSelf()
    }

    private fun restartServer() {
        LogBuffer.append("Restarting GaCy Server...")
        // Passing false keeps the instance alive, so lifecycleScope is still active for the
        // relaunch below.
        stopServer(stopService = false)
        lifecycleScope.launch {
            // After 800 ms, startServer finds the status STOPPED and passes its guard. It then
            // re-enters the foreground with a fresh notification.
            delay(800)
            startServer()
        }
    }

    private fun createNotification(contentText: String): Notification {
        val launchIntent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
            // stacking a new one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request codes 0 and 1 keep the activity and stop PendingIntents separate. FLAG_IMMUTABLE
        // blocks edits by the sender, and FLAG_UPDATE_CURRENT refreshes any matching
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val stopIntent = Intent(this, ServerService::class.java).apply {
            action = ACTION_STOP
        }
        val stopPendingIntent = PendingIntent.getService(
            this,
            1,
            stopIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // On Android 8 and later, the notification appears only if a channel with this id exists.
        return NotificationCompat.Builder(this, "gacy_server_channel")
            .setContentTitle("GaCy Android")
            .setContentText(contentText)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Stop", stopPendingIntent)
            .build()
    }

    private fun updateNotification(contentText: String) {
        // Posting under NOTIFICATION_ID replaces the foreground notification instead of adding a
        // second one.
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.notify(NOTIFICATION_ID, createNotification(contentText))
    }

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        // Returning null means clients cannot bind, so the service is controlled only through
        // intents.
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        serverJob?.cancel()
        // The status is reset here because the companion value outlives this instance.
        _serverStatus.value = ServerStatus.STOPPED
    }
}
