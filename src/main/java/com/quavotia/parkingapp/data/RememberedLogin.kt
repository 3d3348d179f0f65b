/*
 * Keeps one email and password pair in a private preferences file. The getters read it fresh on
 * each access, save writes both keys, and clear empties the whole file.
 */
package com.quavotia.parkingapp.data

import android.content.Context

/** The sign-in form's "remember me": the last email and password, kept on this device. */
class RememberedLogin(context: Context) {
    private val prefs = context.getSharedPreferences("remembered_login", Context.MODE_PRIVATE)

    val email: String? get() = prefs.getString(KEY_EMAIL, null)
    val password: String? get() = prefs.getString(KEY_PASSWORD, null)

    fun save(email: String, password: String) {
        // apply() updates memory at once and writes to disk in the background.
        prefs.edit().putString(KEY_EMAIL, email).putString(KEY_PASSWORD, password).apply()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_EMAIL = "email"
        const val KEY_PASSWORD = "password"
    }
}
