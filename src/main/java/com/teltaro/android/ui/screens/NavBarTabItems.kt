/*
 * Draws one navigation bar item per tab from two caller-owned states: the selected tab and the app
 * language. Clicking an item writes its tab into the selected state, and reading both states
 * during composition redraws the bar when either changes.
 */
package com.teltaro.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.teltaro.android.model.AppLanguage
import com.teltaro.android.ui.theme.GaCyPurple
import com.teltaro.android.ui.theme.TextSecondary

internal class NavBarTabItems(
    private val selectedTab: MutableState<NavTab>,
    private val currentLanguage: MutableState<AppLanguage>
) {
    @Composable
    internal operator fun RowScope.invoke() {
        // Items follow NavTab declaration order, and one is highlighted whenever the state holds
        // an entry.
        NavTab.entries.forEach { tab ->
            NavigationBarItem(
                selected = selectedTab.value == tab,
                onClick = { selectedTab.value = tab },
                icon = { NavTabIcon(tab, currentLanguage) },
                label = { NavTabLabel(tab, currentLanguage) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = GaCyPurple,
                    selectedTextColor = GaCyPurple,
                    indicatorColor = GaCyPurple.copy(alpha = 0.2f),
                    unselectedIconColor = TextSecondary,
                    unselectedTextColor = TextSecondary
                )
            )
        }
    }
}

/**
 * The tab's icon; the label beside it names the tab.
 */
@Composable
internal fun NavTabIcon(tab: NavTab, currentLanguage: MutableState<AppLanguage>) {
    Icon(tab.icon, contentDescription = null)
}

/**
 * The tab's title in the current language.
 */
@Composable
internal fun NavTabLabel(tab: NavTab, currentLanguage: MutableState<AppLanguage>) {
    // Reading the state's value here recomposes the label when the language changes.
    Text(tab.localizedTitle(currentLanguage.value))
}
