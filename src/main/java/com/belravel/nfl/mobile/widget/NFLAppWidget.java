/*
 * Runs a home-screen widget whose content arrives by broadcast rather than through onUpdate:
 * onUpdate and onDisabled only start and stop WidgetUpdateService. onReceive reacts to
 * ACTION_SET_DATA by fetching the feed on a background thread, and goAsync keeps the broadcast
 * alive until that thread finishes. show builds one RemoteViews for the layout and applies it to
 * every placed instance, choosing the headline panel or the game panel from the data's state.
 * showTeam fills one side of the game panel.
 */
package com.belravel.nfl.mobile.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.titans.R;

import java.util.ArrayList;

/**
 * The NFL home-screen widget. Placing it starts WidgetUpdateService; each setData broadcast of the
 * service makes the widget fetch the widget feed from the app server and show its game, or its
 * headlines in the media state.
 */
public class NFLAppWidget extends AppWidgetProvider {

    public static final String ACTION_SET_DATA = "com.belravel.appwidget.setData";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starting a service that is already running only delivers another start command to it.
        context.startService(new Intent(context, WidgetUpdateService.class));
    }

    @Override
    public void onDisabled(Context context) {
        context.stopService(new Intent(context, WidgetUpdateService.class));
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // super.onReceive goes first, so the standard widget broadcasts still reach onUpdate and
        // onDisabled; every other action stops at the check below.
        super.onReceive(context, intent);
        if (!ACTION_SET_DATA.equals(intent.getAction()))
            return;

        // goAsync has to be called before onReceive returns; without it the process may be ended
        // before the fetch completes.
        final PendingResult result = goAsync();
        new Thread(() -> {
            // A failed request or feed keeps what the widget shows.
            Connection connection = ConnectionFactory.getConnection(
                    Config.getBaseUrl() + context.getString(R.string.nfl_widget_feed_path),
                    ConnectionFactory.RequestMethod.GET, null, null, null, true, true, false);
            // Only a successful response is parsed; a failed one, or a null from nodeFromBytes,
            // skips drawing.
            Node node = connection.successfulResponse() ? NodeFactory.nodeFromBytes(connection.data) : null;
            if (node != null)
                show(context, new WidgetData(node));
            // Ends the asynchronous broadcast whether or not anything was drawn.
            result.finish();
        }).start();
    }

    private static void show(Context context, WidgetData data) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.nfl_widget);
        // Exactly one panel is visible: MEDIA shows the headlines, and any other state shows the
        // game.
        boolean media = data.state == WidgetData.State.MEDIA;
        views.setViewVisibility(R.id.widget_game, media ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.widget_headlines, media ? View.VISIBLE : View.GONE);

        if (media) {
            ArrayList<String> headlines = new ArrayList<>();
            // In the media state, mediaData and its list are read unchecked, so the feed must
            // supply them; headlines "A" and "B" become "A\nB", and an empty list gives empty
            // text.
            for (WidgetData.Headline headline : data.mediaData.headlines)
                headlines.add(headline.headline);
            views.setTextViewText(R.id.widget_headlines, TextUtils.join("\n", headlines));
        } else {
            views.setTextViewText(R.id.widget_top1, data.top1);
            views.setTextViewText(R.id.widget_top2, data.top2);
            views.setTextViewText(R.id.widget_bottom1, data.bottom1);
            views.setTextViewText(R.id.widget_bottom2, data.bottom2);
            // Timeouts and possession only count while the game is on.
            boolean live = data.state == WidgetData.State.GAME;
            // Away and home fill the same kinds of slot through showTeam, differing only in their
            // view ids.
            showTeam(context, views, data.awayTeam, live, R.id.widget_away_tricode, R.id.widget_away_score,
                    R.id.widget_away_stat, R.id.widget_away_timeouts, R.id.widget_away_poss);
            showTeam(context, views, data.homeTeam, live, R.id.widget_home_tricode, R.id.widget_home_score,
                    R.id.widget_home_stat, R.id.widget_home_timeouts, R.id.widget_home_poss);
        }

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // getAppWidgetIds returns every placed instance of this provider, so all of them get the
        // same views.
        manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(context, NFLAppWidget.class)), views);
    }

    private static void showTeam(Context context, RemoteViews views, WidgetData.Team team, boolean live,
                                 int triCodeId, int scoreId, int statId, int timeoutsId, int possId) {
        views.setTextViewText(triCodeId, team.triCode);
        views.setTextViewText(scoreId, team.score);
        views.setTextViewText(statId, team.stat);
        // The timeouts text is formatted even when the live check below then hides the view.
        views.setTextViewText(timeoutsId, context.getString(R.string.nfl_widget_timeouts, team.timeouts));
        views.setViewVisibility(timeoutsId, live ? View.VISIBLE : View.GONE);
        // The possession marker needs both a live game and team.poss; either one false hides it.
        views.setViewVisibility(possId, live && team.poss ? View.VISIBLE : View.GONE);
    }
}
