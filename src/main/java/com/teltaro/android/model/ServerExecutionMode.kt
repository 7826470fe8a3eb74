/*
 * Two ways of running the server, each with a Thai and an English display label.
 */
package com.teltaro.android.model

enum class ServerExecutionMode(val displayNameTh: String, val displayNameEn: String) {
    LOCAL_EMBEDDED("รันในเครื่อง (Local Embedded)", "Local Embedded Runtime"),
    REMOTE_SERVER("เชื่อมต่อเซิร์ฟเวอร์ภายนอก (Remote Server)", "Remote Server Connection")
}
