/*
 * Holds mutable teleport coordinates plus the calyx position and identifiers for one scene. It can
 * be built from a SceneItem or from JSON. It is written back to JSON under the same snake_case
 * keys that fromJsonObject reads, so a saved config round-trips.
 */
package com.teltaro.android.model

data class SceneConfig(
    // Teleport coords
    var planeId: Long = 20461L,
    var x: Long = 12080L,
    var y: Long = 393572L,
    var z: Long = 322230L,
    // Calyx coords
    var calyxX: Long = 12080L,
    var calyxY: Long = 393572L,
    var calyxZ: Long = 324030L,      // default z+1800
    // Calyx fields
    var mapLayer: Int = 1,
    var calyxGroupId: Long = 186L,
    var calyxInstId: Long = 300001L,
    var calyxEntityId: Long = 1337L,
    var calyxPropId: Long = 808L
) {
    companion object {
        /**
         * Missing calyx coordinates copy the teleport ones, except z, which sits 1800 above. For
         * example, a scene with z 322230 and no calyxZ gives 324030.
         */
        fun fromScene(s: SceneItem): SceneConfig = SceneConfig(
            planeId = s.planeId, x = s.x, y = s.y, z = s.z,
            calyxX = s.calyxX ?: s.x, calyxY = s.calyxY ?: s.y,
            calyxZ = s.calyxZ ?: (s.z + 1800),
            mapLayer = s.mapLayer,
            calyxGroupId = s.calyxGroupId, calyxInstId = s.calyxInstId,
            calyxEntityId = s.calyxEntityId, calyxPropId = s.calyxPropId
        )
        /**
         * Each absent key takes the same default as the constructor, so an empty object yields the
         * default config.
         */
        fun fromJsonObject(obj: org.json.JSONObject): SceneConfig = SceneConfig(
            planeId = obj.optLong("plane_id", 20461L),
            x = obj.optLong("x", 12080L),
            y = obj.optLong("y", 393572L),
            z = obj.optLong("z", 322230L),
            calyxX = obj.optLong("calyx_x", 12080L),
            calyxY = obj.optLong("calyx_y", 393572L),
            calyxZ = obj.optLong("calyx_z", 324030L),
            mapLayer = obj.optInt("map_layer", 1),
            calyxGroupId = obj.optLong("calyx_group_id", 186L),
            calyxInstId = obj.optLong("calyx_inst_id", 300001L),
            calyxEntityId = obj.optLong("calyx_entity_id", 1337L),
            calyxPropId = obj.optLong("calyx_prop_id", 808L)
        )
    }
    /**
     * Values are put as longs except map_layer, an Int, which fromJsonObject reads back with
     * optInt.
     */
    fun toJsonObject(): org.json.JSONObject = org.json.JSONObject().apply {
        put("plane_id", planeId); put("x", x); put("y", y); put("z", z)
        put("calyx_x", calyxX); put("calyx_y", calyxY); put("calyx_z", calyxZ)
        put("map_layer", mapLayer); put("calyx_group_id", calyxGroupId)
        put("calyx_inst_id", calyxInstId); put("calyx_entity_id", calyxEntityId)
        put("calyx_prop_id", calyxPropId)
    }
}
