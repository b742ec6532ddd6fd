/*
 * Fills one row view per EventRow, reusing a passed-in view when the list offers one. The handler
 * and listener are handed to ImageCache so a missing image can be fetched and the owner told when
 * it arrives.
 */
package com.belravel.nba.mobile.calendar.events;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belravel.common.android.ui.ArrayListAdapter;
import com.belravel.common.android.util.ImageCache;
import com.belravel.nfl.titans.R;

/**
 * The events list's rows: title and date; an EVENT row also shows its image from the image cache,
 * fetched for the listener when not yet cached.
 */
public class EventsListAdapter extends ArrayListAdapter<EventRow>
{
    private final Context context;
    private final Handler handler;
    private final ImageCache.ImageCacheListener listener;

    public EventsListAdapter(Context context, Handler handler, ImageCache.ImageCacheListener listener)
    {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // A view is inflated only when the list has none to recycle, so every field below is set
        // on each call to clear values left from a previous row.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.events_list_row, parent, false);
        EventRow row = itemAtIndex(position);
        ((TextView) view.findViewById(R.id.event_row_title)).setText(row.event.title);
        ((TextView) view.findViewById(R.id.event_row_date)).setText(row.event.dow_time);
        ImageView image = view.findViewById(R.id.event_row_image);
        Bitmap bitmap = row.type == EventRow.Type.EVENT ? ImageCache.cachedImageForUrl(row.event.image_url) : null;
        // A cache miss starts a fetch with this row as its last argument and hides the image for
        // now. The row stays without its image until getView runs again.
        if (row.type == EventRow.Type.EVENT && bitmap == null)
            ImageCache.retreiveImage(handler, row.event.image_url, listener, row);
        image.setImageBitmap(bitmap);
        image.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);
        return view;
    }
}
