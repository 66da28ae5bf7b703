/*
 * Keeps the dashboard's UI state in one StateFlow and feeds it from a polling loop. Each pass
 * fetches usage from the repository, derives a mascot status, and pushes the result to both the UI
 * state and the local HTTP file server. The server starts when the ViewModel is built. Its upload
 * callback marks the server as stopped and forces a refresh, which also restarts the polling
 * timer. Settings actions only copy single fields into the state.
 */
package com.brilenia.claudmeter.presentation

import androidx.compose.ui.graphics.Color
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.brilenia.claudmeter.data.remote.HttpFileServer
import com.brilenia.claudmeter.data.repository.UsageRepository
import com.brilenia.claudmeter.domain.model.MascotStatus
import com.brilenia.claudmeter.domain.model.UsageData
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DashboardViewModel @Inject constructor(
    private val repository: UsageRepository,
    private val fileServer: HttpFileServer
) : ViewModel() {

    private val _uiState = MutableStateFlow(DashboardUiState())
    val uiState: StateFlow<DashboardUiState> = _uiState.asStateFlow()

    private var pollingJob: Job? = null

    init {
        setupServer()
        startPolling()
    }

    private fun setupServer() {
        // Runs on each upload. It marks the server as not running, then refreshes so the dashboard
        // shows new data without waiting for the timer.
        fileServer.setOnUploadCallback {
            _uiState.update { it.copy(isServerActive = false) }
            forceRefresh()
        }
        fileServer.start()
        _uiState.update { it.copy(serverUrl = fileServer.getServerUrl(), pairCode = fileServer.pairCode) }
    }

    private fun startPolling() {
        pollingJob?.cancel()
        // The previous job is cancelled first, so at most one loop runs. The delay reads
        // pollingInterval on every pass, so a changed interval applies from the next wait.
        pollingJob = viewModelScope.launch {
            while (true) {
                refreshData()
                delay(_uiState.value.pollingInterval)
            }
        }
    }

    private suspend fun refreshData() {
        _uiState.update { it.copy(isLoading = true) }
        val updatedData = try {
            val data = repository.getUsage()

            // Logica di selezione stato
            val maxPct = max(data.sessionPercent, data.weeklyPercent)
            // The checks run in order. A failure wins unless its error is MISSING_CREDS, which
            // falls through to the thresholds. For example, session 40 and weekly 90 give a max of
            // 90, which is WARNING, while 60 and 10 give HAPPY.
            val status = when {
                !data.ok && data.error != "MISSING_CREDS" -> MascotStatus.ERROR
                maxPct >= 85 -> MascotStatus.WARNING
                maxPct >= 50 -> MascotStatus.HAPPY
                else -> MascotStatus.IDLE
            }

            data.copy(status = status)
        } catch (e: CancellationException) {
            throw e // a cancelled poll is no failure of the probe
        } catch (e: Exception) {
            UsageData(
                ok = false,
                sessionPercent = 100,
                weeklyPercent = 100,
                error = e.localizedMessage ?: "Unknown error",
                status = MascotStatus.ERROR
            )
        }

        // Sincronizzazione con il server HTTP e UI
        fileServer.updateUsage(updatedData)
        _uiState.update { it.copy(data = updatedData, isLoading = false) }
    }

    override fun onCleared() {
        super.onCleared()
        // The server started in init is stopped here, while the polling job ends with
        // viewModelScope.
        fileServer.stop()
    }

    // --- Actions ---
    fun setSpeed(newSpeed: Float) = _uiState.update { it.copy(animationSpeed = newSpeed) }
    fun toggleSettings() = _uiState.update { it.copy(isSettingsOpen = !it.isSettingsOpen) }
    fun setTheme(newTheme: AppTheme) = _uiState.update { it.copy(selectedTheme = newTheme) }
    fun setAccentColor(color: Color) = _uiState.update { it.copy(accentColor = color) }
    fun setProgressBarColor(color: Color) = _uiState.update { it.copy(progressBarColor = color) }
    fun toggleHotColor(enabled: Boolean) = _uiState.update { it.copy(isHotColorEnabled = enabled) }

    fun restartServer() {
        fileServer.start()
        _uiState.update { it.copy(isServerActive = true, serverUrl = fileServer.getServerUrl()) }
    }

    // --- Easter Egg Logic ---
    private var mascotTapCount = 0
    private val mascotStates = listOf("Baking", "Thinking", "Cooking", "Cooked", "Cooling", "Idle")

    fun onMascotClicked() {
        mascotTapCount++
        if (mascotTapCount >= 17) {
            _uiState.update { it.copy(isSettingsOpen = true) }
            mascotTapCount = 0
        }
        cycleMascotStatus()
    }

    fun cycleMascotStatus() {
        _uiState.update { state ->
            val currentIndex = mascotStates.indexOf(state.currentMascotStatus)
            val nextIndex = (currentIndex + 1) % mascotStates.size
            state.copy(currentMascotStatus = mascotStates[nextIndex])
        }
    }

    fun forceRefresh() {
        // The new polling loop refreshes again before its first delay, so the full interval is
        // counted from that second fetch.
        viewModelScope.launch {
            refreshData()
            startPolling() // Resetta il timer
        }
    }
}
