/*
 * Maps one XML configuration node into public fields describing a location and network gate.
 * Flags, URLs and tokens come straight from attributes and child text, and two string lists are
 * gathered from repeated children. Five nested nodes are each handed to a small inner class. All
 * parsing happens once in the constructor, and the fields are plain public values that callers
 * read afterward and may overwrite.
 */
package com.belravel.nba.mobile.home.data;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DMANode {

    public boolean isEnabled;

    public String url;
    public String sessionTokenUrl;
    public String playbackUrl;
    public String accessToken;
    public String currentGameId;
    public String currentGameGsisId;
    public String currentGameShieldId;

    public List<String> formFactors;
    public List<String> allowedNetworks;

    public Date startTime;
    public Date endTime;

    public AutoRedirect autoRedirect;
    public Dialog locationDialog;
    public Dialog cellularDialog;
    public Dialog locationOverlay;
    public Dialog cellularOverlay;

    public String cellularGameCategory;
    public String cellularNetworkChannel;

    public DMANode( Node node ) {
        isEnabled = node.getBooleanAttributeWithName("Enabled");

        url = node.getTextForChild("URL");
        sessionTokenUrl = node.getTextForChild("SessionTokenUrl");
        playbackUrl = node.getTextForChild("PlaybackUrl");
        accessToken = node.getTextForChild("AccessToken");
        currentGameId = node.getTextForChild("CurrentGameId");
        currentGameGsisId = node.getTextForChild("CurrentGameGsisId");
        currentGameShieldId = node.getTextForChild("CurrentGameShieldId");

        // Form factors come from each FormFactor child's Value attribute, whereas networks below
        // come from each Network child's element text, so the two lists expect differently shaped
        // XML.
        Node formFactorsNode = node.getChildWithName("FormFactors");
        formFactors = new ArrayList<>();
        for (Node formFactor : formFactorsNode.getChildrenWithName("FormFactor"))
            formFactors.add(formFactor.getAttributeWithName("Value"));

        Node allowedNetworksNode = node.getChildWithName("AllowedNetworks");
        allowedNetworks = new ArrayList<>();
        for (Node allowedNetwork : allowedNetworksNode.getChildrenWithName("Network"))
            allowedNetworks.add(allowedNetwork.text);

        // The two dialogs and two overlays share the Dialog shape and differ only in the child
        // node name they are read from.
        autoRedirect = new AutoRedirect(node.getChildWithName("AutoRedirect"));
        locationDialog = new Dialog(node.getChildWithName("LocationUnavailableDialog"));
        cellularDialog = new Dialog(node.getChildWithName("CellularRestrictionDialog"));
        locationOverlay = new Dialog(node.getChildWithName("LocationUnavailableOverlay"));
        cellularOverlay = new Dialog(node.getChildWithName("CellularRestrictionOverlay"));

        // Game category and channel sit under one CellularRestriction child, not directly on this
        // node.
        Node cellularRestrictionNode = node.getChildWithName("CellularRestriction");
        cellularGameCategory = cellularRestrictionNode.getTextForChild("GameCategory");
        cellularNetworkChannel = cellularRestrictionNode.getTextForChild("NetworkChannel");
    }

    /**
     * Non-static inner class with a package-private constructor, so each instance belongs to an
     * enclosing DMANode and is built here from the AutoRedirect child.
     */
    public class AutoRedirect {
        public boolean enabled;
        public boolean coldStartOnly;
        public long intervalMillis;
        public int timesPerInterval;
        public String targetUrl;

        AutoRedirect(Node node) {
            enabled = node.getBooleanAttributeWithName("Enabled");
            coldStartOnly = node.getBooleanAttributeWithName("ColdStartOnly");
            targetUrl = node.getTextForChild("TargetUrl");
            intervalMillis = node.getLongChildWithName("IntervalMillis", 0);
            timesPerInterval = node.getIntChildWithName("TimesPerInterval", 0);
        }
    }

    /**
     * Non-static inner class holding the four text labels of one dialog or overlay, each read from
     * a child element of the same name.
     */
    public class Dialog {
        public String title;
        public String message;
        public String yesButtonLabel;
        public String noButtonLabel;

        Dialog(Node node) {
            title = node.getTextForChild("Title");
            message = node.getTextForChild("Message");
            yesButtonLabel = node.getTextForChild("YesButtonLabel");
            noButtonLabel = node.getTextForChild("NoButtonLabel");
        }
    }
}
