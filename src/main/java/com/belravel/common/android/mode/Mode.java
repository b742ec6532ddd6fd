/*
 * Holds the settings for one app mode: id, display name, app server and cards base URLs, titlebar
 * logo URL, league and three color strings. Values come either from constructor arguments or from
 * a parsed XML node, and all of them can be changed later through setters. The class is
 * Serializable, so instances can be stored or passed around in serialized form.
 * getAppserverBaseUrl is the only accessor with logic: when the stored app server URL is empty, it
 * fills it from BaseConfig and keeps the result.
 */
package com.belravel.common.android.mode;

import android.text.TextUtils;
import android.util.Log;

import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;

import java.io.Serializable;

public class Mode implements Serializable
{
    /**
     * Keeping this value fixed keeps earlier serialized Mode instances readable; changing it makes
     * them fail to deserialize.
     */
    private static final long serialVersionUID = -7839906739008542723L;
    private String id;
    private String name;
    private boolean isDefault;
    private boolean resetOnSelect;
    private String appserverBaseUrl;
    private String cardsBaseUrl;
    private String titlebarLogoUrl;
    private String league;
    private String primaryColor;
    private String secondaryColor;
    private String alternateColor;

    public Mode(String id, String name, String appserverBaseUrl, String cardsBaseUrl, String titlebarLogoUrl, boolean isDefault, boolean resetOnSelect)
    {
        // Passes null for league and all three colors, so their getters return null for modes
        // built this way.
        this(id, name, appserverBaseUrl, cardsBaseUrl, titlebarLogoUrl, isDefault, resetOnSelect, null, null, null, null);
    }

    /**
     * Stores every argument as given, with no validation, so nulls are kept; a warning is logged
     * on each call.
     */
    public Mode(String id, String name, String appserverBaseUrl, String cardsBaseUrl, String titlebarLogoUrl, boolean isDefault, boolean resetOnSelect, String league, String primaryColor, String secondaryColor, String alternateColor)
    {
        Log.w("Mode", "Static mode created");
        this.id = id;
        this.name = name;
        this.appserverBaseUrl = appserverBaseUrl;
        this.cardsBaseUrl = cardsBaseUrl;
        this.titlebarLogoUrl = titlebarLogoUrl;
        this.isDefault = isDefault;
        this.resetOnSelect = resetOnSelect;
        this.league = league;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.alternateColor = alternateColor;
    }

    /**
     * Id, Name, IsDefault and League are read as attributes of the node, while the remaining
     * values come from child elements.
     */
    public Mode(Node node)
    {
        this.id = node.getAttributeWithName("Id");
        this.name = node.getAttributeWithName("Name");
        this.isDefault = node.getBooleanAttributeWithName("IsDefault");
        // ResetOnSelect is expected as a child element, unlike IsDefault, which is an attribute.
        this.resetOnSelect = node.getBooleanChildWithName("ResetOnSelect");
        this.appserverBaseUrl = node.getTextForChild("AppServerBaseUrl");
        this.cardsBaseUrl = node.getTextForChild("CardsBaseUrl");
        // The logo URL is null when there is no TitlebarLogo child. The other child reads run
        // without a presence check, so a missing child yields whatever Node returns in that case.
        this.titlebarLogoUrl = node.hasChildWithName("TitlebarLogo") ? node.getTextForChild("TitlebarLogo") : null;
        this.league = node.getAttributeWithName("League");
        this.primaryColor = node.getTextForChild("PrimaryColor");
        this.secondaryColor  = node.getTextForChild("SecondaryColor");
        this.alternateColor = node.getTextForChild("AlternateColor");
        // Logs every parsed field each time a mode is built from XML.
        Log.w("Mode", "Create mode from node object, mode name: " + this.name +
                " mode league: " + this.league + " mode titlebar logo url: " + this.titlebarLogoUrl + " mode appserver: "+
                this.appserverBaseUrl + " mode cardsserverurl: " + this.cardsBaseUrl + " primary color: " +
                this.primaryColor + " secondary color: " + this.secondaryColor + " alternate color: " + this.alternateColor);
    }

    public String getId()
    {
        return id;
    }

    @Override
    public String toString()
    {
        // TextUtils.isEmpty is true for both null and zero-length strings, so a mode without a
        // name shows as "" rather than "null".
        if (!TextUtils.isEmpty(this.name))
        {
            return this.name;
        } else
        {
            return "";
        }
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Fills the value lazily. For example, if the mode has an empty AppServerBaseUrl, the first
     * call with some key stores BaseConfig.getBaseUrl(key). Every later call returns that stored
     * value whatever key it is given, until setAppserverBaseUrl replaces it.
     */
    public String getAppserverBaseUrl(String configKey)
    {
        Log.w("Mode", "Returning app server base url" + this.appserverBaseUrl);
        if (!TextUtils.isEmpty(this.appserverBaseUrl))
        {
            return appserverBaseUrl;
        } else
        {
            this.appserverBaseUrl = BaseConfig.getBaseUrl(configKey);
            return this.appserverBaseUrl;
        }
    }

    public void setAppserverBaseUrl(String appserverBaseUrl)
    {
        this.appserverBaseUrl = appserverBaseUrl;
    }

    /**
     * Unlike the app server URL, there is no fallback here, so an empty or null value is returned
     * as is.
     */
    public String getCardsBaseUrl()
    {
        Log.w("Mode", "Returning cards base url" + this.cardsBaseUrl);
        return cardsBaseUrl;
    }

    public void setCardsBaseUrl(String cardsBaseUrl)
    {
        this.cardsBaseUrl = cardsBaseUrl;
    }

    public boolean isDefault()
    {
        return isDefault;
    }

    public void setDefault(boolean isDefault)
    {
        this.isDefault = isDefault;
    }


    public boolean isResetOnSelect()
    {
        return resetOnSelect;
    }


    public void setResetOnSelect(boolean resetOnSelect)
    {
        this.resetOnSelect = resetOnSelect;
    }

    public String getTitlebarLogoUrl()
    {
        return titlebarLogoUrl;
    }

    public void setTitlebarLogoUrl(String url) { titlebarLogoUrl = url; }

    public String getLeague()
    {
        return league;
    }

    public void setLeague(String league) { this.league = league; }

    public String getPrimaryColor() { return primaryColor; }

    public void setPrimaryColor(String primaryColor) { this.primaryColor = primaryColor; }

    public String getSecondaryColor() { return secondaryColor; }

    public void setSecondaryColor(String secondaryColor) { this.secondaryColor = secondaryColor; }

    public String getAlternateColor() { return alternateColor; }

    public void setAlternateColor(String alternateColor) { this.alternateColor = alternateColor; }
}
