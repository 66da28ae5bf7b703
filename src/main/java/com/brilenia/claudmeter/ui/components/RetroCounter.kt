/*
 * Draws a countdown as four green counters in a row, days through seconds, each separated by a
 * colon. CountdownDashboard turns each number into a string of at least two digits and passes it,
 * with a one-letter label, to RetroCounter. RetroCounter stacks the value in large extra-bold text
 * above the label in small, faded, uppercase text. Neither holds state, so the caller redraws by
 * passing new numbers.
 */
package com.brilenia.claudmeter.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brilenia.claudmeter.ui.theme.RetroGreen

@Composable
fun RetroCounter(
    value: String,
    label: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.padding(4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .background(Color.Transparent)
                .padding(horizontal = 8.dp, vertical = 4.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = value,
                color = RetroGreen,
                style = MaterialTheme.typography.displayLarge.copy(
                    fontSize = 32.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            )
        }
        // The label is uppercased here, so callers may pass any case. At 60% alpha it reads as a
        // dimmer caption under the value.
        Text(
            text = label.uppercase(),
            color = RetroGreen.copy(alpha = 0.6f),
            fontSize = 9.sp,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

@Composable
fun CountdownDashboard(
    days: Int,
    hours: Int,
    minutes: Int,
    seconds: Int,
    modifier: Modifier = Modifier
) {
    Row(
        modifier = modifier.wrapContentWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // padStart only widens short strings: 7 becomes "07", 123 stays "123" and -5 stays "-5",
        // so values are never cut to two digits.
        RetroCounter(value = days.toString().padStart(2, '0'), label = "D")
        // The 12dp bottom padding raises the colon within the vertically centered row, so it sits
        // level with the digits rather than midway between digits and label.
        Text(":", color = RetroGreen, fontSize = 20.sp, modifier = Modifier.padding(bottom = 12.dp))
        RetroCounter(value = hours.toString().padStart(2, '0'), label = "H")
        Text(":", color = RetroGreen, fontSize = 20.sp, modifier = Modifier.padding(bottom = 12.dp))
        RetroCounter(value = minutes.toString().padStart(2, '0'), label = "M")
        Text(":", color = RetroGreen, fontSize = 20.sp, modifier = Modifier.padding(bottom = 12.dp))
        RetroCounter(value = seconds.toString().padStart(2, '0'), label = "S")
    }
}
