package com.belravel.nba.mobile.messagecentre

/** A message of the message centre: its title, its text and when it came (epoch milliseconds). */
class MessageItem(val title: String, val alert: String, val receiveTime: Long)
