/*
 * Builds the activity's UI. It registers the notification channel and, on a fresh launch under
 * Android 13 or later, asks for the notification permission. It then creates the two repositories
 * and composes a scaffold with an app bar, a bottom navigation bar and a body chosen by the
 * selected tab. The selected tab and the language live in remembered Compose state shared by the
 * nav bar items, the app bar and the body, so a language pick in the bar recomposes every screen.
 */
package com.teltaro.android

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.teltaro.android.data.PersistentRepository
import com.teltaro.android.data.PreferencesRepository
import com.teltaro.android.model.AppLanguage
import com.teltaro.android.service.ServerService
import com.teltaro.android.ui.screens.NavBarTabItems
import com.teltaro.android.ui.screens.NavTab
import com.teltaro.android.ui.screens.SRToolScreen
import com.teltaro.android.ui.screens.ServerScreen
import com.teltaro.android.ui.screens.SettingsScreen
import com.teltaro.android.ui.screens.TeleportScreen
import com.teltaro.android.ui.theme.BackgroundDark
import com.teltaro.android.ui.theme.GaCyCyan
import com.teltaro.android.ui.theme.SurfaceDark
import com.teltaro.android.ui.theme.TextPrimary
import com.teltaro.android.ui.theme.GaCyTheme

class MainActivity : ComponentActivity() {

    /**
     * Registered as a property initializer, so it exists before the activity starts, as the result
     * API requires; the empty callback means the user's answer changes nothing here.
     */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ServerService posts to this channel; Android 8+ refuses startForeground without it.
        (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
            NotificationChannel("gacy_server_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
        )
        // A null bundle means a fresh start rather than a recreation such as rotation, so the
        // prompt is not repeated; POST_NOTIFICATIONS is a runtime permission only from API 33
        // (TIRAMISU), so older versions skip it.
        if (savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        // Created once per onCreate and captured by the content lambda, so every screen shares
        // these two instances.
        val persistentRepo = PersistentRepository(this)
        val prefsRepo = PreferencesRepository(this)

        setContent {
            // Recomposes the content each time the service's status flow emits, keeping the badge
            // and buttons in step with the service.
            val serverStatus by ServerService.serverStatus.collectAsState()
            // Plain remember survives recomposition only; a recreated activity starts again on the
            // SERVER tab.
            val selectedTab = remember { mutableStateOf(NavTab.SERVER) }
            // Seeded once from preferences; afterwards this state is what the UI reads, and AppBar
            // writes both it and the preferences.
            val currentLanguage = remember { mutableStateOf(prefsRepo.getLanguage()) }
            // Gets the same two holders that the body and AppBar read, so a tab set through them
            // switches the body below.
            val tabItems = remember { NavBarTabItems(selectedTab, currentLanguage) }
            val lang = currentLanguage.value

            GaCyTheme {
                Scaffold(
                    containerColor = BackgroundDark,
                    topBar = { AppBar(currentLanguage, prefsRepo) },
                    bottomBar = {
                        NavigationBar(containerColor = SurfaceDark) { with(tabItems) { invoke() } }
                    }
                ) { padding ->
                    Box(modifier = Modifier.padding(padding)) {
                        // With no else branch the when covers every NavTab value; only the server
                        // and teleport screens get the status.
                        when (selectedTab.value) {
                            NavTab.SERVER -> ServerScreen(lang, serverStatus, persistentRepo, prefsRepo)
                            NavTab.TELEPORT -> TeleportScreen(lang, serverStatus, persistentRepo)
                            NavTab.SRTOOL -> SRToolScreen(lang, prefsRepo)
                            NavTab.SETTINGS -> SettingsScreen(lang, prefsRepo)
                        }
                    }
                }
            }
        }
    }
}

/**
 * The app name and the language choice; a pick is kept in the preferences.
 */
@Composable
private fun AppBar(currentLanguage: MutableState<AppLanguage>, prefsRepo: PreferencesRepository) {
    // Local to the bar; the menu opens from the button and closes on dismiss or on any pick.
    var menuOpen by remember { mutableStateOf(false) }
    Surface(color = SurfaceDark) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) takes the free width, pushing the language button to the right end.
            Text(
                stringResource(R.string.app_name),
                modifier = Modifier.weight(1f),
                color = TextPrimary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Box {
                TextButton(onClick = { menuOpen = true }) {
                    Text(currentLanguage.value.displayName, color = GaCyCyan)
                }
                // Each pick updates the shared state first, so screens recompose at once, then
                // stores the language code and closes the menu.
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    AppLanguage.entries.forEach { language ->
                        DropdownMenuItem(
                            text = { Text(language.displayName) },
                            onClick = {
                                currentLanguage.value = language
                                prefsRepo.saveLanguage(language)
                                menuOpen = false
                            }
                        )
                    }
                }
            }
        }
    }
}
