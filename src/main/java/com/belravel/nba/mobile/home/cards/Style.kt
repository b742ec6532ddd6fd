/*
 * Holds the look of one card as read from an XML style node: raw strings for colors, image URLs
 * and types, a set of boolean display switches, a list of presets and four size enums. The Node
 * constructor reads each child once. Flags that are absent from the node take a fixed per-flag
 * default, and each size enum stays LOW unless its text names a constant exactly. The copy
 * constructor duplicates a parsed instance so that a caller can change its var fields without
 * touching the source. Colors stay as strings until a getter turns them into an int using a
 * Context and a fallback color resource.
 */
package com.belravel.nba.mobile.home.cards

import android.content.Context
import android.text.TextUtils
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.util.DLog
import com.belravel.common.android.xml.Node
import com.belravel.nfl.titans.R

class Style {

    /**
     * Each size enum carries an amount in dp. The Node constructor picks the constant by its exact
     * name, so the text HIGH gives 30 here and 30 for the vertical margin, but only 20 for the
     * media thumb radius.
     */
    enum class CardHorizontalMargin(val marginInDp: Int) {
        NONE(0),
        LOW(10),
        MEDIUM(20),
        HIGH(30)
    }

    enum class CardVerticalMargin(val marginInDp: Int) {
        NONE(0),
        LOW(8),
        MEDIUM(20),
        HIGH(30)
    }

    enum class CardCornerRadius(val radiusInDp: Int) {
        NONE(0),
        LOW(4),
        MEDIUM(20),
        HIGH(30)
    }

    enum class CardMediaThumbRadius(val radiusInDp: Int) {
        NONE(0),
        LOW(4),
        MEDIUM(15),
        HIGH(20)
    }

    /**
     * This is the text of the Preset child that has no OverrideCondition. If several such children
     * exist, the loop keeps the last one. It stays empty when there is none. It is a var, so it
     * can be reassigned after parsing.
     */
    var defaultPreset = ""
    val backgroundType: String
    val viewType: String
    val headerType: String
    val decoratorIconUrl: String
    val backgroundImageUrl: String
    val magnificationEffectEnabled: Boolean
    val showPageControl: Boolean
    val headerImageUrl: String
    private val backgroundColor: String
    private val cardBGColor: String
    val accessibilityText: String
    private val cardPrimaryTextColor: String
    private val cardSecondaryTextColor: String
    private val cardThirdTextColor: String
    private val cardPrimaryTintColor: String
    private val cardSecondaryTintColor: String
    private val cardPrimaryTintTextColor: String
    private val cardTertiaryTintColor: String
    private val cardBorderColor: String
    private val titlebarTextColor: String
    private val titlebarBackgroundColor: String
    private val cardHeaderTextColor: String
    val sponsorLogoUrl: String
    /**
     * cardBackgroundImageUrl, cardImage, shadowVisible and viewShadowVisible are vars with no
     * initializer. Both constructors must assign them, as they must every val declared here, or
     * the class will not compile.
     */
    var cardBackgroundImageUrl: String
    var cardImage: String
    val mediaTypeIndicatorLabel: String
    val showMediaTypeLabel: Boolean
    val showDate: Boolean
    val showStandingsRank: Boolean
    val showTitlebar: Boolean
    val useCustomFont: Boolean
    val showShareButton: Boolean
    val showTitleUppercase: Boolean
    val showMediaDescription: Boolean
    val showMediaAuthor: Boolean
    val largeMediaTypeIndicatorEnabled: Boolean
    var shadowVisible: Boolean
    var viewShadowVisible: Boolean
    val opposingTeamColorsEnabled: Boolean
    val inlineVideoEnabled: Boolean
    val inlineAudioEnabled: Boolean
    val mediaBoldTypeIndicator: Boolean
    val mediaBoldDateLabel: Boolean
    val liveIndicatorEnabled: Boolean
    val settingsStyleEnabled: Boolean
    /**
     * This list holds only the presets that have a non-empty OverrideCondition. It is kept in
     * CardPreset's natural order after parsing.
     */
    val availablePresets: MutableList<CardPreset>

