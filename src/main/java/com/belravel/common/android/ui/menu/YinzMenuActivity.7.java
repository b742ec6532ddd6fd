package com.belravel.common.android.ui.menu;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;
import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.analytics.events.AnalyticsInMarketStatus;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.bus.events.RadioListenStartedEvent;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.location.CheckLocationThread;
import com.belravel.common.android.location.GeoFencedVenueActivity;
import com.belravel.common.android.location.YinzGeoDispatcher;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.radio.RadioButtonListener;
import com.belravel.common.android.radio.RadioData;
import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.radio.Stream;
import com.belravel.common.android.ui.tabs.YinzBottomTabBar;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.util.config.BaseConfig.MarketMode;
import com.belravel.common.android.xml.Node;
import com.belravel.common.integration.util.URLResolver;
import java.util.ArrayList;
import java.util.Calendar;

public abstract class YinzMenuActivity extends YinzActivity implements NavigationMenu.NavigationMenuListener, View.OnClickListener, YinzNodeListener,            YinzBottomTabBar.BottomTabListener, ModeManager.OnModeSwitchListener {

	public static String LOC_CHECK_URL;
	public static int RESOURCE_STRING_RESOURCE_MAJOR_LIVE_EVENT_AUDIO;
	public static int RESOURCE_STRING_RESOURCE_MAJOR_RADIO_STREAM;

	private static Stream currentRadioStream;
	protected static YinzLocationManager.GeoFixRequest latest_request;
	private static RadioData radioData;
	private static Intent radio_intent;
	private static boolean radio_launch_pending_refresh = false;

	public static long MARKET_MAX_AGE_OF_FIX_MILLIS = 1800000L;
	public static float MARKET_MIN_ACCURACY = 1000.0F;

	private static MarketMode RADIO_MARKET = MarketMode.UNKNOWN;
	private static MarketMode MARKET = MarketMode.UNKNOWN;

	private ArrayList<RadioButtonListener> radioButtonListeners = new ArrayList<RadioButtonListener>();

	// Top-level menu
	protected NavigationMenu menu;

	private boolean userDismissedGeoCheck;
	private boolean previouslyOutOfRadioMarket = false;
	private boolean geoDialogShowing = false;


	protected void toggleRadio() {

		DLog.v("Calling toggle radio");

		if (radioData==null) return;
		DLog.v("Calling toggle radio and currentRadioStream not null");


		// The service state, not a local flag, decides between start and stop, so a service
		// running from another screen is stopped here.
		if(!RadioService.RUNNING) {  // service not running

			// If we have more than one open stream, pop up a selection dialog
			if (radioData.getEnabledStreamCount() > 1) {
				setCurrentRadioStream();
			} else if (radioData.getFirstEnabledStream() == null) {

				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getAppCustomizations().getRadioErrorTitle());
				builder.setMessage(getAppCustomizations().getGamedayRadioErrorMessage());

				AlertDialog dialog = builder
						.setPositiveButton(getString(com.belravel.common.android.R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						})
						.create();
				dialog.show();

			} else {
				// otherwise, grab the enabled stream
				currentRadioStream = radioData.getFirstEnabledStream();
				initiateRadio();
			}


		} else { // service running

			stopRadioService(radio_intent, currentRadioStream);

		}


