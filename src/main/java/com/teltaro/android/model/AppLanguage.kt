/*
 * Supported interface languages, each pairing a short language code with its native-script label.
 */
package com.teltaro.android.model

enum class AppLanguage(val code: String, val displayName: String) {
    EN("en", "English"),
    TH("th", "ภาษาไทย"),
    ZH("zh", "简体中文")
}
