/*
 * Drives a video player's views (the video surface, the control bar and the caption area) from
 * playback events and user input. Each request becomes a message posted to a main-looper Handler,
 * so every view change runs on the UI thread. Player events arrive through handleEvent, video
 * events through onVideoEvent, and taps and clicks through onUIEvent. These call protected senders
 * that pack values into a Bundle under keys the handler reads back, and then post a message whose
 * what is a UiMessage ordinal. Shared state is the control-bar auto-hide timer, which is re-armed
 * on every UI event and whenever the bar is shown, and the ccReceived flag, which announces
 * caption availability once per reset; once closed, the guarded methods log an error and return.
 */
package com.jalvilix.androidsdk.player;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jalvilix.androidsdk.analytics.AnalyticsConstants;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.UICallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three listener interfaces so one object can receive view callbacks, video events and
 * player events, and turn all of them into handler messages.
 */
public class PlayerUIManager extends PlayerLifecycle
    implements UICallback, JalvilixGlobals.JalvilixVideoEventListener, AnalyticsConstants.EventHandler {
  private static final String logTag = "PlayerUI Manager";
  /**
   * Bound to the main looper in initHandler; it carries every view update and also schedules
   * autoHideRunnable, so removing its callbacks cancels the pending auto-hide.
   */
  private Handler messageHandler;
  private JalvilixVideoUI videoUI;
  private JalvilixControlBarUI controlBarUI;
  private JalvilixCCUI ccUI;
  private Context context;
  /**
   * Created once in the constructor and reused, so removeCallbacks in resetHideTimer can find and
   * cancel the copy already queued.
   */
  private Runnable autoHideRunnable;
  /**
   * False until the first caption arrives after construction or reset; handleEvent uses it to call
   * notifyCCAvailable only for the first caption.
   */
  private boolean ccReceived = false;

  /**
   * Takes the three child views from playerUI and registers this object as their listener, so
   * clicks reach onUIEvent; the handler is built before the runnable that posts to it.
   */
  public PlayerUIManager(Context ctx, JalvilixPlayerUI playerUI) {
    context = ctx;
    videoUI = playerUI.videoView;
    controlBarUI = playerUI.controlBarView;
    ccUI = playerUI.ccView;
    playerUI.setListener(this);
    initHandler();
    // Checks the auto-hide flag and visibility when it fires, not when it is armed, because an
    // enter-key press can pin the bar (auto-hide off) after the timer was set.
    autoHideRunnable = new Runnable() {
      @Override
      public void run() {
        if (controlBarUI.getAutoHide() && isControlBarVisible()) {
          hideControlBar();
        }
      }
    };
  }

  private void initHandler() {
    messageHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message m) {
        // what holds a UiMessage ordinal; obj, when present, is the Bundle built by the matching
        // sender method.
        int msg = m.what;
        Object obj = m.obj;
        // Messages posted without an object, such as the spinner or black-screen ones, give b
        // null; branches that read b expect their sender to have attached a Bundle.
        Bundle b = obj != null ? (Bundle)obj : null;
        if (UiMessage.ShowSpinningWheel.matches(msg)) {
          if (videoUI != null) {
            videoUI.showSpinner();
          }
        } else if (UiMessage.HideSpinningWheel.matches(msg)) {
          if (videoUI != null) {
            videoUI.hideSpinner();
          }
        } else if (UiMessage.ClearCCText.matches(msg)) {
          if (ccUI != null) {
            ccUI.clearText();
          }
        } else if (UiMessage.HideAdFullScreenButton.matches(msg)) {
          if (videoUI != null) {
            videoUI.setAdFullScreenButtonVisibility(View.GONE);
          }
        } else if (UiMessage.HideWhyThisAdButton.matches(msg)) {
          videoUI.setWhyThisAdButtonVisibility(View.INVISIBLE);
        } else if (UiMessage.HideBlackScreen.matches(msg)) {
          if (videoUI != null) {
            videoUI.clearSurfaceBackgroundDelayed();
          }
        } else if (UiMessage.HideControlBar.matches(msg)) {
          if (controlBarUI != null && context != null) {
            // Fades out over 450 ms and sets INVISIBLE only in onAnimationEnd, so
            // isControlBarVisible stays true while the fade runs.
            final Animation a = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
            a.setDuration(450);
            a.setAnimationListener(new Animation.AnimationListener() {
              @Override
              public void onAnimationStart(Animation animation) {}
              @Override
              public void onAnimationEnd(Animation animation) {
                controlBarUI.setVisibility(View.INVISIBLE);
              }
              @Override
              public void onAnimationRepeat(Animation animation) {}
            });
            // With isTest true the bar becomes INVISIBLE at once instead of waiting for the
            // animation callback; the fade is still started afterwards.
            boolean isTest = b.getBoolean("isTest", false);
            if (isTest) {
              controlBarUI.setVisibility(View.INVISIBLE);
            }
            controlBarUI.startAnimation(a);
          }
        } else if (UiMessage.NewCC.matches(msg)) {
          String text = b.getString("text");
          if (ccUI != null) {
            ccUI.showCaptionText(text);
          }
        } else if (UiMessage.OnCCAvailable.matches(msg)) {
          if (controlBarUI != null) {
            controlBarUI.setButtonVisibility(JalvilixPlayerUI.ControlBarButtons.CC, View.VISIBLE);
          }
        } else if (UiMessage.SetAdMarkers.matches(msg)) {
          // The marker array is handed to the control bar exactly as STREAMINFO_ADPOD_LIST
          // supplied it under "adlist".
          double[] markers = b.getDoubleArray("markers");
          if (controlBarUI != null) {
            controlBarUI.setAdMarkers(markers);
          }
        } else if (UiMessage.SetDelayedLive.matches(msg)) {
          boolean isDelayed = b.getBoolean("liveDelayed");
          if (controlBarUI != null) {
            controlBarUI.setDelayedLive(isDelayed);
          }
        } else if (UiMessage.SetIsOnError.matches(msg)) {
          // Shows or hides the ERROR overlay; onVideoEvent sets it only for playback errors that
          // cannot be retried and clears it when a video starts.
          boolean onError = b.getBoolean("onError");
          if (videoUI == null) return;
          if (onError) {
            videoUI.showOverlayButton(
                    JalvilixPlayerUI.OverlayButtonTypes.ERROR, View.VISIBLE);
          } else {
            videoUI.showOverlayButton(
                    JalvilixPlayerUI.OverlayButtonTypes.ERROR, View.INVISIBLE);
          }
        } else if (UiMessage.SetIsPaused.matches(msg)) {
          // The PLAY overlay is visible only while paused, and onUIEvent treats an overlay click
          // as play/pause only when this overlay is showing.
          boolean isPaused = b.getBoolean("isPaused");
          if (videoUI == null) return;
          if (!isPaused) {
            videoUI.showOverlayButton(
                    JalvilixPlayerUI.OverlayButtonTypes.PLAY, View.INVISIBLE);
          } else {
            videoUI.showOverlayButton(
                    JalvilixPlayerUI.OverlayButtonTypes.PLAY, View.VISIBLE);
          }
        } else if (UiMessage.SetMode.matches(msg)) {
          // The mode travels as its enum ordinal (see setPlaybackMode) and is turned back into a
          // Mode here.
          int modeInt = b.getInt("mode");
          JalvilixControlBarUI.Mode mode = JalvilixControlBarUI.Mode.getMode(modeInt);
          if (controlBarUI != null) {
            controlBarUI.setPlaybackMode(mode);
          }
        } else if (UiMessage.SetSeekProgress.matches(msg)) {
          int progress = b.getInt("progress");
          if (controlBarUI != null) {
            controlBarUI.setSeekProgress(progress);
          }
        } else if (UiMessage.SetStartPlaying.matches(msg)) {
          if (controlBarUI != null) {
            controlBarUI.setPlaying(true);
          }
        } else if (UiMessage.SetTitle.matches(msg)) {
          String title = b.getString("title");
          if (controlBarUI != null) {
            controlBarUI.setVideoTitle(title, true);
          }
        } else if (UiMessage.SetVODTimes.matches(msg)) {
          // Values come from the VIDEO_PLAYHEAD position and duration and are forwarded even when
          // the percentage step was skipped.
          long durationMS,currentMS;
          currentMS = b.getLong("current");
          durationMS = b.getLong("duration");
          if (controlBarUI != null) {
            controlBarUI.setVideoTime(currentMS, durationMS);
          }
        } else if (UiMessage.ShowAdFullScreenButton.matches(msg)) {
          if (videoUI != null) {
            videoUI.setAdFullScreenButtonVisibility(View.VISIBLE);
          }
        } else if (UiMessage.ShowWhyThisAdButton.matches(msg)) {
          // handleEvent posts one of these messages per qualifying VAST icon, so an ad with two
          // usable icons shows the button twice and publishes the displayed event twice.
          videoUI.setWhyThisAdButtonVisibility(View.VISIBLE);
          JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEOVIEW_AD_ICON_DISAPLAYED, null);
        } else if (UiMessage.ShowBlackScreen.matches(msg)) {
          if (videoUI != null) {
            videoUI.blackenSurface();
          }
        } else if (UiMessage.ShowDialog.matches(msg)) {
          String message = b.getString("message");
          String buttonTxt = b.getString("buttonText");
          // The nested bundle is passed through to the dialog untouched, so the caller's data
          // comes back with the dialog's result.
          Bundle outBundle = b.getBundle("bundle");
          if (videoUI != null) {
            videoUI.showMessageDialog(message, buttonTxt, outBundle);
          }
        } else if (UiMessage.ShowYesNoDialog.matches(msg)) {
          String message = b.getString("message");
          Bundle outBundle = b.getBundle("bundle");
          if (videoUI != null) {
            videoUI.showYesNoDialog(message, outBundle);
          }
        } else if (UiMessage.UpdatePlayIcon.matches(msg)) {
          boolean isPlaying = b.getBoolean("isPlaying");
          if (controlBarUI != null) {
            controlBarUI.setPlaying(isPlaying);
          }
        } else if (UiMessage.UpdateUI.matches(msg)) {
          // Acts only when isStarting is true, and every caller in this file passes true. For an
          // ad it shows the ad fullscreen button, hides the VOD seekbar, clears captions and hides
          // the bar; for VOD content it shows the seekbar again. The live seekbar is left as it
          // is.
          boolean firstPlay = b.getBoolean("isStarting");
          boolean isAd = b.getBoolean("isAd");
          boolean isVod = b.getBoolean("isVOD");
          if (videoUI != null && controlBarUI != null && ccUI != null) {
            if (firstPlay) {
              videoUI.clearSurfaceBackgroundDelayed();
              videoUI.hideSpinner();
              if (isAd) {
                videoUI.setAdFullScreenButtonVisibility(View.VISIBLE);
                if (isVod) {
                  controlBarUI.setButtonVisibility(
                      JalvilixPlayerUI.ControlBarButtons.SEEKBAR, View.INVISIBLE);
                }
                ccUI.clearText();
                // Runs on the handler thread and posts a further HideControlBar message only if
                // the bar is currently visible.
                hideControlBar();
              } else {
                if (isVod) {
                  controlBarUI.setButtonVisibility(
                      JalvilixPlayerUI.ControlBarButtons.SEEKBAR, View.VISIBLE);
                }
              }
            }
          }
        } else if (UiMessage.ResetComponent.matches(msg)) {
          // Clears the error text and returns the control bar to its reset state; reset posts
          // this, including when reset is called from close.
          if (videoUI != null) {
            videoUI.hideErrorText();
          }
          if (controlBarUI != null) {
            controlBarUI.reset();
          }
        } else if (UiMessage.AddDebugMessage.matches(msg)) {
          String txt = b.getString("msg");
          if (videoUI != null) {
            videoUI.addDebugMessage(txt);
          }
        } else if (UiMessage.ShowControlBar.matches(msg)) {
          if (controlBarUI != null && context != null) {
            // Fade-in mirrors the 450 ms fade-out; bringToFront keeps the bar above the video
            // surface, and resetHideTimer starts a fresh auto-hide countdown from the moment it
            // appears.
            final Animation a = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
            a.setDuration(450);
            controlBarUI.bringToFront();
            controlBarUI.setVisibility(View.VISIBLE);
            controlBarUI.startAnimation(a);
            resetHideTimer();
          }
        } else if (UiMessage.CC_BUTTON_CLICK.matches(msg)) {
          boolean isCcOn;
          // onUIEvent wraps the caller's bundle under "bundle". When fromUser is true the caption
          // visibility is toggled; otherwise the button is only synced to the current caption
          // state.
          Bundle inBundle = b.getBundle("bundle");
          if (inBundle.getBoolean("fromUser")) {
            isCcOn = ccUI.toggleCaptionVisibility();
          } else {
            isCcOn = ccUI.isCaptionVisible();
          }
          controlBarUI.setButtonActive(JalvilixPlayerUI.ControlBarButtons.CC, isCcOn);
        } else if (UiMessage.FULLSCREEN_BUTTON_CLICK.matches(msg)) {
          // The FULLSCREEN button's active state decides the direction: active means switch off.
          // The view only flips its icon and publishes the ON or OFF request with isFullScreenOn;
          // resizing is left to whoever handles that event.
          Bundle bndl = new Bundle();
          if (controlBarUI.isButtonActive(JalvilixPlayerUI.ControlBarButtons.FULLSCREEN)) {
            videoUI.setFullscreenIcon(false);
            controlBarUI.setButtonActive(JalvilixPlayerUI.ControlBarButtons.FULLSCREEN, false);
            bndl.putBoolean("isFullScreenOn", false);
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEOVIEW_FULLSCREEN_OFF_REQUESTED, bndl);
          } else {
            videoUI.setFullscreenIcon(true);
            controlBarUI.setButtonActive(JalvilixPlayerUI.ControlBarButtons.FULLSCREEN, true);
            bndl.putBoolean("isFullScreenOn", true);
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEOVIEW_FULLSCREEN_ON_REQUESTED, bndl);
          }
        } else if (UiMessage.SetVideoSize.matches(msg)) {
           // Width and height are copied into a fresh bundle by onVideoEvent on
           // VIDEOVIEW_SIZE_CHANGED.
           videoUI.setVideoViewSize(b.getInt("width"), b.getInt("height"));
        }else {
          // A what value matching no UiMessage falls through to Handler's default handling.
          super.handleMessage(m);
        }
      }
    };
  }

  /**
   * Reads the view's visibility directly and is also called off the handler, from handleTap and
   * sendHideControlBar.
   */
  private boolean isControlBarVisible() {
    return controlBarUI.getVisibility() == View.VISIBLE;
  }

  /**
   * Posts without checking isClosed; its callers, handleTap and onUIEvent, check first.
   */
  private void requestShowControlBar() {
    messageHandler.obtainMessage(UiMessage.ShowControlBar.ordinal()).sendToTarget();
  }

  /**
   * Cancels the queued hide and re-posts it, so the countdown restarts from now: with a 3000 ms
   * timeout, a tap at 2000 ms moves the hide to 5000 ms. The timeout is taken in milliseconds by
   * postDelayed.
   */
  private void resetHideTimer() {
    messageHandler.removeCallbacks(autoHideRunnable);
    messageHandler.postDelayed(autoHideRunnable, controlBarUI.getHideTimeoutDur());
  }

  public View getSurfaceView() {
    return videoUI.getSurfaceView();
  }

  /**
   * Like the other sender methods below, it checks isClosed first and then posts a bare message;
   * the view change happens later on the main thread.
   */
  protected void hideAdFullScreenButton() {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    messageHandler.obtainMessage(UiMessage.HideAdFullScreenButton.ordinal()).sendToTarget();
  }

  protected void hideBlackScreen() {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    messageHandler.obtainMessage(UiMessage.HideBlackScreen.ordinal()).sendToTarget();
  }

  /**
   * The non-test hide path, used by the video-ended, ad-start and enter-key handling.
   */
  protected void hideControlBar() {
    sendHideControlBar(false);
  }

  protected void hideSpinningWheel() {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    messageHandler.obtainMessage(UiMessage.HideSpinningWheel.ordinal()).sendToTarget();
  }


  /**
   * Reads the caption view directly on the caller's thread instead of going through the handler.
   */
  protected boolean isCCActive() {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return false;
    }
    return ccUI.isCaptionVisible();
  }

  /**
   * Posts the message that shows the CC button and publishes VIDEO_CC_AVAILABLE at once;
   * handleEvent calls it only for the first caption after a reset.
   */
  protected void notifyCCAvailable() {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    messageHandler.obtainMessage(UiMessage.OnCCAvailable.ordinal()).sendToTarget();
    JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_CC_AVAILABLE, null);
  }

  /**
   * Goes through handleTap, so when auto-hide is on it hides a visible bar or shows a hidden one;
   * when auto-hide is off it does nothing.
   */
  protected void resetAutoHide() {
    handleTap(false);
  }

  /**
   * Maps each view event to a published event or a handler message. It always ends by restarting
   * the auto-hide timer, including for events that matched no branch, so ongoing interaction keeps
   * the bar up.
   */
  @Override public void onUIEvent(UIEvent event, Bundle bndl) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    if (event == UIEvent.PLAY_BUTTON_CLICK) {
      JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.REQUEST_TOGGLE_PP, null);
    } else if (event == UIEvent.VIDEO_VIEW_CLICK) {
      publishTabbedEvent();
    } else if (event == UIEvent.VIDEO_VIEW_ENTER_KEY_PRESS) {
      // An enter key on a hidden bar shows it and turns auto-hide off so it stays up; on a visible
      // bar it hides it and turns auto-hide back on.
      publishTabbedEvent();
      if (controlBarUI.getVisibility() != View.VISIBLE) {
        controlBarUI.setAutoHide(false);
        requestShowControlBar();
      } else {
        hideControlBar();
        controlBarUI.setAutoHide(true);
      }
    } else if (event == UIEvent.WHY_THIS_AD_CLICK) {
      JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEOVIEW_WHY_THIS_AD_CLICKED, null);
    } else if (event == UIEvent.OVERLAY_BUTTON_CLICK) {
      // Only a visible PLAY overlay toggles playback; a click while only the ERROR overlay shows
      // publishes nothing.
      if (videoUI.isOverlayButtonShowing(JalvilixPlayerUI.OverlayButtonTypes.PLAY)) {
        JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.REQUEST_TOGGLE_PP, null);
      }
    } else if (event == UIEvent.CC_BUTTON_CLICK) {
      // The caller's bundle is nested under "bundle", where the CC_BUTTON_CLICK branch reads
      // fromUser.
      Bundle msgBundle = new Bundle();
      msgBundle.putBundle("bundle", bndl);
      messageHandler.obtainMessage(UiMessage.CC_BUTTON_CLICK.ordinal(), msgBundle).sendToTarget();
    } else if (event == UIEvent.CC_SETTINGS_OPEN) {
      ccUI.showSettings();
    } else if (event == UIEvent.SEEK_REQUEST) {
      JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.REQUEST_SEEK, bndl);
    } else if (event == UIEvent.FULLSCREEN_BUTTON_CLICK) {
      messageHandler.obtainMessage(UiMessage.FULLSCREEN_BUTTON_CLICK.ordinal(), null).sendToTarget();
    } else if (event == UIEvent.GO_LIVE_REQUEST) {
      JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.REQUEST_GO_LIVE, bndl);
    } else if (event == UIEvent.DIALOG_DISMISSED) {
      JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.EVENT_DIALOG_DISMISSED, bndl);
    } else if (event == UIEvent.SET_BITRATE_REQUEST) {
      // The caller's bundle must hold an int under "bitrate"; the same bundle is forwarded with
      // SET_BITRATE.
      AnvtLog.d(logTag, "Bitrate set to " + bndl.getInt("bitrate"));
      JalvilixSDK.publishInternalEvent(AnalyticsConstants.PlayerEvent.SET_BITRATE, bndl);
    } else if (event == UICallback.UIEvent.SWIPE) {
      JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEOVIEW_SWIPED, bndl);
    }

    resetHideTimer();

  }

  /**
   * Translates player-level video events into sender calls and always returns false.
   */
  @Override public boolean onVideoEvent(JalvilixGlobals.VideoEvent vidEvent, Bundle bndl) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return false;
    }
    if (vidEvent == JalvilixGlobals.VideoEvent.VIDEO_PREPARED) {
      // A newly prepared video starts as not live-delayed with no caption text left over.
      setLiveDelayed(false);
      clearCCText();
    } else if (vidEvent == JalvilixGlobals.VideoEvent.VIDEO_PAUSED) {
      setLiveDelayed(true);
      setPaused(true);
    } else if (vidEvent == JalvilixGlobals.VideoEvent.VIDEO_STARTED) {
      // Ad and VOD flags come from curIsAd and curIsVod. Starting also clears the error and paused
      // overlays and switches the bar to VOD or LIVE mode.
      updateUI(
              true,
              bndl.getBoolean("curIsAd"),
              bndl.getBoolean("curIsVod")
      );
      setOnError(false);
      setPaused(false);
      // Set the mode(VOD/Live) according to what is playing.
      setPlaybackMode(bndl.getBoolean("curIsVod") ? JalvilixControlBarUI.Mode.VOD : JalvilixControlBarUI.Mode.LIVE);
    } else if (vidEvent == JalvilixGlobals.VideoEvent.VIDEO_RESUMED) {
      setPaused(false);
      updateUI(
              true,
              bndl.getBoolean("curIsAd"),
              bndl.getBoolean("curIsVod")
      );
    } else if (vidEvent == JalvilixGlobals.VideoEvent.VIDEO_ENDED) {
      // On end the title is blanked, the surface blackened, the bar, spinner and captions cleared
      // and the play icon reset; the ad fullscreen button is hidden only when the ended item was
      // an ad.
      setTitle("");
      showBlackScreen();
      hideControlBar();
      hideSpinningWheel();
      setPlayIcon(false);
      clearCCText();
      if (bndl.getBoolean("curIsAd")) {
        hideAdFullScreenButton();
      }
    } else if (vidEvent == JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR) {
      // Retryable errors leave the overlay hidden; only a final error shows it.
      if (!bndl.getBoolean("canRetry")) {
        setOnError(true);
      }

    } else if (vidEvent == JalvilixGlobals.VideoEvent.VIDEO_BUFFERING_STARTED) {
      showSpinningWheel();
    } else if (vidEvent == JalvilixGlobals.VideoEvent.VIDEO_BUFFERING_COMPLETED) {
      updateUI(true,bndl.getBoolean("curIsAd"),bndl.getBoolean("curIsVod"));
    } else if (vidEvent == JalvilixGlobals.VideoEvent.STREAMINFO_ADPOD_LIST) {
      setAdMarkers(bndl.getDoubleArray("adlist"));
    } else if (vidEvent == JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED) {
      updateUI(true,true,bndl.getBoolean("curIsVod"));
    } else if (vidEvent == JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED) {
      updateUI(true,false,bndl.getBoolean("curIsVod"));
    } else if (vidEvent == JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD) {
      // Percentage = 100 * position / duration in long arithmetic: position 30000 and duration
      // 120000 give 25. The guard skips zero or negative durations, avoiding division by zero, and
      // negative positions.
      long position = bndl.getLong("position");
      long duration = bndl.getLong("duration");
      if (position >= 0 && duration > 0) {
        int percentage = (int) (100L * position / duration);
        setSeekProgress(percentage);
      }
      setVideoTimes(position,duration);
    } else if (vidEvent == JalvilixGlobals.VideoEvent.VIDEOVIEW_SIZE_CHANGED) {
      // Copies only width and height into a new bundle for the SetVideoSize message.
      Bundle _bndl = new Bundle();
      _bndl.putInt("width",  (bndl.getInt("width")));
      _bndl.putInt("height",  (bndl.getInt("height")));
      messageHandler.obtainMessage(UiMessage.SetVideoSize.ordinal(), _bndl).sendToTarget();
    } else if (vidEvent == JalvilixGlobals.VideoEvent.CHROMECAST_CONNECTED) {
      // A Chromecast connection hides any spinner left from local buffering.
      hideSpinningWheel();
    }
    return false;
  }

  /**
   * Clears the error overlay before marking the control bar as playing.
   */
  protected void setStartPlaying() {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    setOnError(false);
    messageHandler.obtainMessage(UiMessage.SetStartPlaying.ordinal()).sendToTarget();
  }

  protected void showAdFullScreenButton() {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    messageHandler.obtainMessage(UiMessage.ShowAdFullScreenButton.ordinal()).sendToTarget();
  }

  protected void showBlackScreen() {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    messageHandler.obtainMessage(UiMessage.ShowBlackScreen.ordinal()).sendToTarget();
  }
  protected void showSpinningWheel() {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    messageHandler.obtainMessage(UiMessage.ShowSpinningWheel.ordinal()).sendToTarget();
  }

  /**
   * Publishes VIDEOVIEW_TABBED for clicks and enter-key presses on the video view.
   */
  protected void publishTabbedEvent() {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEOVIEW_TABBED, null);
  }

  /**
   * Returns early when the bar is not visible, so repeated hides do not restart the fade-out;
   * isTest is carried to the handler in the bundle.
   */
  private void sendHideControlBar(boolean isTest) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    if (!isControlBarVisible()) return;
    Bundle b = new Bundle();
    b.putBoolean("isTest", isTest);
    messageHandler.obtainMessage(UiMessage.HideControlBar.ordinal(), b).sendToTarget();
  }

  protected void onCaptionText(String text) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
  }

  /**
   * Text captions go through the handler under "text"; sendCC608Bytes below takes a different
   * route.
   */
  protected void sendCCText(String text) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("text",text);
    messageHandler.obtainMessage(UiMessage.NewCC.ordinal(),bundle).sendToTarget();
  }

  protected void setOnError(boolean onError) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putBoolean("onError",onError);
    messageHandler.obtainMessage(UiMessage.SetIsOnError.ordinal(),bundle).sendToTarget();
  }

  protected void setPaused(boolean isPaused) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putBoolean("isPaused",isPaused);
    messageHandler.obtainMessage(UiMessage.SetIsPaused.ordinal(),bundle).sendToTarget();
  }

  protected void setPlayIcon(boolean isPlaying) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    Bundle b = new Bundle();
    b.putBoolean("isPlaying", isPlaying);
    messageHandler.obtainMessage(UiMessage.UpdatePlayIcon.ordinal(), b).sendToTarget();
  }

  protected void clearCCText() {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    messageHandler.obtainMessage(UiMessage.ClearCCText.ordinal()).sendToTarget();
  }
  /**
   * Unlike the other senders, this calls the caption view directly on the caller's thread, and it
   * drops the bytes while captions are hidden.
   */
  protected void sendCC608Bytes(byte[] bytes) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    if (ccUI != null && ccUI.isCaptionVisible()) {
      ccUI.showCaptionData(bytes);
    }
  }
  /**
   * handleEvent clears the delayed flag on go-live and session restart; onVideoEvent sets it on
   * pause.
   */
  protected void setLiveDelayed(boolean isDelayed) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putBoolean("liveDelayed", isDelayed);
    messageHandler.obtainMessage(UiMessage.SetDelayedLive.ordinal(),bundle).sendToTarget();
  }

  protected void setTitle(String title) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("title",title);
    messageHandler.obtainMessage(UiMessage.SetTitle.ordinal(), bundle).sendToTarget();
  }

  /**
   * reset runs before super.close because reset returns early once closed. Message removal waits
   * 100 ms, so the ResetComponent already queued is still delivered while later messages and the
   * auto-hide timer are dropped. Nulling context makes the show and hide control-bar branches skip
   * their work.
   */
  @Override
  public void close() {
    reset();
    super.close();
    messageHandler.postDelayed(new Runnable() {
      @Override public void run() {
        messageHandler.removeCallbacksAndMessages(null);
      }
    },100);
    context = null;
  }

  /**
   * A no-op while auto-hide is off, which is how the enter-key path pins the bar.
   */
  protected void handleTap(boolean isTest) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    if (!controlBarUI.getAutoHide()) return;
    if (isControlBarVisible()) {
      sendHideControlBar(isTest);
    } else {
      requestShowControlBar();
    }
  }

  /**
   * Clearing ccReceived makes the next caption announce availability again.
   */
  @Override public void reset() {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    ccReceived = false;
    messageHandler.obtainMessage(UiMessage.ResetComponent.ordinal()).sendToTarget();
  }

  /**
   * The array is stored in the bundle under "markers" for the handler.
   */
  protected void setAdMarkers(double[] markers) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putDoubleArray("markers",markers);
    messageHandler.obtainMessage(UiMessage.SetAdMarkers.ordinal(),bundle).sendToTarget();
  }

  /**
   * The mode is sent as its ordinal and rebuilt in the handler with Mode.getMode.
   */
  protected void setPlaybackMode(JalvilixControlBarUI.Mode mode) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putInt("mode",mode.ordinal());
    messageHandler.obtainMessage(UiMessage.SetMode.ordinal(),bundle).sendToTarget();
  }

  /**
   * Values outside 0 to 100 are dropped silently, so a position past the duration (for example 130
   * percent) leaves the previous progress shown.
   */
  protected void setSeekProgress(int progress) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    if (progress < 0 || progress > 100) return;
    Bundle bundle = new Bundle();
    bundle.putInt("progress",progress);
    messageHandler.obtainMessage(UiMessage.SetSeekProgress.ordinal(),bundle).sendToTarget();
  }

  /**
   * Both values are sent even when the playhead guard in onVideoEvent skipped the percentage.
   */
  protected void setVideoTimes(long current, long duration) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putLong("current",current);
    bundle.putLong("duration",duration);
    messageHandler.obtainMessage(UiMessage.SetVODTimes.ordinal(),bundle).sendToTarget();
  }

  /**
   * The caller's bundle is nested under "bundle" and comes back through the dialog.
   */
  protected void showDialog(String message, String buttonTxt, Bundle bundle) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    Bundle msgBundle = new Bundle();
    msgBundle.putString("message",message);
    msgBundle.putString("buttonText",buttonTxt);
    msgBundle.putBundle("bundle",bundle);
    messageHandler.obtainMessage(UiMessage.ShowDialog.ordinal(),msgBundle).sendToTarget();
  }
  /**
   * Same packing as showDialog, without button text.
   */
  protected void showYesNoDialog(String message,Bundle bundle) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    Bundle msgBundle = new Bundle();
    msgBundle.putString("message",message);
    msgBundle.putBundle("bundle",bundle);
    messageHandler.obtainMessage(UiMessage.ShowYesNoDialog.ordinal(),msgBundle).sendToTarget();
  }
  /**
   * Packs the three flags under isStarting, isAd and isVOD for the UpdateUI branch.
   */
  protected void updateUI(boolean firstPlay, boolean isAd, boolean isVOD) {
    if (isClosed()) {
      AnvtLog.e(logTag,
          PlayerUIManager.class + " is called after being closed.");
      return;
    }
    Bundle b = new Bundle();
    b.putBoolean("isStarting", firstPlay);
    b.putBoolean("isAd", isAd);
    b.putBoolean("isVOD",isVOD);
    messageHandler.obtainMessage(UiMessage.UpdateUI.ordinal(), b).sendToTarget();
  }

  /**
   * Handles captions, black screen, title, live-delay reset and the VAST ad-icon button; it always
   * returns false.
   */
  @Override public boolean handleEvent(AnalyticsConstants.PlayerEvent event, Bundle bundle) {
    if (event == AnalyticsConstants.PlayerEvent.REQUEST_CC_PRINT_TO_TEXTBOX) {
      if (!ccReceived) {
        notifyCCAvailable();
      }
      ccReceived = true;
      // is608 chooses raw byte captions, drawn at once, over string captions, posted through the
      // handler; both read the "caption" key.
      if (bundle.getBoolean("is608")) {
        sendCC608Bytes(bundle.getByteArray("caption"));
      } else {
        sendCCText(bundle.getString("caption"));
      }
    } else if (event == AnalyticsConstants.PlayerEvent.SHOW_BLACK_SCREEN) {
      if (isClosed()) {
        AnvtLog.e(logTag,
            PlayerUIManager.class + " is called after being closed.");
      } else {
        showBlackScreen();
      }
    } else if (event == AnalyticsConstants.PlayerEvent.REQUEST_CC_CLEAR_FROM_TEXTBOX) {
      clearCCText();
    } else if (event == AnalyticsConstants.PlayerEvent.EVENT_STREAM_BEACON) {
      setTitle(bundle.getString("title"));
    } else if (event == AnalyticsConstants.PlayerEvent.REQUEST_GO_LIVE
        || event == AnalyticsConstants.PlayerEvent.REQUEST_RESTART_VIDEO_SESSION) {
      setLiveDelayed(false);
    } else if (event == AnalyticsConstants.PlayerEvent.EVENT_INCOMING_VAST_AD) {
      // The device is treated as a TV when the UI mode service reports the television mode type.
      int uiMode = ((UiModeManager)context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType();
      boolean isTV = (uiMode == Configuration.UI_MODE_TYPE_TELEVISION);
      if (JalvilixConfig.getInstance().ui.isAdIconRenderingEnabled && !isTV) {
        String json = bundle.getString("vast");
        try {
          JSONObject jObj = new JSONObject(json);
          if (jObj.has("icons")) {
            JSONArray jArray = jObj.getJSONArray("icons");
            // Posts one ShowWhyThisAdButton message for each icon that has data and
            // clicks.clickThrough. Icons missing any of these are skipped, and no message is
            // posted when none qualify.
            for (int i = 0; i < jArray.length(); i++) {
              JSONObject iconObj = jArray.getJSONObject(i);
              // Don't show icon if it does not have what we need to render and hook up the click
              if (!iconObj.has("data") || !iconObj.has("clicks")
                      || !iconObj.getJSONObject("clicks").has("clickThrough")) continue;
              messageHandler.obtainMessage(UiMessage.ShowWhyThisAdButton.ordinal(), null).sendToTarget();
            }
          }
        } catch (JSONException e) {
          // A parse failure logs the error and the raw JSON; any messages already posted for
          // earlier icons stay queued.
          AnvtLog.e(logTag, "Unable to parse vast json: " + e.getLocalizedMessage() + "\t\t" + json);
        }
      } else {
        // Reached when icon rendering is disabled in the config or when the device is a TV.
        AnvtLog.w(logTag, "VAST Ad Icons are not supported on Android TV.");
      }
    } else if (event == AnalyticsConstants.PlayerEvent.EVENT_AD_COMPLETE) {
      // Each ad completion hides the button, whatever number of ShowWhyThisAdButton messages were
      // posted.
      messageHandler.obtainMessage(UiMessage.HideWhyThisAdButton.ordinal(), null).sendToTarget();
    }

    return false;
  }

  /**
   * Each constant's ordinal is the Message.what value. Senders and handler both use ordinal, so
   * adding a constant only shifts numbers consistently within the same build.
   */
  protected enum UiMessage {
    HideSpinningWheel,
    ShowSpinningWheel,
    ClearCCText,
    HideAdFullScreenButton,
    HideWhyThisAdButton,
    HideBlackScreen,
    HideControlBar,
    NewCC,
    OnCCAvailable,
    SetAdMarkers,
    SetDelayedLive,
    SetIsPaused,
    SetMode,
    SetSeekProgress,
    SetStartPlaying,
    SetTitle,
    SetVODTimes,
    ShowAdFullScreenButton,
    ShowWhyThisAdButton,
    ShowBlackScreen,
    ShowDialog,
    ShowYesNoDialog,
    UpdatePlayIcon,
    ResetComponent,
    UpdateUI,
    AddDebugMessage,
    SetIsOnError,
    CC_BUTTON_CLICK,
    FULLSCREEN_BUTTON_CLICK,
    ShowControlBar,
    SetVideoSize;
    /**
     * True when type equals this constant's ordinal; the handler tests each constant in turn until
     * one matches.
     */
    public boolean matches(int type) {
      return ordinal() == type;
    }
  }
}
