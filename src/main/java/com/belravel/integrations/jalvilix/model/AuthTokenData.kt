/*
 * Reads the access token from the VideoToken child of an XML node.
 */
package com.belravel.integrations.jalvilix.model

import com.belravel.common.android.xml.Node

class AuthTokenData(node: Node) {
    var accessToken: String = node.getTextForChild("VideoToken")
}
