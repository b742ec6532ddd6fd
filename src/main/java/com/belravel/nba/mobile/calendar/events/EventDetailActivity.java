/*
 * Shows one event's details, loaded by event id through the LoadingActivity hooks. loadRequired
 * decides whether to fetch, loadWithNode parses into EventDetailData, populateViews inflates and
 * binds the layout, and populate fills the views. The parsed data and id are saved in the instance
 * state, so a recreated activity can skip the reload. A share button in the titlebar hands the
 * data to ShareLauncher, and the tickets button opens WebActivity on the ticket URL.
 */
package com.belravel.nba.mobile.calendar.events;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.social.ShareLauncher;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nba.mobile.widget.DateWidget;
import com.belravel.nfl.titans.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

// An activity that shows a schedule event's details
public class EventDetailActivity extends LoadingActivity
{
    /**
     * Intent extra key for the event id; createIntent writes it and onCreate reads it back.
     */
    public static final String
        EXTRA_ID = "blog article extra article id";

    /**
     * Bundle keys for keeping the parsed data and id across recreation.
     */
    public static final String
            SAVE_INSTANCE_EVENT_DATA = "Event detail Activity event data",
            SAVE_INSTANCE_EVENT_ID = "Event detail Activity event id";

    private String eventId;

    protected EventDetailData data;

    /**
     * Canned raw resource ids indexed by event id minus one. Nothing in this class assigns it, so
     * it must be filled before getCannedLoadingId runs.
     */
    public static ArrayList<Integer>
            canned_articles;

    public interface CustomizeEventDetail
    {
        Intent getIntent(Context context, String event_id);
    }

    /**
     * When non-null, createIntent returns this hook's intent instead of opening this activity;
     * being static, it affects every later call.
     */
    public static CustomizeEventDetail customizeEventDetail = null;

    @BindView(R.id.date_widget)
    DateWidget mDateWidget;

    @BindView(R.id.event_buy_tickets_button)
    public TextView ticketsButton;

    @BindView(R.id.event_image)
    ImageView eventImageView;

    @BindView(R.id.event_title)
    TextView mEventTitle;

    @BindView(R.id.event_date_time)
    TextView mEventDateTime;

    @BindView(R.id.event_description)
    TextView mEventDescription;

    @BindView(R.id.event_sub_venue)
    public TextView mEventSubVenue;

    /**
     * The share launcher
     */
    private ShareLauncher mShareLauncher;

