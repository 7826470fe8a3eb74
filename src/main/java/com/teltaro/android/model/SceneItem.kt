/*
 * Immutable record of one scene entry, holding names, descriptions and planet names in three
 * languages, plane and coordinate values, an optional calyx position, calyx ids and flags. The
 * localized getters pick text by AppLanguage.
 */
package com.teltaro.android.model

data class SceneItem(
    val id: String,
    val nameEn: String,
    val nameTh: String,
    val nameZh: String,
    val planeId: Long,
    val x: Long,
    val y: Long,
    val z: Long,
    val calyxX: Long?,
    val calyxY: Long?,
    val calyxZ: Long?,
    val mapLayer: Int,
    val calyxGroupId: Long,
    val calyxInstId: Long,
    val calyxEntityId: Long,
    val calyxPropId: Long,
    val combatReady: Boolean,
    val isBeta: Boolean,
    val descEn: String,
    val descTh: String,
    val descZh: String,
    val planetNameEn: String = "",
    val planetNameTh: String = "",
    val planetNameZh: String = ""
) {
    /**
     * Thai and Chinese fall back to the English text only when their own text is empty. English is
     * returned as is, even when empty.
     */
    fun localizedName(lang: AppLanguage): String = when (lang) {
        AppLanguage.EN -> nameEn
        AppLanguage.TH -> nameTh.ifEmpty { nameEn }
        AppLanguage.ZH -> nameZh.ifEmpty { nameEn }
    }

    fun localizedDesc(lang: AppLanguage): String = when (lang) {
        AppLanguage.EN -> descEn
        AppLanguage.TH -> descTh.ifEmpty { descEn }
        AppLanguage.ZH -> descZh.ifEmpty { descEn }
    }

    /**
     * Planet names default to empty strings, so an item built without them yields an empty string
     * in every language.
     */
    fun localizedPlanetName(lang: AppLanguage): String = when (lang) {
        AppLanguage.EN -> planetNameEn
        AppLanguage.TH -> planetNameTh.ifEmpty { planetNameEn }
        AppLanguage.ZH -> planetNameZh.ifEmpty { planetNameEn }
    }
}
