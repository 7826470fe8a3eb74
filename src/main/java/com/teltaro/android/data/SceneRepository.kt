/*
 * Loads lists of planets and their scenes from JSON, preferring a copy saved in app-private
 * storage over the scenes.json bundled in assets. loadScenes decides which source to parse,
 * saveUpdatedScenesJson writes that private copy after a syntax check, and resetToDefaultScenes
 * deletes it; all three run on the IO dispatcher and share one file name. parseJson turns either
 * source into PlanetItem lists, filling absent fields with defaults.
 */
package com.teltaro.android.data

import android.content.Context
import com.teltaro.android.model.PlanetItem
import com.teltaro.android.model.SceneItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

object SceneRepository {

    /**
     * Name of the private file under filesDir that the three suspend methods read, write or
     * delete.
     */
    private const val CACHED_SCENES_FILENAME = "scenes_custom.json"

    /**
     * 載入星球場景。優先從手機內部快取載入，否則從預設內建 assets 載入。
     */
    suspend fun loadScenes(context: Context): List<PlanetItem> = withContext(Dispatchers.IO) {
        val cachedFile = File(context.filesDir, CACHED_SCENES_FILENAME)
        // 先讀取 Assets 預設檔案，供版本比較及後備使用
        val defaultStr = context.assets.open("scenes.json").bufferedReader().use { it.readText() }
        
        // The bundled text is read before this check so it can both be compared with the cache and
        // serve as the fallback.
        if (cachedFile.exists()) {
            try {
                val cachedStr = cachedFile.readText()
                val cachedJson = JSONObject(cachedStr)
                val defaultJson = JSONObject(defaultStr)
                
                val defaultBeta = defaultJson.optInt("total_beta_scenes", 0)
                val cachedBeta = cachedJson.optInt("total_beta_scenes", 0)
                val defaultVer = defaultJson.optString("version", "")
                val cachedVer = cachedJson.optString("version", "")
                
                // The bundled copy wins and the cache is deleted when it declares more beta
                // scenes, e.g. bundled total_beta_scenes 5 against cached 3; otherwise a non-blank
                // bundled version differing from the cached one, e.g. 2 against 1, also discards
                // the cache, while a blank bundled version keeps it.
                parseJson(if (defaultBeta > cachedBeta) {
                    // 內建資料的 Beta 場景較多，清理快取並使用內建資料
                    cachedFile.delete()
                    defaultStr
                } else if (defaultVer.isNotBlank() && defaultVer != cachedVer) {
                    // 內建版本號與快取不同時，同樣清理快取並使用內建資料
                    cachedFile.delete()
                    defaultStr
                } else {
                    cachedStr
                })
            } catch (e: Exception) {
                // Any failure reading or parsing the cache, including a cached file whose top
                // level is not a JSON object, deletes it so the next load starts from assets.
                cachedFile.delete()
                parseJson(defaultStr)
            }
        } else {
            parseJson(defaultStr)
        }
    }

