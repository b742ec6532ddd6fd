/*
 * The base class gets the result type from getClazz and the address from getLoadingUrlObservable,
 * and the loaded MediaData arrives in onDataAvailable. That callback flattens every section into
 * two parallel lists, items and the adapter's titles, so a click position indexes both. The static
 * helpers serve other screens too: playMediaItem starts the matching activity and then records the
 * item's id in a private preferences set, which readItems returns.
 */
package com.belravel.nba.mobile.media;

import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belravel.common.android.loading.RxLoadingActivity;
import com.belravel.common.android.model.MediaItem;
import com.belravel.nba.mobile.media.data.MediaData;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.video.ima.FullScreenImaVideoPlayerActivity;
import com.belravel.nba.mobile.web.WebActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;

/**
 * The media list at the app server's path of extra "Media Activity extra path" (titled by "Media
 * Activity screen title"): its items by title, each opening as playMediaItem opens it. An article
 * opens as its web page, a video or audio item in the full-screen player; the items opened are
 * remembered as read.
 */
public class MediaActivity extends RxLoadingActivity<MediaData>
{
    private static final String READ_ITEMS_FILE = "Media read items";
    private static final String READ_ITEMS_KEY = "read item ids";

    /**
     * items and titles stay index-aligned, so entry n of each is the same media item.
     */
    private final List<MediaItem> items = new ArrayList<>();
    private ArrayAdapter<String> titles;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("Media Activity screen title"));
        ListView list = new ListView(this);
        titles = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(titles);
        // Only a VIDEO item gets the analytics major "VOD"; audio and article items pass null.
        list.setOnItemClickListener((parent, view, position, id) -> playMediaItem(this, items.get(position),
                items.get(position).type == MediaItem.Type.VIDEO ? "VOD" : null, null));
        setContentView(list);
    }

    @Override
    protected Class<MediaData> getClazz()
    {
        return MediaData.class;
    }

    @Override
    protected Observable<String> getLoadingUrlObservable()
    {
        // No slash is inserted, so the path extra must begin with its own; for example, "/x"
        // yields the base URL followed by "/x".
        return Observable.just(Config.getBaseUrl() + getIntent().getStringExtra("Media Activity extra path"));
    }

    @Override
    protected void onDataAvailable(MediaData data)
    {
        // Clearing both lists first keeps them aligned when data arrives again. ArrayAdapter.add
        // notifies the list view by default, so each title shows as it is added.
        items.clear();
        titles.clear();
        for (List<MediaItem> section : data)
            for (MediaItem item : section)
            {
                items.add(item);
                titles.add(item.title);
            }
    }

    /** Opens the item (videoMajorAnalyticsType "VOD" for a video on demand) and marks it read. */
    public static void playMediaItem(Context context, MediaItem item, String videoMajorAnalyticsType, String analyticsMinor)
    {
        Intent intent;
        // Every type other than ARTICLE, AUDIO included, goes to the full-screen player, with the
        // item's id as the analytics minor.
        if (item.type == MediaItem.Type.ARTICLE)
            intent = new Intent(context, WebActivity.class).putExtra("Web activity extra url", item.url)
                    .putExtra("Web activity extra title", item.title);
        else
            intent = new Intent(context, FullScreenImaVideoPlayerActivity.class).putExtra("Video player activity extra media item", item)
                    .putExtra("Video player activity extra analytics major res", videoMajorAnalyticsType)
                    .putExtra("Video player activity extra analytics minor res", item.id);
        context.startActivity(intent);
        // Marking runs on every open; adding an id already in the set leaves it unchanged.
        markItemAsRead(item, context);
    }

    public static void markItemAsRead(MediaItem item, Context context)
    {
        // The id falls back to groupId when id is null or empty, and with neither nothing is
        // stored. For example, id "" with groupId "g1" stores "g1".
        String id = item.id == null || item.id.isEmpty() ? item.groupId : item.id;
        if (id == null || id.isEmpty())
            return;
        // A set returned by getStringSet must not be modified in place, so it is copied into a new
        // HashSet, extended and written back whole.
        Set<String> read = new HashSet<>(readItems(context));
        read.add(id);
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a following readItems call already sees the id.
        context.getSharedPreferences(READ_ITEMS_FILE, Context.MODE_PRIVATE).edit().putStringSet(READ_ITEMS_KEY, read).apply();
    }

    /** The ids of the items opened so far. */
    public static Set<String> readItems(Context context)
    {
        // With nothing stored yet, the empty default set is returned.
        return context.getSharedPreferences(READ_ITEMS_FILE, Context.MODE_PRIVATE).getStringSet(READ_ITEMS_KEY, new HashSet<>());
    }
}
