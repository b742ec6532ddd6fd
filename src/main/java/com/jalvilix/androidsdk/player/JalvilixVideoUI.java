/*
 * Builds the video area in code as one frame whose children stack in the order they are added: the
 * surface at the back, then the overlay buttons, spinner, logo and text labels. Everything except
 * the surface starts GONE and appears only through the setters the player calls. Taps and dialog
 * answers leave through send to one UICallback listener and are dropped once release clears it.
 * The VR view is made only on first request and slips in behind everything else.
 */
package com.jalvilix.androidsdk.player;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.vr.sdk.widgets.video.VrVideoView;
import com.jalvilix.androidsdk.util.UICallback;

import java.util.EnumMap;
import java.util.LinkedList;

/**
 * The video area: the surface, the spinner, the play/pause/error overlay buttons, the channel
 * logo, the "why this ad" and ad fullscreen buttons, the debug lines and the dialogs. Taps go to
 * the UI callback (VIDEO_VIEW_CLICK, OVERLAY_BUTTON_CLICK, WHY_THIS_AD_CLICK, DIALOG_DISMISSED,
 * SWIPE).
 */
public class JalvilixVideoUI extends FrameLayout {
    public enum SwipeDirection { SWIPE_UP, SWIPE_DOWN, SWIPE_LEFT, SWIPE_RIGHT }

    private final JalvilixSurfaceView surfaceView;
    private final ProgressBar spinner;
    private final ImageView logo;
    private final TextView whyThisAd;
    private final TextView adFullScreen;
    private final TextView debugText;
    /**
     * Holds one view for every OverlayButtonTypes constant, made in the constructor, so lookups by
     * type always find a view.
     */
    private final EnumMap<JalvilixPlayerUI.OverlayButtonTypes, ImageView> overlays = new EnumMap<>(JalvilixPlayerUI.OverlayButtonTypes.class);
    /**
     * Oldest line first; trimmed to maxDebugMessages on each add.
     */
    private final LinkedList<String> debugLines = new LinkedList<>();
    private int maxDebugMessages = 30;
    private boolean errorScreenEnabled = true;
    private boolean adFullScreenEnabled = true;
    private VrVideoView vrView;
    private UICallback listener;

    public JalvilixVideoUI(Context context) {
        this(context, null);
    }

