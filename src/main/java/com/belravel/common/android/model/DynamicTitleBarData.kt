/*
 * Reads a title bar's left, middle and right slots from a Style node, once, at construction. Each
 * slot's view type is parsed into Type. Its image link and its tap link are kept as the text the
 * node gives for the matching child.
 */
package com.belravel.common.android.model

import com.belravel.common.android.xml.Node

/**
 * A title bar described by a feed's Style node: for each slot (left, middle, right) its view
 * type (TitleBar<Slot>LocationType), the image it shows (TitleBar<Slot>ImageUrl) and the link
 * a tap on it opens (TitleBar<Slot>ImageClickUrl); Slot is Left, Mid or Right.
 */
class DynamicTitleBarData(styleNode: Node) {
    enum class Type {
        GENERIC, WORDMARK, NONE;

        companion object {
            /**
             * Matching trims the value and ignores case, and a missing or unknown value gives
             * NONE. For example, " Wordmark " becomes WORDMARK and "logo" becomes NONE.
             */
            fun fromString(value: String?): Type = values().firstOrNull { it.name.equals(value?.trim(), true) } ?: NONE
        }
    }

    val leftViewType = Type.fromString(styleNode.getTextForChild("TitleBarLeftLocationType"))
    val middleViewType = Type.fromString(styleNode.getTextForChild("TitleBarMidLocationType"))
    val rightViewType = Type.fromString(styleNode.getTextForChild("TitleBarRightLocationType"))
    val leftImageUrl: String? = styleNode.getTextForChild("TitleBarLeftImageUrl")
    val middleImageUrl: String? = styleNode.getTextForChild("TitleBarMidImageUrl")
    val rightImageUrl: String? = styleNode.getTextForChild("TitleBarRightImageUrl")
    val leftImageClickUrl: String = styleNode.getTextForChild("TitleBarLeftImageClickUrl")
    val middleImageClickUrl: String = styleNode.getTextForChild("TitleBarMidImageClickUrl")
    val rightImageClickUrl: String = styleNode.getTextForChild("TitleBarRightImageClickUrl")
}
