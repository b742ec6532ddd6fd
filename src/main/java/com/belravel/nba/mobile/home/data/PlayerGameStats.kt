package com.belravel.nba.mobile.home.data

import com.belravel.common.android.xml.Node

/** A game's player stats feed (nothing reads its fields yet). */
class PlayerGameStats(node: Node)
