package com.belravel.common.android.ui.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdSize;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ads.AdData;
import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.ads.PrerollConfig;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.analytics.events.AnalyticsBannerAdPageViewEvent;
import com.belravel.common.android.analytics.events.AnalyticsSponsorAdPageViewEvent;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.ui.UiUtils;
import com.belravel.common.android.ui.tabs.YinzBottomTabBar;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ImageFormatter;
import com.belravel.common.android.util.RxBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class YinzMenuActivity extends YinzActivity implements NavigationMenu.NavigationMenuListener, View.OnClickListener, YinzNodeListener, YinzBottomTabBar.BottomTabListener, ModeManager.OnModeSwitchListener
{

	private ViewGroup adFrame;
	private ImageView adView;
	private WebView webAdView;
	protected ImageView sponsorImage;
	protected ImageView topSponsorImage;

	private View adButton;
	private AdsData.Ad dynamic_ad;
	private AdsData.Ad fullPageAd;
	private View fullPageAdButton;
	private ImageView fullPageAdView;
	private ViewGroup fullPageAdFrame;
	private String fullPageAdKey;
	private ViewGroup fullScreenAdFrame;
	private View fullScreenAdButton;
	private WebView fullScreenAdWebView;
	protected Observable<AdsData> adsDataConnectableObservable;
	public PrerollConfigListener prerollConfigListener;
	protected boolean showAds;
	protected CompositeSubscription subscriptions;

	public static String PAGE_ID;

	protected void updateAd(boolean updatePageId) {
		// The observable is rebuilt on every call, even when ads are off, so the field always
		// reflects the current analytics major and minor strings. Work runs on the IO scheduler
		// and results arrive on the main thread, so the callbacks below may touch views directly.
		adsDataConnectableObservable = AdService.getAdsDataObservable(getAnalyticsMajorString(), getAnalyticsMinorString())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
		DLog.v("ADS", "Calling updateAd()");
		if(adsEnabled() && showAds)
		{
			// The banner views are required; the sponsor and full-page views are used without null
			// checks further down, so layouts that enable ads must provide them too.
			if(this.adFrame != null && this.adButton != null && this.adView != null)
			{
				// Without a subscription container nothing is subscribed and no ad is shown, but
				// PAGE_ID is still regenerated below.
				if(subscriptions != null)
				{
					subscriptions.add(adsDataConnectableObservable.subscribe(new Action1<AdsData>() {
						@Override
						public void call(AdsData adsData) {
							// A null result hides the banner and both sponsor bars but leaves
							// full-page ad frames as they were.
							if (adsData == null) {
								YinzMenuActivity.this.adFrame.setVisibility(View.GONE);
								sponsorImage.setVisibility(View.GONE);
								topSponsorImage.setVisibility(View.GONE);
							} else {

								if (adsData.ads == null) {
									YinzMenuActivity.this.adFrame.setVisibility(View.GONE);
								} else if (adsData.ads.length > 0) {
									// bannerIndex is taken modulo the array length so any index
									// picks a valid ad; the length check above keeps this from
									// dividing by zero.
									setBannerAd(adsData.ads[adsData.bannerIndex % adsData.ads.length]);
								} else {
									YinzMenuActivity.this.adFrame.setVisibility(View.GONE);
								}

								// Runs even when the banner is hidden, so a sponsor bar can appear
								// without a banner ad.
								setSponsorAd(adsData.sponsor);

								if (adsData.fullPageAds == null) {
									YinzMenuActivity.this.fullPageAdFrame.setVisibility(View.GONE);
									YinzMenuActivity.this.fullScreenAdFrame.setVisibility(View.GONE);
								} else if (adsData.fullPageAds.size() > 0) {
									SharedPreferences sp = getSharedPreferences("ad service preferences", MODE_PRIVATE);
									// The full-page ad shows at most once per interval across the
									// whole app, since the timestamp lives in shared preferences;
									// a missing timestamp reads as 0, so the first check always
									// passes.
									if (System.currentTimeMillis() - sp.getLong("ad service full page ad timestamp", 0L) > adsData.fullPageAds.interval) {
										// The timestamp is written before the ad is shown, so an
										// ad that later fails to load still uses up the interval.
										// commit() writes synchronously so the next check sees the
										// new value.
										sp.edit().putLong("ad service full page ad timestamp", System.currentTimeMillis()).commit();
										// Same wrap-around as the banner: fullPageIndex modulo the
										// list size, guarded by the size check above.
										setFullpageAd(adsData.fullPageAds.get(adsData.fullPageIndex % adsData.fullPageAds.size()));
									}
								} else {
									YinzMenuActivity.this.fullPageAdFrame.setVisibility(View.GONE);
									YinzMenuActivity.this.fullScreenAdFrame.setVisibility(View.GONE);
								}

								// Preroll config is forwarded only when a config block is present;
								// otherwise the listener is not called at all.
								if (adsData.config != null)
									setPreroll(adsData.config.preroll);
							}
						}

						private void setPreroll(PrerollConfig preroll) {
							// If the listener is attached after the ad data arrives, this update's
							// preroll config is lost.
							if(prerollConfigListener != null) {
								DLog.v("Preroll", "Calling onPrerollConfigLoaded");
								prerollConfigListener.onPrerollConfigLoaded(preroll);
							}
							else{
								DLog.v("Preroll", "prerollListener is null");
							}
						}

						private void setSponsorAd(final AdsData.Ad sponsor) {
							if ((sponsor == null) || sponsor.isBlank()) {

								// No sponsor from the ad service: fall back to bundled drawables named after the activity.
								String className = getLocalClassName().toLowerCase();
								if (YinzMenuActivity.this.sponsorImage != null) {
									// The drawable name is the lowercased simple class name plus a
									// fixed suffix, e.g. an activity "ui.ScoreActivity" looks up
									// "scoreactivity_hardcode_boxscore_sponsor". getIdentifier
									// returns 0 when no such drawable exists.
									int resId = getResources().getIdentifier(className.substring(className.lastIndexOf(".") + 1) + "_hardcode_boxscore_sponsor", "drawable", getPackageName());
									if (resId > 0) {
										YinzMenuActivity.this.sponsorImage.setImageResource(resId);
										YinzMenuActivity.this.sponsorImage.setVisibility(View.VISIBLE);
									} else {
										YinzMenuActivity.this.sponsorImage.setVisibility(View.GONE);
									}
								}
								if (YinzMenuActivity.this.topSponsorImage != null) {
									int resId = getResources().getIdentifier(className.substring(className.lastIndexOf(".") + 1) + "_hardcode_boxscore_top_sponsor", "drawable", getPackageName());
									if (resId > 0) {
										YinzMenuActivity.this.topSponsorImage.setImageResource(resId);
										YinzMenuActivity.this.topSponsorImage.setVisibility(View.VISIBLE);
									} else {
										YinzMenuActivity.this.topSponsorImage.setVisibility(View.GONE);
									}
								}
							} else {
								final ImageView sponsorBarImage;
								// The ad decides which bar it fills; the other bar is left in
								// whatever state it already had.
								if (sponsor.isSponsorBarOnTop())
									sponsorBarImage = YinzMenuActivity.this.topSponsorImage;
								else
									sponsorBarImage = YinzMenuActivity.this.sponsorImage;
								final Context c = YinzMenuActivity.this;
								if (ImageCache.containsImageForUrl(sponsor.image_url)) {
									final Bitmap b = ImageCache.cachedImageForUrl(sponsor.image_url);
									if (sponsorBarImage != null) {
										// A server-given height is used only when the ad service
										// major version is at least 1.5; otherwise the image is
										// scaled to full width.
										if ((AdService.majorVersionFloat() >= 1.5f) && sponsor.hasNetworkHeight()) {
											ImageFormatter.setImageWithHeight(c, b, sponsorBarImage, UiUtils.pixelsFromDips(sponsor.height, c), ImageView.ScaleType.CENTER_CROP);
										} else {
											ImageFormatter.setFullWidthImage(b, sponsorBarImage, YinzMenuActivity.this);
										}
										DLog.v("Sponsor id = " + sponsor.id);
										AnalyticsManager.registerSponsorBarImpressionEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), sponsor.id, getAnalyticsTeamId());
										RxBus.getInstance().post(new AnalyticsSponsorAdPageViewEvent(sponsor.id, sponsor.clickthrough_url, sponsor.image_url, sponsor.analytics_name));
									}
								} else {
									DLog.v("ADS", "Load image: " + sponsor.image_url);
									// Cached images render and log impressions immediately;
									// otherwise the download callback posts the same work to the
									// UI thread, because it may arrive off the main thread.
									ImageCache.retreiveImage(mainHandler, sponsor.image_url, new ImageCache.ImageCacheListener() {
										@Override
										public void onImageRetreived(String s, final Bitmap b, Object userData) {
											DLog.v("ADS", "Image loaded.  Is null? " + (sponsorBarImage == null));
											if (sponsorBarImage != null) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														DLog.v("Call imageformatter");
														if ((AdService.majorVersionFloat() >= 1.5f) && sponsor.hasNetworkHeight()) {
															ImageFormatter.setImageWithHeight(c, b, sponsorBarImage, UiUtils.pixelsFromDips(sponsor.height, c), ImageView.ScaleType.CENTER_CROP);
														} else {
															ImageFormatter.setFullWidthImage(b, sponsorBarImage, YinzMenuActivity.this);
														}
														DLog.v("Sponsor id = " + sponsor.id);
														AnalyticsManager.registerSponsorBarImpressionEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), sponsor.id, getAnalyticsTeamId());
														RxBus.getInstance().post(new AnalyticsSponsorAdPageViewEvent(sponsor.id, sponsor.clickthrough_url, sponsor.image_url, sponsor.analytics_name));
													}
												});
											}
										}
									}, sponsor);

									// The click handler is set only on the download path, not when
									// the image was already cached.
									if ((!TextUtils.isEmpty(sponsor.clickthrough_url)) && (sponsorBarImage != null)) {
										sponsorBarImage.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												handleAdClick(sponsor);
											}
										});
									}
								}
							}
						}

						private void setBannerAd(AdsData.Ad ad) {
							if (ad == null || ad.isBlank())
								YinzMenuActivity.this.adFrame.setVisibility(View.GONE);
							else {
								YinzMenuActivity.this.dynamic_ad = ad;
								// DoubleClick ads are handed to requestDoubleClickAd, and the
								// image and web paths below are skipped.
								if (AdData.Type.fromString(ad.type) == AdData.Type.DOUBLECLICK) {
									requestDoubleClickAd(dynamic_ad.doubleclick_id);
								} else if (!ad.isBlank()) {
									DLog.v("ADS", "Received ad in YinzMenu: " + ad.image_url + " type: " + ad.type + " click url: " + ad.clickthrough_url + " click url doublick id: " + ad.doubleclick_id);
									YinzMenuActivity.this.dynamic_ad = ad;
									// A persistent ad keeps its layout space but hides its close
									// button, and no click listener is attached to that button.
									YinzMenuActivity.this.adButton.setVisibility(dynamic_ad.persistent ? View.INVISIBLE : View.VISIBLE);
									if (!YinzMenuActivity.this.dynamic_ad.persistent)
										YinzMenuActivity.this.adButton.setOnClickListener(YinzMenuActivity.this);

									if (AdData.Type.fromString(dynamic_ad.type) == AdData.Type.WEB_ADVIEW) {
										YinzMenuActivity.this.adView.setVisibility(View.GONE);
										if (webAdView != null) {
											YinzMenuActivity.this.webAdView.setVisibility(View.VISIBLE);
											setWebAdView(dynamic_ad);
										} else {
											DLog.v("ADS", "Web ad view is null");
										}
									} else {
										YinzMenuActivity.this.adView.setOnClickListener(YinzMenuActivity.this);

										RequestBuilder<Drawable> test = Glide.with((Context) YinzMenuActivity.this)
												.load(YinzMenuActivity.this.dynamic_ad.image_url)
												.listener(new RequestListener<Drawable>() {
													@Override
													public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
														// Returning false from both listener methods lets
														// Glide go on to set the image or error on the
														// target; the listener only toggles frame
														// visibility.
														YinzMenuActivity.this.adFrame.setVisibility(View.GONE);
														return false;
													}

													@Override
													public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
														YinzMenuActivity.this.adFrame.setVisibility(View.VISIBLE);
														return false;
													}
												});
										test.into(YinzMenuActivity.this.adView);
										// Impressions are counted when the load starts, not when
										// the image is ready, so a failed load is still counted.
										if (YinzMenuActivity.this.dynamic_ad != null) {
											AnalyticsManager.registerBannerImpressionEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), dynamic_ad.id, getAnalyticsTeamId());
											RxBus.getInstance().post(new AnalyticsBannerAdPageViewEvent(YinzMenuActivity.this.dynamic_ad.id, YinzMenuActivity.this.dynamic_ad.clickthrough_url, YinzMenuActivity.this.dynamic_ad.image_url, YinzMenuActivity.this.dynamic_ad.analytics_name));
										}
									}
								}
							}
						}

						private void setFullpageAd(AdsData.Ad ad) {

							YinzMenuActivity.this.fullPageAd = ad;

							if (YinzMenuActivity.this.fullPageAd == null || YinzMenuActivity.this.fullPageAd.isBlank())
							{
								DLog.v("ADS", "Full page add null or blank");
								// Posted to the UI thread, where the frames are hidden on the next
								// main-loop pass.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										YinzMenuActivity.this.fullPageAdFrame.setVisibility(View.GONE);
										YinzMenuActivity.this.fullScreenAdFrame.setVisibility(View.GONE);
									}
								});
							}
							else
							{
								if (!YinzMenuActivity.this.fullPageAd.persistent)
								{
									YinzMenuActivity.this.fullScreenAdButton.setOnClickListener(YinzMenuActivity.this);
									YinzMenuActivity.this.fullPageAdButton.setOnClickListener(YinzMenuActivity.this);
								}

								YinzMenuActivity.this.fullPageAdView.setOnClickListener(YinzMenuActivity.this);

								if(AdData.Type.fromString(YinzMenuActivity.this.fullPageAd.type) == AdData.Type.WEB_ADVIEW)
									{
										// An empty web_ad_url means the ad supplies inline HTML
										// instead. Loading is posted to the WebView so it happens
										// after the view is attached.
										if(TextUtils.isEmpty(YinzMenuActivity.this.fullPageAd.web_ad_url)){
											fullScreenAdWebView.post(new Runnable() {
												@Override
												public void run() {
													fullScreenAdWebView.getSettings().setJavaScriptEnabled(true);
													fullScreenAdWebView.loadData(YinzMenuActivity.this.fullPageAd.html, "text/html", "UTF-8");
												}
											});
										}else{
											fullScreenAdWebView.post(new Runnable() {
												@Override
												public void run() {
													fullScreenAdWebView.getSettings().setJavaScriptEnabled(true);
													fullScreenAdWebView.loadUrl(YinzMenuActivity.this.fullPageAd.web_ad_url);
												}});
										}
										// WebView remote debugging is turned on only for
										// debuggable builds on API 19 and above, where the call
										// exists.
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
												&& (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
											WebView.setWebContentsDebuggingEnabled(true);
										}

										// When the ad's script closes its window, the whole
										// full-screen frame is hidden.
										fullScreenAdWebView.setWebChromeClient(new WebChromeClient(){
											@Override
											public void onCloseWindow(WebView window){
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														YinzMenuActivity.this.fullScreenAdFrame.setVisibility(View.GONE);
													}
												});
											}
										});
										fullScreenAdWebView.setBackgroundColor(Color.TRANSPARENT);
										YinzMenuActivity.this.fullScreenAdFrame.setVisibility(View.VISIBLE);
										fullScreenAdWebView.setVisibility(View.VISIBLE);
										YinzMenuActivity.this.fullScreenAdButton.setVisibility(fullPageAd.persistent ? View.INVISIBLE : View.VISIBLE);
								}
								else{
									YinzMenuActivity.this.fullPageAdView.setScaleType(ImageView.ScaleType.FIT_CENTER);
									Glide.with(YinzMenuActivity.this).load(fullPageAd.image_url).into(YinzMenuActivity.this.fullPageAdView);
									YinzMenuActivity.this.fullPageAdFrame.setVisibility(View.VISIBLE);
									YinzMenuActivity.this.fullPageAdView.setVisibility(View.VISIBLE);
									YinzMenuActivity.this.fullPageAdButton.setVisibility(fullPageAd.persistent ? View.INVISIBLE : View.VISIBLE);
									if (YinzMenuActivity.this.fullPageAd != null) {
										// The returned key pairs this full-page view start with
										// its later end event.
										YinzMenuActivity.this.fullPageAdKey = AnalyticsManager.startFullPageAdView(getAnalyticsMajorString(), getAnalyticsMinorString(), YinzMenuActivity.this.fullPageAd.id, getAnalyticsTeamId());
									}
								}
								// A DoubleClick id triggers a DFP full-page ad in addition to the
								// web or image content set up above.
								if(fullPageAd.doubleclick_id != null){
									showFullPageDFPAd();
								}
							}
						}
					}, new Action1<Throwable>() {
						@Override
						public void call(Throwable throwable) {

						}
					}));
				}
			}
		} else if (adFrame != null) {
			adFrame.setVisibility(View.GONE);
		}

		// A new page id is generated on every call, whether or not ads were shown. It is static,
		// so it is shared by all instances.
		PAGE_ID=getRandomPageId();

	}

	// MARK :- AdMob
	private AdSize getAdSize() {
		// Anchored adaptive banner sized to the screen width in dp.
        Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;

		// Converts pixels to dp, e.g. 1080 px at density 3.0 gives a 360 dp wide banner.
		int adWidth = (int) (widthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
	}



}
