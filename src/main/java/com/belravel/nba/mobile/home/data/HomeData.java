/*
 * Turns one home XML node into the model behind the home screen, reading every section in a fixed
 * sequence inside the constructor and keeping the results in public fields or private lists. Tab
 * sections are filtered through ListType and given a default tab id. Headline items take
 * precedence over headline games, and the headline count, list and default index all follow that
 * one choice. Static helpers replace date tokens in server text with formatted dates, and nested
 * enums translate short server codes into states and tab types.
 */
package com.belravel.nba.mobile.home.data;

import android.text.TextUtils;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.DateFormatter;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.calendar.events.VenueEvent;
import com.belravel.nba.mobile.draft.results.data.HomeDraftData;
import com.belravel.nba.mobile.widget.HomeWidgetData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeData {

	private static final String NODE_ALERTS = "Alerts";
	private static final String NODE_GAMES = "Games";
	private static final String NODE_CURR = "Current";
	/**
	 * The previous and next game ids are read from children named Left and Right.
	 */
	private static final String NODE_PREV = "Left";
	private static final String NODE_NEXT = "Right";
	private static final String NODE_ALERT = "Alert";
	private static final String NODE_BAR = "ScoreBar";
	private static final String NODE_STATE = "State";
	private static final String NODE_CHECK = "Checkin";
	private static final String NODE_LIST = "List";
	private static final String NODE_OFF = "Offseason";
	private static final String NODE_STATS = "StatBox";
	private static final String ATTR_TITLE = "Title";

	public ArrayList<HomeAlert> alerts;
	private final List<HeadlineGame> headlineGames = new ArrayList<>();
	public String currentGameId, leftGameId, rightGameId;
	public HomeState state;
	public OffseasonData offseasonData;
	public boolean hasOffseasonDates;

	public ListState listState;
	public HomeDraftData draftData;
	public HomeWidgetData widgetData;

	public ArrayList<FilterBarTab> tabs;
	public String defaultTabId;
	public FilterBarTabType tabType;

	public ArrayList<FilterBarTab> cardTabs;
	public String defaultCardTabId;
	public boolean isGameday;
	public String gamedayUnavailableText;

	public String gameTimestamp;
	public Date gameDate;

	public ArrayList<HeadlineItem> headlineItems;
	public HashMap<String, VenueEvent> events;
	private final List<HeadlineLink> headlineLinks = new ArrayList<>();

	public DMANode dmaNode;

	public HomeData(Node inputNode) {

		initAlerts(inputNode.getChildWithName(NODE_ALERTS));

		initGameIds(inputNode.getChildWithName(NODE_GAMES));

		state = HomeState.fromString(inputNode.getTextForChild(NODE_STATE));

		Node offseasonNode = inputNode.getChildWithName(NODE_OFF);
		offseasonData = new OffseasonData(offseasonNode);
		// True when OffseasonData reports at least one entry.
		hasOffseasonDates = offseasonData.size() > 0;

		listState = ListState.fromString(inputNode.getTextForChild(NODE_LIST));

		Node draftNode = inputNode.getChildWithName("Draft");
		draftData = new HomeDraftData(draftNode);

		Node widgetNode = inputNode.getChildWithName("Widget");
		widgetData = new HomeWidgetData(widgetNode);

		tabs = new ArrayList<>();

		Node listsNode = inputNode.getChildWithName("Lists");
        Node headlineGamesNode = inputNode.getChildWithName("HeadlineGames");

		for (Node gameNode : headlineGamesNode.getChildrenWithName("Game")) {
			headlineGames.add(new HeadlineGame(gameNode));
		}

		List<Node> listTabNodes = listsNode.getChildrenWithName("List");
		for (Node listTabNode : listTabNodes) {
			// Only List children whose text maps to a known ListType become tabs; "STAND" yields a
			// standings tab, while an unknown code is skipped.
			if (HomeData.ListType.fromString(listTabNode.text) != null) {
				FilterBarTab tab = new FilterBarTab(listTabNode);
				tabs.add(tab);
			}
		}

		// Default tab is the Default attribute mapped to its enum name (Default="H" gives
		// "HIGHLIGHTS"); failing that, the first parsed tab's id, and failing that, MEDIA.
		ListType listsDefaultType = HomeData.ListType.fromString(listsNode.getAttributeWithName("Default"));
		if (listsDefaultType != null) {
			defaultTabId = HomeData.ListType.getId(listsDefaultType);
		} else if (!tabs.isEmpty()) {
			defaultTabId = tabs.get(0).id;
		} else {
			defaultTabId = HomeData.ListType.MEDIA.name(); //always needs a default tab
		}
		tabType = FilterBarTabType.fromString(listsNode.getAttributeWithName("IconType"));

		cardTabs = new ArrayList<FilterBarTab>();
		Node cardTabsNode = inputNode.getChildWithName("CardTabs");
		for (Node cardTabNode : cardTabsNode.getChildrenWithName("List")) {
			ListType listType = HomeData.ListType.fromString(cardTabNode.text);
			if (listType != null) {
				// Card tabs are built from the ListType itself and then given a title, path and
				// league. MediaPath and CardPath are copied only when present; otherwise the tab
				// keeps whatever FilterBarTab set.
				FilterBarTab tab = new FilterBarTab(listType);
				tab.title = cardTabNode.getAttributeWithName("Title");
				DLog.v("TABS", "added TAB: " + cardTabNode.getAttributeWithName("Title"));
				tab.path = cardTabNode.getAttributeWithName("Path");
				tab.league = cardTabNode.getAttributeWithName("League");
				if (cardTabNode.hasAttributeWithName("MediaPath")) {
					tab.mediaPath = cardTabNode.getAttributeWithName("MediaPath");
				}
				if (cardTabNode.hasAttributeWithName("CardPath")) {
					tab.card_path = cardTabNode.getAttributeWithName("CardPath");
				}
				cardTabs.add(tab);
			}
		}

		// Same three-step fallback as the list tabs, ending at CARDS when there is no valid
		// default and no tabs.
		ListType cardsDefaultType = HomeData.ListType.fromString(cardTabsNode.getAttributeWithName("Default"));
		if (cardsDefaultType != null) {
			defaultCardTabId = HomeData.ListType.getId(cardsDefaultType);
		} else if (!cardTabs.isEmpty()){
			defaultCardTabId = cardTabs.get(0).id;
		} else {
			defaultCardTabId = ListType.CARDS.name(); //always needs a default tab
		}

		Node gamedayNode = inputNode.getChildWithName("GameDay");
		isGameday = gamedayNode.getBooleanAttributeWithName("IsGameDay");
		gamedayUnavailableText = gamedayNode.getTextForChild("UnavailableText");

		gameTimestamp = inputNode.getTextForChild("GameTimestamp");
		// gameDate is set only for a non-empty timestamp that parses; a parse failure is logged
		// and leaves it null.
		try {
			if (!TextUtils.isEmpty(gameTimestamp)) {
				gameDate = DateFormatter.parseIso8601(gameTimestamp);
			}
		} catch (ParseException e) {
			DLog.e("Could not parse gameTimestamp", e);
		}

        headlineItems = new ArrayList<>(inputNode.getChildWithName("HeadlineItems").countChildrenWithName("Item"));

        for (Node headlineItemNode : inputNode.getChildWithName("HeadlineItems").getChildrenWithName("Item")) {
            headlineItems.add(new HeadlineItem(headlineItemNode));
        }

        // Events are keyed by id: an event whose parse throws is skipped, and a repeated id keeps
        // the last event read.
        events = new HashMap<>(inputNode.getChildWithName("Events").countChildrenWithName("Event"));
        for (Node eventNode : inputNode.getChildWithName("Events").getChildrenWithName("Event")) {
            try {
                VenueEvent event = new VenueEvent(eventNode);
                events.put(event.id, event);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

		Node headlineLinksNode = inputNode.getChildWithName("HeadlineLinks");
		for (Node headlineLink : headlineLinksNode.getChildrenWithName("HeadlineLink")) {
			headlineLinks.add(new HeadlineLink(headlineLink));
		}

		dmaNode = new DMANode(
				inputNode.getChildWithName("NFLDMA")
		);
	}

	public boolean containsHeadlineItems(){
		return !headlineItems.isEmpty();
	}

	/**
	 * True when any headline item has the KEYDATES type; an empty list returns false at once.
	 */
	public boolean containsKeyDatesHeadlineItem(){

		if(!containsHeadlineItems()){
			return false;
		}

		for (HeadlineItem headlineItem : headlineItems){
			if(headlineItem.type == HeadlineItemType.KEYDATES){
				return true;
			}
		}

		return false;
	}

	public int getHeadlinePageCount(){
		return containsHeadlineItems() ? headlineItems.size() : headlineGames.size();
	}

	private List<? extends Headline> getHeadlines() {
		return containsHeadlineItems() ? headlineItems : headlineGames;
	}

	/**
	 * Returns the index of the first headline flagged default. With none flagged it falls back to
	 * size / 2, so five headlines give 2, four give 2 and an empty list gives 0.
	 */
	public int getDefaultHeadlineIndex() {
		int defaultHeadlineIndex = getHeadlines().size() / 2;

		for (int i = 0; i < getHeadlines().size(); i++) {
			if (getHeadlines().get(i).isDefault()) {
				defaultHeadlineIndex = i;
				break;
			}
		}

		return defaultHeadlineIndex;
	}

	private void initAlerts(Node alertsNode) {
		alerts = new ArrayList<>(alertsNode.countChildrenWithName(NODE_ALERT));
		List<Node> alertNodes = alertsNode.getChildrenWithName(NODE_ALERT);
		for (Node alertNode : alertNodes) {
			alerts.add(new HomeAlert(alertNode));
		}
	}

	private void initGameIds(Node gamesNode) {
		currentGameId = gamesNode.getTextForChild(NODE_CURR);
		leftGameId = gamesNode.getTextForChild(NODE_PREV);
		rightGameId = gamesNode.getTextForChild(NODE_NEXT);
	}

    public List<HeadlineGame> getHeadlineGames() {
        return headlineGames;
    }

	/**
	 * Finds each non-greedy $d{...} token and formats it alone through dateFormattedStringFromRaw,
	 * whose greedy pattern would treat several tokens in one string as a single match. Tokens are
	 * located in rawList but replaced in result with String.replace, which swaps every copy of
	 * that token text at once.
	 */
	public static String dateFormattedStringFromRawList(String rawList) {
		Pattern pattern = Pattern.compile("\\$d\\{(.*?)\\}");
		Matcher matcher = pattern.matcher(rawList);
		String result = rawList;
		while (matcher.find()) {
			result = result.replace(rawList.substring(matcher.start(), matcher.end()),
					dateFormattedStringFromRaw("$d{" + matcher.group(1) + "}"));
		}

		return result;
	}

	/**
	 * In each $d{...} match, group 2 (the text after the last '|' before the closing brace) is the
	 * SimpleDateFormat pattern, applied in the default locale and time zone. Group 1 (the text
	 * before it) is handed to DateFormatter.parseIso8601. For "$d{X|MMM d}" the pattern is "MMM
	 * d".
	 */
	public static String dateFormattedStringFromRaw(String rawString) {
		StringBuffer sb = new StringBuffer();
		Pattern pattern = Pattern.compile("\\$d\\{(.*\\|)(.*)\\}");
		Matcher matcher = pattern.matcher(rawString);

		SimpleDateFormat sdf;
		while (matcher.find()) {
			String pattern1 = matcher.group(2);
			String date = matcher.group(1);
			sdf = new SimpleDateFormat(pattern1);
			try {
				matcher.appendReplacement(sb, sdf.format(DateFormatter.parseIso8601(date)));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Linear search returning the first link with a matching id, or null when none matches; id
	 * must not be null because equals is called on it.
	 */
	public HeadlineLink getHeadlineLink(String id) {
		for (HeadlineLink headlineLink : headlineLinks) {
			if (id.equals(headlineLink.id)) {
				return headlineLink;
			}
		}
		return null;
	}

	public enum ListState {

		NORMAL,
		COUNTDOWN;

		/**
		 * Only "W" gives COUNTDOWN and any other text gives NORMAL; null text throws because
		 * equals is called on it.
		 */
		public static ListState fromString(String text) {
			if (text.equals("W")) {
				return COUNTDOWN;
			} else {
				return NORMAL;
			}
		}
	}

	public enum HomeState {
		PREVIEW,
		RECAP,
		CURRENT,
		OFFSEASON,
		NEWS,
		DRAFT;

		/**
		 * Maps one-letter server codes; anything unrecognised, including an empty string, becomes
		 * CURRENT, while a null string makes the switch throw.
		 */
		public static HomeState fromString(String text) {
			switch (text) {
				case "P":
					return PREVIEW;
				case "R":
					return RECAP;
				case "O":
					return OFFSEASON;
				case "N":
					return NEWS;
				case "D":
					return DRAFT;
				default:
					return CURRENT;
			}
		}
	}

	public enum ListType {
		MEDIA,
		T,
		TWITTER,
		HIGHLIGHTS,
		SCHEDULE,
		PLAYS,
		SCORES,
		TEAM,
		SUBMENU,
		CARDS,
		EVENTS,
		LIVE,
		WEBSITE,
		DRIVES,
		REPLAYS,
		CAMS_LIVE,
		NEWS,
        AGGREGATE,
        STANDINGS,
		PLAY_BY_PLAY,
		ROSTER_CAROUSEL,
		COACHES,
		TEAM_STATS,
		DEPTH,
		PLAYER_CARDS,
		INJURY,
		;

		/**
		 * Several server codes share one constant, such as "H" and "REPLAYS" for HIGHLIGHTS or
		 * "CAMS_LIVE" for LIVE. Unknown codes return null, which the constructor uses to drop
		 * tabs, and a null string makes the switch throw.
		 */
		public static ListType fromString(String text) {
			switch (text) {
				case "ROSTER_CAROUSEL":
					return ROSTER_CAROUSEL;
				case "COACHES":
					return COACHES;
				case "STAND":
					return STANDINGS;
				case "T":
				case "TWITTER":
					return TWITTER;
				case "LIVE":
					return LIVE;
				case "H":
				case "REPLAYS":
					return HIGHLIGHTS;
				case "G":
				case "SCHEDULE":
					return SCHEDULE;
				case "P":
					return PLAYS;
				case "S":
				case "SCORES":
					return SCORES;
				case "TEAM":
					return TEAM;
				case "SUBMENU":
				case "MENU":
					return SUBMENU;
				case "E":
				case "EVENTS":
					return EVENTS;
				case "WEBSITE":
					return WEBSITE;
                case "CARDS":
                    return CARDS;
				case "MEDIA":
				case "M":
					return MEDIA;
				case "CAMS_LIVE":
					return LIVE;
				case "GT_DRIVE":
					return DRIVES;
				case "GT_NEWS":
					return NEWS;
				case "GT_PBP":
					return PLAY_BY_PLAY;
				case "TEAM_STATS":
					return TEAM_STATS;
				case "DEPTH":
					return DEPTH;
				case "AGGREGATE":
					return AGGREGATE;
				case "PLAYER_CARDS":
					return PLAYER_CARDS;
				case "INJURY":
					return INJURY;
				default:
					return null;
			}
		}

		/**
		 * Tab ids are enum names; a null type gives an empty string.
		 */
		public static String getId(ListType downloadType) {
			if (downloadType == null) {
				return "";
			}
			return downloadType.name();
		}

		/**
		 * Reverse of fromString for a subset: each code returned here parses back to the same
		 * constant, so SCHEDULE gives "G" and "G" gives SCHEDULE. Any other type gives an empty
		 * string.
		 */
		public static String getServerString(ListType listType) {
			switch(listType) {
				case WEBSITE:
					return "WEBSITE";
                case CARDS:
                    return "CARDS";
				case EVENTS:
					return "E";
				case HIGHLIGHTS:
					return "H";
				case MEDIA:
					return "MEDIA";
				case SCORES:
					return "S";
				case SUBMENU:
					return "SUBMENU";
				case TWITTER:
					return "T";
				case SCHEDULE:
					return "G";
				case TEAM:
					return "TEAM";
				case LIVE:
					return "LIVE";
				default:
					return "";
			}
		}

	}

}
