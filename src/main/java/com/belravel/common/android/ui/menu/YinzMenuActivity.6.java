package com.belravel.common.android.ui.menu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.belravel.common.android.activity.NavigationManager;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.ThirdPartyAnalyticsInterface;
import com.belravel.common.android.analytics.events.AnalyticsBannerAdPageViewEvent;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.radio.RadioButtonListener;
import com.belravel.common.android.radio.RadioData;
import com.belravel.common.android.radio.RadioService;
import com.belravel.common.android.radio.Stream;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.ui.menu.side.ExpandableNavigationMenu;
import com.belravel.common.android.ui.menu.side.SideNavigationMenu;
import com.belravel.common.android.ui.tabs.YinzBottomTabBar;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageFormatter;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.residemenu.ResideMenu;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public abstract class YinzMenuActivity extends YinzActivity implements NavigationMenu.NavigationMenuListener, View.OnClickListener, YinzNodeListener, YinzBottomTabBar.BottomTabListener, ModeManager.OnModeSwitchListener {

	public static boolean USES_NAV_DRAWER = false;
	public static NavigationMenuIntentResolver INTENT_RESOLVER;
	public static boolean SUPPRESS_TRANSITIONS = false;
	public static boolean GOOGLE_ADS_TESTING = false;

	public static AdExtrasInterface adExtrasInterface;

	protected NavigationMenu menu;

	public static String RESOURCE_STRING_RESOURCE_MAJOR_AD;
	public static String RESOURCE_STRING_EVENT_MINOR_AD;
	public static String AD_NRL_SITE;
	public static String PAGE_ID;
	public ResideMenu resideMenu;

	public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_BUFFER;
	public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_PLAY;
	public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_STOP;

	public static int RESOURCE_ID_RADIO_ICON_OFF;
	public static int RESOURCE_ID_RADIO_ICON_ON;

	private ArrayList<RadioButtonListener> radioButtonListeners = new ArrayList<RadioButtonListener>();
	private RadioButtonListener radioMenuListener;

	private ViewGroup adImageFrame;
	private PublisherAdView gAdView;
	private View adButton;

	private WebView webAdView;
	private ImageView fullPageAdView;
	private ImageView adView;
	private ViewGroup adFrame;

	private FrameLayout frame;

	protected View childView;

	public int titlebarColor;
	public static boolean has_menu_radio = false;

	protected static String currentId;
	private static RadioData radioData;
	private static Stream currentRadioStream;

	protected ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	protected ExpandableNavigationMenu sideMenu;
	protected FrameLayout sideMenuContainer;

	private void requestDoubleClickAd(String gAdUrl)
	{
		adButton.setOnClickListener(this);
		// The click target stays hidden until onAdLoaded and is hidden again by onAdFailedToLoad.
		// It therefore never shows over an empty slot.
		adButton.setVisibility(View.INVISIBLE);
		adView.setVisibility(View.GONE);
		// Banner width in dp. For example, 1080 px at density 3.0 is 360 dp. This value is only
		// logged here, while the actual ad size comes from getAdSize().
		float width_dp = BaseConfig.DISPLAY_WIDTH / BaseConfig.DISPLAY_DENSITY_FACTOR;

		// A null or empty ad unit id means no DFP ad, so the whole ad frame is hidden.
		if (gAdUrl != null && gAdUrl.length() > 0)
		{
			//using dfp
			DLog.v("ADS", "Requesting DC ad size: " + width_dp + " x 50" +
					"Device width: " + BaseConfig.DISPLAY_WIDTH + " density: " + BaseConfig.DISPLAY_DENSITY_FACTOR +
					" dpi: " + BaseConfig.DISPLAY_DPI);

			gAdView = new PublisherAdView(this);
			gAdView.setAdSizes(getAdSize());
			gAdView.setAdUnitId(gAdUrl);
			gAdView.setPadding(0, 0, 0, 0);

			PublisherAdRequest adRequest;
			// The test-device request takes priority, and any ad extras are then ignored. Extras
			// are attached only outside testing mode.
			if (GOOGLE_ADS_TESTING)
				adRequest = new PublisherAdRequest.Builder()
						.addTestDevice("F0DC14D58EF8DEB9A053D3311D434608")
						.build();
			else if (adExtrasInterface != null)
				adRequest = new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(adExtrasInterface.getAdExtras())).build();
			else
				adRequest = new PublisherAdRequest.Builder().build();

			// If there is a dedicated image frame, it is cleared so that only the new ad view
			// remains. Otherwise the ad view is inserted at index 0 of adFrame without removing
			// any earlier ad views.
			if (adImageFrame != null)
			{
				adImageFrame.removeAllViews();
				adImageFrame.addView(gAdView, 0);
			} else
			{
				adFrame.addView(gAdView, 0);
			}

			adFrame.setVisibility(View.VISIBLE);

			gAdView.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					adButton.setVisibility(View.VISIBLE);
					if (gAdView != null)
						DLog.v("ADS", "onAdLoaded:  gAdView size: " + gAdView.getWidth() + " " + gAdView.getHeight());

				}

				@Override
				public void onAdFailedToLoad(int reason)
				{
					adButton.setVisibility(View.GONE);
					DLog.v("ADS", "Ad error: " + reason);
				}
			});

			gAdView.loadAd(adRequest);
		} else
		{
			adFrame.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		// The toggle is synced only after the superclass has restored state. This way the drawer
		// indicator matches whether the drawer was open.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null)
		{
			mDrawerToggle.syncState();
		}
	}

	/**
	 * Sets the bitmap into the full page ad view or the banner ad view.
	 *
	 * @return true if the resulting image has a non-zero size, false otherwise or if no ad was supplied.
	 */
	private boolean setAdBitmap(Context context,Bitmap bitmap, AdsData.Ad ad) {
		// Full-page ads (with a non-empty full_page_type) go to the full-page view. Banners use
		// the network-specified height only from ad service version 1.5 onward, and otherwise
		// scale to full width.
		if(ad==null) return false;

		ImageFormatter.ImageSpecs imageSpecs;
		if(!TextUtils.isEmpty(ad.full_page_type)) {
			imageSpecs = ImageFormatter.setFullWidthImage(bitmap, fullPageAdView, this);
		} else {
			if(AdService.majorVersionFloat()>=1.5 && ad.hasNetworkHeight()){
				imageSpecs = ImageFormatter.setImageWithHeight(context,bitmap, adView, UiUtils.pixelsFromDips(ad.height,context), ImageView.ScaleType.CENTER_CROP);
			}else{
				imageSpecs = ImageFormatter.setFullWidthImage(bitmap, adView, this);
			}
		}
		// A zero width or height means the bitmap could not be laid out, so the caller should
		// treat the ad as not shown.
		return (imageSpecs.width > 0 && imageSpecs.height > 0);
	}

	protected void setWebAdView(final AdsData.Ad ad) {

		// Caps the banner height at the display width / 6.4. For example, a 1080 px wide display
		// gives 168 px, and the 56 dp height is used whenever it is smaller.
		int width = (int) (BaseConfig.DISPLAY_WIDTH / 6.4F);

		int height = UiUtils.pixelsFromDips(56, this);
		LinearLayout.LayoutParams adLparams = new LinearLayout.LayoutParams(BaseConfig.DISPLAY_WIDTH, Math.min(height, width));
		adFrame.setLayoutParams(adLparams);

		RelativeLayout.LayoutParams adLayout = new RelativeLayout.LayoutParams(UiUtils.pixelsFromDips(320, this), UiUtils.pixelsFromDips(60, this));

		//non-persistent ads get a top margin
		if (!ad.persistent)
			adLayout.topMargin = UiUtils.pixelsFromDips(18, this);

        adLayout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        webAdView.setLayoutParams(adLayout);


        WebSettings settings = webAdView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptEnabled(true);
       

        webAdView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any navigation other than the ad's own URL counts as a click. It is handed to an
				// external ACTION_VIEW activity and logged as an ad event, and the WebView does
				// not load it. If no app can handle the URL, startActivity throws
				// ActivityNotFoundException.
				if (!url.equals(ad.web_ad_url)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					AnalyticsManager.registerEvent(RESOURCE_STRING_RESOURCE_MAJOR_AD, ad.id, RESOURCE_STRING_EVENT_MINOR_AD, getAnalyticsTeamId());
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				adFrame.setVisibility(View.VISIBLE);
				// A banner impression is recorded only when the ad's own URL finishes loading, not
				// for redirects or sub-pages. The frame is made visible for any finished page.
				if (url.equals(ad.web_ad_url)) {
					AnalyticsManager.registerBannerImpressionEvent(getAnalyticsMajorString(),
							getAnalyticsMinorString(),
							ad.id,
							getAnalyticsTeamId());
					RxBus.getInstance().post(new AnalyticsBannerAdPageViewEvent(ad.id, ad.clickthrough_url, ad.image_url, ad.analytics_name));
				}
			}
        });

		// Placeholders are filled only when AD_NRL_SITE is set. Each replace is applied to the
		// result of the one before, so the order only matters if a substituted value itself
		// contains a placeholder. If PAGE_ID is null when AD_NRL_SITE is set, the "?PAGEID?"
		// replace throws a NullPointerException.
		if (AD_NRL_SITE != null) {
			ad.web_ad_url = ad.web_ad_url.replace("?SITE?", AD_NRL_SITE);
			// The random value stands in for ?RANDOM?. It must be computed before ?PAGEID? is
			// replaced, but it does not depend on the URL contents.
			ad.web_ad_url = ad.web_ad_url.replace("?RANDOM?", getRandomIdNotMatching(PAGE_ID));
			ad.web_ad_url = ad.web_ad_url.replace("?PAGEID?", PAGE_ID);
			ad.web_ad_url = ad.web_ad_url.replace("?CUSTOMER?", "ANDROID.APP");
			try {
				ad.web_ad_url = ad.web_ad_url.replace("?USERAGENT?", URLEncoder.encode("Mozilla/5.0 (Linux; U; Android 4.0.4; en-gb; GT-I9300 Build/IMM76D) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30", "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				DLog.e("Couldn't encode URL: " + ad.web_ad_url, e);
			}
		}
		DLog.v("ADS", "Attempting to load : " + ad.web_ad_url);
		webAdView.loadUrl(ad.web_ad_url);

		int adViewWidth = UiUtils.pixelsFromDips(320, this);
	}

	private String getRandomPageId() {
		// Yields an 8-digit id from 10000000 to 99999999. For example, a random value of 0.5 gives
		// floor(45000000.0) + 10000000 = 55000000.
		Double d = Math.floor(Math.random() * 90000000) + 10000000;
		return Long.toString(d.longValue());
	}

	/**
	 * Compares references, not contents: the loop exits on the first call, because getRandomPageId
	 * always returns a new String object. If excludedId is null, the loop exits after one call.
	 */
	private String getRandomIdNotMatching(String excludedId) {
		String s = excludedId;
		while (s == excludedId) {
			s = getRandomPageId();
		}
		return s;
	}

	protected int getAdHeight(){
		if(adFrame==null) return 0;
		return adFrame.getHeight();
	}

	protected int getAdMeasuredHeight(){
		if(adFrame==null) return 0;
		return adFrame.getMeasuredHeight();
	}

	protected void updateNavSponsorLogo(boolean force)
	{
		if (menu != null)
			menu.updateSponsorLogo(force);
		if(sideMenu!=null){
			sideMenu.updateSponsorLogo(force);
		}
	}

	private void updateRadioButtonStates()
	{
		DLog.v("Radio", "Calling update radio button states");

		if (menu != null && menu.iconForEntryType(NavigationMenuEntry.EntryType.RADIO) != null)
		{
			if (RadioService.BUFFERING || RadioService.PLAYING)
				menu.iconForEntryType(NavigationMenuEntry.EntryType.RADIO).setImageResource(RESOURCE_ID_RADIO_ICON_ON);
			else
				menu.iconForEntryType(NavigationMenuEntry.EntryType.RADIO).setImageResource(RESOURCE_ID_RADIO_ICON_OFF);
		}

		for (RadioButtonListener listener : radioButtonListeners)
		{
			DLog.v("Made it to updateRadioBUtton");
			listener.updateRadioButtonState();
		}
	}

	protected void setViewVisibility(View view, int visibility){
		if(view ==null) return;
		view.setVisibility(visibility);
	}

	@Override
	public void setContentView(int layoutResID){
		// Views are inflated into, and looked up in, the inner frame rather than the window root.
		// This means setContentView must not be called before frame has been assigned.
		childView = inflate.inflate(layoutResID, frame, false);
		frame.removeAllViews();
		frame.addView(childView);
	}

	@Override
	public void setContentView(View v) {
		childView = v;
		frame.removeAllViews();
		frame.addView(v);
	}

	public void superSetContentView(int resId){
		super.setContentView(resId);
	}

	/**
	 * Looks up only within the current child content. It throws a NullPointerException before a
	 * content view is set. Use superFindViewById for views in the outer layout.
	 */
	@Override public View findViewById(int id)
	{
		return childView.findViewById(id);
	}

	public View superFindViewById(int id)
	{
		return super.findViewById(id);
	}

	@Override
	public void navigationViewProvided(NavigationMenuEntry entry, View view)
	{
		switch (entry.type)
		{
			case RADIO:
				has_menu_radio = true;
				DLog.v("Received radio Menu View from side menu");
				ImageView buffer_button = (ImageView) view.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_BUFFER);
				ImageView play_button = (ImageView) view.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_PLAY);
				ImageView stop_button = (ImageView) view.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_STOP);

				// The listener is reused when the menu supplies a fresh view, so
				// radioButtonListeners keeps only one entry for the menu radio.
				if (radioMenuListener != null)
				{
					radioMenuListener.setButtonData(YinzMenuActivity.this, view, play_button, stop_button, buffer_button, currentRadioStream);
				} else
				{
					radioMenuListener = new RadioButtonListener(this, view, play_button, stop_button, buffer_button, currentRadioStream);
					radioButtonListeners.add(radioMenuListener);
				}
				radioMenuListener.updateRadioButtonState();

				break;
			default:
				break;
		}
	}

	@Override
	public void navigationItemClicked(NavigationMenuEntry entry)
	{
		if (entry != null)
		{
			DLog.v("Menu", "Navigation item clicked: Entry type: " + entry.type + " entry id: " + entry.id + " entry url: " + entry.url + " currentId: " + currentId + " current group: " + BaseConfig.CURRENT_URL_ID);
			titlebarColor = 0;

			// Any league override from the current screen is undone before navigating, and the
			// field is cleared so it is not popped twice.
			BaseConfig.popLeagueOverride(overrideLeague);

			overrideLeague = null;

			if (BaseConfig.MULTIPLE_URLS)
			{
				DLog.v("RADIO", "In Multiple urls case");

				// In multiple-URL mode, every entry is assumed to be a NavigationSideMenuEntry.
				// Any other entry type causes a ClassCastException.
				NavigationSideMenuEntry sideMenuEntry = (NavigationSideMenuEntry) entry;

				BaseConfig.CURRENT_URL_ID.equals(sideMenuEntry.group_id);
				BaseConfig.CURRENT_URL_ID.equals(BaseConfig.DEFAULT_URL_ID);

				// The base URL is switched to the entry's group before an intent is resolved, so
				// the next screen loads from that group.
				BaseConfig.setBaseUrlFromKey(sideMenuEntry.group_id);
				BaseConfig.CURRENT_URL_ID = sideMenuEntry.group_id;

				// Clicking the current entry again returns to the root for the venue home, and to
				// the second activity otherwise, instead of opening a duplicate screen.
				if (entry.id.equals(currentId))
				{
					switch (entry.type)
					{
						case VENUE_HOME:
							NavigationManager.popToRoot();
							break;
						default:
							NavigationManager.popToSecondActivity();
							break;
					}
				} else
				{
					if (entry.type.equals(NavigationMenuEntry.EntryType.VENUE_HOME))
					{
						NavigationManager.popToRoot();
						currentId = entry.id;
					} else
					{
						Intent entryIntent = INTENT_RESOLVER.intentForEntry(this, entry);

						// If no intent is resolved, the method returns before the menu is closed
						// and before analytics run, and currentId is left unchanged.
						if (entryIntent == null)
							return;

						currentId = entry.id;
						NavigationManager.setSecondIntentDelayed(this, entryIntent, 300, SUPPRESS_TRANSITIONS);
					}
				}

			} else
			{
				DLog.v("Menu", "Calling single stack: " + "current_id = " + currentId + " clicked id = " + entry.id);
				// Radio entries toggle playback in place and never navigate. When there is no
				// radio data, the click does nothing.
				if (entry.type == NavigationMenuEntry.EntryType.RADIO)
				{
					if (radioData != null)
						toggleRadio();
					return;
				}

				if (entry.id.equals(currentId))
				{

					DLog.v("Menu", "Entry id equals current idx");
					if (entry.url.equalsIgnoreCase("yc://feature/HOME"))
					{
						NavigationManager.popToRoot();
					} else if (entry.id.equals(SideNavigationMenu.getNavigationRootId()))
					{
						NavigationManager.popToRoot();
					} else
					{
						NavigationManager.popToSecondActivity();
					}
				} else
				{
					if (entry.id.equals(SideNavigationMenu.getNavigationRootId()))
					{
						DLog.v("Menu", "Found home id");
						NavigationManager.popToRoot();
					} else
					{
						DLog.v("Menu", "FOund another intent");

						Intent entryIntent = INTENT_RESOLVER.intentForEntry(this, entry);
						// currentId is updated even if the app launch fails, because launchApp
						// handles a null intent itself.
						if (entry.type == NavigationMenuEntry.EntryType.APP_DL_LAUNCH)
						{

							currentId = entry.id;
							launchApp(entryIntent, this, entry);
							return;
						} else
						{
							if (entryIntent != null)
							{
								currentId = entry.id;
								NavigationManager.setSecondIntentDelayed(this, entryIntent, 300, SUPPRESS_TRANSITIONS);
							}
						}
					}
				}
			}

			Log.d("YinzMenuActivity", "navigationItemClicked() called with: entry = [" + entry.url + "], 3d [" + ExpandableNavigationMenu.is3dMoreMenu() + "]");
			// Entries whose URL contains "MENU_OPEN" leave the menu open, so a nested menu can be
			// shown.
			if (ExpandableNavigationMenu.is3dMoreMenu() && !entry.url.contains("MENU_OPEN"))
			{
				Log.d("YinzMenuActivity", "navigationItemClicked() called with: entry = [" + entry.url + "]");
				resideMenu.closeMenu();
			}

			if (USES_NAV_DRAWER && !entry.url.contains("MENU_OPEN"))
			{
				mDrawerLayout.closeDrawer(sideMenuContainer);
			}

			if(AdobeManager.ADOBE_ENABLED) AdobeManager.trackMenuClick(entry);

			if(getApplicationContext() instanceof ThirdPartyAnalyticsInterface){
				ArrayList<String> extrasList = new ArrayList<>();
				extrasList.add(entry.title);
				((ThirdPartyAnalyticsInterface)getApplicationContext()).trackEventWithExtras("menu",extrasList);
			}
		}
	}

	private void launchApp(Intent entryIntent, Context context, final NavigationMenuEntry entry)
	{
		String app_launch_message_string = "This phone does not appear to have " + entry.app_launch_app_name + " installed.";

		if (entry.app_launch_message != null && !"".equals(entry.app_launch_message))
		{
			app_launch_message_string = entry.app_launch_message;
		}

		// A null intent means the target app was not resolved. A download prompt is offered only
		// for Play Store builds or test entries, and a plain message is shown otherwise.
		if (entryIntent == null)
		{
			if (BaseConfig.isFromPlayStore || entry.app_launch_test)
			{
				//show download Dialog
				promptDownload(entry);

			} else
			{
				Popup.popup(this, entry.app_launch_app_name, app_launch_message_string);
			}

		} else
		{
			try
			{

				// The superclass startActivity is called directly, bypassing any override in this
				// class, so an ActivityNotFoundException reaches the catch below.
				super.startActivity(entryIntent);

			} catch (ActivityNotFoundException anfe)
			{
				/*
				 * If the Activity cant be found, present the user with a dialog asking if they want to
				 * download the app, or just simply tell them the target app cant be found.
				 */

				//check if its from the playstore
				if (BaseConfig.isFromPlayStore || entry.app_launch_test)
				{
					//show download Dialog
					promptDownload(entry);

				} else
				{
					Popup.popup(this, entry.app_launch_app_name, app_launch_message_string);
				}

			}
		}
	}

	private void promptDownload(final NavigationMenuEntry entry)
	{
		String app_launch_message_string = "This phone does not appear to have " + entry.app_launch_app_name + " installed. Would you like to download it now?";

		if (entry.app_launch_message != null && !"".equals(entry.app_launch_message))
		{
			app_launch_message_string = entry.app_launch_message;
		}

		String positiveButtonString = "Play Store";

		if (entry.app_launch_download_button_text != null && !"".equals(entry.app_launch_download_button_text))
		{
			positiveButtonString = entry.app_launch_download_button_text;
		}

		String negativeButtonString = "Cancel";
		// An empty cancel text falls back to "Cancel". The other texts use explicit null and empty
		// checks to do the same.
		if (!TextUtils.isEmpty(entry.app_launch_cancel_button_text))
		{
			negativeButtonString = entry.app_launch_cancel_button_text;
		}

		Popup.actionPopup(this, entry.app_launch_app_name, app_launch_message_string,
				new Runnable()
				{
					@Override
					public void run()
					{
						Intent i = new Intent(Intent.ACTION_VIEW);
						// Opens the store listing for the entry's package through the market
						// scheme. If no store app is installed, startActivity throws
						// ActivityNotFoundException, which is not caught here.
						i.setData(Uri.parse("market://details?id=" + entry.app_launch_package_name));
						startActivity(i);
					}
				}, positiveButtonString,
				new Runnable()
				{
					@Override
					public void run()
					{
						//nothing happens
					}
				}, negativeButtonString);
	}
}
