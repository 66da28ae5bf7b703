package com.brilenia.claudmeter

import dagger.hilt.android.HiltAndroidApp

/** Process entry point for dependency injection. */
@HiltAndroidApp
class ClaudmeterApp : Hilt_ClaudmeterApp()
