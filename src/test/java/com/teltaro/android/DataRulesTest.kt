/*
 * Tests the scene and persistent data stores against the real app context, setting up each case by
 * writing files straight into filesDir. Scene tests seed a one-planet cache with writeCache, then
 * call load and check whether that cache was returned or deleted in favour of the bundled asset.
 * The bundled scenes.json supplies the version and beta count a cache must match to be kept, so
 * tests that change either field expect the bundled planets back. Persistent tests build a
 * PersistentRepository, which is expected to write its default JSON when no file exists, then
 * corrupt, merge or edit that file and read typed values back.
 */
package com.teltaro.android

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltaro.android.data.PersistentRepository
import com.teltaro.android.data.SceneRepository
import com.teltaro.android.model.SceneConfig
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DataRulesTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Every scene-cache test seeds or checks this file, so its name must match the one the
     * repository reads and deletes.
     */
    private val cache = File(context.filesDir, "scenes_custom.json")
    /**
     * Parsed from the bundled asset so the writeCache defaults follow whatever version and beta
     * count ship with the app, not fixed numbers.
     */
    private val bundled = JSONObject(context.assets.open("scenes.json").bufferedReader().use { it.readText() })

    /** A cache with one planet, written with the bundled version and beta count unless told. */
    private fun writeCache(
        scene: String,
        version: String = bundled.getString("version"),
        beta: Int = bundled.getInt("total_beta_scenes")
    ) = cache.writeText(
        """{"version": "$version", "total_beta_scenes": $beta,
           "planets": [{"id": "cached", "name": "Cached Planet", "scenes": [$scene]}]}"""
    )

    /**
     * runBlocking lets a plain JUnit test call the suspending loader and get the planet list back
     * synchronously.
     */
    private fun load() = runBlocking { SceneRepository.loadScenes(context) }

    @Test
    fun cacheWithNullCalyxLoads() {
        // Null calyx_x and calyx_z must parse as null without failing the whole cache; calyx_y is
        // a plain number for contrast.
        writeCache("""{"name": "Null Calyx", "plane_id": 1, "z": 50, "calyx_x": null, "calyx_y": 7, "calyx_z": null}""")
        val scene = load().single().scenes.single()
        assertNull(scene.calyxX)
        assertEquals(7L, scene.calyxY)
        // SceneConfig.fromScene is expected to supply 1850 when calyxZ is null, so a scene with a
        // null coordinate still yields a config.
        assertEquals(1850L, SceneConfig.fromScene(scene).calyxZ)
    }

    @Test
    fun cacheWithBadEntryIsDeletedAndBundledFileUsed() {
        // A bare string in the scenes array is not a scene object, so the whole cache is expected
        // to be rejected.
        writeCache("\"not a scene\"")
        // Rejection falls back to the bundled asset, whose planets are expected in exactly this
        // order.
        assertEquals(listOf("station", "dreamland"), load().map { it.id })
        assertFalse(cache.exists())
    }

    @Test
    fun versionAndBetaCountKeepOrDropTheCache() {
        // The version and beta count match by default, so this cache is kept and is the only
        // planet returned.
        writeCache("""{"name": "Kept"}""")
        assertEquals("cached", load().single().id)
        assertTrue(cache.exists())

        // Changing the version alone is enough to discard the cache and delete its file.
        writeCache("""{"name": "Other version"}""", version = "0.0.1")
        assertEquals("station", load().first().id)
        assertFalse(cache.exists())

        // Changing only the beta count, here to 0, also discards the cache.
        writeCache("""{"name": "Fewer betas"}""", beta = 0)
        assertEquals("station", load().first().id)
        assertFalse(cache.exists())
    }

    @Test
    fun saveRefusesNonJsonAndResetDeletesTheCache() = runBlocking {
        // Text that is not JSON is refused with false and must leave no cache file behind.
        assertFalse(SceneRepository.saveUpdatedScenesJson(context, "not json"))
        assertFalse(cache.exists())

        // Any parseable object is accepted, even one with an empty planets list.
        assertTrue(SceneRepository.saveUpdatedScenesJson(context, """{"planets": []}"""))
        assertTrue(cache.exists())
        // Reset both deletes the cache and returns the bundled planets, so the first id comes from
        // the asset.
        assertEquals("station", SceneRepository.resetToDefaultScenes(context).first().id)
        assertFalse(cache.exists())
    }

    @Test
    fun persistentJsonIsWrittenWhenAbsentAndUnreadableFileReadsAsDefaults() = runBlocking {
        // Constructing the repository creates the file when absent; comparing through
        // JSONObject.toString ignores whitespace differences.
        val repo = PersistentRepository(context)
        assertEquals(
            JSONObject(PersistentRepository.DEFAULT_PERSISTENT_JSON_STRING).toString(),
            JSONObject(repo.persistentFile.readText()).toString()
        )

        // Unparseable content must not throw; each getter below is expected to fall back to its
        // default.
        repo.persistentFile.writeText("{ broken")
        assertEquals(SceneConfig(), repo.getSceneConfig())
        assertEquals(PersistentRepository.DEFAULT_EX_RANK_CONFIGS, repo.getExRankConfigs())
        // The hotfix flag defaults to true.
        assertTrue(repo.getSendHotfix())
    }

    @Test
    fun exRankAndGlobalPassiveMergeOverTheDefaults() = runBlocking {
        val repo = PersistentRepository(context)
        // The whole root is read so that only the avatar section changes before it is saved back.
        val root = repo.readPersistentJson()
        // One entry switches an existing default off; the other uses an id absent from the
        // defaults.
        root.getJSONObject("avatar")
            .put("ex_rank", org.json.JSONArray("""[{"avatar_id": 1204, "active": false}, {"avatar_id": 9999, "active": true}]"""))
            .put("global_passive", org.json.JSONArray("""[{"id": 150602, "active": false}]"""))
        repo.savePersistentJson(root)

        // The result is still the three defaults in their own order: the first turned off, the
        // rest unchanged, and the unknown id adds nothing.
        assertEquals(listOf(false, true, true), repo.getExRankConfigs().map { it.active })
        assertEquals(listOf("JingYuan", "DanHeng IL", "Acheron"), repo.getExRankConfigs().map { it.name })
        // Global passives merge the same way: only the matching id, second of three defaults,
        // changes.
        assertEquals(listOf(true, false, true), repo.getGlobalPassives().map { it.active })
    }

    @Test
    fun saveChangesOnlyItsOwnKey() = runBlocking {
        val repo = PersistentRepository(context)
        val before = repo.readPersistentJson()
        // setServerKey rewrites the file, so every other key must come through unchanged.
        repo.setServerKey("k")
        val after = repo.readPersistentJson()
        assertEquals("k", after.getString("key"))
        // Restoring the old key makes the two roots equal only if nothing else changed, including
        // key order in toString.
        after.put("key", before.getString("key"))
        assertEquals(before.toString(), after.toString())
    }
}
