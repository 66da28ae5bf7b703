package com.brilenia.claudmeter

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/** Process entry point for dependency injection. */
@HiltAndroidApp(Application::class)
class ClaudmeterApp : Hilt_ClaudmeterApp()
