package com.belravel.common.android.ui.menu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.VideoView;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.location.CheckLocationThread;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.location.YinzGeoDispatcher;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.onboarding.interfaces.ProvideOnboardingConfig;
import com.belravel.common.android.ui.tabs.YinzBottomTabBar;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.FileSystemUtils;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.VideoSplashHelper;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public abstract class YinzMenuActivity extends YinzActivity implements NavigationMenu.NavigationMenuListener, View.OnClickListener, YinzNodeListener, YinzBottomTabBar.BottomTabListener, ModeManager.OnModeSwitchListener
{
	
	private boolean geoDialogShowing = false;
	private CheckLocationThread mCheckLocationThread;
	protected boolean isShowingSplash;
	private ImageView splashView;
	private ImageView secondsplashView;
	private Bitmap secondsplashImage;
	protected static File secondsplashFile;
	public static String SECONDSPLASH_URL;
	public static String SECONDSPLASH_CONFIGSERVER_URL;
	public static VideoSplashHelper videoSplashHelper;
	public static boolean SECONDSPLASH_ENABLED;
	public static long SECONDSPLASH_DURATION;
	public static long SPLASH_DURATION = 5000;
	public static boolean FADE_SPLASH = false;
	public static int RESOURCE_ID_ANIMATION_FADE_OUT;
	public static boolean ONBOARDING_ENABLED;

	private VideoView secondSplashVideoView;
	private ViewGroup secondSplashVideoViewContainer;

	private static BaseConfig.MarketMode MARKET = BaseConfig.MarketMode.UNKNOWN;
	private static boolean usingMarketSplash = false;

	public static String LOC_CHECK_URL;

	public boolean secondSplashDoesNotExist = false;

	private void checkExistingLocationForMarket(final YinzLocationManager.GeoFixRequest originalRequest, Location l){
		DLog.v("MarketCheck","GEOFENCED: Checking existing location for Market in YinzMenuActivity at url: ");
		String url = ConnectionFactory.urlToHttps(LOC_CHECK_URL);
		DLog.v("MarketCheck",url);
		mCheckLocationThread = new CheckLocationThread(url, l,
				new GeoFencedVenueActivity.CheckLocationCallback() {
					@Override
					public void onCheckLocationComplete(int responseCode, Node resultNode,
														double locationLastAccurateLatitude, double locationLastAccurateLongitude,
														double locationLastAccurateAccuracy, Calendar locationLastAccurateTime) {

						// A null result ends the check without calling success or failure, so the
						// spinner and geoDialogShowing stay as they were.
						if(resultNode == null){
							DLog.v("MarketCheck","RESPONSE FROM RADIO LOC CHECK WAS NULL");
							return;
						}

						if ((responseCode == 200) && (resultNode.hasChildWithName("YinzNode")))
						{
							Node yinzNodeNode = resultNode.getChildWithName("YinzNode");
							updateMarketFromNode(yinzNodeNode);
						}
						else if(responseCode == CheckLocationThread.RESPONSE_CODE_NULL_LOCATION){
							DLog.v("MarketCheck","RADIO LOCATION WAS NULL");
						}

						DLog.v("MarketCheck","GEOFENCED: BelraVel server returned code " + responseCode + " status = " + marketStatus().name());

						// Only a known market status counts as success; otherwise the request is
						// retried with another provider and, when force_update is already set on
						// the network provider, escalates to GPS or gives up.
						if(marketStatusKnown()){
							// update the most recently fixed location time with the accurate time
							BaseConfig.updateBestLocation(locationLastAccurateLatitude, locationLastAccurateLongitude, (float) locationLastAccurateAccuracy, locationLastAccurateTime);

							DLog.v("MarketCheck","Received known market status: " + MARKET.name());
							onMarketUpdateSuccess(originalRequest);
						}
						else{
							DLog.v("MarketCheck","GEOFENCED: BelraVel server says location accuracy insufficient");
							if(originalRequest != null)
							{
								// A network fix without force_update is retried: with fine
								// location permission it moves to GPS without forcing, otherwise
								// it forces a fresh network fix.
								if((originalRequest.provider == YinzLocationManager.Provider.NETWORK) && !originalRequest.force_update){
									DLog.v("MarketCheck","GEOFENCED: Found a stale network provider location time, trying network again");
									if(YinzMenuActivity.this.hasFineLocationPermission()){
										originalRequest.provider = YinzLocationManager.Provider.GPS;
										requestSingleMarketFix(originalRequest, false);
									}
									else{
										requestSingleMarketFix(originalRequest, true);
									}
								}
								//otherwise retry on the network provider, forcing the update
								else if(originalRequest.provider == YinzLocationManager.Provider.GPS && !originalRequest.force_update){
									DLog.v("MarketCheck","GEOFENCED: Found a stale network provider location time, trying network again");
									originalRequest.provider = YinzLocationManager.Provider.NETWORK;
									requestSingleMarketFix(originalRequest, true);
								}
								else if(originalRequest.provider == YinzLocationManager.Provider.NETWORK){
									DLog.v("MarketCheck","GEOFENCED: Have exhausted network provider attempts, requesting GPS fix");
									if(YinzMenuActivity.this.hasFineLocationPermission()){
										originalRequest.provider = YinzLocationManager.Provider.GPS;
										requestSingleMarketFix(originalRequest, true);
									}
									else
									{
										onMarketUpdateFailure(originalRequest, true);
									}
								}else{
									onMarketUpdateFailure(originalRequest, true);
								}
							}
						}
					}
				});
		mCheckLocationThread.start();
	}

	/**
	 * Hides the spinner, clears the dialog flag and cancels the pending single-fix request before
	 * notifying listeners, so no further fixes arrive for this request.
	 */
	protected void onMarketUpdateSuccess(YinzLocationManager.GeoFixRequest request){
		DLog.v("MarketCheck","onMarketUpdateSuccess()");
		postHideGeoFixingSpinner();
		geoDialogShowing = false;
		if(request != null) YinzGeoDispatcher.getInstance().cancelSingleFixRequest(request.id);

		onMarketStatusUpdate();
	}

	protected void onMarketUpdateFailure(YinzLocationManager.GeoFixRequest request, boolean reverse){
		DLog.v("MarketCheck", "Market update failed");
		postHideGeoFixingSpinner();
		geoDialogShowing = false;
		if(request != null) YinzGeoDispatcher.getInstance().cancelSingleFixRequest(request.id);
		
		onMarketStatusUpdate();
	}
	
	private String getMiles(int meters){
		// 1609.344 is metres per mile; 3219 metres rounds to "2".
		return String.valueOf(Math.round(meters / 1609.344f));
	}
	
	protected void showSplash()
	{
		if (splashView == null) return;
		splashView.setVisibility(View.VISIBLE);
		isShowingSplash = true;
		
		// The splash wait runs off the UI thread, and the view changes are posted back with
		// runOnUiThread; an interrupt just ends the wait early.
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					sleep(SPLASH_DURATION);
				}
				catch (InterruptedException e) { }
				
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (!SECONDSPLASH_ENABLED) {
							// Without onboarding, or when the application provides onboarding
							// pages to show, the first splash is hidden here; otherwise it stays
							// visible while onSplashGone still runs.
							if (!ONBOARDING_ENABLED || ((getApplication() instanceof ProvideOnboardingConfig) && ((ProvideOnboardingConfig)getApplication()).provideInstance().hasOnBoardingPagesToShow())) {
								if(FADE_SPLASH)
								{
									fadeOutSplash();
								}
								else
								{
									splashView.setVisibility(View.GONE);
								}
							}
							onSplashGone();
						}
						else{
							// Conditions for if we are going to show the video splash
							if(videoSplashHelper.hasVideoSplashesReady()){
								DLog.v("Video Splash", "Local video splash found.. starting video");
								videoSplashHelper.play(() -> {
									if(inMarket()){
										// Market Video Splash
										secondSplashVideoView.setVideoPath(videoSplashHelper.getCurrentMarketOnlyVideoSplash().getAbsolutePath());
									}
									else{
										//Default Video Splash
										secondSplashVideoView.setVideoPath(videoSplashHelper.getCurrentVideoSplash().getAbsolutePath());
									}

									// Listeners are attached before start so the prepared callback
									// can mute the audio and completion or error callbacks end the
									// splash.
									muteVideoSplash();
									setSplashVideoCompleteAction();
									setSplashVideoErrorAction();
									secondSplashVideoViewContainer.setVisibility(View.VISIBLE);
									secondSplashVideoView.setVisibility(View.VISIBLE);
									splashView.setVisibility(View.GONE);
									secondSplashVideoView.start();
								});
							}
							else{
								DLog.v("Video Splash", "No local Video Splash found.. Falling back to legacy second splash");
								showSecondSplash();
							}
						}
					}
				});
			}
		};
		
		thread.start();
		
		// The download starts alongside the wait, so the files it writes may only be ready for a
		// later launch.
		if (SECONDSPLASH_ENABLED) {
			downloadSecondSplashImageAndVideo();
		}

	}

	protected void crossFadeSplashes() {
		// Set the content view to 0% opacity but visible, so that it is visible
		// (but fully transparent) during the animation.
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		// The container is made visible at zero alpha so it can fade in while the splash image
		// fades out.
		secondSplashVideoViewContainer.setAlpha(0f);
		secondSplashVideoViewContainer.setVisibility(View.VISIBLE);
		secondSplashVideoView.start();
		// Animate the splash image to 0% opacity and hide it once the animation ends.
		splashView.animate()
				.alpha(0f)
				.setDuration(shortAnimTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						splashView.setVisibility(View.GONE);
					}
				});

		// Animate the video container to 100% opacity and start the video once the animation ends.
		secondSplashVideoViewContainer.animate()
				.alpha(1f)
				.setDuration(shortAnimTime)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						secondSplashVideoView.start();
					}
				});
	}

	protected void fadeOutSplash() {
		Animation fadeAnimation = AnimationUtils.loadAnimation(this, RESOURCE_ID_ANIMATION_FADE_OUT);;
		fadeAnimation.setFillAfter(true);
		
		fadeAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				splashView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationStart(Animation animation) { }
			
		});
		
		// The listener hides splashView when the animation ends; fill-after keeps it transparent
		// in the meantime.
		if (splashView != null) splashView.startAnimation(fadeAnimation);
	}
	private void setSplashVideoCompleteAction() {
		secondSplashVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				secondSplashVideoViewContainer.setVisibility(View.GONE);
				secondsplashView.setVisibility(View.GONE);
				// Touches were blocked while the splash played; clearing the flag re-enables input
				// once the splash is done.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
				onSplashGone();
			}
		});
	}

	private void setSplashVideoErrorAction(){
		// Returning true marks the error as handled, so the media player does not also call the
		// completion listener.
		secondSplashVideoView.setOnErrorListener((mp, what, extra) -> {
			secondSplashVideoViewContainer.setVisibility(View.GONE);
			DLog.v("Video Splash","Error playing Splash video. Falling back to legacy second splash" );
			showSecondSplash();
			return true;
		});
	}

	private void muteVideoSplash(){
		secondSplashVideoView.setOnPreparedListener(mp -> mp.setVolume(0f,0f));
	}
	protected void showSecondSplash()
	{
		if(secondsplashFile != null){
			DLog.v("SECOND", "value of secondSplashFile.exists() in showSecondSplash: " + secondsplashFile.exists() + " for path " + secondsplashFile.getPath());
		}

		DLog.v("SECOND", "Market Mode at time of ready to show in showSecondSplash: " + MARKET.name());

		if(secondsplashFile == null){
			DLog.v("SECOND", "Determining file path in showSecondSplash()");
			String dirPath = FileSystemUtils.getApplicationFileDirectory(this, "Images").getPath();
			if(inMarket() && usingMarketSplash){
				secondsplashFile = new File(	dirPath, "market_splash.jpg");
			}
			else{
				secondsplashFile = new File(	dirPath, "splash.jpg");
			}
			DLog.v("SECOND", "Set splash file path (in show method) to: " + secondsplashFile.getPath());
		}
		else{
			DLog.v("SECOND", "Spalsh file path already set (in show method) to: " + secondsplashFile.getPath());
		}

		
		// A missing view, a missing file or a zero duration ends the splash sequence at once and
		// re-enables touch, recording that no second splash was shown.
		if ((secondsplashView == null) || !secondsplashFile.exists() || SECONDSPLASH_DURATION == 0)
		{
			DLog.v("SECOND", "null view or secondsplashFile does not exist returning");
			splashView.setVisibility(View.GONE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			onSplashGone();
			secondSplashDoesNotExist = true;
			return;
		}

		secondSplashDoesNotExist = false;
		
		loadSplashFromFile(secondsplashFile);
		animateSecondSplash();
		// The window ignores touches for the whole second splash; every exit path below clears the
		// flag again.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					DLog.v("SECOND","Second splash showing");
					sleep(SECONDSPLASH_DURATION);
					DLog.v("SECOND","Second splash showing, past sleep duration");
				}
				catch (InterruptedException e) { }
				
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						DLog.v("SECOND","setting second visibility to gone after showing second");
						splashView.setVisibility(View.GONE);
                        secondsplashView.setVisibility(View.GONE);
						
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
						
						onSplashGone();
					}
				});
				
				DLog.v("SECOND", "After sleep and runnable to hide splashes");
			}
		};
		
		thread.start();
	}

	/**
	 * True when either the market or the regular splash image is already stored, regardless of
	 * which one the market state would select.
	 */
	public static boolean hasAnySecondSplashReady(Context context){
		String dirPath = FileSystemUtils.getApplicationFileDirectory(context, "Images").getPath();
		File marketFile = new File(dirPath, "market_splash.jpg");
		File regularFile = new File(	dirPath, "splash.jpg");
		DLog.v("SECOND", "Checking if any file exists: market: " + marketFile.exists() + " regular: " + regularFile.exists());
		return marketFile.exists() || regularFile.exists();
	}

	protected void downloadSecondSplashImageAndVideo()
	{
		Thread thread = new Thread()
		{
			public void run()
			{
                DLog.v("SECOND", "Network Requesting file...");
				Connection conn = ConnectionFactory.getConnection(SECONDSPLASH_CONFIGSERVER_URL, ConnectionFactory.RequestMethod.GET, null, null, null, true, true, true);
				
				if (conn.successfulResponse())
				{
					DLog.v("SECOND", "Network Response received");
					Node node = NodeFactory.nodeFromBytes(conn.data);

					ArrayList<Node> splashes = node.getChildrenWithName("Item");

					// Empty nodes act as defaults, so with no matching Item the URL and version
					// lookups below read from a blank node instead of null.
					Node portraitSplash = new Node();
					Node marketPortraitSplash = new Node();

					String orientation = isLandscapeOrientation()? "Landscape" : "Portrait";

					//load the phone/tablet and orientation settings here
					for(Node splash : splashes){
						if(!BaseConfig.isTABLET){
							if(splash.getAttributeWithName("Platform").equals("Android")
									&& splash.getBooleanAttributeWithName("MarketOnly") ){
								marketPortraitSplash = splash;
							}
							else if(splash.getAttributeWithName("Platform").equals("Android")){
								portraitSplash = splash;
							}
						}
						else // IS TABLET!
						{
							if(splash.getAttributeWithName("Platform").equals("AndroidTablet")
									&& splash.getAttributeWithName("Orientation").equals(orientation)){
								if(splash.getBooleanAttributeWithName("MarketOnly")){
									marketPortraitSplash = splash;
								}
								else{
									portraitSplash = splash;
								}
							}
						}
					}

					String baseSplashUrl = portraitSplash.getTextForChild("Url");
					String marketOnlySplashUrl = marketPortraitSplash.getTextForChild("Url");

					String baseVideoSplashUrl = portraitSplash.getTextForChild("VideoUrl");
					String marketOnlyVideoSplashUrl = marketPortraitSplash.getTextForChild("VideoUrl");

					String baseSplashVersion = portraitSplash.getAttributeWithName("Version");
					String marketOnlySplashVersion = marketPortraitSplash.getAttributeWithName("Version");

					// With a base video but no market-only video, the base video and its version
					// stand in for the market-only one, so the market-only cache ends up holding
					// the base video as well.
					if(!TextUtils.isEmpty(baseVideoSplashUrl) && TextUtils.isEmpty(marketOnlyVideoSplashUrl)){
						marketOnlyVideoSplashUrl = baseVideoSplashUrl;
						marketOnlySplashVersion = baseSplashVersion;
					}

					videoSplashHelper.setVideoSplashVersion(baseSplashVersion);
					videoSplashHelper.setVideoMarketOnlySplashVersion(marketOnlySplashVersion);

					// Video Splash Downloading
					String splashVideoVersion = videoSplashHelper.getVideoSplashVersion();
					String marketOnlyVideoSplashVersion = videoSplashHelper.getVideoMarketOnlySplashVersion();

					String currentVideoSplashVersion = videoSplashHelper.getCurrentVideoSplashVersion();
					String currentMarketOnlyVideoSplashVersion = videoSplashHelper.getCurrentMarketOnlyVideoSplashVersion();

					// The video is fetched again only when the advertised version differs from the
					// one cached; an empty URL in that case clears the cache so an older video is
					// not replayed.
					if(!splashVideoVersion.equals(currentVideoSplashVersion))
					{
						if(!baseVideoSplashUrl.isEmpty()){
							DLog.v("Video Splash","Downloading new Video Splash");
							videoSplashHelper.downloadVideoSplash(baseVideoSplashUrl, false);
						}
						else{
							videoSplashHelper.clearVideoSplashCache();
						}
					}

					if(!marketOnlyVideoSplashVersion.equals(currentMarketOnlyVideoSplashVersion)){
						if(!marketOnlyVideoSplashUrl.isEmpty()){
							DLog.v("Video Splash","Downloading new Market Only Video Splash");
							videoSplashHelper.downloadVideoSplash(marketOnlyVideoSplashUrl, true);
						}
						else{
							videoSplashHelper.clearMarketOnlyVideoSplashCache();
						}
					}
					// VIDEO DOWNLOAD MANAGEMENT END

					boolean shouldUseMarketSplash = inMarket();
					DLog.v("SECOND", "Deciding on Splash now. In Market as of right now: " + shouldUseMarketSplash);

					String selectedVersion;
					//Check if we can use the market only splash
					if(shouldUseMarketSplash && (marketOnlySplashUrl.length() > 0))
					{
						SECONDSPLASH_URL = marketOnlySplashUrl;
						// The Duration attribute is in seconds, defaulting to 4; multiplying by
						// 1000 gives milliseconds for sleep, so a Duration of 3 gives 3000 ms, and
						// a Duration of 0 makes showSecondSplash skip the second splash entirely.
						SECONDSPLASH_DURATION = 1000 * marketPortraitSplash.getIntAttributeWithName("Duration", 4);
						selectedVersion = marketPortraitSplash.getAttributeWithName("Version");
						usingMarketSplash = true;
					}	
					//otherwise load default portrait splash
					else
					{
						DLog.v("SECOND", "Didnt find sponsor url : " + marketOnlySplashUrl);
						SECONDSPLASH_URL = baseSplashUrl;
						SECONDSPLASH_DURATION = 1000 * portraitSplash.getIntAttributeWithName("Duration", 4);
						selectedVersion = baseSplashVersion;
						usingMarketSplash = false;
					}

					// The file path is fixed once for the process because secondsplashFile is
					// static; whichever of this method or showSecondSplash runs first decides
					// between market_splash.jpg and splash.jpg, and later calls keep that choice.
					if(secondsplashFile == null){
						DLog.v("SECOND", "Determining file path in downloadSecondSplash()");
						String dirPath = FileSystemUtils.getApplicationFileDirectory(YinzMenuActivity.this, "Images").getPath();
						if(usingMarketSplash){
							secondsplashFile = new File(	dirPath, "market_splash.jpg");
						}
						else{
							secondsplashFile = new File(	dirPath, "splash.jpg");
						}
						DLog.v("SECOND", "Set splash file path (in downlaod method) to: " + secondsplashFile.getPath());
					}


					// A download happens when no file exists yet or the chosen version differs
					// from the stored one; an unchanged version with a file already present reuses
					// the cached image.
					if ((secondsplashFile.exists() == false) || (!selectedVersion.equals(getCurrentSplashVersion())))
					{
						// With no URL, an outdated stored image is deleted, covering both the
						// market and the regular file.
						if (SECONDSPLASH_URL != null)
						{
							final String version = selectedVersion;
							ImageCache.retreiveImage(YinzMenuActivity.this.mainHandler, SECONDSPLASH_URL, new ImageCache.ImageCacheListener()
							{
								public void onImageRetreived(String url, Bitmap bitmap, Object item)
								{
									secondsplashImage = bitmap;
									writeSecondSplash(secondsplashImage, version);
								}
							}, null);
						}
						else if (!selectedVersion.equals(getCurrentSplashVersion()) && (secondsplashFile.exists()))
						{
							String dirPath = FileSystemUtils.getApplicationFileDirectory(YinzMenuActivity.this, "Images").getPath();
							File marketSplash = new File(dirPath, "market_splash.jpg");
							if(marketSplash.exists()) marketSplash.delete();
							File regularSplash = new File(	dirPath, "splash.jpg");
							if(regularSplash.exists()) regularSplash.delete();
							return;
						}
					}
				}
				else{
					Log.d("SECOND","Data from config url was not valid");
				}
			}
		};
		
		thread.start ();
	}


}
