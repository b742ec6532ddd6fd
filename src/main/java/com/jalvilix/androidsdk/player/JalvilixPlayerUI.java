package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.mediarouter.app.MediaRouteButton;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.util.InteractionListener;
import com.jalvilix.androidsdk.util.UICallback;
import com.google.vr.sdk.widgets.video.VrVideoView;

import java.util.ArrayList;

/**
 * Layout wrapper that inflates the player layout once and exposes its child views through three
 * facades: cc, controlBar and player. Each facade method forwards to one child view, so the
 * children must exist before any facade call.
 */
public class JalvilixPlayerUI extends RelativeLayout {
    protected JalvilixVideoUI     videoView;
    protected JalvilixCCUI        ccView;
    protected JalvilixControlBarUI controlBarView;
    protected JalvilixVpaidView   vpaidView;

    /**
     * The facades are inner classes, so each holds this instance and reads the child fields at
     * call time. A reassigned child view is picked up without recreating the facade.
     */
    public CCAPI               cc         = new CCAPI();
    public ControlBarAPI       controlBar = new ControlBarAPI();
    public PlayerAPI           player     = new PlayerAPI();

    /**
     * Each constructor inflates the child views, so the fields are set by the time any constructor
     * returns.
     */
    public JalvilixPlayerUI(final Context context) {
        super(context);
        initViews(context);
    }

    public JalvilixPlayerUI(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public JalvilixPlayerUI(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    /**
     * Releases the video, control bar and caption views in that order. The VPAID view is not
     * released here.
     */
    protected void release() {
        videoView.release();
        controlBarView.release();
        ccView.release();
    }

    /**
     * Only the video and caption views receive onResume; the control bar does not.
     */
    public void onResume() {
        videoView.onResume();
        ccView.onResume();
    }

    /**
     * One callback is shared by the video, caption and control bar views. The VPAID view gets
     * none.
     */
    protected void setListener(UICallback callback) {
        videoView.setListener(callback);
        ccView.setListener(callback);
        controlBarView.setListener(callback);
    }

    /**
     * Inflates with a null parent, so layout params from the layout root are not applied until
     * addView attaches it. Each findViewById result is cast without a check, so the layout must
     * contain these ids with matching view types or a ClassCastException follows.
     */
    private void initViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.player_ui, null);
        videoView = (JalvilixVideoUI) view.findViewById(R.id.jalvilixVideo);
        // Starts with a cap of 30 debug messages; PlayerAPI.setMaxNumDebugMessages can change it
        // later.
        videoView.setMaxNumDebugMessages(30);
        controlBarView = (JalvilixControlBarUI) view.findViewById(R.id.jalvilixControlBar);
        ccView =  (JalvilixCCUI) view.findViewById(R.id.jalvilixCC);
        vpaidView = (JalvilixVpaidView) view.findViewById(R.id.adVpaidView);

        // The inflated tree becomes the only child of this layout, and the lookups above run
        // before it is attached.
        addView(view);
    }

    /**
     * Caption facade; every call forwards to ccView.
     */
    public class CCAPI {

        protected void clearCaptions() {
            ccView.clearText();
        }

        /*
         * Returns whether the ccView is currently enabled or disabled
         *
         * @return boolean for if captions are curretly visible
         */
        protected boolean isCaptionEnabled() {
            return ccView.isCaptionVisible();
        }

        /**
         * Returns the result of toggleCaptionVisibility, so each call also flips caption
         * visibility rather than only querying it.
         */
        protected boolean hasCaptions() {
            return  ccView.toggleCaptionVisibility();
        }

        /**
         * Sets the default closed caption position of the Player on the screen based on user input.
         * The coordinates are expressed as offset percentage with 0% offset meaning at the left edge (x) or top edge (y).
         * 100% offset means at the right edge (x) or bottom edge (y).
         * (0.5f, 0.5f) is the center of the screen and (0f,1f) is bottom-left corner of screen.
         * @param x target ccView X position expressed as offset percentage.
         * @param y target ccView Y position expressed as offset percentage.
         */
        @SuppressWarnings("UnusedDeclaration")
        public void getClosedCaptionPosition(final float x, final float y) {
            ccView.getClosedCaptionPosition(x,y);
        }

        /**
         * Returns the X offset percentage of the ccView with respect to the screen.
         * WHERE:
         *      0f are the left edge of the screen margin
         *      1f are the right edge of the screen margin
         */
        @SuppressWarnings("UnusedDeclaration")
        public float getClosedCaptionX(){
            return ccView.getClosedCaptionX();
        }

