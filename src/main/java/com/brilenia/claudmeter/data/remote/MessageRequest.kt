/*
 * JSON body for the messages endpoint, where SerializedName maps fields to keys such as
 * max_tokens.
 */
package com.brilenia.claudmeter.data.remote

import com.google.gson.annotations.SerializedName

data class MessageRequest(
    @SerializedName("model") val model: String,
    @SerializedName("max_tokens") val maxTokens: Int,
    @SerializedName("messages") val messages: List<Message>
)
