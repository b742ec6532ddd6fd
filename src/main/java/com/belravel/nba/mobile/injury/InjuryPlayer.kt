package com.belravel.nba.mobile.injury

import com.belravel.common.android.xml.Node

/** A player of an injury report, `<Injury .../>` (nothing reads its fields yet). */
class InjuryPlayer(node: Node)
