/*
 * Reads the stored JSON back through a Gson TypeToken so the generic element type is kept. With
 * nothing stored it returns an empty list, and it makes a fresh Gson on every call.
 */
package com.belravel.nba.mobile.messagecentre

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The store of the push messages the device received, kept in shared preferences ("Message centre",
 * key "messages") as a JSON list of {title, alert, receiveTime}, in the order they came.
 */
object MessageCache {
    fun retrieveMessageList(context: Context): List<MessageItem> {
        val json = context.getSharedPreferences("Message centre", Context.MODE_PRIVATE).getString("messages", null) ?: return emptyList()
        return Gson().fromJson(json, object : TypeToken<List<MessageItem>>() {}.type)
    }
}
