package com.belravel.common.android.ui.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ads.AdData;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.radio.RadioButtonListener;
import com.belravel.common.android.radio.RadioData;
import com.belravel.common.android.radio.Stream;
import com.belravel.common.android.ui.FramedProgressSpinner;
import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.common.android.ui.tabs.YinzBottomTabBar;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.VideoSplashHelper;
import com.belravel.common.integration.util.URLResolver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class YinzMenuActivity extends YinzActivity
implements NavigationMenu.NavigationMenuListener, View.OnClickListener, YinzNodeListener, YinzBottomTabBar.BottomTabListener, ModeManager.OnModeSwitchListener {
    public static String WEB_ACTIVITY_EXTRA_TITLE;
    public static String AD_WEB_ANALYTICS_RES_MAJOR_STRING;
    public static boolean USE_FRAME_ANIMATION_SPINNER = false;
    protected boolean isShowingSplash;
    protected static File secondsplashFile;
    private ImageView splashView;
    private ImageView secondsplashView;
    public static VideoSplashHelper videoSplashHelper;
    public static AdService.AdMediaListener adMediaListener;
    private ArrayList<RadioButtonListener> radioButtonListeners = new ArrayList<RadioButtonListener>();
    private static RadioData radioData;
    private static Stream currentRadioStream;
    public static ArrayList<String> radioScreens = new ArrayList<String>();
	public static boolean has_titlebar_radio;
    private boolean userCancelledLBSWindow;
    protected boolean lbs_prompt_showing = false;

    private static Intent radio_intent;
    private static boolean radio_launch_pending_refresh = false;

	public static String WEB_ACTIVITY_EXTRA_URL;
	public static String WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MAJOR;
	public static String WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MINOR;
	public static int RESOURCE_ID_ANIMATION_FADE_OUT;

	protected View spinnerFrame;
    protected ProgressSpinner spinner;

	protected View frame_spinnerFrame;
	protected FramedProgressSpinner frame_spinner;

	public YinzToolbar titlebar;

	// The ImageView for the ads featured at the top of the titlebar
	private ImageView adView;
	// The button used to close the displayed ad
	private View adButton;
	// The frame around the ad buttons
	private ViewGroup adFrame;

	private ViewGroup fullScreenAdFrame;
	private View fullScreenAdButton;

	/**
	 * Current dynamic ad for this activity
	 */
	private AdsData.Ad dynamic_ad;

	private String fullPageAdKey;
	private AdsData.Ad fullPageAd;
	private ViewGroup fullPageAdFrame;
	private View fullPageAdButton;
	private ImageView fullPageAdView;

    public static boolean always_show_radio = true;

	protected View radioTitlebarButton;
	private ImageView arrow;
	private TextView radioTitlebarLabel;
	private ImageView titlebarImageView;
	private ProgressDialog geoDialog;
    private ProgressDialog subscriptionDialog;
    public boolean secondSplashDoesNotExist = false;

	public enum AdSource {
		DOUBLECLICK,
		BELRAVEL,
		NONE;

		public static AdSource fromString(String str) {
			// Both "YC" and the empty string map to BELRAVEL; any other value, including unknown
			// codes, disables ads (NONE). A null string throws.
			if (str.equals("DC")) {
				return DOUBLECLICK;
			}
			else if (str.equals("YC") || str.equals("")) {
				return BELRAVEL;
			}
			return NONE;
		}
	}

	protected AdSource adSource;

    protected void writeSecondSplash(Bitmap bm, String version) {
        OutputStream fOut;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (bm != null) {
                // The file and the stored version are written only when compression succeeds, so
                // the saved version always matches a fully written image. Quality 100 keeps the
                // JPEG as close to the source as the format allows.
                if (bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)) {
                    fOut = new FileOutputStream(this.secondsplashFile);
                    fOut.write(baos.toByteArray());
                    fOut.close();
                    // The version is saved after the file is closed; if writing throws, the old
                    // version stays and the next check will try again.
                    setCurrentSplashVersion(version);
                }
            }
            else {
                // A null bitmap means there is no second splash, so any cached file is removed.
                secondsplashFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SECOND", "FILE NOT FOUND");
        }
    }

    protected void loadSplashFromFile(File file) {
        try {
            FileInputStream is = new FileInputStream(file);
            // The null check comes after the stream is opened, so a null file has already thrown
            // before reaching it.
            if(file != null) DLog.v("SECOND", "Retriveing splash from local file path: " + file.getPath());
            secondsplashView.setImageBitmap(BitmapFactory.decodeStream(is));
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("SECOND", "Couldn't decode the bitmap");
            // On a missing file the first splash is hidden, not the second one.
            this.splashView.setVisibility(View.GONE);
        }
    }

    protected void animateSecondSplash() {
        this.hideSplash(splashView, true, false);
        Log.d("SECOND", "Set secondsplashView to visible");
        this.secondsplashView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both splash screens, then applies any pending video splash update. The regular and
     * market-only files are handled separately, and both may be updated in one call.
     */
    protected void onSplashGone(){
        this.hideSplashScreens(true);

        isShowingSplash = false;

        //if a new video splash is available
        if (videoSplashHelper.newVideoSplashAvailable) {
            videoSplashHelper.updateFile(false);

        }
        if (videoSplashHelper.newVideoMarketOnlySplashAvailable) {
            videoSplashHelper.updateFile(true);
        }
    }

    protected void hideSplashScreens(boolean animate) {
        if (this.splashView.getVisibility() == View.VISIBLE)
            this.hideSplash(this.splashView, animate, false);
        // The second splash view may be absent, so it is checked for null; the first splash view
        // is assumed to exist.
        if (this.secondsplashView != null && this.secondsplashView.getVisibility() == View.VISIBLE)
            this.hideSplash(this.secondsplashView, animate, true);
    }

    private void hideSplash(final ImageView view, final boolean animate, final boolean isSecondSplashScreen) {
        if (animate) {

            Animation fadeOut = AnimationUtils.loadAnimation(this, RESOURCE_ID_ANIMATION_FADE_OUT);
            // Fill-after keeps the view at its faded-out state until onAnimationEnd hides it, so
            // it does not flash back to full opacity for a frame.
            fadeOut.setFillAfter(true);
            view.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    view.setVisibility(View.GONE);
                    // Dropping the bitmap lets the splash image be reclaimed; the splash views are
                    // never shown again after this.
                    view.setImageBitmap(null);
                    view.clearAnimation();

                    System.gc();
                    // Clearing FLAG_NOT_TOUCHABLE here restores touch input; it happens only when
                    // the second splash finishes hiding, or when there is no second splash, so the
                    // window stays untouchable while any splash is still showing.
                    if (isSecondSplashScreen || secondSplashDoesNotExist) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        else {
            view.setVisibility(View.GONE);
            view.setImageBitmap(null);

            System.gc();
            // Same rule as the animated path: touch is re-enabled only once the last splash is
            // gone, otherwise taps would reach the screen behind a visible second splash.
            if (isSecondSplashScreen || secondSplashDoesNotExist) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }
    }

    protected String getCurrentSplashVersion() {
        // The key and prefs name must match setCurrentSplashVersion. An empty result means no
        // version has been stored yet.
        SharedPreferences prefs = super.getSharedPreferences("SplashPrefs", Activity.MODE_PRIVATE);
        return prefs.getString("SplashVersion", "");
    }

    protected void setCurrentSplashVersion(String version) {
        SharedPreferences prefs = super.getSharedPreferences("SplashPrefs", Activity.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putString("SplashVersion", version);
        // commit() writes to disk synchronously, so the version is saved before the method
        // returns.
        edit.commit();

    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// The framed spinner starts only once the window has focus; showLoadingSpinner just marks
		// it ready, and this callback starts the animation.
		if (USE_FRAME_ANIMATION_SPINNER) {
			if ( frame_spinnerFrame == null ) return;
			if ( frame_spinner == null ) return;

			if (frame_spinner.shouldBeAnimating()) {
				frame_spinnerFrame.setVisibility(View.VISIBLE);
				frame_spinner.startFrameAnimation();
			}
		}
		
		super.onWindowFocusChanged(hasFocus);
	}
	
	
	 protected void showLoadingSpinner() {
	        if (USE_FRAME_ANIMATION_SPINNER) {
	            // In frame mode this only arms the spinner; the animation runs when the window
	            // gains focus.
	            if (frame_spinnerFrame != null && frame_spinner != null) {
	                frame_spinner.setReadyForAnimation(true);
	            }
	            //run the animation clientside when it hits window focus
	        }
	        else {
	            if (spinnerFrame != null && spinner != null) {
	                spinnerFrame.setVisibility(View.VISIBLE);
	                spinner.startAnimation();
	            }
	        }
	    }
	 
	 
	
	 	public void showSpinner() {
	 		
	 		// Unlike showLoadingSpinner, frame mode here starts the animation at once without
	 		// waiting for focus.
	 		if (USE_FRAME_ANIMATION_SPINNER) {
	 			if (frame_spinnerFrame == null) return;
	 			if ( frame_spinner == null) return;
	 			frame_spinnerFrame.setVisibility(View.VISIBLE);
	 			frame_spinner.startFrameAnimation();
	 			
	 		} else {
	 			showLoadingSpinner();
	 		}
	 	}

	    
	    public void hideSpinner() {
	    	if (USE_FRAME_ANIMATION_SPINNER) {
	    		if (frame_spinnerFrame == null) return;
 				if ( frame_spinner == null) return;
 				
	    		frame_spinnerFrame.setVisibility(View.GONE);
	    		frame_spinner.stopFrameAnimation();
	    		
	    	} else {
	    		if (spinnerFrame != null && spinner != null) {

	    			spinnerFrame.setVisibility(View.GONE);
	    			spinner.stopAnimation();
	    		}
	    	}
	    }
	    /**
	     * The same as showSpinner(), but can be called from outside the UI thread
	     */
	    public void postShowSpinner() {
	    	runOnUiThread(new Runnable() {                
	            @Override
	            public void run() {
	            	showSpinner();
	            }
	        });
	        
	    }
	    /**
	     * The same as hideSpinner(), but can be called from outside the UI thread
	     */
	    public void postHideSpinner() {
	    	runOnUiThread(new Runnable() {                
	            @Override
	            public void run() {
	            	hideSpinner();
	            }
	        });
	    }
	    private boolean geoDialogShowing = false;
        private boolean userDismissedGeoCheck;
		/**
		 * The dialog is built once and reused. If it is already showing it is dismissed and shown
		 * again, so repeated calls never stack two copies.
		 */
		protected void showGeoFixingSpinner() {
    		 try{
	    		if (geoDialog == null) {
					geoDialog = new ProgressDialog(this){
						@Override
						public void onBackPressed() {
							DLog.v("Calling on back pressed in geo dialog");
							// Back press while showing records that the user dismissed the
							// location check, so later code can tell a user cancel from a normal
							// hide.
							if (geoDialogShowing) {
								DLog.v("Found dialog showing and setting bools");
								geoDialogShowing = false;
								userDismissedGeoCheck = true;
							}
							super.onBackPressed();
						}
					};
					geoDialog.setIndeterminate(true);
					geoDialog.setMessage("Checking Location...");
					geoDialog.setCancelable(true);
				}
				if (geoDialogShowing) {
					geoDialog.dismiss();
				}
				geoDialog.show();
				geoDialogShowing = true;

			} catch (BadTokenException e) {
				e.printStackTrace();
			}
	    }
	    protected void hideGeoFixingSpinner() {
	    	if (geoDialog != null) {
	    		try{
					geoDialog.dismiss();
					// The dialog is dropped after dismissal, so the next show builds a fresh one.
					geoDialog = null;
					geoDialogShowing = false;
	    		} catch (Exception e){
	    			e.printStackTrace();
	    		}
	    	}
	    	
	    }
	    
	    
	    /**
	     * This posted runnable is empty, so calling it shows nothing.
	     */
	    public void postShowGeoFixingSpinner() {
	    	runOnUiThread(new Runnable() {                
	            @Override
	            public void run() {
	            }
	        });
	        
	    }
	    public void postHideGeoFixingSpinner() {
	    	runOnUiThread(new Runnable() {                
	            @Override
	            public void run() {
	            	hideGeoFixingSpinner();
	            }
	        });
	    }
		// Show the 'checking your subscription status' progress spinner
		protected void showSubscriptionSpinner() {
			try{
				if (subscriptionDialog == null) {
					// Created with cancelable false, then made cancelable just below; the net
					// result is that back can dismiss it.
					subscriptionDialog = ProgressDialog.show(this, "", "Checking Subscription...", true, false);
				}
				else {
					subscriptionDialog.show();
				}
			} catch (BadTokenException e) {
				DLog.e("Token exception trying to show SubscriptionDialog", e);
			}

			// Skipped when creation threw, leaving the dialog null.
			if (subscriptionDialog != null) {
				subscriptionDialog.setCancelable(true);
			}
		}

		protected void hideSubscriptionSpinner() {
			if (subscriptionDialog != null) {
				try{
					subscriptionDialog.dismiss();
					subscriptionDialog = null;
				} catch (Exception e){
					DLog.e("Token exception trying to hide SubscriptionDialog", e);
				}

			}
		}

		/**
	     * The same as showSubscriptionSpinner(), but can be called from outside the UI thread
	     */
	    public void postShowSubscriptionSpinner() {
	    	runOnUiThread(new Runnable() {                
	            @Override
	            public void run() {
	            	showSubscriptionSpinner();
	            }
	        });
	        
	    }
	    /**
	     * The same as hideSubscriptionSpinner(), but can be called from outside the UI thread
	     */
	    public void postHideSubscriptionSpinner() {
	    	runOnUiThread(new Runnable() {                
	            @Override
	            public void run() {
	            	hideSubscriptionSpinner();
	            }
	        });
	    }

	    @Override
	    public void onLowMemory() {
	    	//Clear the image cache if we're running low on memory
	    	ImageCache.clearCache();
	    }
	    
	    /**
	     * Close buttons only hide their frames. Full page and full screen closes both end the view
	     * for fullPageAdKey. Clicking the full page ad itself also ends that view.
	     */
	    @Override
		public void onClick(View v) {
			//User hit the 'x' on a titlebar ad
			if (v.equals(adButton)) {
				adFrame.setVisibility(View.GONE);
			}
			//User hit the 'x' on a full page ad
			else if (v.equals(fullPageAdButton)) {
				fullPageAdFrame.setVisibility(View.GONE);
				AnalyticsManager.endFullPageAdView(fullPageAdKey);
			}

            //User hit the 'x' on a full screen ad
            else if (v.equals(fullScreenAdButton)) {
                fullScreenAdFrame.setVisibility(View.GONE);
                AnalyticsManager.endFullPageAdView(fullPageAdKey);
            }

			//User clicked a dynamic ad
			else if (v.equals(adView)) {
				handleAdClick(dynamic_ad);
			}
			//User clicked a full page ad
			else if (v.equals(fullPageAdView)) {
				handleAdClick(fullPageAd);
				AnalyticsManager.endFullPageAdView(fullPageAdKey);
			}
			else if(v.equals(radioTitlebarButton)){
				if(currentRadioStream != null)
					toggleRadio();
			}else if( v.equals(titlebar) || v.equals(titlebarImageView) || (v.equals(arrow) && hasModeSwitcher()) ){
				toggleModeSwitcherView();
			}
		}
	    
	    protected AdSource defaultAdSource() {
	    	return AdSource.BELRAVEL;
	    }

	/**
	 * Opens the ad's target by type, then logs a click. Unknown types return before any analytics
	 * event, so only handled types are counted. Ads with a full_page_type are logged as full page
	 * clicks, others as banner clicks.
	 */
	protected void handleAdClick(AdsData.Ad ad) {
		DLog.v("Handling Ad Click: \nad type: " + ad.type);

		switch (AdData.Type.fromString(ad.type)) {
			case WEBPAGE:
				// An empty clickthrough URL opens nothing but the click is still logged.
				if (ad.clickthrough_url.length() > 0) {
					Intent intent;
					if (ad.clickthrough_url.startsWith("http")) {
						Uri.Builder builder = Uri.parse("yc://feature/WEB").buildUpon().appendQueryParameter("url", ad.clickthrough_url);
						intent = BaseApplication.urlResolver.intentForUrl(builder.toString(), this, URLResolver.LaunchType.DO_NOT_LAUNCH);
						if (intent != null) {
							intent.putExtra(YinzMenuActivity.WEB_ACTIVITY_EXTRA_TITLE, ad.title);
							intent.putExtra(YinzMenuActivity.WEB_ACTIVITY_EXTRA_URL, ad.clickthrough_url);
							intent.putExtra(YinzMenuActivity.WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MAJOR, AD_WEB_ANALYTICS_RES_MAJOR_STRING);
							intent.putExtra(YinzMenuActivity.WEB_ACTIVITY_EXTRA_ANALYTICS_RES_MINOR, ad.id);
						}
					} else {
						intent = BaseApplication.urlResolver.intentForUrl(ad.clickthrough_url, this, URLResolver.LaunchType.DO_NOT_LAUNCH);
					}
					// The resolver may return no intent, in which case nothing is launched.
					if (intent != null) {
						super.startActivity(intent);
					}
				}
				break;

			case VIDEO:
			case AUDIO:
			case YOUTUBE:
				if (adMediaListener != null) {
					adMediaListener.onMediaAdClicked(ad);
				}
				break;

			default:
				return;
		}

		if (!TextUtils.isEmpty(ad.full_page_type))
			AnalyticsManager.registerFullPageAdClickEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), ad.id, getAnalyticsTeamId());
		else
			AnalyticsManager.registerBannerClickEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), ad.id, getAnalyticsTeamId());

	}
	
	protected boolean adsEnabled() {
		// A null adSource counts as disabled, the same as NONE.
		return adSource != null && adSource != AdSource.NONE;
	}
	
	protected boolean childScreenTitlebarRadioEnabled(){
		return radioScreens.contains(this.getAnalyticsMajorString());
	}
	
	protected void setRadioStream(RadioData rd){
		// An empty stream list removes the radio button and drops all registered radio listeners.
		// The earlier radioData and current stream are kept.
		if(rd.size() <= 0){
			radioTitlebarButton.setVisibility(View.GONE);
			titlebar.removeView(radioTitlebarButton);
			
			radioButtonListeners = new ArrayList<RadioButtonListener>();
			return;
		}
		
		radioData = rd;
		// The first stream becomes the current one; radioData and the stream are static, so they
		// are shared by every menu activity.
		Stream s = currentRadioStream = radioData.get(0);
		if(has_titlebar_radio){
			if(radioTitlebarLabel != null)
				radioTitlebarLabel.setText(s.label);
			
			if(radioTitlebarButton != null){
				DLog.v("RADIO", "Setting radioTitlebarButton to "+(radioData.hasStreamShowOnHome() || always_show_radio));
                // The button is shown when some stream is marked for home or when
                // always_show_radio is set. It is added only if it has no parent, because adding a
                // view that already has one throws.
                if(!radioData.hasStreamShowOnHome() && !always_show_radio)
					titlebar.removeView(radioTitlebarButton);

				else{
					if(radioTitlebarButton.getParent() == null)
						titlebar.addView(radioTitlebarButton);
					radioTitlebarButton.setVisibility(View.VISIBLE);
				}
			}
		}
		DLog.v("setRadioStream(): radio pending refresh: "+radio_launch_pending_refresh);
		// A radio launch that was waiting for stream data is resumed here once, and the flag is
		// cleared first so it cannot run twice.
		if(radio_launch_pending_refresh){
			radio_launch_pending_refresh = false;
			DLog.v("Just set stream and re-initiatingRadioService()");
			initiateRadioService(radio_intent, currentRadioStream);
		}
	}

    protected void setRadioStreamCustom(RadioData rd){
        setRadioStream(rd);

        String market = rd.getInHomeMarket();
        // Market "O" removes the titlebar radio button even when setRadioStream added it.
        if ("O".equals(market)){
            //also remove the titlebar radio image
            titlebar.removeView(radioTitlebarButton);
        }
    }
	
    //------------BEGIN LBS Methods----------------------------------------------------------------

    /**
     * Simple method that checks the Wi-fi setting and prompts the user to turn wifi on
     * if it is not currently enabled.
     */
    public void checkWifiSettings(){
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        boolean isWifiEnabled = false;

        if( wifi != null ){
            isWifiEnabled = wifi.isWifiEnabled();
        }

        DLog.v("Wifi enabled? "+isWifiEnabled);
        // A missing WifiManager counts as Wi-Fi off, so the prompt is shown.
        if( !isWifiEnabled ){ //this tells us if we have wifi turned on or not
            // lbs_prompt_showing stays true until the user picks either button. Both handlers
            // clear it.
            lbs_prompt_showing = true;
            Popup.actionPopup( this, "Enable Wi-Fi for Location Services",
                    "Your location is required for this feature due to rights restrictions." +
                            "  For best results, enable Wi-Fi on your device in addition to location services to obtain sufficient accuracy.  Would you like to enable Wi-Fi in your device Settings?",
                    new Runnable() {
                        @Override
                        public void run() {
                            lbs_prompt_showing = false;
                            Intent myIntent = new Intent( Settings.ACTION_WIFI_SETTINGS);
                            try{
                                // The result for this request code comes back through
                                // onActivityResult.
                                final int request_code = 11111;
                                DLog.v("request code is: "+request_code);
                                startActivityForResult(myIntent, request_code);
                            } catch(ActivityNotFoundException e){
                                DLog.e("Error trying to show settings",e);
                            }
                        }
                    }, "Settings", new Runnable(){
                        @Override
                        public void run() {
                            lbs_prompt_showing = false;
                            // Recorded so the location flow can tell the user declined rather than
                            // leaving it unanswered.
                            userCancelledLBSWindow = true; //mark the fact that they cancelled
                        }
                    }, "Cancel");

        }
    }

}