        /**
         * Y offset as a fraction of the screen, from 0f at the top edge to 1f at the bottom.
         */
        @SuppressWarnings("UnusedDeclaration")
        public float getClosedCaptionY(){
            return ccView.getClosedCaptionY();
        }

        @SuppressWarnings("UnusedDeclaration")
        public void setClosedCaptionBackgroundColor(String color) {
            ccView.setClosedCaptionBackgroundColor(color);
        }

        @SuppressWarnings("UnusedDeclaration")
        public void setClosedCaptionBackgroundOpacity (int opacity) {
            ccView.setClosedCaptionBackgroundOpacity(opacity);
        }

        @SuppressWarnings("UnusedDeclaration")
        public void setClosedCaptionEdgeStyle (ClosedCaptionEdgeType edgeType, String color){
            ccView.setClosedCaptionEdgeStyle(edgeType, color);
        }

        @SuppressWarnings("UnusedDeclaration")
        public void setClosedCaptionHighlightColor(String color) {
            ccView.setClosedCaptionHighlightColor(color);
        }

        @SuppressWarnings("UnusedDeclaration")
        public void setClosedCaptionHighlightOpacity(int opacity) {
            ccView.setClosedCaptionHighlightOpacity(opacity);
        }

        @SuppressWarnings("UnusedDeclaration")
        public void setClosedCaptionTextColor(String color) {
            ccView.setClosedCaptionTextColor(color);
        }

        public void setClosedCaptionTextOpacity(int opacity) {
            ccView.setClosedCaptionTextOpacity(opacity);
        }

        @SuppressWarnings("UnusedDeclaration")
        public void setClosedCaptionTextSize(int size){
            ccView.setClosedCaptionTextSize(size);
        }

        @SuppressWarnings("UnusedDeclaration")
        public void  setClosedCaptionTypeFace(Typeface typeface) {
            ccView.setClosedCaptionTypeFace(typeface);
        }

        /**
         * After the visibility change, any caption text already shown is cleared.
         */
        @SuppressWarnings("UnusedDeclaration")
        public void setClosedCaptionVisibitility(int Visibility) {
            ccView.setClosedCaptionVisibitility(Visibility);
            ccView.clearText();
        }

        /**
         * Set the X offset percentage of the ccView with respect to the screen.
         * @param x target ccView X position expressed as offset percentage.
         * WHERE:
         *      0f are the left edge of the screen margin
         *      1f are the right edge of the screen margin
         */
        @SuppressWarnings("UnusedDeclaration")
        public void setClosedCaptionX(final float x){
            ccView.setClosedCaptionX(x);
        }

        /**
         * Set the Y offset percentage of the ccView with respect to the screen.
         * @param y Target ccView Y position expressed as offset percentage.
         * WHERE:
         *      0f are the top edge of the screen margin
         *      1f are the bottom edge of the screen margin
         */
        @SuppressWarnings("UnusedDeclaration")
        public void setClosedCaptionY(final float y) {
            ccView.setClosedCaptionY(y);
        }

        /**
         * Forwards to the caption view's toggle, separate from the hasCaptions toggle path.
         */
        public void  toggle() {
            ccView.toggle();
        }


        protected void setCaptionText(String text) {
            ccView.showCaptionText(text);
        }

        /**
         * Raw caption bytes are handed to the caption view to decode and show; text captions go
         * through setCaptionText instead.
         */
        protected void setCaptionBytes(byte[] data) {
            ccView.showCaptionData(data);
        }

    }

    /**
     * Identifies control bar elements for visibility, active state, text color and ordering calls.
     */
    public enum ControlBarButtons {
        CC,
        CHANNEL_TITLE,
        FULLSCREEN,
        GO_LIVE,
        PLAY,
        SEEKBAR,
        TOTAL_TIME,
        MEDIA_ROUTE

    }

    /**
     * Names each icon slot that setButtonIcon can replace; the _ON and _OFF pairs are separate
     * slots for a toggle's two states.
     */
    public enum ControlBarButtonIcons {
        BITRATE,
        BITRATE_ON,
        CC_OFF,
        CC_ON,
        FULLSCREEN_OFF,
        FULLSCREEN_ON,
        PAUSE,
        PLAY,
        SEEKBAR_PROGRESS,
        SEEKBAR_THUMB
    }

    public enum TitleBarPosition {
        BOTTOM,
        TOP
    }

    /**
     * Control bar facade; every call forwards to controlBarView.
     */
    public class ControlBarAPI {
        /*
        * indicates if control bar is set to auto-hide
        */
        protected boolean isAutoHide() {
            return controlBarView.getAutoHide();
        }

