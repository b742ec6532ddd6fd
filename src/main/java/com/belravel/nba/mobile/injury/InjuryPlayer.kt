/*
 * Both attributes are read once at construction, and either stays null when the node lacks it.
 */
package com.belravel.nba.mobile.injury

import com.belravel.common.android.xml.Node

/** A player of an injury report, `<Injury Name Status/>`: who, and whether he plays. */
class InjuryPlayer(node: Node) {
    val name: String? = node.getAttributeWithName("Name")
    val status: String? = node.getAttributeWithName("Status")
}
