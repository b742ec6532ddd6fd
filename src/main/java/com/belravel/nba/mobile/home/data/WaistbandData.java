/*
 * Builds the filter bar tabs and their style from a Waistband XML node. Each Tab child is turned
 * into a FilterBarTab only when it has an Action URI with a non-empty path that HomeData.ListType
 * recognizes. Other tab settings come from that URI's query parameters and from the tab's
 * attributes. The Style child supplies an optional dynamic title bar and raw hex color strings.
 * The getters later resolve these strings into colors, each with its own fallback resource.
 */
package com.belravel.nba.mobile.home.data;

import android.content.Context;
import android.net.Uri;

import com.belravel.common.android.model.DynamicTitleBarData;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.util.YCUrl;
import com.belravel.common.android.xml.Node;
import com.belravel.nfl.titans.R;

import java.util.ArrayList;

/**
 * Model object wrapping a Waistband node, including its FilterBar tabs and style settings
 */

public class WaistbandData {
    //FilterBar Data
    private DynamicTitleBarData dynamicTitleBarData;
    public ArrayList<FilterBarTab> cardTabs;
    public boolean hideTabs;
    private YCUrl additionalCardsListYcurl;


    private String tabBGColor;
    private String selectedTabTextColor;
    private String unselectedTabTextColor;
    private String tabIndicatorColor;
    private String titlebarTextColor;
    private boolean showTitlebar = true;
    private String titlebarBGColor;

    public WaistbandData(Node xml) {

        // hideTabs stays false unless the attribute is present.
        if (xml.hasAttributeWithName("HideTabs"))
            hideTabs = xml.getBooleanAttributeWithName("HideTabs");

        cardTabs = new ArrayList<>();
        additionalCardsListYcurl = new YCUrl(xml.getTextForChild("HeaderList"));

        //Parse Tab List Data
        for (Node tab : xml.getChildrenWithName("Tab")) {
            if (!tab.hasChildWithName("Action"))
                continue;
            // The Action text is trimmed first so that whitespace around it in the XML does not
            // end up in the parsed URI. An opaque or path-less URI yields a null or empty path and
            // is skipped below.
            Uri uri = Uri.parse(tab.getChildWithName("Action").text.trim());
            if (uri.getPath() == null || uri.getPath().isEmpty())
                continue;
            String tabName = uri.getPath().substring(1);

            HomeData.ListType type = HomeData.ListType.fromString(tabName);

            // A name that ListType does not recognize gives null, and that tab is silently
            // dropped.
            if (type != null) {
                FilterBarTab filterBarTab = new FilterBarTab(type);
                filterBarTab.title = tab.getAttributeWithName("Title");
                filterBarTab.isDefault = tab.getBooleanAttributeWithName("Default");
                filterBarTab.path = uri.getQueryParameter("Path");
                filterBarTab.league = uri.getQueryParameter("League");
                filterBarTab.mediaPath = uri.getQueryParameter("MediaPath");
                filterBarTab.card_path = uri.getQueryParameter("CardPath");
                // Each missing query parameter leaves its field null.
                filterBarTab.setAction(new YCUrl(tab.getTextForChild("Action")));

                Node barTabStyle = tab.getChildWithName("Style");
                filterBarTab.accessibilityText = barTabStyle.getTextForChild("AccessibilityText");

                cardTabs.add(filterBarTab);
            }
        }

        Node styleNode = xml.getChildWithName("Style");

        // DynamicTitleBarData is built only when at least one title bar location type is given;
        // otherwise getDynamicTitleBarData returns null.
        if (styleNode.hasChildWithName("TitleBarLeftLocationType") ||
                styleNode.hasChildWithName("TitleBarMidLocationType") ||
                styleNode.hasChildWithName("TitleBarRightLocationType")) {
            dynamicTitleBarData = new DynamicTitleBarData(styleNode);
        }

        tabBGColor = styleNode.getTextForChild("BackgroundColor");
        selectedTabTextColor = styleNode.getTextForChild("SelectedTextColor");
        unselectedTabTextColor = styleNode.getTextForChild("UnselectedTextColor");
        tabIndicatorColor = styleNode.getTextForChild("TabIndicatorColor");
        // showTitlebar keeps its default of true unless TitleBarVisible is present.
        if (styleNode.hasChildWithName("TitleBarVisible")) {
            showTitlebar = styleNode.getBooleanChildWithName("TitleBarVisible");
        }
        titlebarTextColor = styleNode.getTextForChild("TitleBarTextColor");
        titlebarBGColor = styleNode.getTextForChild("TitleBarBackgroundColor");
    }

    /**
     * Each color getter passes its stored hex string to UiUtils.colorFromHex, together with a
     * fallback color resource for that element.
     */
    public int getTabBGColor(Context context) {
        return UiUtils.colorFromHex(context, tabBGColor, android.R.color.white);
    }

    public int getSelectedTabTextColor(Context context) {
        return UiUtils.colorFromHex(context, selectedTabTextColor, R.color.cards_tint_primary_color);
    }

    public int getUnselectedTabTextColor(Context context) {
        return UiUtils.colorFromHex(context, unselectedTabTextColor, R.color.cards_secondary_text_color);
    }

    public int getTabIndicatorColor(Context context) {
        return UiUtils.colorFromHex(context, tabIndicatorColor, R.color.cards_tint_primary_color);
    }

    public int getTitlebarTextColor(Context context) {
        return UiUtils.colorFromHex(context, titlebarTextColor, android.R.color.white);
    }

    public int getTitlebarBackgroundColor(Context context) {
        return UiUtils.colorFromHex(context, titlebarBGColor, R.color.team_primary);
    }

    public boolean showTitlebar() {
        return showTitlebar;
    }

    public YCUrl getAdditionalCardsListYcurl() {
        return additionalCardsListYcurl;
    }

    public DynamicTitleBarData getDynamicTitleBarData() {
        return dynamicTitleBarData;
    }
}
