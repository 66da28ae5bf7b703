package com.brilenia.claudmeter.data.local

import android.content.Context
import com.brilenia.claudmeter.di.AppModule
import com.brilenia.claudmeter.domain.model.ClaudeCredentials
import com.brilenia.claudmeter.domain.model.ClaudeOauth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
class CredentialManagerTest {
    @Before
    fun installKeystore() = AndroidKeyStoreStandIn.install()

    @Test
    fun credentialsRoundTripEncryptedAndClear() {
        val app = RuntimeEnvironment.getApplication()
        val manager = CredentialManager_Factory.newInstance(app, AppModule.provideGson())
        assertFalse(manager.hasCredentials())
        assertNull(manager.loadCredentials())

        val creds = ClaudeCredentials(ClaudeOauth("secret-access", "secret-refresh", "1900000000"))
        manager.saveCredentials(creds)
        assertTrue(manager.hasCredentials())
        assertEquals(creds, manager.loadCredentials())
        val stored = app.getSharedPreferences("secure_creds", Context.MODE_PRIVATE).all
        assertTrue(stored.isNotEmpty())
        assertFalse(stored.toString().contains("secret-access"))

        manager.clear()
        assertFalse(manager.hasCredentials())
        assertNull(manager.loadCredentials())
    }
}
