/*
 * Builds a widget model from an XML Node tree. The constructor reads the display state and update
 * period from the root node's children. It then takes four text lines and the home and away teams
 * from the "Game" child, and the headline list from the "Media" child. The inner classes are
 * non-static, so each Team, Headline and WidgetMediaData belongs to an enclosing WidgetData.
 */
package com.belravel.nfl.mobile.widget;

import com.belravel.common.android.xml.Node;

import java.util.ArrayList;

public class WidgetData {

    private static final String NODE_STATE = "State";

    // widget display state
    public enum State {
        GAME, MEDIA, PREVIEW, FINAL;

        /**
         * Maps one-letter codes, for example "P" gives PREVIEW. Any other non-null string,
         * including an unknown code, falls back to GAME; str must be non-null because equals is
         * called on it.
         */
        public static State fromString(String str) {
            if (str.equals("M")) return MEDIA;
            if (str.equals("P")) return PREVIEW;
            if (str.equals("F")) return FINAL;

            return GAME;
        }

    }

    private static final String NODE_UPDATE = "Update";

    public State state;
    public long updatePeriod;

    public String top1, top2, bottom1, bottom2;
    public Team awayTeam, homeTeam;

    public WidgetMediaData mediaData;

    public WidgetData(Node node) {

        state = State.fromString(node.getTextForChild(NODE_STATE));
        // 0L is the default passed in for when the Update value is absent.
        updatePeriod = node.getLongChildWithName(NODE_UPDATE, 0L);

        // dataNode is dereferenced without a check, so the payload must contain a Game element.
        Node dataNode = node.getChildWithName("Game");

        this.top1 = dataNode.getTextForChild("Top1");
        this.top2 = dataNode.getTextForChild("Top2");
        this.bottom1 = dataNode.getTextForChild("Bottom1");
        this.bottom2 = dataNode.getTextForChild("Bottom2");

        this.homeTeam = new Team(dataNode.getChildWithName("HomeTeam"));
        this.awayTeam = new Team(dataNode.getChildWithName("AwayTeam"));

        // Like Game, the Media element is passed on without a null check.
        Node mediaNode = node.getChildWithName("Media");
        this.mediaData = new WidgetMediaData(mediaNode);
    }

    public class WidgetMediaData {

        public ArrayList<Headline> headlines;

        public WidgetMediaData(Node node) {
            headlines = new ArrayList<Headline>();

            // A Media element with no Headline children produces an empty list.
            ArrayList<Node> headlineNodes = node.getChildrenWithName("Headline");
            for (Node n : headlineNodes) {
                headlines.add(new Headline(n));
            }
        }
    }

    public class Headline {

        public String id;
        public String headline;

        public Headline(Node node) {
            id = node.getTextForChild("Id");
            headline = node.getTextForChild("Headline");
        }
    }

    public class Team {

        private static final String ATTR_TRI = "TriCode";
        private static final String ATTR_REC = "Stat";
        private static final String ATTR_TO = "Timeouts";
        private static final String ATTR_POSS = "Poss";
        private static final String ATTR_SHOW = "ShowTO";
        private static final String ATTR_SCORE = "Score";

        public String triCode, stat, score;
        public int timeouts;
        public boolean poss;

        public Team(Node node) {
            triCode = node.getAttributeWithName(ATTR_TRI);
            stat = node.getAttributeWithName(ATTR_REC);
            score = node.getAttributeWithName(ATTR_SCORE);
            // Defaults to 0 when the Timeouts attribute is absent.
            timeouts = node.getIntAttributeWithName(ATTR_TO, 0);
            poss = node.getBooleanAttributeWithName(ATTR_POSS);
        }
    }
}