    /**
     * These start at LOW and change only when a constructor assigns them. In the Node constructor,
     * an unknown or misspelled name leaves LOW in place, for example 10 dp for the horizontal
     * margin.
     */
    var cardHorizontalMargin = CardHorizontalMargin.LOW
    var cardVerticalMargin = CardVerticalMargin.LOW
    var cardCornerRadius = CardCornerRadius.LOW
    var cardMediaThumbRadius = CardMediaThumbRadius.LOW

    /**
     * Builds a style from a parsed XML node. Plain strings are stored as read, flags are resolved
     * against defaults, presets are split and sorted, and sizes are mapped to enums last, each in
     * its own try block.
     */
    constructor(styleNode: Node) {
        this.backgroundType = styleNode.getTextForChild("BackgroundType")
        this.viewType = styleNode.getTextForChild("ViewType")
        this.headerType = styleNode.getTextForChild("HeaderStyle")
        this.decoratorIconUrl = styleNode.getTextForChild("DecoratorIcon")
        this.backgroundImageUrl = styleNode.getTextForChild("BackgroundImage")
        // Unlike the flags below, this one is read with no presence check, so its value for a
        // missing child comes from getBooleanChildWithName alone.
        this.magnificationEffectEnabled = styleNode.getBooleanChildWithName("MagnificationEffectEnabled")
        this.headerImageUrl = styleNode.getTextForChild("HeaderImage")
        this.backgroundColor = styleNode.getTextForChild("BackgroundColor")
        this.cardBGColor = styleNode.getTextForChild("CardBackgroundColor")
        this.accessibilityText = styleNode.getTextForChild("AccessibilityText")
        this.cardPrimaryTextColor = styleNode.getTextForChild("CardPrimaryTextColor")
        this.cardSecondaryTextColor = styleNode.getTextForChild("CardSecondaryTextColor")
        this.cardThirdTextColor = styleNode.getTextForChild("CardTertiaryTextColor")
        this.cardPrimaryTintColor = styleNode.getTextForChild("CardPrimaryTintColor")
        this.cardSecondaryTintColor = styleNode.getTextForChild("CardSecondaryTintColor")
        this.cardPrimaryTintTextColor = styleNode.getTextForChild("CardPrimaryTintTextColor")
        this.cardTertiaryTintColor = styleNode.getTextForChild("CardTertiaryTintColor")
        this.cardBorderColor = styleNode.getTextForChild("CardBorderColor")
        this.titlebarTextColor = styleNode.getTextForChild("TitleBarTextColor")
        this.titlebarBackgroundColor = styleNode.getTextForChild("TitleBarBackgroundColor")
        this.cardHeaderTextColor = styleNode.getTextForChild("CardHeaderTextColor")
        this.sponsorLogoUrl = styleNode.getTextForChild("SponsorImageUrl")
        this.cardBackgroundImageUrl = styleNode.getTextForChild("CardBackgroundImageUrl")
        this.cardImage = styleNode.getTextForChild("PresetBackgroundImageUrl")
        this.mediaTypeIndicatorLabel = styleNode.getTextForChild("TypeIndicatorOverrideLabel")
        // For each flag, a child is read only if it is present; otherwise the literal in the else
        // branch applies. The defaults differ: with no ShowDate child, showDate is true, while
        // with no CustomFontEnabled child, useCustomFont is false. Keep each else branch as it is
        // when editing.
        this.showMediaTypeLabel = if (styleNode.hasChildWithName("ShowMediaTypeLabel")) styleNode.getBooleanChildWithName("ShowMediaTypeLabel") else true
        this.showDate = if (styleNode.hasChildWithName("ShowDate")) styleNode.getBooleanChildWithName("ShowDate") else true
        this.showStandingsRank = if (styleNode.hasChildWithName("ShowRank")) styleNode.getBooleanChildWithName("ShowRank") else true
        this.showTitlebar = if (styleNode.hasChildWithName("TitleBarVisible")) styleNode.getBooleanChildWithName("TitleBarVisible") else true
        this.useCustomFont = if (styleNode.hasChildWithName("CustomFontEnabled")) styleNode.getBooleanChildWithName("CustomFontEnabled") else false
        this.showShareButton = if (styleNode.hasChildWithName("ShowShareButton")) styleNode.getBooleanChildWithName("ShowShareButton") else true
        this.shadowVisible = if (styleNode.hasChildWithName("ShadowVisible")) styleNode.getBooleanChildWithName("ShadowVisible") else false
        this.viewShadowVisible = if (styleNode.hasChildWithName("ViewShadowVisible")) styleNode.getBooleanChildWithName("ViewShadowVisible") else false
        this.largeMediaTypeIndicatorEnabled = if (styleNode.hasChildWithName("LargeTypeIndicatorEnabled")) styleNode.getBooleanChildWithName("LargeTypeIndicatorEnabled") else false
        this.showPageControl = if (styleNode.hasChildWithName("PageControlVisible")) styleNode.getBooleanChildWithName("PageControlVisible") else true
        this.showTitleUppercase = if (styleNode.hasChildWithName("ShowTitleUppercase")) styleNode.getBooleanChildWithName("ShowTitleUppercase") else false
        this.showMediaAuthor = if (styleNode.hasChildWithName("ShowMediaAuthor")) styleNode.getBooleanChildWithName("ShowMediaAuthor") else true
        this.showMediaDescription = if (styleNode.hasChildWithName("ShowMediaDescription")) styleNode.getBooleanChildWithName("ShowMediaDescription") else true
        this.opposingTeamColorsEnabled = if (styleNode.hasChildWithName("OpposingTeamColorsEnabled")) styleNode.getBooleanChildWithName("OpposingTeamColorsEnabled") else false
        this.inlineVideoEnabled = if (styleNode.hasChildWithName("InlineVideoEnabled")) styleNode.getBooleanChildWithName("InlineVideoEnabled") else false
        this.inlineAudioEnabled = if (styleNode.hasChildWithName("InlineAudioEnabled")) styleNode.getBooleanChildWithName("InlineAudioEnabled") else false
        this.mediaBoldTypeIndicator = if (styleNode.hasChildWithName("MediaBoldTypeIndicator")) styleNode.getBooleanChildWithName("MediaBoldTypeIndicator") else true
        this.mediaBoldDateLabel = if (styleNode.hasChildWithName("MediaBoldDateLabel")) styleNode.getBooleanChildWithName("MediaBoldDateLabel") else true
        this.liveIndicatorEnabled = if (styleNode.hasChildWithName("LiveIndicatorEnabled")) styleNode.getBooleanChildWithName("LiveIndicatorEnabled") else true
        this.settingsStyleEnabled = if (styleNode.hasChildWithName("SettingsStyleEnabled")) styleNode.getBooleanChildWithName("SettingsStyleEnabled") else false
        // This must be set before the loop below adds to it, because a val has to be assigned
        // before use.
        availablePresets = mutableListOf()
        for (node in styleNode.getChildWithName("Presets").getChildrenWithName("Preset")) {
            // TextUtils.isEmpty treats a missing (null) attribute and an empty one alike. Either
            // way, the node is taken as the default preset rather than an override.
            if (TextUtils.isEmpty(node.getAttributeWithName("OverrideCondition")))
                // Assigning here rather than appending means the last unconditioned Preset
                // overwrites any earlier ones.
                this.defaultPreset = node.text
            else
                availablePresets.add(CardPreset(node))
        }
        // sort() requires CardPreset to be Comparable. The order therefore comes from its
        // compareTo, and elements that compare equal keep their document order.
        availablePresets.sort()

        // Enum valueOf throws IllegalArgumentException when no constant has exactly the given
        // name. For example, "MEDIUM" selects 20 dp, but "medium" or an empty string throws. The
        // catch logs the problem and keeps LOW, so a bad value never stops the rest of the style
        // from parsing.
        try {
            cardHorizontalMargin = CardHorizontalMargin.valueOf(styleNode.getTextForChild("HorizontalMargin"))
        } catch (exception: IllegalArgumentException) {
            DLog.v("Style Parsing failed", "Using Default value(LOW) for Card Horizontal margin")
        }

        // This follows the same rule as the horizontal margin. Only an exact constant name
        // replaces the LOW default of 8 dp.
        try {
            cardVerticalMargin = CardVerticalMargin.valueOf(styleNode.getTextForChild("VerticalMargin"))
        } catch (exception: IllegalArgumentException) {
            DLog.v("Style Parsing failed", "Using Default value(LOW) for Card Vertical margin")
        }

        // The border radius is read from the BorderRadius child. A failed match keeps LOW, which
        // is 4 dp.
        try {
            cardCornerRadius = CardCornerRadius.valueOf(styleNode.getTextForChild("BorderRadius"))
        } catch (exception: IllegalArgumentException) {
            DLog.v("Style Parsing failed", "Using Default value(LOW) for Card Corner Radius")
        }

        // The image radius is read from the ImageBorderRadius child, separately from the card
        // corner radius. A failed match keeps LOW, which is 4 dp here as well.
        try {
            cardMediaThumbRadius =
                CardMediaThumbRadius.valueOf(styleNode.getTextForChild("ImageBorderRadius"))
        } catch (exception: IllegalArgumentException) {
            DLog.v("Style Parsing failed", "Using Default value(LOW) for Card Media Thumb Corner Radius")
        }
    }

