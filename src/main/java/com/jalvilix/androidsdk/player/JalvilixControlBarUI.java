/*
 * Builds the control bar's views in code and turns taps into UICallback events for a single
 * listener, while the player's setters keep labels, colours, visibility and layout in step with
 * playback. Each control view is registered under its ControlBarButtons key, and the per-button
 * setters and setButtonOrder work only through that registry. The duration stored by setVideoTime
 * links the time display to seeking: the seek bar reports a percent and the bar turns it into
 * milliseconds.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.jalvilix.androidsdk.util.InteractionListener;
import com.jalvilix.androidsdk.util.UICallback;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * The control bar: a top row (title) and a bottom row (play, seek bar, time, live, CC,
 * fullscreen, cast). Taps go to the UI callback (PLAY_BUTTON_CLICK, CC_BUTTON_CLICK,
 * SEEK_REQUEST, FULLSCREEN_BUTTON_CLICK, GO_LIVE_REQUEST).
 */
public class JalvilixControlBarUI extends LinearLayout {
    public enum Mode {
        VOD, LIVE;

        /**
         * Maps 0 to VOD and 1 to LIVE by declaration order; any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Mode getMode(int ordinal) {
            return values()[ordinal];
        }
    }

    private final LinearLayout top;
    private final LinearLayout bottom;
    private final TextView title;
    private final JalvilixSeekBarUI seekBar;
    /**
     * Every control view, including the title, seek bar and time label, is registered here; the
     * per-button setters and setButtonOrder find views only through this map, and a key with no
     * view is skipped.
     */
    private final EnumMap<JalvilixPlayerUI.ControlBarButtons, View> buttons = new EnumMap<>(JalvilixPlayerUI.ControlBarButtons.class);
    /**
     * Records what setButtonActive was told; a button that was never set reads as inactive.
     */
    private final EnumMap<JalvilixPlayerUI.ControlBarButtons, Boolean> active = new EnumMap<>(JalvilixPlayerUI.ControlBarButtons.class);
    private final EnumMap<JalvilixPlayerUI.ControlBarButtonIcons, Drawable> icons = new EnumMap<>(JalvilixPlayerUI.ControlBarButtonIcons.class);
    private MediaRouteButton mediaRouteButton;
    private UICallback listener;
    private InteractionListener interactionListener;
    private boolean autoHide = true;
    private boolean autoTitle = true;
    private boolean hidden;
    private boolean playing;
    private boolean delayedLive;
    private int hideTimeoutDur = 3000;
    /**
     * Total length in milliseconds from the last setVideoTime, used to turn a seek-bar percent
     * into a position.
     */
    private long duration;
    private Mode mode = Mode.VOD;
    private String liveLabel = "LIVE";

    public JalvilixControlBarUI(Context context) {
        this(context, null);
    }

    public JalvilixControlBarUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        top = new LinearLayout(context);
        bottom = new LinearLayout(context);
        addView(top);
        addView(bottom);
        title = text(context, "");
        top.addView(title);
        buttons.put(JalvilixPlayerUI.ControlBarButtons.CHANNEL_TITLE, title);
        // The order of the calls below sets the default bottom row: play, seek bar, time, live,
        // CC, fullscreen.
        button(context, JalvilixPlayerUI.ControlBarButtons.PLAY, "Play", UICallback.UIEvent.PLAY_BUTTON_CLICK);
        seekBar = new JalvilixSeekBarUI(context);
        seekBar.setJalvilixSeekBarUIListener(new SeekBarView.SeekBarUIListener() {
            @Override public void onStartTrackTouchEvent() { }
            @Override public void onProgressChangeEvent(float progress) { }
            @Override public void onStopTrackTouchEvent(float progress) {
                Bundle b = new Bundle();
                // Progress is a percent of the stored duration, truncated to whole milliseconds:
                // with a duration of 120000 and progress 25, the request carries seekPosition
                // 30000. Before any setVideoTime the duration is 0, so every seek asks for 0.
                b.putLong("seekPosition", (long) (duration * progress / 100));
                send(UICallback.UIEvent.SEEK_REQUEST, b);
            }
        });
        // Zero width with weight 1 lets the seek bar take whatever width the other bottom-row
        // views leave.
        bottom.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        buttons.put(JalvilixPlayerUI.ControlBarButtons.SEEKBAR, seekBar);
        TextView time = text(context, "");
        bottom.addView(time);
        buttons.put(JalvilixPlayerUI.ControlBarButtons.TOTAL_TIME, time);
        // Built with the default label; setLiveIndicatorSettings changes the text later.
        button(context, JalvilixPlayerUI.ControlBarButtons.GO_LIVE, liveLabel, UICallback.UIEvent.GO_LIVE_REQUEST);
        button(context, JalvilixPlayerUI.ControlBarButtons.CC, "CC", UICallback.UIEvent.CC_BUTTON_CLICK);
        button(context, JalvilixPlayerUI.ControlBarButtons.FULLSCREEN, "Full", UICallback.UIEvent.FULLSCREEN_BUTTON_CLICK);
        // Black at alpha 0x99 out of 0xFF, so the video shows through the bar.
        setBackgroundColor(Color.argb(0x99, 0, 0, 0));
    }

