/*
 * eventsNeedUpdated reads the last store time from preferences. getUpdateEventListObservable
 * returns a deferred job that swaps the table's contents in one transaction and then records the
 * time. The job itself does not check the time, so it rewrites the table whenever it is
 * subscribed.
 */
package com.belravel.nba.mobile.calendar.events.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belravel.nba.mobile.calendar.events.VenueEvent;

import java.util.ArrayList;

import rx.Observable;

/**
 * The events kept on the device (calendar.events.db, table events: id, title, date in epoch millis),
 * replaced by the latest events list at most once a day.
 */
public class EventDataHelper extends SQLiteOpenHelper
{
    private static final String PREFS = "Event data";
    private static final String KEY_UPDATED_AT = "updated at";
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    private EventDataHelper(Context context)
    {
        super(context, "calendar.events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE events (id TEXT PRIMARY KEY, title TEXT, date INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /** True when the kept events were never stored or were stored more than a day ago. */
    public static boolean eventsNeedUpdated(Context context)
    {
        // With no stored time, the default of 0 makes the difference huge, so a fresh install
        // always needs an update.
        long updatedAt = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_UPDATED_AT, 0);
        return System.currentTimeMillis() - updatedAt > DAY_MILLIS;
    }

    /** Replaces the kept events with these; emits true once they are stored. */
    public static Observable<Boolean> getUpdateEventListObservable(Context context, ArrayList<VenueEvent> events)
    {
        // The application context is captured so the deferred job does not hold on to an Activity.
        final Context app = context.getApplicationContext();
        // fromCallable runs nothing until subscribed, and it runs on whatever scheduler the
        // subscriber picks.
        return Observable.fromCallable(() -> {
            try (EventDataHelper helper = new EventDataHelper(app))
            {
                SQLiteDatabase db = helper.getWritableDatabase();
                db.beginTransaction();
                try
                {
                    // The delete and the inserts share one transaction, so a failure midway leaves
                    // the old rows in place.
                    db.delete("events", null, null);
                    for (VenueEvent event : events)
                    {
                        ContentValues row = new ContentValues();
                        row.put("id", event.id);
                        row.put("title", event.title);
                        row.put("date", event.date.getTime());
                        // CONFLICT_REPLACE keeps the last event with a repeated id instead of
                        // failing the insert.
                        db.insertWithOnConflict("events", null, row, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    db.setTransactionSuccessful();
                }
                finally
                {
                    db.endTransaction();
                }
            }
            // The time is written only after the transaction ends, so an exception before this
            // line leaves the old time and the next check asks again.
            app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_UPDATED_AT, System.currentTimeMillis()).apply();
            return true;
        });
    }
}