    /**
     * Copies another style field by field, including its private color strings, which are
     * reachable because this is the same class. Adding a field means adding its assignment here
     * too, or the copy will differ from the source.
     */
    constructor(style : Style) {
        this.backgroundType = style.backgroundType
        this.viewType = style.viewType
        this.headerType = style.headerType
        this.decoratorIconUrl = style.decoratorIconUrl
        this.backgroundImageUrl = style.backgroundImageUrl
        this.magnificationEffectEnabled = style.magnificationEffectEnabled
        this.showPageControl = style.showPageControl
        this.headerImageUrl = style.headerImageUrl
        this.backgroundColor = style.backgroundColor
        this.cardBGColor = style.cardBGColor
        this.accessibilityText = style.accessibilityText
        this.cardPrimaryTextColor = style.cardPrimaryTextColor
        this.cardSecondaryTextColor = style.cardSecondaryTextColor
        this.cardThirdTextColor = style.cardThirdTextColor
        this.cardPrimaryTintColor = style.cardPrimaryTintColor
        this.cardSecondaryTintColor = style.cardSecondaryTintColor
        this.cardPrimaryTintTextColor = style.cardPrimaryTintTextColor
        this.cardTertiaryTintColor = style.cardTertiaryTintColor
        this.cardBorderColor = style.cardBorderColor
        // defaultPreset and the four size enums have initializers, so the compiler would not flag
        // them if these lines were dropped. They would then silently revert to an empty string and
        // LOW.
        this.defaultPreset = style.defaultPreset
        // toMutableList builds a new list, so adding or removing presets on the copy leaves the
        // source list as it was. The CardPreset objects themselves are the same references in both
        // lists.
        this.availablePresets = style.availablePresets.toMutableList()
        this.cardHorizontalMargin = style.cardHorizontalMargin
        this.cardVerticalMargin = style.cardVerticalMargin
        this.cardCornerRadius = style.cardCornerRadius
        this.cardMediaThumbRadius = style.cardMediaThumbRadius
        this.titlebarBackgroundColor = style.titlebarBackgroundColor
        this.titlebarTextColor = style.titlebarTextColor
        this.showTitlebar = style.showTitlebar
        this.settingsStyleEnabled = style.settingsStyleEnabled
        this.sponsorLogoUrl = style.sponsorLogoUrl
        this.showDate = style.showDate
        this.showMediaTypeLabel = style.showMediaTypeLabel
        this.showStandingsRank = style.showStandingsRank
        this.useCustomFont = style.useCustomFont
        this.cardHeaderTextColor = style.cardHeaderTextColor
        this.largeMediaTypeIndicatorEnabled = style.largeMediaTypeIndicatorEnabled
        this.showTitleUppercase = style.showTitleUppercase
        this.showShareButton = style.showShareButton
        this.opposingTeamColorsEnabled = style.opposingTeamColorsEnabled
        this.inlineVideoEnabled = style.inlineVideoEnabled
        this.inlineAudioEnabled = style.inlineAudioEnabled
        this.cardBackgroundImageUrl = style.cardBackgroundImageUrl
        this.mediaBoldTypeIndicator = style.mediaBoldTypeIndicator
        this.mediaBoldDateLabel = style.mediaBoldDateLabel
        this.liveIndicatorEnabled = style.liveIndicatorEnabled
        this.cardImage = style.cardImage
        this.mediaTypeIndicatorLabel = style.mediaTypeIndicatorLabel
        this.showMediaDescription = style.showMediaDescription
        this.showMediaAuthor = style.showMediaAuthor
        this.shadowVisible = style.shadowVisible
        this.viewShadowVisible = style.viewShadowVisible
    }

