/*
 * Local usage store, built by its checked-in factory from the application context and Gson.
 */
package com.brilenia.claudmeter.data.repository

import android.content.Context
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

class LocalUsageRepository @Inject constructor(
    @ApplicationContext context: Context,
    gson: Gson
)
