/*
 * The mood the mascots show for a usage reading, from calm to failing.
 */
package com.brilenia.claudmeter.domain.model

enum class MascotStatus { IDLE, HAPPY, WARNING, ERROR }