        /*
         * returns the length of time before control bar auto-hides
         */
        protected int getHideTimeout() {
            return controlBarView.getHideTimeoutDur();
        }

        protected MediaRouteButton getMediaRouteButton() {
            return controlBarView.getMediaRouteButton();
        }

        protected boolean isHidden() {
            return controlBarView.isHidden();
        }

        public View getBottomView() {
            return controlBarView.getBottomView();
        }

        public View getTopView() {
            return controlBarView.getTopView();
        }

        public boolean isButtonActive(ControlBarButtons button) {
            return controlBarView.isButtonActive(button);
        }

        public void setAutoHide(boolean autoHide) {
            controlBarView.setAutoHide(autoHide);
        }

        /*
        * Automatically set the title of the video
        */
        public void setAutoTitle(boolean autoTitle) {
            controlBarView.setAutoTitle(autoTitle);
        }

        /*
         * Sets the background color of the control bar with opacity
         * @opacity float between 0.0 and 1.0
         */
        public void setBackgroundColor(String color, float opacity) {
            controlBarView.setBackgroundColor(color,opacity);
        }

        /*
         * Set any part of the control bar to be active
         *
         * @button specifies the toggling button
         * @Active is a boolean for setting whether the button is active
         */
        public void setButtonActive(ControlBarButtons button, boolean Active) {
            controlBarView.setButtonActive(button, Active);
        }

        /*
         * Sets the icon of a toggle button on the control bar to a drawable.
         *
         * @buttonIcon specifies the icon selection on the button, found in the JalvilixPlayerUI.ControlBarButtonIcons list
         * @drawable is the drawable to use as the icon
         */
        public void setButtonIcon(ControlBarButtonIcons buttonIcon, Drawable drawable) {
            controlBarView.setButtonIcon(buttonIcon, drawable);
        }

        /*
         * Sets the button order of the control bar.
         * @BottomButtonList ArrayList of buttons located in the bottom bar
         * @TopButtonList ArrayList of buttons located in the top bar
         */
        public void setButtonOrder(ArrayList<ControlBarButtons> BottomButtonList, ArrayList<ControlBarButtons> TopButtonList) {
            controlBarView.setButtonOrder(BottomButtonList,TopButtonList);
        }

        /**
         * Returns the control bar's boolean result, so the caller can tell whether the color was
         * applied to that button.
         */
        public boolean setButtonTextColor(ControlBarButtons button, String color) {
            return controlBarView.setButtonTextColor(button, color);
        }

        public void setButtonVisibility(ControlBarButtons button, int visibility) {
            controlBarView.setButtonVisibility(button, visibility);
        }

        public void setChannelTitle(String text) {
            controlBarView.setChannelTitle(text);
        }


        /*
        * Length of how long the control bar will remain visible during inactivity.
        */
        public void setHideTimeoutDur(int HideTimeout) {
            controlBarView.setHideTimeoutDur(HideTimeout);
        }

        /*
         * interface with for specifying user callback options
         */
        public void setInteractionListener(InteractionListener l) {
            controlBarView.setInteractionListener(l);
        }

        public void setLiveIndicatorSettings(String label, String activeTextcolor, String inactiveTextcolor, String activeBackgroundColor){
            controlBarView.setLiveIndicatorSettings(label, activeTextcolor, inactiveTextcolor, activeBackgroundColor);
        }

        public void setMediaRouteButton(MediaRouteButton castButton) {
           controlBarView.setMediaRouteButton(castButton);
        }

        public void setTitleTextStyle(String font, int size) {
            controlBarView.setTitleTextStyle(font, size);
        }

        /*
        * Sets the current time and the total play time of the video being played.
        */
        public void setVideoTime(long streamTimeCurrent, long streamTimeTotal) {
            controlBarView.setVideoTime(streamTimeCurrent, streamTimeTotal);
        }

        /*
         * Title of the video currently playing
         */
        public void setVideoTitle(String Title, boolean shouldAnimate) {
            controlBarView.setVideoTitle(Title, shouldAnimate);
        }

        public void setVideoTitlePosition(TitleBarPosition position) {
            controlBarView.setVideoTitlePosition(position);
        }

        /*
        * Set the visiblility of the component
        */
        public void setVisibility(int visibility) {
            controlBarView.setHidden(visibility == INVISIBLE);
        }

