/*
 * Shows a list of upcoming events. Through the ListLoadingActivity hooks, loadWithNode parses the
 * fetched node into EventsData. populate wraps each VenueEvent in an EventRow and hands the rows
 * to EventsListAdapter. Tapping a plain or simple event whose detail type is WEB opens that
 * event's URL in WebActivity, and other rows do nothing. openTweet is a static helper that starts
 * TweetActivity with a tweet and its hashtags.
 */
package com.belravel.nba.mobile.calendar.events;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import com.belravel.common.android.loading.ListLoadingActivity;
import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.twitter.data.Tweet;
import com.belravel.nba.mobile.twitter.tweet.TweetActivity;
import com.belravel.nba.mobile.twitter.tweet.TweetData;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.titans.R;

import java.util.ArrayList;

// the activity
public class EventsListActivity extends ListLoadingActivity<EventRow> implements ImageCache.ImageCacheListener, View.OnClickListener {

    /**
     * Replaced on every load, and populate iterates it for VenueEvent items.
     */
    private EventsData data;

    @Override
    protected int getCannedLoadingId() {
        return R.raw.twitter;
    }

    @Override
    protected int getLoadingPath() {
        return R.string.LOADING_PATH_EVENTS_LIST;
    }

    @Override
    protected boolean usesRefreshButton() { return true; }

    @Override
    protected void loadWithNode(Node node) {
        data = new EventsData(node);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.events_list_activity;
    }

    @Override
    protected void populate() {
        // A fresh row list is built on each populate, so rows never accumulate across refreshes.
        ArrayList<EventRow> rows = new ArrayList<>();
        for (VenueEvent event: data){
            rows.add(new EventRow(event));
        };
        listAdapter.setItems(rows);
        // Forces the visible rows to redraw with the new items.
        list.invalidateViews();
    }

    @Override
    protected void populateTitlebar() {
        super.populateTitlebar();

        setTitle("UPCOMING EVENTS");

    }

    @Override
    protected ArrayListAdapter<EventRow> getAdapter() {
        // The activity is passed as a listener, which fits its ImageCacheListener and
        // OnClickListener roles.
        return new EventsListAdapter(this, mainHandler, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        EventRow row = listAdapter.itemAtIndex(position);
        // Positions without an item, such as non-item rows, are ignored.
        if (row == null) {
            return;
        }

        VenueEvent event = row.event;
        switch (row.type) {
        // Plain and simple events share one handler, and every other row type falls to the default
        // case and is ignored.
        case SIMPLE_EVENT:
        case EVENT:
            // only web detail views are opened
            if (VenueEvent.DetailType.WEB.equals(event.detail_type)) {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("Web activity extra url", event.url);
                intent.putExtra("Web activity extra analytics major res",
                    getResources().getString(R.string.analytics_res_major_event_detail_web));
                // The event id is the analytics minor value, with the major value taken from a
                // string resource.
                intent.putExtra("Web activity extra analytics minor res", event.id);
                intent.putExtra("Web activity extra title", event.title);

                super.startActivity(intent);
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Adds no handling of its own and only defers to the base class.
        super.onClick(v);
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return R.string.analytics_res_major_event_calendar;
    }

    public static void openTweet(Context context, Tweet tweet, String hashtags) {
        Intent intent = new Intent(context, TweetActivity.class);
        intent.putExtra("Tweet activity extra tweet", new TweetData(tweet));
        // A null hashtags value is sent as "", so TweetActivity never receives null for it.
        intent.putExtra("Tweet activity extra hashtags", hashtags == null ? "" : hashtags);
        context.startActivity(intent);
    }

    @Override
    public void onImageRetreived(String url, Bitmap image, Object token) {
    }
}
