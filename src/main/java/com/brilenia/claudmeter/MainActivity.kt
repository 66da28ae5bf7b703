package com.brilenia.claudmeter

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.brilenia.claudmeter.presentation.DashboardViewModel
import com.brilenia.claudmeter.ui.DashboardScreen
import dagger.hilt.android.AndroidEntryPoint

/** The launcher activity: takes DashboardViewModel from Hilt and shows the dashboard. */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    private val viewModel: DashboardViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { DashboardScreen(viewModel) }
    }
}
