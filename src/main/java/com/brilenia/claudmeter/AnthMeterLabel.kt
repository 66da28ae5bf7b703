/*
 * Draws a status marker for a label: a green dot with a faint halo, then the label text, all
 * colored from the supplied palette.
 */
package com.brilenia.claudmeter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brilenia.claudmeter.ui.theme.ThemePalette
import com.brilenia.claudmeter.ui.theme.Geist

/**
 * A row with an 8dp gap and 14/18dp start/end padding: a 13dp circle filled
 * with green at 0.18 alpha, with a solid 7dp green dot at its center, beside a
 * 15sp label.
 */
@Composable
fun AnthMeterLabel(
    palette: ThemePalette,
    label: String,
) {
    Row(
        modifier = Modifier.padding(start = 14.dp, top = 9.dp, end = 18.dp, bottom = 9.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A Box stacks its children in declaration order, so the halo is painted first and the
        // solid dot lands on top of it.
        Box(contentAlignment = Alignment.Center) {
            // With the halo 13dp wide and the dot 7dp, centering leaves a visible ring (13 − 7) /
            // 2 = 3dp wide on each side.
            Box(
                Modifier
                    .size(13.dp)
                    .background(palette.green.copy(alpha = 0.18f), CircleShape),
            )
            Box(
                Modifier
                    .size(7.dp)
                    .background(palette.green, CircleShape),
            )
        }
        // The label takes palette.ink rather than green, so only the dot carries the green tint.
        Text(text = label, color = palette.ink, fontSize = 15.sp, fontFamily = Geist)
    }
}