    public static Intent createIntent(Context context, String event_id)
    {
        if (customizeEventDetail != null)
        {
            return customizeEventDetail.getIntent(context, event_id);
        }
        else
        {
            Intent intent = new Intent(context, EventDetailActivity.class);
            intent.putExtra(EXTRA_ID, event_id);

            return intent;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The intent's id is read first; a saved id, when present, replaces it.
        eventId = getIntent().getStringExtra(EXTRA_ID);

        if (savedInstanceState != null)
        {
            // Restoring data here makes loadRequired return false, so the event is not fetched
            // again.
            data = (EventDetailData) savedInstanceState.getSerializable(SAVE_INSTANCE_EVENT_DATA);
            eventId = savedInstanceState.getString(SAVE_INSTANCE_EVENT_ID);
        }

        // eventId, data and mShareLauncher are set before super.onCreate, so they are ready if the
        // base onCreate calls the overridden hooks.
        mShareLauncher = new ShareLauncher(this, getAnalyticsMajorString(), getAnalyticsMinorString());

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Before loading finishes data is null, and then only the id is saved.
        if (data != null)
        {
            outState.putSerializable(SAVE_INSTANCE_EVENT_DATA, data);
        }
        outState.putString(SAVE_INSTANCE_EVENT_ID, eventId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void populateTitlebar()
    {
        super.populateTitlebar();

        // Adds the share icon next to the base titlebar buttons; clicks go to onClickShare.
        titlebar.setAdditionalRightIconButton(this, R.drawable.icon_share, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClickShare();
            }
        }, 1);
    }

    private void onClickShare()
    {
        mShareLauncher.setShareData(data);
        Popup.sharePopup(this, mShareLauncher);
    }

    @Override
    protected String getLoadingId()
    {
        return eventId;
    }

    @Override
    protected int getCannedLoadingId()
    {
        int idx;

        try
        {
            // Event ids are 1-based, so "3" reads canned entry 2; a non-numeric id falls back to
            // entry 0.
            idx = Integer.parseInt(eventId) - 1;
        }
        catch (NumberFormatException e)
        {
            idx = 0;
            DLog.v("Caught NFE parsing event id");
        }

        return canned_articles.get(idx);
    }

    @Override
    protected void loadWithNode(Node node)
    {
        data = new EventDetailData(node);
    }

    @Override
    protected boolean loadRequired()
    {
        // A fetch happens only when no data was restored or loaded yet.
        return data == null;
    }

    @Override
    protected void populateViews()
    {
        setContentView(R.layout.event_detail_activity);

        // Binding must follow setContentView, since the binder looks views up in the window's
        // content.
        ButterKnife.bind(this);

        int tintColor = Color.parseColor(BaseConfig.getPrimaryColor());
        Log.w("Mode", "Tint color: Event page" + BaseConfig.getPrimaryColor());

        // The button background in the layout must be a GradientDrawable, or this cast throws
        // ClassCastException.
        GradientDrawable drawable = (GradientDrawable) ticketsButton.getBackground();
        drawable.setStroke(5, tintColor);

        ticketsButton.setTextColor(tintColor);
        // Hidden until populate knows whether a ticket URL exists.
        ticketsButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void populate()
    {
        // The final visibility call at the end of this method overrides this result.
        if(data.ticketUrl != null && !data.ticketUrl.trim().isEmpty()) {
            ticketsButton.setVisibility(View.VISIBLE);
        }
        if (data.date != null)
        {
            mDateWidget.setDate(data.date);
        }
        else
        {
            mDateWidget.setVisibility(View.GONE);
        }
        mEventTitle.setText(data.title);
        // The title is drawn 4sp larger than the article text size.
        mEventTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.ARTICLE_TEXT_SIZE + 4);
        if (data.date != null)
        {
            // Formats like "Sat 7:30PM", in the default locale and time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE h:mma");
            mEventDateTime.setText(simpleDateFormat.format(data.date));
        }
        if (!TextUtils.isEmpty(data.subVenue))
        {
            mEventSubVenue.setVisibility(View.VISIBLE);
            mEventSubVenue.setText(data.subVenue);
        }
        else
        {
            mEventSubVenue.setVisibility(View.GONE);
        }
        mEventDescription.setText(data.info);
        mEventDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.ARTICLE_TEXT_SIZE);
        // setTitle is called only when the base class created a titlebar.
        if (titlebar != null)
        {
            setTitle(data.title);
        }
        if (!TextUtils.isEmpty(data.imageUrl))
        {
            // Picasso fetches the image asynchronously and fills the view when it arrives.
            Picasso.get().load(data.imageUrl).into(eventImageView);
        }
        // This sets the final state: GONE for a null or empty ticket URL, VISIBLE otherwise.
        ticketsButton.setVisibility(TextUtils.isEmpty(data.ticketUrl) ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.event_buy_tickets_button)
    void onClickTickets()
    {
        Intent intent = new Intent(this, WebActivity.class);
        // These extra keys are the ones WebActivity reads for its URL and title.
        intent.putExtra("Web activity extra url", data.ticketUrl);
        intent.putExtra("Web activity extra title", "Buy Tickets");
        super.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to ShareLauncher so it can finish a share flow it started; this
        // parameter named data hides the field.
        mShareLauncher.onActivityResult(requestCode, resultCode, data);
    }

    // analytics
    @Override
    public String getAnalyticsMinorString()
    {
        return eventId;
    }

    @Override
    protected int getAnalyticsMajorResource()
    {
        return R.string.analytics_res_major_event_detail;
    }

    @Override
    protected int getLoadingPath()
    {
        return R.string.LOADING_PATH_EVENT_DETAIL;
    }

    /**
     * No refresh button and no automatic updates, so data loads once per activity instance unless
     * restored.
     */
    @Override
    protected boolean usesRefreshButton()
    {
        return false;
    }

    @Override
    public boolean shouldAutoupdate()
    {
        return false;
    }
}
