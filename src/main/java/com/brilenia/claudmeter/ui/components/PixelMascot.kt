/*
 * Draws two animated pixel-art mascots on a Compose Canvas. Each composable runs an infinite
 * transition that sweeps a float forward and back. It then walks a character or integer grid and
 * draws one rectangle per filled cell, sized from the canvas width and shifted down by the
 * animated value. StatusMascot takes its body color from MascotStatus, while AntropicMascot takes
 * its color and speed from the caller.
 */
package com.brilenia.claudmeter.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.brilenia.claudmeter.domain.model.MascotStatus
import com.brilenia.claudmeter.ui.theme.RetroGreen
import kotlin.math.roundToInt

/**
 * Retro pixel robot mascot.
 * Reacts based on the current MascotStatus.
 */
@Composable
fun StatusMascot(
    status: MascotStatus,
    modifier: Modifier = Modifier.size(200.dp)
) {
    val infiniteTransition = rememberInfiniteTransition(label = "mascot_animation")
    
    // Sweeps smoothly from 0 to 4 over 1000 ms and back. The value is added straight to the y
    // coordinate as raw pixels, not dp, so the robot drifts by up to 4 px whatever the canvas
    // size.
    val bounce by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 4f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "bounce"
    )

    Canvas(modifier = modifier) {
        // Divides the width into a 16-unit grid. The 12-wide rows are drawn at columns 2 to 13 and
        // rows 4 to 11, so a 200 dp canvas gives 12.5 dp cells.
        val unit = size.width / 16
        
        // Pixel Map for Robot
        val robot = listOf(
            "    XXXX    ",
            "   X    X   ",
            "  X  O  O X ",
            "  X       X ",
            "  X  ---  X ",
            "   X     X  ",
            "    XXXXX   ",
            "   X     X  "
        )

        // Only WARNING switches the body to red. Every other status keeps RetroGreen.
        val colorMain = when (status) {
            MascotStatus.WARNING -> Color.Red
            else -> RetroGreen
        }
        
        // Spaces fall through the when below and draw nothing, so only X, O and - cells move with
        // the bounce.
        robot.forEachIndexed { y, row ->
            row.forEachIndexed { x, char ->
                val offset = bounce.takeIf { char != ' ' } ?: 0f
                val topLeft = Offset((x + 2) * unit, (y + 4) * unit + offset)
                // '-' draws a half-height white bar, 'O' a full white square and 'X' a
                // body-colored square. Any other character is skipped.
                when (char) {
                    '-' -> drawRect(
                        color = Color.White,
                        topLeft = topLeft,
                        size = Size(unit, unit / 2)
                    )
                    'O' -> drawRect(
                        color = Color.White,
                        topLeft = topLeft,
                        size = Size(unit, unit)
                    )
                    'X' -> drawRect(
                        color = colorMain,
                        topLeft = topLeft,
                        size = Size(unit, unit)
                    )
                }
            }
        }
    }
}

/**
 * Blocky retro pixel-art mascot.
 * 
 * @param speedFactor 1.0 = Normal. Higher values = faster jumping.
 * @param color Fill color of the body pixels.
 */
@Composable
fun AntropicMascot(
    modifier: Modifier = Modifier.size(48.dp),
    color: Color = Color(0xFFD9826A), 
    speedFactor: Float = 1.0f
) {
    val infiniteTransition = rememberInfiniteTransition(label = "antropic_mascot_idle")
    // Each half-cycle lasts 800 / speedFactor ms, truncated to an Int. For example, a speedFactor
    // of 2 gives 400 ms up and 400 ms down.
    val bounce by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = (800 / speedFactor).toInt(), // Dynamic timing loop
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Reverse
        ),
        label = "shift"
    )

    // Grid definition of an icon/mascot 11x8
    val pixelGrid = listOf(
        listOf(0,1,1,0,0,0,0,0,1,1,0),
        listOf(0,1,1,1,1,1,1,1,1,1,0),
        listOf(1,1,1,1,1,1,1,1,1,1,1),
        listOf(1,1,2,1,1,1,1,1,2,1,1), 
        listOf(1,1,2,1,1,1,1,1,2,1,1),
        listOf(1,1,1,1,1,1,1,1,1,1,1),
        listOf(1,1,1,1,1,1,1,1,1,1,1),
        listOf(1,1,0,1,0,0,0,1,0,1,1)  
    )

    // Dark eye color for contrast
    val eyeColor = Color(0xFF1A1410)

    Canvas(modifier = modifier) {
        // The grid is 11 columns wide, so it spans the full width. Its 8 rows take 8/11 of that
        // width in height, which on a square canvas leaves the bottom strip empty.
        val pixelSize = size.width / 11f
        // Rounding snaps the smooth 0 to 1 sweep to two positions. Values below 0.5 give 0 and the
        // rest give 1 dp, so the mascot hops instead of gliding.
        val dy = bounce.roundToInt().dp.toPx() // Jumps between 0 and 1 dp
        
        pixelGrid.forEachIndexed { y, row ->
            row.forEachIndexed { x, colorCode ->
                val px = x * pixelSize
                val py = y * pixelSize + dy
                
                // Code 0 draws nothing, leaving the gaps between ears and legs transparent.
                when (colorCode) {
                    // The extra 0.5 px overlaps neighbouring cells, hiding seams that fractional
                    // pixelSize values could leave between them.
                    1 -> drawRect(
                        color = color,
                        topLeft = Offset(px, py),
                        size = Size(pixelSize + 0.5f, pixelSize + 0.5f)
                    )
                    2 -> drawRect( // Eyes
                        color = eyeColor, 
                        topLeft = Offset(px, py),
                        size = Size(pixelSize + 0.5f, pixelSize + 0.5f)
                    )
                }
            }
        }
    }
}
