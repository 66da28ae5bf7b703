/*
 * One chat message of a message request, a role and its text.
 */
package com.brilenia.claudmeter.data.remote

data class Message(
    val role: String,
    val content: String
)