		// Entries and buttons are refreshed right away, while a start from the picker dialog
		// happens later.
		if(menu!= null){
			menu.populateEntries();
		}
		updateRadioButtonStates();
	}

	private void initiateRadio() {

		if (currentRadioStream == null) {
			Log.w("YinzMenuActivity", "current radio stream is null");
			return;
		}

		DLog.v("After setCurrentRadioStream stream = " + currentRadioStream.label);

		if (currentRadioStream.is_enabled) {

			// if it's geofenced, check lbs before starting the service
			if (currentRadioStream.is_fenced) {
				// A fenced stream first needs location settings turned on. When they are off,
				// nothing is started here.
				boolean locOn = checkLbsSettings(YinzLocationManager.Provider.NETWORK, true);
				if (locOn) {
					this.initiateRadioService(radio_intent, currentRadioStream);
				}
			} else { // otherwise, just start the service
				this.initiateRadioService(radio_intent, currentRadioStream);
			}

		} else {
			if (currentRadioStream.type == Stream.Type.GAME) {
				Popup.popup(YinzMenuActivity.this, getAppCustomizations().getRadioErrorTitle(), getAppCustomizations().getGamedayRadioErrorMessage());
			} else {
				Popup.popup(YinzMenuActivity.this, getAppCustomizations().getRadioErrorTitle(), getAppCustomizations().getRadioErrorMessage());
			}
		}

	}

	/**
	 * This mapping repeats radioMarketStatus: "I" means in market, "O" means out, and "U" or ""
	 * means unknown. Any other value leaves RADIO_MARKET as it was.
	 */
	private void setCurrentRadioStream() {


		if (radioData.getInHomeMarket() != null) {
			if (radioData.getInHomeMarket().equals("I")) {
				RADIO_MARKET = MarketMode.IN_MARKET;
			} else if (radioData.getInHomeMarket().equals("U")) {
				RADIO_MARKET = MarketMode.UNKNOWN;
			} else if (radioData.getInHomeMarket().equals("O")) {
				RADIO_MARKET = MarketMode.OUT_OF_MARKET;
			} else if (radioData.getInHomeMarket().equals("")) {
				RADIO_MARKET = MarketMode.UNKNOWN;
			}
		}

		DLog.v("RADIO", "In setCurrentRadioStream");
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(YinzMenuActivity.this);
		// The label array is sized by the enabled-stream count and filled from getEnabledStreams,
		// so both must agree in length.
		CharSequence[] streamLabelArray = new CharSequence[radioData.getEnabledStreamCount()];

		final ArrayList<Stream> streams = radioData.getEnabledStreams();

		for (int i = 0; i < streams.size(); i++) {
			streamLabelArray[i] = streams.get(i).label;
		}

		builder.setTitle("Pick a Stream").setItems(streamLabelArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// `which` indexes the final list captured when the dialog was built, so a refresh
				// of radioData meanwhile does not change the choice.
				currentRadioStream = streams.get(which);
				DLog.v("RADIO", "which = " + which + " stream = "
						+ currentRadioStream.label);

				initiateRadio();

			}
		});
		builder.show();
	}


	protected void initiateRadioService(final Intent intent, final Stream stream){

		DLog.v("Checking Market Mode in initiateRadioService(): " + radioMarketStatus().toString());

		// A geo check the user dismissed swallows exactly one start attempt: the flag is cleared
		// here and nothing else happens.
		if (this.userDismissedGeoCheck) {
			this.userDismissedGeoCheck = false;
			DLog.v("Found user dismissed GeoCheck and returning");
			return;
		}

		// A fenced stream whose fence type is not SERVER starts nothing here.
		if (stream.is_fenced) {

			if (stream.fence_type == Stream.FenceType.SERVER) {

				// if already in market, start the radio service and retain the current market status until we know more
				if(inRadioMarket()){
					DLog.v("Authorized, starting radio");
					postHideGeoFixingSpinner();
					this.startRadioService(intent, stream);
					return;
				}

				// otherwise, start the check and show the spinner
				initiateRadioCheck(true, this.previouslyOutOfRadioMarket);
			}
		} else {
			postHideGeoFixingSpinner();
			DLog.v("Unfenced stream, starting radio");
			this.startRadioService(intent, stream);
		}

		// Reached on every path that did not return early, so a dismissal flag set during this
		// call does not carry into the next start.
		this.userDismissedGeoCheck = false;
	}


	private void initiateRadioCheck(boolean showGeoFixingSpinner, boolean forceUpdate) {
		if(showGeoFixingSpinner){
			postShowGeoFixingSpinner();
		}
		YinzLocationManager.Params params = new YinzLocationManager.Params(MARKET_MAX_AGE_OF_FIX_MILLIS, MARKET_MIN_ACCURACY);
		requestSingleRadioFix(params, forceUpdate);
	}

	private void requestSingleRadioFix(YinzLocationManager.Params params, boolean forceUpdate) {
		// The request is always made through the NETWORK provider first;
		// checkExistingLocationForRadio may later switch it to GPS.
		final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(YinzGeoDispatcher.UseType.RADIO, params, geoRadioCallback, YinzLocationManager.Provider.NETWORK, forceUpdate);
		mainHandler.postDelayed(new Runnable() {
			public void run() {
				// The timeout reports failure only if the cancel call returns true, which avoids
				// reporting a failure after a fix has already arrived. 5 * 60 * 1000 = 300000 ms,
				// five minutes.
				if(YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {
					onRadioMarketUpdateFailure(true);
				}
			}
		}, 5 * 60 * 1000);
	}

	private void requestSingleRadioFix(final YinzLocationManager.GeoFixRequest request, boolean forceUpdate) {
		final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(request, forceUpdate);
		mainHandler.postDelayed(new Runnable() {
			public void run() {
				if(YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {
					onRadioMarketUpdateFailure(true);
				}
			}
		}, 5 * 60 * 1000);
	}

	public boolean hasFineLocationPermission() {

		boolean isGPSPermitted = (getPackageManager().checkPermission("android.permission.ACCESS_FINE_LOCATION", getPackageName()) == PackageManager.PERMISSION_GRANTED);
		DLog.v("GeoCheck", "APP HAS FINE LOC: " + isGPSPermitted);
		return isGPSPermitted;
	}
	/*
		Check the server to determine if received location was good enough to get in/out market status
	 */
	private void checkExistingLocationForRadio(final YinzLocationManager.GeoFixRequest originalRequest, Location loc) {
		DLog.v("GeoCheck", "GEOFENCED: Checking existing location for radio in YinzMenuActivity");
		String checkUrl = ConnectionFactory.urlToHttps(LOC_CHECK_URL);
		CheckLocationThread thread = new CheckLocationThread(checkUrl, loc, new GeoFencedVenueActivity.CheckLocationCallback() {

			@Override
			public void onCheckLocationComplete(int responseCode, Node node, double lat, double log, double accuracy, Calendar dateCapturedCalendar) {
				// A null node ends the check silently: neither success nor failure is reported, so
				// the spinner stays up until the five-minute timeout posted by
				// requestSingleRadioFix cancels the request.
				if(node == null) {
					DLog.v("GeoCheck", "RESPONSE FROM RADIO LOC CHECK WAS NULL");
					return;
				}

				/* Try to set the market from the response */
				if(responseCode==200 && node.hasChildWithName("YinzNode")) {
					YinzMenuActivity.updateRadioMarketFromNode(node.getChildWithName("YinzNode"));
				} else if (responseCode==CheckLocationThread.RESPONSE_CODE_NULL_LOCATION){
					DLog.v("GeoCheck", "RADIO LOCATION WAS NULL");
				}

				DLog.v("GeoCheck", "GEOFENCED: Acme server returned code " + responseCode + " status = " + radioMarketStatus().name());
				/* If we've received a status, we can update market */
				if(radioMarketStatusKnown()) {
					BaseConfig.updateBestLocation(lat, log, (float)accuracy, dateCapturedCalendar);
					DLog.v("GeoCheck", "Received known market status: " + RADIO_MARKET.name());
					YinzMenuActivity.this.onRadioMarketUpdateSuccess();
					return;
				} else {
					DLog.v("GeoCheck", "GEOFENCED: Acme server says location accuracy insufficient");
					if(originalRequest != null) {
						if(originalRequest.provider == YinzLocationManager.Provider.NETWORK && !originalRequest.force_update){
							DLog.v("GeoCheck", "GEOFENCED: Found a stale network provider location time, trying network again");
							if(hasFineLocationPermission()) {
								originalRequest.provider = YinzLocationManager.Provider.GPS;
								requestSingleRadioFix(originalRequest, false);
							} else {
								requestSingleRadioFix(originalRequest, true);
							}
						/* Unforced GPS attempt failed -> retry with a forced network update */
						} else if (originalRequest.provider == YinzLocationManager.Provider.GPS && !originalRequest.force_update){
							DLog.v("GeoCheck", "GEOFENCED: Found a stale network provider location time, trying network again");
							originalRequest.provider = YinzLocationManager.Provider.NETWORK;
							requestSingleRadioFix(originalRequest, true);
						/* Fall back to GPS after forced update call to NETWORK fails */
						} else if (originalRequest.provider == YinzLocationManager.Provider.NETWORK) {
							DLog.v("GeoCheck", "GEOFENCED: Have exhausted network provider attempts, requesting GPS fix");
							if(hasFineLocationPermission()){
								originalRequest.provider = YinzLocationManager.Provider.GPS;
								requestSingleRadioFix(originalRequest, true);
							} else {
								onRadioMarketUpdateFailure(true);
							}
						/* At this point, we've exhausted all attempts with anything that returns a location and failed to get a clean market status -> geocheck fail*/
						} else {
							onRadioMarketUpdateFailure(true);
						}
					}
				}
			}
		});
		thread.start();
	}


	protected void onRadioMarketUpdateSuccess() {
		DLog.v("GeoCheck", "onRadioMarketUpdateSuccess()");

		// These two fields are derived from the status just received: in market means a launch is
		// pending refresh, and out of market makes the next check forced.
		radio_launch_pending_refresh = inRadioMarket();
		previouslyOutOfRadioMarket = !inRadioMarket();

		postHideGeoFixingSpinner();
		geoDialogShowing = false;

		// finally, hide the spinner if needed
		postHideGeoFixingSpinner();


		// Out of market is reported as an unauthorized location through the same callback that
		// failures use.
		if(!inRadioMarket()) {
			this.geoRadioCallback.onUnauthorizedLocation(latest_request);
		}

    		/* Cancel and clean pending request */
		if(latest_request != null) {
			YinzGeoDispatcher.getInstance().cancelSingleFixRequest(latest_request.id);
			latest_request = null;
		}
	}


	protected void onRadioMarketUpdateFailure(boolean userFacing) {
		DLog.v("GeoCheck", "Market update failed");
		// Failure is treated like out of market, so the next radio check is forced.
		radio_launch_pending_refresh = false;
		previouslyOutOfRadioMarket = true;
		postHideGeoFixingSpinner();
		geoDialogShowing = false;

		// finally, hide the spinner if needed
		postHideGeoFixingSpinner();

		geoDialogShowing = false;


		/* Treat timeout as unauthorized location */
		if(latest_request != null) {
			latest_request.reason = YinzLocationManager.GeoFixRequest.AcceptanceReason.TIMEOUT;
			this.geoRadioCallback.onUnauthorizedLocation(latest_request);
			YinzGeoDispatcher.getInstance().cancelSingleFixRequest(latest_request.id);
			latest_request = null;
		}

		checkWifiSettings();
	}



	private void setRadioListeners() {
		for (RadioButtonListener listener: radioButtonListeners) {
			if (listener!=null && !RadioService.isRegisteredListener(listener)) {
				RadioService.addRadioListener(listener);
			}
		}
	}


	protected void startRadioService(Intent intent, Stream stream){
		// if we don't have a url or a stream object, don't try to start anything
		if ( (stream == null) ) {
			Popup.popup(YinzMenuActivity.this,
					"Radio Load Error", 
					"There's a problem loading the radio stream.  Try refreshing or restarting the app.  If the problem persists, please report this error to support@radio-help.example.");
			return;
		} else if ((stream.url == null) || (stream.url.length() == 0)) {
			Popup.popup(YinzMenuActivity.this,
					"Radio Stream Error", 
					"There's a problem retrieving the radio stream data from the server.  Try refreshing or restarting the app.  If the problem persists, please report this error to support@radio-help.example.");
			return;
		}


		// register the radio button listeners with the service
		setRadioListeners();

		// set the radio URL 
		RadioService.url = stream.url;
		RadioService.streamName = stream.label;

		// start the thing
		if (stream!=null) {
			DLog.v("START!!! Attempting to START radio service: is_fenced: " + stream.is_fenced + " url: " + stream.url);
		}
		// YCURL streams are opened as an in-app URL instead of the foreground service, so no radio
		// animations start for them.
		if(!stream.streamType.equals(Stream.StreamType.YCURL)) {
			ContextCompat.startForegroundService(this,intent);
			startRadioAnimations();
		} else {
			startActivity(BaseApplication.urlResolver.intentForUrl(stream.url, this, URLResolver.LaunchType.DO_NOT_LAUNCH));

			
		}

		/* Register the geofence monitor for fenced streams */
		if(stream.is_fenced){
			registerGeoFenceMonitor();
		}
		onRadioStarted(stream);
	}

	protected void onRadioStarted(Stream stream){
		RxBus.getInstance().post(new RadioListenStartedEvent(stream));
	}

	protected void stopRadioService(Intent intent, Stream stream) {
		setRadioListeners();
		// The null check covers only the URL assignment; the lines below dereference stream
		// without it.
		if (stream != null) {
			RadioService.url = stream.url;
		}

		DLog.v("STOP!!! STOPPING radio service: is_fenced: " + stream.is_fenced + " url: " + stream.url);
		stopService(intent);

		if (stream.is_fenced) {
			DLog.v("Made it to cancelGeoFenceMonitor");
			cancelGeoFenceMonitor();
		}
	}


	private void startRadioAnimations() {
		for (RadioButtonListener listener: radioButtonListeners) {
			if (listener!=null) {
				listener.startRadioAnimation();
			}
		}
	}


	private void resumeRadioAnimationIfBuffering() {
		if (RadioService.BUFFERING) {
			setRadioListeners();
			startRadioAnimations();
		}
	}

	/**
	 * This method can change RADIO_MARKET as a side effect, from radioData. It needs radioData to
	 * be non-null.
	 */
	public static MarketMode radioMarketStatus() {

		if(radioData.getInHomeMarket()!=null) {
			if (radioData.getInHomeMarket().equals("I")) {
				RADIO_MARKET = MarketMode.IN_MARKET;
			} else if (radioData.getInHomeMarket().equals("U")) {
				RADIO_MARKET = MarketMode.UNKNOWN;
			} else if (radioData.getInHomeMarket().equals("O")) {
				RADIO_MARKET = MarketMode.OUT_OF_MARKET;
			} else if (radioData.getInHomeMarket().equals("")) {
				RADIO_MARKET = MarketMode.UNKNOWN;
			}
		}
		return RADIO_MARKET;
	}

	public static boolean inRadioMarket() { return RADIO_MARKET == MarketMode.IN_MARKET; }
	public static boolean radioMarketStatusKnown() { return RADIO_MARKET!=MarketMode.UNKNOWN; }
	/**
	 * The radio market status is kept apart from MARKET, which setMarket sets and announces on the
	 * bus; setting the radio market posts no event.
	 */
	public static void setRadioMarket(String market) { RADIO_MARKET = MarketMode.fromString(market); }

	public static void updateRadioMarketFromNode(Node market) {
		String inHomeMarket = market.getAttributeWithName("InHomeMarket");
		setRadioMarket(inHomeMarket);
	}



	// to pass to analytics
	private String getRadioStreamAnalyticsMajorString() {

		// With no stream chosen yet, the radio-stream label is used. An unlisted type falls
		// through to "".
		if (currentRadioStream == null) { return getResources().getString(RESOURCE_STRING_RESOURCE_MAJOR_RADIO_STREAM); }

		switch (currentRadioStream.type) {
			case ALWAYS:
			case GAME:
				return getResources().getString(RESOURCE_STRING_RESOURCE_MAJOR_RADIO_STREAM);
			case EVENT:
				return getResources().getString(RESOURCE_STRING_RESOURCE_MAJOR_LIVE_EVENT_AUDIO);
		}

		return "";
	}


	public static MarketMode marketStatus() { return MARKET; }
	public static boolean inMarket() { return MARKET == MarketMode.IN_MARKET; }
	public static boolean marketStatusKnown() { return MARKET!=MarketMode.UNKNOWN; }

	public static void setMarket(String market) {
		MARKET = MarketMode.fromString(market);
		RxBus.getInstance().post(new AnalyticsInMarketStatus(MARKET));
	}

	public static void updateMarketFromNode(Node market) {
		String inHomeMarket = market.getAttributeWithName("InHomeMarket");
		setMarket(inHomeMarket);
	}


	protected void initiateMarketCheck(Context context, boolean showSpinner, int successCount) {

		DLog.v("MarketCheck", "Intiating market check");

		if(showSpinner){
			// The force flag is always false here, and successCount and context go unused in this
			// body.
			postShowGeoFixingSpinner();
		}
		YinzLocationManager.Params params = new YinzLocationManager.Params(MARKET_MAX_AGE_OF_FIX_MILLIS, MARKET_MIN_ACCURACY);
		requestSingleMarketFix(params, false);
	}

	private void requestSingleMarketFix(YinzLocationManager.Params params, boolean forceUpdate) {
		DLog.v("MarketCheck", "requesting market fix: force:" + forceUpdate);
		final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(YinzGeoDispatcher.UseType.MARKET_CHECK, params, marketCheckCallback, YinzLocationManager.Provider.NETWORK, forceUpdate);
		// After five minutes a request that was still pending is cancelled and reported as a
		// market failure, with no request attached.
		mainHandler.postDelayed(new Runnable() {
			public void run() {
				if(YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {
					onMarketUpdateFailure(null, true);
				}
			}
		}, 5 * 60 * 1000);
	}

	private void requestSingleMarketFix(final YinzLocationManager.GeoFixRequest request, boolean forceUpdate) {
		DLog.v("MarketCheck", "requesting market fix (2): force:" + forceUpdate);
		final String requestId = YinzGeoDispatcher.getInstance().requestSingleFix(request, forceUpdate);
		mainHandler.postDelayed(new Runnable() {
			public void run() {
				if(YinzGeoDispatcher.getInstance().cancelSingleFixRequest(requestId)) {
					onMarketUpdateFailure(null, true);
				}
			}
		}, 5 * 60 * 1000);
	}
	
}