    /**
     * The color getters all work the same way. Each one passes its stored hex string to
     * UiUtils.colorFromHex with the Context and a color resource to fall back on, and returns the
     * resulting int. Nothing is cached, so each call resolves the color again.
     */
    fun getBackgroundColor(c: Context): Int {
        return UiUtils.colorFromHex(c, this.backgroundColor, R.color.cards_BG_color)
    }

    /**
     * This shares the cards_BG_color fallback with getBackgroundColor, so the two differ only when
     * the XML gives them different strings.
     */
    fun getCardBGColor(c: Context): Int {
        return UiUtils.colorFromHex(c, this.cardBGColor, R.color.cards_BG_color)
    }

    fun getCardPrimaryTextColor(c: Context): Int {
        return UiUtils.colorFromHex(c, this.cardPrimaryTextColor, R.color.cards_primary_text_color)
    }

    fun getCardSecondaryTextColor(c: Context): Int {
        return UiUtils.colorFromHex(
            c,
            this.cardSecondaryTextColor,
            R.color.cards_secondary_text_color
        )
    }

    fun getCardThirdTextColor(c: Context): Int {
        return UiUtils.colorFromHex(c, this.cardThirdTextColor, R.color.cards_third_text_color)
    }

    fun getCardPrimaryTintColor(c: Context): Int {
        return UiUtils.colorFromHex(c, this.cardPrimaryTintColor, R.color.cards_tint_primary_color)
    }

