/*
 * Keeps one JSON settings file, persistent.json, under the app's private files directory and
 * offers typed getters and setters for its parts. Constructing the class creates the directory and
 * writes the built-in default text if the file is absent. Every accessor runs on the IO dispatcher
 * and parses the whole file through readPersistentJson. Each setter edits that parsed tree and
 * passes all of it to savePersistentJson, so any change rewrites the full document.
 */
package com.teltaro.android.data

import android.content.Context
import com.teltaro.android.model.ExRankConfig
import com.teltaro.android.model.GlobalPassiveConfig
import com.teltaro.android.model.SceneConfig
import com.teltaro.android.model.TrailblazerConfig
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class PersistentRepository(private val context: Context) {

    companion object {
        /**
         * Fixed list that getExRankConfigs maps over. Only these avatar ids are ever returned, and
         * each entry's active value is the fallback when the file has no entry for its id.
         */
        val DEFAULT_EX_RANK_CONFIGS = listOf(
            ExRankConfig("JingYuan", 1204, true),
            ExRankConfig("DanHeng IL", 1213, true),
            ExRankConfig("Acheron", 1308, true)
        )

        /**
         * Fixed list that getGlobalPassives maps over, matched by id. Each entry's active value is
         * used when the file has no entry for that id.
         */
        val DEFAULT_GLOBAL_PASSIVES = listOf(
            GlobalPassiveConfig("Castorice Global Passive", 140703, true),
            GlobalPassiveConfig("SW999 Global Passive", 150602, true),
            GlobalPassiveConfig("Aha Global Passive", 151104, true)
        )

        /**
         * Written when persistent.json is missing, and parsed when the file cannot be read or
         * parsed. Its ex_rank and global_passive arrays hold the same entries as the two lists
         * above, so a change to one needs the matching change in the other.
         */
        val DEFAULT_PERSISTENT_JSON_STRING = """{
  "send_hotfix": true,
  "key": "",
  "scene": {
    "plane_id": 20461,
    "x": 12080,
    "y": 393572,
    "z": 322230,
    "calyx_x": 12080,
    "calyx_y": 393572,
    "calyx_z": 324030,
    "map_layer": 1,
    "calyx_group_id": 186,
    "calyx_inst_id": 300001,
    "calyx_entity_id": 1337,
    "calyx_prop_id": 808
  },
  "avatar": {
    "tb_gender": "Female",
    "tb_path": "Elation",
    "march_path": "Preservation",
    "ex_rank": [
      {
        "name": "JingYuan",
        "avatar_id": 1204,
        "active": true
      },
      {
        "name": "DanHeng IL",
        "avatar_id": 1213,
        "active": true
      },
      {
        "name": "Acheron",
        "avatar_id": 1308,
        "active": true
      }
    ],
    "global_passive": [
      {
        "name": "Castorice Global Passive",
        "id": 140703,
        "active": true
      },
      {
        "name": "SW999 Global Passive",
        "id": 150602,
        "active": true
      },
      {
        "name": "Aha Global Passive",
        "id": 151104,
        "active": true
      }
    ]
  }
}"""
    }

    /**
     * Built from context.filesDir on every access, so no path is cached. serverDataDir, miscDir
     * and persistentFile nest in that order.
     */
    val serverDataDir: File
        get() = File(context.filesDir, "gacy_server")

    val miscDir: File
        get() = File(serverDataDir, "misc")

    val persistentFile: File
        get() = File(miscDir, "persistent.json")

    /**
     * Cek apakah server sudah terinstall (cek file gameserver atau ppsr.pyc)
     */
    fun isServerInstalled(): Boolean {
        val gameserverFile = File(serverDataDir, "gameserver")
        val pycFile = File(serverDataDir, "ppsr.pyc")
        // Either file counts as installed. Only existence is checked, not the contents.
        return gameserverFile.exists() || pycFile.exists()
    }

    /**
     * Membuat struktur direktori dan file JSON standar bila belum ada
     */
    private fun ensureDataStructure() {
        if (!miscDir.exists()) {
            // mkdirs also creates serverDataDir when it is missing.
            miscDir.mkdirs()
        }
        // An existing file is never overwritten here, even if its content is not valid JSON. If
        // the write fails, the error is only printed, and later reads fall back to the default
        // text in memory.
        if (!persistentFile.exists()) {
            try {
                persistentFile.writeText(DEFAULT_PERSISTENT_JSON_STRING, Charsets.UTF_8)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    init {
        // Runs when the object is constructed, so the file normally exists before any accessor is
        // called.
        ensureDataStructure()
    }

    /**
     * Membaca text JSON keseluruhan dari file
     */
    suspend fun readPersistentJson(): JSONObject = withContext(Dispatchers.IO) {
        // Recreates the directory and file if they were removed after construction.
        if (!persistentFile.exists()) {
            ensureDataStructure()
        }
        try {
            val content = persistentFile.readText(Charsets.UTF_8)
            JSONObject(content)
        } catch (e: Exception) {
            JSONObject(DEFAULT_PERSISTENT_JSON_STRING)
        }
    }

    /**
     * Menyimpan perubahan JSON menggunakan file sementara
     */
    suspend fun savePersistentJson(json: JSONObject): Boolean = withContext(Dispatchers.IO) {
        try {
            val tempFile = File(miscDir, "persistent.json.tmp")
            // An indent of 2 spaces matches the layout of the default text.
            val jsonString = json.toString(2)
            tempFile.writeText(jsonString, Charsets.UTF_8)

            if (tempFile.exists()) {
                // Deleting the old file first clears the target for renameTo. The method returns
                // true once the temporary file exists, whatever renameTo returns.
                if (persistentFile.exists()) {
                    persistentFile.delete()
                }
                tempFile.renameTo(persistentFile)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    suspend fun updateScene(sceneConfig: SceneConfig): Boolean = withContext(Dispatchers.IO) {
        val root = readPersistentJson()
        // Replaces the whole scene object, so any keys that toJsonObject does not write are
        // dropped from the file.
        root.put("scene", sceneConfig.toJsonObject())
        savePersistentJson(root)
    }

    suspend fun getSceneConfig(): SceneConfig = withContext(Dispatchers.IO) {
        val root = readPersistentJson()
        // A missing or non-object scene value falls back to the SceneConfig() defaults.
        val sceneObj = root.optJSONObject("scene")
        if (sceneObj != null) {
            SceneConfig.fromJsonObject(sceneObj)
        } else {
            SceneConfig()
        }
    }

    suspend fun getTrailblazerConfig(): TrailblazerConfig = withContext(Dispatchers.IO) {
        val root = readPersistentJson()
        // A missing avatar object or missing keys fall back to the same values as the default
        // text. For example, a file without tb_path gives Elation.
        val avatar = root.optJSONObject("avatar") ?: JSONObject()
        TrailblazerConfig(
            gender = avatar.optString("tb_gender", "Female"),
            tbPath = avatar.optString("tb_path", "Elation"),
            marchPath = avatar.optString("march_path", "Preservation")
        )
    }

    suspend fun saveTrailblazerConfig(config: TrailblazerConfig): Boolean = withContext(Dispatchers.IO) {
        val root = readPersistentJson()
        var avatar = root.optJSONObject("avatar")
        // The new object is attached to root before it is filled. Because root holds that same
        // object, the puts below still reach the saved tree.
        if (avatar == null) {
            avatar = JSONObject()
            root.put("avatar", avatar)
        }
        avatar.put("tb_gender", config.gender)
        avatar.put("tb_path", config.tbPath)
        avatar.put("march_path", config.marchPath)
        savePersistentJson(root)
    }

    suspend fun getExRankConfigs(): List<ExRankConfig> = withContext(Dispatchers.IO) {
        val root = readPersistentJson()
        val avatar = root.optJSONObject("avatar")
        val exRankArray = avatar?.optJSONArray("ex_rank")

        // Maps avatar_id to active. Non-object items and ids of 0 or below are skipped, and a
        // later duplicate id overwrites an earlier one.
        val currentMap = mutableMapOf<Int, Boolean>()
        if (exRankArray != null) {
            for (i in 0 until exRankArray.length()) {
                val item = exRankArray.optJSONObject(i)
                if (item != null) {
                    val id = item.optInt("avatar_id", 0)
                    val active = item.optBoolean("active", false)
                    if (id > 0) currentMap[id] = active
                }
            }
        }

        // Order and membership come from the defaults, and stored ids outside them are ignored.
        // For example, a file holding only {avatar_id 1308, active false} gives JingYuan true,
        // DanHeng IL true, Acheron false.
        DEFAULT_EX_RANK_CONFIGS.map { defaultCfg ->
            defaultCfg.copy(active = currentMap[defaultCfg.avatarId] ?: defaultCfg.active)
        }
    }

    suspend fun saveExRankConfigs(configs: List<ExRankConfig>): Boolean = withContext(Dispatchers.IO) {
        val root = readPersistentJson()
        var avatar = root.optJSONObject("avatar")
        if (avatar == null) {
            avatar = JSONObject()
            root.put("avatar", avatar)
        }
        // Writes the given list as it is, replacing the old array. Ids outside the defaults are
        // stored, but getExRankConfigs will not return them.
        val array = JSONArray()
        for (c in configs) {
            val item = JSONObject()
            item.put("name", c.name)
            item.put("avatar_id", c.avatarId)
            item.put("active", c.active)
            array.put(item)
        }
        avatar.put("ex_rank", array)
        savePersistentJson(root)
    }

    suspend fun getGlobalPassives(): List<GlobalPassiveConfig> = withContext(Dispatchers.IO) {
        val root = readPersistentJson()
        val avatar = root.optJSONObject("avatar")
        val passiveArray = avatar?.optJSONArray("global_passive")

        // Keyed by id. Non-object items and ids of 0 or below are skipped, and a later duplicate
        // id wins.
        val currentMap = mutableMapOf<Int, Boolean>()
        if (passiveArray != null) {
            for (i in 0 until passiveArray.length()) {
                val item = passiveArray.optJSONObject(i)
                if (item != null) {
                    val id = item.optInt("id", 0)
                    val active = item.optBoolean("active", false)
                    if (id > 0) currentMap[id] = active
                }
            }
        }

        // Result order follows DEFAULT_GLOBAL_PASSIVES. For example, a stored {id 150602, active
        // false} turns only SW999 off, and unknown ids are ignored.
        DEFAULT_GLOBAL_PASSIVES.map { defaultCfg ->
            defaultCfg.copy(active = currentMap[defaultCfg.id] ?: defaultCfg.active)
        }
    }

    suspend fun saveGlobalPassives(configs: List<GlobalPassiveConfig>): Boolean = withContext(Dispatchers.IO) {
        val root = readPersistentJson()
        var avatar = root.optJSONObject("avatar")
        if (avatar == null) {
            avatar = JSONObject()
            root.put("avatar", avatar)
        }
        // Replaces the whole global_passive array with the given list, in its given order.
        val array = JSONArray()
        for (c in configs) {
            val item = JSONObject()
            item.put("name", c.name)
            item.put("id", c.id)
            item.put("active", c.active)
            array.put(item)
        }
        avatar.put("global_passive", array)
        savePersistentJson(root)
    }

    suspend fun getSendHotfix(): Boolean = withContext(Dispatchers.IO) {
        val root = readPersistentJson()
        // A missing key reads as true, the same as the default text.
        root.optBoolean("send_hotfix", true)
    }

    suspend fun setSendHotfix(value: Boolean): Boolean = withContext(Dispatchers.IO) {
        val root = readPersistentJson()
        // Only this top-level flag changes, and the rest of the tree is written back as read.
        root.put("send_hotfix", value)
        savePersistentJson(root)
    }

    suspend fun getServerKey(): String = withContext(Dispatchers.IO) {
        val root = readPersistentJson()
        root.optString("key", "")
    }

    suspend fun setServerKey(key: String): Boolean = withContext(Dispatchers.IO) {
        val root = readPersistentJson()
        // Stored exactly as given, with no checks, and read back by getServerKey.
        root.put("key", key)
        savePersistentJson(root)
    }
}
