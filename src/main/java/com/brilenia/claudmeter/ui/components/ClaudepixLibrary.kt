/*
 * The Claudepix creature as a 20x20 grid (0 empty, 1 body, 2 eye) and the frame lists that
 * Claudepix steps through: each frame is its delay in milliseconds and its grid, where a null grid
 * stands for the plain CREATURE. Higher usage makes the creature hop and blink faster; offline it
 * sits slumped with its eyes shut.
 */
package com.brilenia.claudmeter.ui.components

object ClaudepixLibrary {
    private val ROWS = listOf(
        "....................",
        "....................",
        "....................",
        "....##........##....",
        "....###......###....",
        "....############....",
        "...##############...",
        "...###EE####EE###...",
        "...###EE####EE###...",
        "...##############...",
        "...##############...",
        "..################..",
        "..################..",
        "...##############...",
        "...##############...",
        "....############....",
        "....##..####..##....",
        "....##..####..##....",
        "....................",
        "....................",
    )

    val CREATURE: Array<IntArray> = grid(ROWS)

    /** Eyes shut: the eye cells painted as body. */
    private val BLINK: Array<IntArray> = grid(ROWS.map { it.replace('E', '#') })

    /** The creature one row higher, mid-hop. */
    private val HOP: Array<IntArray> = grid(ROWS.drop(1) + ROWS.first())

    /** Eyes shut and one row lower: asleep while offline. */
    private val ASLEEP: Array<IntArray> = grid(listOf(ROWS.last()) + ROWS.dropLast(1).map { it.replace('E', '#') })

    fun getAnimation(percent: Int, isOffline: Boolean): List<Pair<Long, Array<IntArray>?>> {
        if (isOffline) return listOf(1500L to ASLEEP, 1500L to ASLEEP)
        return when {
            percent >= 85 -> listOf(120L to null, 120L to HOP, 120L to null, 120L to HOP, 200L to BLINK)
            percent >= 50 -> listOf(400L to null, 250L to HOP, 400L to null, 150L to BLINK)
            else -> listOf(1800L to null, 180L to BLINK)
        }
    }

    private fun grid(rows: List<String>): Array<IntArray> = Array(rows.size) { r ->
        IntArray(rows[r].length) { c ->
            when (rows[r][c]) {
                '#' -> 1
                'E' -> 2
                else -> 0
            }
        }
    }
}