    fun getCardTertiaryTintColor(c: Context): Int {
        return UiUtils.colorFromHex(c, this.cardTertiaryTintColor, R.color.cards_tint_tertiary_color)
    }

    fun getCardSecondaryTintColor(c: Context): Int {
        return UiUtils.colorFromHex(
            c,
            this.cardSecondaryTintColor,
            R.color.cards_tint_secondary_color
        )
    }

    fun getCardBorderColor(c: Context): Int {
        return UiUtils.colorFromHex(c, this.cardBorderColor, R.color.cards_border_color)
    }

    fun getCardPrimaryTintTextColor(c: Context): Int {
        return UiUtils.colorFromHex(
            c,
            this.cardPrimaryTintTextColor,
            R.color.cards_primary_tint_text_color
        )
    }

    /**
     * This is the only getter whose fallback is the platform resource android.R.color.white rather
     * than an app resource.
     */
    fun getTitlebarTextColor(c: Context): Int {
        return UiUtils.colorFromHex(c, this.titlebarTextColor, android.R.color.white)
    }

    /**
     * The fallback is the app's team_primary color, rather than one of the cards_ resources that
     * the card getters use.
     */
    fun getTitlebarBackgroundColor(c: Context): Int {
        return UiUtils.colorFromHex(
            c,
            this.titlebarBackgroundColor,
            R.color.team_primary
        )
    }

    /**
     * The fallback is the same resource that getCardPrimaryTintColor uses. Without a
     * CardHeaderTextColor child, headers therefore take on the primary tint color.
     */
    fun getCardHeaderTextColor(c: Context): Int {
        return UiUtils.colorFromHex(
            c,
            this.cardHeaderTextColor,
            R.color.cards_tint_primary_color
        )
    }
}
