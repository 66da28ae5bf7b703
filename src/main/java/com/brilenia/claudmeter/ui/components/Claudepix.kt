/*
 * Draws an animated pixel creature on a square Compose canvas. The frame list that
 * ClaudepixLibrary returns for the given percent and offline flag is stepped by a coroutine, which
 * waits out each frame's delay scaled by speedFactor and then advances a shared frame index. Each
 * recomposition reads that index to pick the grid to paint. An empty list, or a frame with a null
 * grid, falls back to the static CREATURE grid.
 */
package com.brilenia.claudmeter.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlinx.coroutines.delay

/**
 * Grids are read by row then column from 0 until this value, so every grid must be at least 20 by
 * 20.
 */
private const val GRID_SIZE = 20

/**
 * Any cell value other than BODY or EYE, such as 0, is left unpainted.
 */
private const val BODY = 1

private const val EYE = 2

/**
 * Render a Claudepix from a 20×20 grid.
 * BODY cells are drawn in [color] with a thin dark outline; EYE cells
 * are drawn in near-black. Animated frames cycle through the animation
 * list, each frame's stored millisecond delay being divided by speedFactor.
 */
@Composable
fun Claudepix(
    percent: Int,
    isOffline: Boolean = false,
    speedFactor: Float = 1f,
    color: Color = Color(0xFFCD7F6A),
    modifier: Modifier = Modifier,
) {
    val anim = remember(percent, isOffline) {
        ClaudepixLibrary.getAnimation(percent, isOffline)
    }
    // Keyed on anim, so switching to a new animation restarts at frame 0, while a speedFactor
    // change keeps the current frame.
    val frameIdx = remember(anim) { mutableIntStateOf(0) }

    LaunchedEffect(anim, speedFactor) {
        if (anim.isEmpty()) return@LaunchedEffect
        while (true) {
            val frame = anim[frameIdx.intValue % anim.size]
            // delay floor of 16 ms
            val delayMs = (frame.first.toFloat() / speedFactor).toLong().coerceAtLeast(16)
            delay(delayMs)
            frameIdx.intValue = (frameIdx.intValue + 1) % anim.size
        }
    }

    val currentGrid: Array<IntArray> = if (anim.isEmpty()) {
        ClaudepixLibrary.CREATURE
    } else {
        // The modulo keeps the index inside the current list.
        anim[frameIdx.intValue % anim.size].second ?: ClaudepixLibrary.CREATURE
    }

    Box(modifier = modifier.aspectRatio(1f), contentAlignment = Alignment.TopStart) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Only the width is used because aspectRatio(1f) makes the height equal; a 200 px
            // canvas gives 10 px cells.
            val cellPx = size.width / GRID_SIZE
            val outlinePx = 1f
            for (r in 0 until GRID_SIZE) {
                for (c in 0 until GRID_SIZE) {
                    when (currentGrid[r][c]) {
                        BODY -> {
                            val tl = Offset(c * cellPx, r * cellPx)
                            // The fill is drawn before the stroke so the outline stays visible on
                            // top.
                            drawRect(color, topLeft = tl, size = Size(cellPx, cellPx))
                            // 1px dark outline around each body cell.
                            drawRect(
                                color = Color.Black.copy(alpha = 0.35f),
                                topLeft = tl,
                                size = Size(cellPx, cellPx),
                                style = Stroke(width = outlinePx),
                            )
                        }
                        EYE -> {
                            val tl = Offset(c * cellPx, r * cellPx)
                            drawRect(Color(0xFF0F0F0F), topLeft = tl, size = Size(cellPx, cellPx))
                        }
                    }
                }
            }
        }
    }
}