        /**
         * Marker positions are passed through unchanged; their scale is defined by the control
         * bar.
         */
        protected void setAdMarkers(double[] markers ) {
            controlBarView.setAdMarkers(markers);

        }

        protected void setPlaying(boolean playing) {
            controlBarView.setPlaying(playing);
        }

        protected void setDelayedLive(boolean delayed) {
            controlBarView.setDelayedLive(delayed);
        }

        protected void setPlaybackMode(JalvilixControlBarUI.Mode mode) {
            controlBarView.setPlaybackMode(mode);
        }

        protected void setSeekProgress(int progress) {
            controlBarView.setSeekProgress(progress);
        }

    }

    /**
     * Video facade; every call forwards to videoView.
     */
    public class PlayerAPI {

        protected VrVideoView getVrView() {
           return videoView.getVrView();
        }

        @SuppressWarnings("UnusedDeclaration")
        public void addDebugMessage(final String message) {
            videoView.addDebugMessage(message);
        }

        protected void resetVideo() {
            videoView.resetVideo();
        }

        protected void pauseVideo() {
            videoView.pauseVideo();
        }

        protected void hideVideo() {
            videoView.hideVideo();
        }

        protected void hideAds(){
            videoView.hideAds();
        }

        /**
         * To get the height of the video view.
         * @return The height of the video view.
         */
        public final int getHeightVideo() {
            return videoView.getHeight();
        }

        public JalvilixSurfaceView getSurfaceView() {
            return videoView.getSurfaceView();
        }

        /**
         * To get the width of the video view.
         * @return The width of the video view.
         */
        public final int getWidthVideo() {
            return videoView.getWidth();
        }

        /**
         * Despite the name, this sets whether the error screen is enabled; it does not query it.
         */
        @SuppressWarnings("UnusedDeclaration")
        public void isErrorScreenEnabled(boolean enable) {
            videoView.isErrorScreenEnabled(enable);
        }

        public void setAdFullScreenButtonEnabled(boolean enabled) {
            videoView.setAdFullScreenButtonEnabled(enabled);
        }

        public void setAdFullScreenButtonVisibility(int visible) {
            videoView.setAdFullScreenButtonVisibility(visible);
        }

        /**
         * Sets the icon for this view's channel logo.
         */
        public void setChannelLogo(Bitmap bitmap, LogoPosition position, float alpha) {
            videoView.setChannelLogo(bitmap,position, alpha);
        }

        /**
         *  Sets the visibility of the channel logo
         */
        public void setChannelLogoVisibility(int visibility) {
            videoView.setChannelLogoVisibility(visibility);
        }

        @SuppressWarnings("UnusedDeclaration")
        public void setMaxNumDebugMessages(final int maxNum) {
            videoView.setMaxNumDebugMessages(maxNum);
        }

        public void setOverlayButtonIcon(OverlayButtonTypes button, Drawable drawable) {
            videoView.setOverlayButtonIcon(button,drawable);
        }

        /**
         * Sets a drawable resource as the ProgressBar's center icon
         * @param drawable A drawable resource
         */
        public void setProgressBarIcon(final Drawable drawable) {
            videoView.setProgressBarIcon(drawable);
        }

        public void setVideoViewSize(int x, int y) {
            videoView.setVideoViewSize(x, y);
        }

        public void showMessageDialog(String title, String message, Bundle dialogOptions) {
            videoView.showMessageDialog(title, message, dialogOptions);
        }

        public void showYesNoDialog(String message, Bundle dialogOptions){
            videoView.showYesNoDialog(message, dialogOptions);
        }

        public void toggleDebugMenu(){
            videoView.toggleDebugMenu();
        }

        protected boolean isOverlayButtonShown(OverlayButtonTypes buttonType){
            return videoView.isOverlayButtonShowing(buttonType);
        }

        /**
         * Visibility is passed as an int to showOverlayButton, so the caller chooses whether to
         * show or hide.
         */
        protected void setOverlayButtonVisibility(OverlayButtonTypes buttonType, int visibility){
                videoView.showOverlayButton(buttonType, visibility);
        }

        /**
         * Only the fullscreen icon state changes here; no layout change happens in this method.
         */
        protected void setFullScreen(boolean fullscreen) {
            videoView.setFullscreenIcon(fullscreen);
        }

    }

    public enum LogoPosition {
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        TOP_LEFT,
        TOP_RIGHT
    }



    public enum OverlayButtonTypes {
        PLAY,
        PAUSE,
        ERROR
    }

    public enum ClosedCaptionEdgeType {
        NONE,
        DROP_SHADOW,
        UNIFORM
    }

}
