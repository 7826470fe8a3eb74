package com.teltaro.android.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.teltaro.android.model.AppLanguage
import com.teltaro.android.ui.theme.gaCyPurple
import com.teltaro.android.ui.theme.textSecondary

internal class NavBarTabItems(
    private val selectedTab: MutableState<NavTab>,
    private val currentLanguage: MutableState<AppLanguage>
) {
    /**
     * As a RowScope extension, this can only be invoked inside a row scope, such as the content of
     * a NavigationBar.
     */
    @Composable
    internal operator fun RowScope.invoke() {
        // One item per NavTab entry, in declaration order, so adding an entry adds a tab. Clicking
        // writes the shared state, which keeps the highlight and whatever else reads that state in
        // step.
        NavTab.entries.forEach { tab ->
            NavigationBarItem(
                selected = selectedTab.value == tab,
                onClick = { selectedTab.value = tab },
                icon = { NavTabIcon(tab, currentLanguage) },
                label = { NavTabLabel(tab, currentLanguage) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = gaCyPurple,
                    selectedTextColor = gaCyPurple,
                    indicatorColor = gaCyPurple.copy(alpha = 0.2f),
                    unselectedIconColor = textSecondary,
                    unselectedTextColor = textSecondary
                )
            )
        }
    }
}
