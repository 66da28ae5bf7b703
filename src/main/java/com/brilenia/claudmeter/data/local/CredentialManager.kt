/*
 * Keeps one set of credentials as a JSON string under a single key in encrypted shared
 * preferences. Save serializes with Gson and writes synchronously. Load parses the JSON back and
 * returns null when the key is missing or parsing fails, so callers get a parsed object or
 * nothing.
 */
package com.brilenia.claudmeter.data.local

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import com.brilenia.claudmeter.domain.model.ClaudeCredentials
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CredentialManager @Inject constructor(
    @ApplicationContext context: Context,
    private val gson: Gson // Injected via Hilt
) {
    /**
     * AES-256-GCM master key from the Android keystore that protects the keys used to encrypt this
     * preference file.
     */
    private val masterKey = MasterKey.Builder(context)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()

    private val sharedPrefs: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "secure_creds",
        masterKey,
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, // Encrypts keys
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM // Encrypts values
    )

    fun saveCredentials(creds: ClaudeCredentials) {
        // Serialize to JSON for storage - using commit() for synchronous save
        val json = gson.toJson(creds)
        sharedPrefs.edit().putString("json_creds", json).commit()
    }

    fun loadCredentials(): ClaudeCredentials? {
        // A missing entry returns null here, before Gson runs.
        val json = sharedPrefs.getString("json_creds", null) ?: return null
        return try {
            gson.fromJson(json, ClaudeCredentials::class.java)
        } catch (e: Exception) {
            null
        }
    }

    fun clear() {
        sharedPrefs.edit().remove("json_creds").commit()
    }
    
    /**
     * True once anything is stored under the key, even data that loadCredentials cannot parse.
     */
    fun hasCredentials(): Boolean {
        return sharedPrefs.contains("json_creds")
    }
}
