/*
 * Builds one home headline entry from an XML node's attributes and child text, expanding date
 * tokens in its title and subtitle through HomeData.dateFormattedStringFromRaw. Its isDefault flag
 * lets HomeData choose which headline page opens first.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

import java.util.Locale;

public class HeadlineItem implements Headline {
    public final String id;
    public final boolean isDefault;
    public final HeadlineItemType type;
    public final String title;
    public final String subTitle;
    public final boolean disableBlur;
    public final String featureUrl;
    public final String imageUrl;
    public final String leagueParam;
    public final boolean isLiveEvent;

    public HeadlineItem(Node node) {
        id = node.getAttributeWithName("Id");
        isDefault = node.getBooleanAttributeWithName("Default");
        // The type attribute is upper-cased with Locale.US so the enum lookup does not depend on
        // the device locale.
        type = HeadlineItemType.fromValue(node.getAttributeWithName("Type").toUpperCase(Locale.US));
        String titleFormat = node.getAttributeWithName("Title");
        String subTitleFormat = node.getAttributeWithName("Subtitle");
        title = HomeData.dateFormattedStringFromRaw(titleFormat);
        subTitle = HomeData.dateFormattedStringFromRaw(subTitleFormat);
        disableBlur = node.getBooleanAttributeWithName("DisableBlur");
        featureUrl = node.getTextForChild("FeatureURL");
        imageUrl = node.getTextForChild("ImageURL");
        leagueParam = node.getAttributeWithName("League");
        isLiveEvent = node.getBooleanAttributeWithName("LiveEvent");
    }

    public boolean isDefault() {
        return isDefault;
    }
}