    /**
     * 驗證並儲存場景 JSON 至內部空間
     */
    suspend fun saveUpdatedScenesJson(context: Context, jsonString: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // 驗證 JSON 格式
            JSONObject(jsonString)
            // The JSONObject call above throws on malformed text, so the file is written only when
            // it parses as a JSON object; it is not checked against the planet layout.
            val cachedFile = File(context.filesDir, CACHED_SCENES_FILENAME)
            cachedFile.writeText(jsonString)
            true
        } catch (e: Exception) {
            // Errors are swallowed and reported as false, so callers must check the result.
            e.printStackTrace()
            false
        }
    }

    /**
     * 清理快取，重置為內建預設場景
     */
    suspend fun resetToDefaultScenes(context: Context): List<PlanetItem> = withContext(Dispatchers.IO) {
        val cachedFile = File(context.filesDir, CACHED_SCENES_FILENAME)
        if (cachedFile.exists()) {
            cachedFile.delete()
        }
        // Unlike loadScenes, this path has no try, so a failure to open or parse the asset reaches
        // the caller.
        val jsonString = context.assets.open("scenes.json").bufferedReader().use { it.readText() }
        parseJson(jsonString)
    }

    /**
     * 解析 JSON 字串
     */
    @Throws(JSONException::class)
    fun parseJson(jsonString: String): List<PlanetItem> {
        val planets = mutableListOf<PlanetItem>()
        val root = JSONObject(jsonString)
        // A root without a planets array yields an empty list instead of an error; malformed JSON
        // or a non-object entry still throws.
        val planetsArray = root.optJSONArray("planets") ?: return emptyList()

        for (i in 0 until planetsArray.length()) {
            val pObj = planetsArray.getJSONObject(i)
            // A missing id falls back to the index, e.g. the third planet becomes planet_2; Thai
            // and Chinese names fall back to the English one.
            val pId = pObj.optString("id", "planet_$i")
            val pNameEn = pObj.optString("name", "Unknown Planet")
            val pNameTh = pObj.optString("name_th", pNameEn)
            val pNameZh = pObj.optString("name_zh", pNameEn)
            
            val scenesArray = pObj.optJSONArray("scenes")
            val scenes = mutableListOf<SceneItem>()

            if (scenesArray != null) {
                for (j in 0 until scenesArray.length()) {
                    val sObj = scenesArray.getJSONObject(j)
                    val sNameEn = sObj.optString("name", "Scene $j")
                    val sNameTh = sObj.optString("name_th", sNameEn)
                    val sNameZh = sObj.optString("name_zh", sNameEn)
                    val planeId = sObj.optLong("plane_id", 0L)
                    val x = sObj.optLong("x", 0L)
                    val y = sObj.optLong("y", 0L)
                    val z = sObj.optLong("z", 0L)
                    
                    // 讀取可能為 null 的 calyx 參數
                    val calyxX = if (sObj.isNull("calyx_x")) null else sObj.getLong("calyx_x")
                    // isNull is true for both a missing key and an explicit null, so either leaves
                    // a calyx coordinate null instead of defaulting to 0 like x, y and z.
                    val calyxY = if (sObj.isNull("calyx_y")) null else sObj.getLong("calyx_y")
                    val calyxZ = if (sObj.isNull("calyx_z")) null else sObj.getLong("calyx_z")
                    
                    val mapLayer = sObj.optInt("map_layer", 1)
                    // 若 JSON 未指定則使用預設值
                    val calyxGroupId = sObj.optLong("calyx_group_id", 186L)
                    // The calyx ids fall back to fixed defaults when absent, and mapLayer above
                    // defaults to 1.
                    val calyxInstId = sObj.optLong("calyx_inst_id", 300001L)
                    val calyxEntityId = sObj.optLong("calyx_entity_id", 1337L)
                    val calyxPropId = sObj.optLong("calyx_prop_id", 808L)
                    // A scene then counts as beta if any one holds: is_beta true, channel equal to
                    // beta in any case, client_version containing Beta, or plane id 20571 or
                    // 20572.
                    val combatReady = sObj.optBoolean("calyx_supported", false)
                    
                    // 判斷是否為 Beta 場景
                    val isBeta = sObj.optBoolean("is_beta", false) || 
                                 sObj.optString("channel", "").equals("beta", ignoreCase = true) ||
                                 sObj.optString("client_version", "").contains("Beta", ignoreCase = true) ||
                                 planeId == 20571L || planeId == 20572L
                    val descEn = sObj.optString("desc", "")
                    val descTh = sObj.optString("desc_th", descEn)
                    val descZh = sObj.optString("desc_zh", descEn)
                    
                    // The id joins planet id, plane id and scene index, e.g. planet p1, plane 100,
                    // index 2 gives p1_100_2, so repeated plane ids within one planet stay
                    // distinct.
                    val uniqueId = "${pId}_${planeId}_$j"
                    scenes.add(SceneItem(uniqueId, sNameEn, sNameTh, sNameZh, planeId, x, y, z, calyxX, calyxY, calyxZ, mapLayer, calyxGroupId, calyxInstId, calyxEntityId, calyxPropId, combatReady, isBeta, descEn, descTh, descZh, pNameEn, pNameTh, pNameZh))
                }
            }
            // Planets without a scenes array are still added, with an empty scene list.
            planets.add(PlanetItem(pId, pNameEn, pNameTh, pNameZh, scenes))
        }
        return planets
    }
}