    public JalvilixVideoUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new JalvilixSurfaceView(context);
        // Added first, so the surface stays beneath every later child of this frame.
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // One centred 96 by 96 pixel button per type, all stacked at the same spot; the error one
        // is red, the rest dark grey, and a tap reports the type's name under "type".
        for (JalvilixPlayerUI.OverlayButtonTypes type : JalvilixPlayerUI.OverlayButtonTypes.values()) {
            final ImageView button = new ImageView(context);
            button.setBackgroundColor(type == JalvilixPlayerUI.OverlayButtonTypes.ERROR ? Color.RED : Color.DKGRAY);
            button.setVisibility(GONE);
            final String name = type.toString();
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle b = new Bundle();
                    b.putString("type", name);
                    send(UICallback.UIEvent.OVERLAY_BUTTON_CLICK, b);
                }
            });
            overlays.put(type, button);
            addView(button, new LayoutParams(96, 96, Gravity.CENTER));
        }
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        logo = new ImageView(context);
        logo.setVisibility(GONE);
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The labels are made by label(), which adds them hidden over the video at the given
        // corner.
        whyThisAd = label(context, "Why this ad?", Gravity.TOP | Gravity.END);
        whyThisAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send(UICallback.UIEvent.WHY_THIS_AD_CLICK, new Bundle());
            }
        });
        adFullScreen = label(context, "Fullscreen", Gravity.BOTTOM | Gravity.END);
        adFullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send(UICallback.UIEvent.FULLSCREEN_BUTTON_CLICK, new Bundle());
            }
        });
        debugText = label(context, "", Gravity.TOP | Gravity.START);
        // Taps on the frame itself become VIDEO_VIEW_CLICK; taps on clickable children such as the
        // overlay buttons and labels go to their own listeners instead.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send(UICallback.UIEvent.VIDEO_VIEW_CLICK, new Bundle());
            }
        });
    }

    private TextView label(Context context, String text, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x99000000);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    private void send(UICallback.UIEvent event, Bundle data) {
        // Dropped silently while no listener is set, including after release.
        if (listener != null) listener.onUIEvent(event, data);
    }

    public void setListener(UICallback listener) { this.listener = listener; }
    public JalvilixSurfaceView getSurfaceView() { return surfaceView; }

    /**
     * Created on first request only and inserted at index 0, so it sits behind the surface and
     * every overlay; later calls return the same view.
     */
    public VrVideoView getVrView() {
        if (vrView == null) {
            vrView = new VrVideoView(getContext());
            addView(vrView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return vrView;
    }

    public void release() { listener = null; }
    public void onResume() { }

    public void setMaxNumDebugMessages(int max) { maxDebugMessages = max; }

    public void addDebugMessage(String message) {
        // Keeps only the newest lines: with the limit at 30, the 31st message drops the first.
        // Lowering the limit takes effect on the next add, and a limit of 0 leaves the text empty.
        // The whole text is rebuilt on each call.
        debugLines.add(message);
        while (debugLines.size() > maxDebugMessages) debugLines.removeFirst();
        StringBuilder text = new StringBuilder();
        for (String line : debugLines) text.append(line).append('\n');
        debugText.setText(text);
    }

    public void toggleDebugMenu() { debugText.setVisibility(debugText.getVisibility() == VISIBLE ? GONE : VISIBLE); }

    public void resetVideo() {
        // Undoes hideVideo and clears the error button and spinner; the play and pause overlays
        // are left as they are.
        surfaceView.setVisibility(VISIBLE);
        hideErrorText();
        hideSpinner();
    }

    /**
     * Only shows the PLAY overlay; nothing here stops playback.
     */
    public void pauseVideo() { showOverlayButton(JalvilixPlayerUI.OverlayButtonTypes.PLAY, VISIBLE); }
    public void hideVideo() { surfaceView.setVisibility(INVISIBLE); }

    public void hideAds() {
        whyThisAd.setVisibility(GONE);
        adFullScreen.setVisibility(GONE);
    }

    /**
     * Only consulted by showOverlayButton; hideErrorText still hides the error button when this is
     * off.
     */
    public void isErrorScreenEnabled(boolean enable) { errorScreenEnabled = enable; }
    public void setAdFullScreenButtonEnabled(boolean enabled) { adFullScreenEnabled = enabled; }

    public void setAdFullScreenButtonVisibility(int visibility) {
        // While disabled, any request becomes GONE; disabling does not hide a button already shown
        // until this is called again.
        adFullScreen.setVisibility(adFullScreenEnabled ? visibility : GONE);
    }

    public void setChannelLogo(Bitmap bitmap, JalvilixPlayerUI.LogoPosition position, float alpha) {
        logo.setImageBitmap(bitmap);
        logo.setAlpha(alpha);
        // Placement comes from the position's name: one starting with TOP goes to the top, any
        // other to the bottom, and one ending in LEFT goes to the start edge, any other to the
        // end, so a name that starts with TOP and ends in LEFT lands top-start.
        int vertical = position.toString().startsWith("TOP") ? Gravity.TOP : Gravity.BOTTOM;
        int horizontal = position.toString().endsWith("LEFT") ? Gravity.START : Gravity.END;
        logo.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, vertical | horizontal));
    }

    public void setChannelLogoVisibility(int visibility) { logo.setVisibility(visibility); }

    public void setOverlayButtonIcon(JalvilixPlayerUI.OverlayButtonTypes type, Drawable drawable) {
        overlays.get(type).setImageDrawable(drawable);
    }

    public void setProgressBarIcon(Drawable drawable) { spinner.setIndeterminateDrawable(drawable); }

    public void setVideoViewSize(int width, int height) {
        surfaceView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
    }

    public void showMessageDialog(String title, String message, Bundle options) {
        // Only an OK button; closing it reports nothing to the listener.
        new AlertDialog.Builder(getContext()).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public void showYesNoDialog(String message, final Bundle options) {
        android.content.DialogInterface.OnClickListener answer = new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                // The answer copies the caller's options and adds id "YesNo" and isPositive, true
                // only for the yes button; closing the dialog without a button sends nothing.
                Bundle b = new Bundle(options);
                b.putString("id", "YesNo");
                b.putBoolean("isPositive", which == android.content.DialogInterface.BUTTON_POSITIVE);
                send(UICallback.UIEvent.DIALOG_DISMISSED, b);
            }
        };
        new AlertDialog.Builder(getContext()).setMessage(message)
                .setPositiveButton(android.R.string.yes, answer).setNegativeButton(android.R.string.no, answer).show();
    }

    public boolean isOverlayButtonShowing(JalvilixPlayerUI.OverlayButtonTypes type) {
        return overlays.get(type).getVisibility() == VISIBLE;
    }

    public void showOverlayButton(JalvilixPlayerUI.OverlayButtonTypes type, int visibility) {
        // The ERROR button is forced to GONE while the error screen is disabled; other types take
        // the visibility as given.
        if (type == JalvilixPlayerUI.OverlayButtonTypes.ERROR && !errorScreenEnabled) visibility = GONE;
        overlays.get(type).setVisibility(visibility);
    }

    public void setFullscreenIcon(boolean fullscreen) { adFullScreen.setText(fullscreen ? "Exit fullscreen" : "Fullscreen"); }
    public void showSpinner() { spinner.setVisibility(VISIBLE); }
    public void hideSpinner() { spinner.setVisibility(GONE); }
    public void setWhyThisAdButtonVisibility(int visibility) { whyThisAd.setVisibility(visibility); }
    public void hideErrorText() { overlays.get(JalvilixPlayerUI.OverlayButtonTypes.ERROR).setVisibility(GONE); }
    /**
     * Paired with clearSurfaceBackgroundDelayed, which puts the surface background back to
     * transparent 100 ms after it is called.
     */
    public void blackenSurface() { surfaceView.setBackgroundColor(Color.BLACK); }

    public void clearSurfaceBackgroundDelayed() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                surfaceView.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 100);
    }
}
