/*
 * Planet node that holds names in three languages and its scenes, and picks the name to show for
 * an app language.
 */
package com.teltaro.android.model

// ─────────────────────────────────────────────────────────────────────
//  Data Models
// ─────────────────────────────────────────────────────────────────────

/** Top-level planet node */
data class PlanetItem(
    val id:      String,
    val nameEn:  String,
    val nameTh:  String,
    val nameZh:  String,
    val scenes:  List<SceneItem>,
) {
    /**
     * Blank Thai or Chinese names fall back to the English name.
     */
    fun localizedName(lang: AppLanguage): String = when (lang) {
        AppLanguage.EN -> nameEn
        AppLanguage.TH -> nameTh.ifEmpty { nameEn }
        AppLanguage.ZH -> nameZh.ifEmpty { nameEn }
    }
}
