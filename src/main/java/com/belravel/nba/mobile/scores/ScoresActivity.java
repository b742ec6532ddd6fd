/*
 * The loading base takes the URL from getLoadingUrlObservable and the class from getClazz, then
 * hands the built ScheduleData to onDataAvailable. onDataAvailable flattens every section into one
 * text line per game, in feed order.
 */
package com.belravel.nba.mobile.scores;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belravel.common.android.loading.RxLoadingActivity;
import com.belravel.nba.mobile.schedule.data.ScheduleData;
import com.belravel.nba.mobile.schedule.data.ScheduleGame;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.titans.R;

import java.util.ArrayList;

import rx.Observable;

/**
 * The scores: the games of the app server's schedule feed at LOADING_PATH_SCORES, one line each
 * ("vs" or "@" the opponent, then the result, or the date of a game not played yet).
 */
public class ScoresActivity extends RxLoadingActivity<ScheduleData>
{
    private ArrayAdapter<String> games;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("SCORES");
        ListView list = new ListView(this);
        // The adapter owns its backing list, so the screen keeps only the adapter and rebuilds the
        // lines in place.
        games = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(games);
        setContentView(list);
    }

    @Override
    protected Class<ScheduleData> getClazz()
    {
        return ScheduleData.class;
    }

    @Override
    protected Observable<String> getLoadingUrlObservable()
    {
        // One URL: the server base followed by the scores path resource.
        return Observable.just(Config.getBaseUrl() + getString(R.string.LOADING_PATH_SCORES));
    }

    @Override
    protected void onDataAvailable(ScheduleData data)
    {
        // Cleared first, so a reload replaces the lines and does not add to them.
        games.clear();
        // Section headings are dropped; for example, an away game against "DAL" with result "W
        // 24-17" reads "@ DAL  W 24-17", and a game with an empty result shows its DateText.
        for (ScheduleData.Section section : data)
            for (ScheduleGame game : section)
                games.add((game.home ? "vs " : "@ ") + game.opponent.tricode + "  "
                        + (TextUtils.isEmpty(game.result) ? game.date_formatted : game.result));
    }
}
