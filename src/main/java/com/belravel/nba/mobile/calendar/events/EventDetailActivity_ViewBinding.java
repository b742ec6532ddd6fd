/*
 * Connects EventDetailActivity's view fields to the views in its layout and wires the tickets
 * button's clicks to onClickTickets. The constructor looks up each required view by id and assigns
 * it to the activity, and unbind later clears the same fields. The tickets view is kept here so
 * unbind can detach its listener.
 */
package com.belravel.nba.mobile.calendar.events;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belravel.nba.mobile.widget.DateWidget;
import com.belravel.nfl.titans.R;

public class EventDetailActivity_ViewBinding implements Unbinder {
  private EventDetailActivity target;

  private View ticketsButtonView;

  public EventDetailActivity_ViewBinding(EventDetailActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set;
    // populateViews calls setContentView before binding.
    this(target, target.getWindow().getDecorView());
  }

  public EventDetailActivity_ViewBinding(final EventDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or has another type; the quoted text names
    // the field in that error.
    target.mDateWidget = Utils.findRequiredViewAsType(source, R.id.date_widget, "field 'mDateWidget'", DateWidget.class);
    View view;
    view = Utils.findRequiredView(source, R.id.event_buy_tickets_button, "field 'ticketsButton' and method 'onClickTickets'");
    target.ticketsButton = Utils.castView(view, R.id.event_buy_tickets_button, "field 'ticketsButton'", TextView.class);
    // Kept so unbind can remove the click listener it sets below.
    ticketsButtonView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap opens a single tickets page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickTickets();
      }
    });
    target.eventImageView = Utils.findRequiredViewAsType(source, R.id.event_image, "field 'eventImageView'", ImageView.class);
    target.mEventTitle = Utils.findRequiredViewAsType(source, R.id.event_title, "field 'mEventTitle'", TextView.class);
    target.mEventDateTime = Utils.findRequiredViewAsType(source, R.id.event_date_time, "field 'mEventDateTime'", TextView.class);
    target.mEventDescription = Utils.findRequiredViewAsType(source, R.id.event_description, "field 'mEventDescription'", TextView.class);
    target.mEventSubVenue = Utils.findRequiredViewAsType(source, R.id.event_sub_venue, "field 'mEventSubVenue'", TextView.class);
  }

  @Override
  public void unbind() {
    EventDetailActivity target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDateWidget = null;
    target.ticketsButton = null;
    target.eventImageView = null;
    target.mEventTitle = null;
    target.mEventDateTime = null;
    target.mEventDescription = null;
    target.mEventSubVenue = null;

    // Detaching the listener removes the view's reference to the activity through the anonymous
    // listener.
    ticketsButtonView.setOnClickListener(null);
    ticketsButtonView = null;
  }
}