    private TextView text(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        return view;
    }

    private void button(Context context, JalvilixPlayerUI.ControlBarButtons id, String text, final UICallback.UIEvent event) {
        TextView view = text(context, text);
        view.setPadding(16, 8, 16, 8);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putBoolean("fromUser", true);
                send(event, b);
            }
        });
        bottom.addView(view);
        buttons.put(id, view);
    }

    private void send(UICallback.UIEvent event, Bundle data) {
        // Events are dropped silently while no listener is set, including after release.
        if (listener != null) listener.onUIEvent(event, data);
    }

    public void release() { listener = null; }
    public void setListener(UICallback listener) { this.listener = listener; }
    public void setInteractionListener(InteractionListener l) { interactionListener = l; }
    public boolean getAutoHide() { return autoHide; }
    public void setAutoHide(boolean autoHide) { this.autoHide = autoHide; }
    public int getHideTimeoutDur() { return hideTimeoutDur; }
    public void setHideTimeoutDur(int ms) { hideTimeoutDur = ms; }
    public MediaRouteButton getMediaRouteButton() { return mediaRouteButton; }

    public void setMediaRouteButton(MediaRouteButton button) {
        // The old button is detached first so the row holds only one route button; the new one
        // goes at the end of the bottom row, and a null button leaves a null entry that
        // setButtonOrder skips.
        if (mediaRouteButton != null) bottom.removeView(mediaRouteButton);
        mediaRouteButton = button;
        if (button != null) bottom.addView(button);
        buttons.put(JalvilixPlayerUI.ControlBarButtons.MEDIA_ROUTE, button);
    }

    public boolean isHidden() { return hidden; }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        // INVISIBLE rather than GONE, so the bar keeps its space in the layout while hidden.
        setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    public View getBottomView() { return bottom; }
    public View getTopView() { return top; }

    public boolean isButtonActive(JalvilixPlayerUI.ControlBarButtons button) {
        return Boolean.TRUE.equals(active.get(button));
    }

    public void setButtonActive(JalvilixPlayerUI.ControlBarButtons button, boolean isActive) {
        active.put(button, isActive);
        View view = buttons.get(button);
        // Inactive buttons are only dimmed to half opacity; their click listeners still fire.
        if (view != null) view.setAlpha(isActive ? 1f : 0.5f);
    }

    public void setButtonIcon(JalvilixPlayerUI.ControlBarButtonIcons icon, Drawable drawable) {
        icons.put(icon, drawable);
    }

    /** Puts the listed buttons into the two rows in the given order. */
    public void setButtonOrder(ArrayList<JalvilixPlayerUI.ControlBarButtons> bottomList, ArrayList<JalvilixPlayerUI.ControlBarButtons> topList) {
        // Both rows are cleared first, so any button left out of both lists disappears until a
        // later call puts it back; a button listed in both rows would be added to a second parent,
        // which Android rejects with an IllegalStateException.
        top.removeAllViews();
        bottom.removeAllViews();
        for (JalvilixPlayerUI.ControlBarButtons b : topList) if (buttons.get(b) != null) top.addView(buttons.get(b));
        for (JalvilixPlayerUI.ControlBarButtons b : bottomList) if (buttons.get(b) != null) bottom.addView(buttons.get(b));
    }

    public boolean setButtonTextColor(JalvilixPlayerUI.ControlBarButtons button, String color) {
        View view = buttons.get(button);
        // Returns false for views that are not TextViews, such as the seek bar, and for colour
        // strings Color.parseColor cannot read.
        if (!(view instanceof TextView)) return false;
        try {
            ((TextView) view).setTextColor(Color.parseColor(color));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void setButtonVisibility(JalvilixPlayerUI.ControlBarButtons button, int visibility) {
        View view = buttons.get(button);
        if (view != null) view.setVisibility(visibility);
    }

    public void setAutoTitle(boolean autoTitle) { this.autoTitle = autoTitle; }

    public void setBackgroundColor(String color, float opacity) {
        // The colour's own alpha is dropped and replaced by opacity from 0 to 1: an opacity of 0.6
        // gives alpha Math.round(153.0) = 153. Unlike setButtonTextColor, an unreadable colour
        // throws IllegalArgumentException.
        int c = Color.parseColor(color);
        setBackgroundColor(Color.argb(Math.round(opacity * 255), Color.red(c), Color.green(c), Color.blue(c)));
    }

    public void setChannelTitle(String text) { title.setText(text); }

    public void setLiveIndicatorSettings(String label, String activeTextColor, String inactiveTextColor, String activeBackgroundColor) {
        liveLabel = label;
        TextView live = (TextView) buttons.get(JalvilixPlayerUI.ControlBarButtons.GO_LIVE);
        live.setText(label);
        // The text colour is picked from delayedLive as it stands now, so setDelayedLive must be
        // called first; changing delayedLive later does not recolour the label.
        live.setTextColor(Color.parseColor(delayedLive ? inactiveTextColor : activeTextColor));
        live.setBackgroundColor(Color.parseColor(activeBackgroundColor));
    }

    public void setTitleTextStyle(String font, int size) {
        title.setTypeface(Typeface.create(font, Typeface.NORMAL));
        title.setTextSize(size);
    }

    public void setVideoTime(long current, long total) {
        duration = total;
        ((TextView) buttons.get(JalvilixPlayerUI.ControlBarButtons.TOTAL_TIME)).setText(clock(current) + " / " + clock(total));
    }

    private static String clock(long ms) {
        // Whole seconds split into minutes and seconds with no hour field: 125000 ms shows as 2:05
        // and 3725000 ms as 62:05.
        long s = ms / 1000;
        return String.format(java.util.Locale.US, "%d:%02d", s / 60, s % 60);
    }

    public void setVideoTitle(String text, boolean animate) {
        // Ignored while auto title is off, so only setChannelTitle changes the text then.
        if (autoTitle) title.setText(text);
    }

    /**
     * Detaches the title from whichever row holds it, then inserts it first in the chosen row.
     */
    public void setVideoTitlePosition(JalvilixPlayerUI.TitleBarPosition position) {
        (title.getParent() == null ? top : (LinearLayout) title.getParent()).removeView(title);
        (position == JalvilixPlayerUI.TitleBarPosition.TOP ? top : bottom).addView(title, 0);
    }

    /** Ad marker positions in percent of the duration. */
    public void setAdMarkers(double[] percents) {
        seekBar.setAdMarkers(percents);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        ((TextView) buttons.get(JalvilixPlayerUI.ControlBarButtons.PLAY)).setText(playing ? "Pause" : "Play");
    }

    public void setDelayedLive(boolean delayed) { delayedLive = delayed; }

    public void setPlaybackMode(Mode mode) {
        this.mode = mode;
        // VOD shows the seek bar and hides the live button; LIVE does the reverse, and GONE frees
        // their space.
        seekBar.setVisibility(mode == Mode.VOD ? VISIBLE : GONE);
        buttons.get(JalvilixPlayerUI.ControlBarButtons.GO_LIVE).setVisibility(mode == Mode.LIVE ? VISIBLE : GONE);
    }

    public void setSeekProgress(int percent) { seekBar.setProgress(percent); }

    public void reset() {
        // Returns the bar to its idle state: no progress, the Play label, and 0:00 / 0:00 with a
        // zero duration.
        setSeekProgress(0);
        setPlaying(false);
        setVideoTime(0, 0);
    }
}
