package com.belravel.common.android.ui.menu;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.ads.PrerollConfig;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.location.YinzLocationManager;
import com.belravel.common.android.mode.Mode;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.ui.menu.side.ExpandableNavigationMenu;
import com.belravel.common.android.ui.tabs.YinzBottomTabBar;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.residemenu.ResideMenu;

public abstract class YinzMenuActivity extends YinzActivity implements NavigationMenu.NavigationMenuListener, View.OnClickListener, YinzNodeListener, YinzBottomTabBar.BottomTabListener, ModeManager.OnModeSwitchListener {


    /**
     * Resource ids for the mode switcher slide animations and their durations; subclasses or setup
     * code must assign them before the switcher is animated.
     */
    public static int 	RESOURCE_ID_SLIDE_DOWN_ANIM = 0,
                        INT_SLIDE_DOWN_DURATION = 0,
                        RESOURCE_ID_SLIDE_UP_ANIM = 0,
                        INT_SLIDE_UP_DURATION = 0;

    private Handler handler;
    /**
     * Not guaranteed to exist. i.e. not null if side menu exists.
     */
    protected NavigationMenu menu; // Not guaranteed to exist. i.e. not null if side menu exists.
    private AdsData.Ad fullPageAd;
    private FrameLayout frame;
    // Views.
    public YinzToolbar titlebar;
    private ImageView arrow;
    private ImageView titlebarImageView;
    public ResideMenu resideMenu;
    protected ImageView sponsorImage;
    protected ImageView topSponsorImage;
    protected boolean showAds;
    private ViewGroup adFrame;
    private ViewGroup fullPageAdFrame;
    private ViewGroup fullPageAdImageFrame;
    private ViewGroup fullScreenAdFrame;

    private View fullPageAdButton;
    private ImageView fullPageAdView;
    private DrawerLayout mDrawerLayout;
    public int titlebarColor;
    /**
     * Written on the UI thread by the layout callback in showFullPageDFPAd; true until a
     * measurement says otherwise.
     */
    boolean isEnoughSpaceAvailable =  true;


    public enum AdSource { DOUBLECLICK, BELRAVEL, NONE;

        /**
         * Empty string maps to BELRAVEL as well as "YC"; any other value gives NONE. A null string
         * throws.
         */
        public static AdSource fromString(String s) {
            if (s.equals("DC")) {
                return DOUBLECLICK;
            }
            else if (s.equals("YC")||s.equals("")) {
                return BELRAVEL;
            }
            return NONE;
        }
    }

    /**
     * Returns true only when the requested provider is enabled. Otherwise returns false at once,
     * even if a prompt is shown, so callers must check again after the user returns from settings.
     */
    public boolean checkLbsSettings(final YinzLocationManager.Provider provider, boolean prompt) {

        boolean networkenabled = YinzLocationManager.networkEnabled();
        boolean gpsenabled = YinzLocationManager.gpsEnabled();

        DLog.v("Network enabled: " + networkenabled + ", gps? " + gpsenabled);
        if ((provider == YinzLocationManager.Provider.NETWORK && networkenabled) || (provider == YinzLocationManager.Provider.GPS && gpsenabled)) {
            return true;
        }

        // The flag keeps only one prompt open at a time; both buttons reset it. Cancel also
        // records that the user declined, which userCanceledLbsDialog reports.
        if (prompt && !lbs_prompt_showing) {
            lbs_prompt_showing = true;

            Popup.actionPopup(this, "Enable Location Services", "Your location is required for this feature due to rights restrictions.  For best results, please enable Wi-Fi and GPS in addition to network-only location based services.  You may also need to toggle the location settings on and off.  Would you like to go to LBS Settings now?",new Runnable() {
                @Override
                public void run() {
                    lbs_prompt_showing = false;

                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    try{
                        // The request code records which provider was asked for, so
                        // onActivityResult can tell these results apart from others.
                        if (provider == YinzLocationManager.Provider.NETWORK)
                            startActivityForResult(intent,22222);
                        else
                            startActivityForResult(intent, 33333);
                    }
                    catch (ActivityNotFoundException e) {
                        DLog.e("Error trying to show settings", e);
                    }
                }
            }, "Settings",new Runnable() {
                @Override
                public void run() {
                    lbs_prompt_showing = false;
                    userCancelledLBSWindow = true;
                }
            },"Cancel");
        }

        return false;
    }

    private boolean userCancelledLBSWindow;
    public boolean userCanceledLbsDialog(){
        return userCancelledLBSWindow;

    }
    protected boolean lbs_prompt_showing = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent intent){

        DLog.v("GeoCheck","onActivityResult returned with code: " + requestCode);

        // Both request codes come from checkLbsSettings (one per provider); returning from
        // location settings clears the prompt flag so the prompt can be shown again. The result
        // code is ignored.
        if(requestCode == 22222 || requestCode ==33333){
            DLog.v("GeoCheck|Keepsake", "onActivityResult returned blocked");
            lbs_prompt_showing = false;
        }
        else if(requestCode == 44444){
            hideSplashScreens(false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
        else{
            DLog.v("GeoCheck|Keepsake", "super onActivityResult called");
            super.onActivityResult(requestCode, resultCode,intent);
        }
    }
    /**
     * Toggles the side menu, if there is one, instead of showing an options menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (this.menu != null)
        {
            this.menu.toggleShowing();
        }
        return true;
    }

    public static void tintMenuIcon(Context context, MenuItem item) {
        final ColorStateList colorStateList = ContextCompat.getColorStateList(context, com.belravel.common.android.R.color.titlebar_icon_tint);
        Drawable drawable = DrawableCompat.wrap(item.getIcon());
        DrawableCompat.setTintList(drawable, colorStateList);
        item.setIcon(drawable);
    }

    public static void tintMenuItemModeSwitch(Context context, MenuItem item) {
        Drawable drawable = DrawableCompat.wrap(item.getIcon());
        // mutate() keeps this tint from spreading to other users of the same drawable.
        DrawableCompat.setTint(drawable.mutate() ,Color.parseColor(BaseConfig.getPrimaryColor()));
        item.setIcon(drawable);
    }

    @Override
    public void startActivity(Intent intent){

        // Zero means no title bar color was set, so the extra is only added for a real color,
        // letting the started activity keep its own default.
        if(titlebarColor!=0){
            intent.putExtra("YinzMenuActivity title bar color param", titlebarColor);
        }
        super.startActivity(intent);
    }
    @Override
    public void startActivity(Intent intent, Bundle options){
        if(titlebarColor!=0){
            intent.putExtra("YinzMenuActivity title bar color param", titlebarColor);
        }
        super.startActivity(intent,options);
    }

    public interface PrerollConfigListener {
        void onPrerollConfigLoaded(PrerollConfig config);
    }


    /**
     * Shows the full-page ad as a DoubleClick view in place of the image view, then hides the
     * button and image frame once layout shows the frame is smaller than the ad in both
     * directions. Requires fullPageAd and the full-page views to be set before calling.
     */
    private void showFullPageDFPAd(){
        PublisherAdView fullPageDFPAdView = new PublisherAdView(this);
        // A freshly constructed view has no ad size, so the size is chosen here: 540x720 dp on
        // tablets, 320x480 dp otherwise. getAdSize() below depends on this having been set.
        if (fullPageDFPAdView.getAdSize() == null) {
            if (BaseConfig.isTABLET) {
                fullPageDFPAdView.setAdSizes(new AdSize(540, 720));
            } else {
                fullPageDFPAdView.setAdSizes(new AdSize(320, 480));
            }
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        fullPageAdImageFrame.setLayoutParams(layoutParams);
        final int adSizeHeightindp = fullPageDFPAdView.getAdSize().getHeight();
        final int adSizeWidthindp = fullPageDFPAdView.getAdSize().getWidth();
        // Set the ad unit ID.
        if (fullPageDFPAdView.getAdUnitId() == null){
            fullPageDFPAdView.setAdUnitId(fullPageAd.doubleclick_id);
        }
        fullPageAdButton.setVisibility(View.VISIBLE);
        fullPageAdFrame.setVisibility(View.VISIBLE);
        fullPageAdImageFrame.setVisibility(View.VISIBLE);
        fullPageAdView.setVisibility(View.GONE);
        fullPageAdImageFrame.addView(fullPageDFPAdView);
        // Measurement is deferred with post() because the frame has no laid-out width or height
        // until after the views added above are measured.
        fullPageAdImageFrame.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                float logicalDensity = metrics.density;
                DLog.v("ads","logicalDensity : " + logicalDensity);

                // Frame size is converted from pixels to dp so it can be compared with the AdSize,
                // which is in dp. With density 2.0 and a 640x960 px frame this gives 320x480 dp
                // before padding is removed.
                int fullPageAdImageFrameHeight = (int) Math.floor(fullPageAdImageFrame.getHeight() / logicalDensity);
                int fullPageAdImageFrameWidth = (int) Math.floor(fullPageAdImageFrame.getWidth() / logicalDensity);
                DLog.v("ads","padding : " + fullPageAdImageFrame.getPaddingLeft() + ": " + fullPageAdImageFrame.getPaddingRight() + " : " + fullPageAdImageFrame.getPaddingTop() + " : " + fullPageAdImageFrame.getPaddingBottom());
                DLog.v("ads","paddingdp : " +  fullPageAdImageFrame.getPaddingLeft() / logicalDensity + ": " + fullPageAdImageFrame.getPaddingRight() / logicalDensity + " : " + fullPageAdImageFrame.getPaddingTop() / logicalDensity + " : " + fullPageAdImageFrame.getPaddingBottom() / logicalDensity);

                // Padding is subtracted in dp and the result truncated, so 320 dp width with 8 px
                // of padding on each side at density 2.0 becomes 312.
                fullPageAdImageFrameWidth = (int) (fullPageAdImageFrameWidth - (fullPageAdImageFrame.getPaddingLeft() / logicalDensity + fullPageAdImageFrame.getPaddingRight() / logicalDensity));
                fullPageAdImageFrameHeight = (int) (fullPageAdImageFrameHeight - (fullPageAdImageFrame.getPaddingTop() / logicalDensity + fullPageAdImageFrame.getPaddingBottom() / logicalDensity));
                DLog.v("ads","Layout:  : "  + fullPageAdImageFrameWidth + "X" + fullPageAdImageFrameHeight);

                // Space counts as too small only when both the height and the width fall short of
                // the ad size; one dimension below it alone still leaves the ad visible. For
                // example a 300x500 dp frame against a 320x480 ad keeps isEnoughSpaceAvailable
                // true.
                if (fullPageAdImageFrameHeight < adSizeHeightindp && fullPageAdImageFrameWidth < adSizeWidthindp){
                    isEnoughSpaceAvailable =false;
                } else {
                    isEnoughSpaceAvailable = true;
                }

                DLog.v("ads","isEnoughSpaceAvailable " + isEnoughSpaceAvailable);

                if(!isEnoughSpaceAvailable){
                    fullPageAdButton.setVisibility(View.GONE);
                    fullPageAdImageFrame.setVisibility(View.GONE);

                }

            }
        });



        PublisherAdRequest fullPageAdRequest = new PublisherAdRequest.Builder().
                addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        // Load the PublisherAdView with the ad request.
        fullPageDFPAdView.loadAd(fullPageAdRequest);
        // The listener is attached after loadAd, so it only hears failures reported after this
        // point; on failure just the button is hidden and the frame stays visible.
        fullPageDFPAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                DLog.v("Ads","Ad failed to load , Error code : " + errorCode);
                fullPageAdButton.setVisibility(View.GONE);
            }
        });

        // Brought to front so the button stays above the ad view just added to the image frame.
        fullPageAdButton.bringToFront();
    }

    @Override
    public void moreTabClicked() {
        Log.d("YinzMenuActivity", "moreTabClicked() called");
        // With the 3D more-menu the reside menu opens and the drawer is locked closed so both
        // cannot open together; plain bottom navigation opens the end drawer instead.
        if(ExpandableNavigationMenu.isBottomNav() && ExpandableNavigationMenu.is3dMoreMenu()) {
            resideMenu.openMenu(1);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if(ExpandableNavigationMenu.isBottomNav()) {
            mDrawerLayout.openDrawer(Gravity.END);
        }
    }

    public ViewGroup getFrame(){
        return frame;
    }


    public interface AdExtrasInterface {
        public Bundle getAdExtras();
    }

    // Mode switcher views
    protected FragmentManager manager;
    protected Fragment modeSwitcher;
    protected boolean isSwitching = false;
    private boolean shouldShowSwitcher = false;
    /**
     * Does nothing unless the subclass supplies both a container id and a fragment. The fragment
     * is added hidden, and the state flags are not reset, so calling this twice would add a second
     * fragment.
     */
    protected void setupModeSwitcher() {

        if(!hasModeSwitcher()) {
            Log.e(this.getClass().getName(), "Mode switching fragment will not show. Mode switcher container not set by:"+this.getClass().getName());
            return;
        }

        if(!TextUtils.isEmpty(ModeManager.getCurrentMode().getTitlebarLogoUrl())) {
            Picasso.get()
                    .load(ModeManager.getCurrentMode().getTitlebarLogoUrl())
                    .into(titlebarImageView);
        }

        // Grab support fragment manager
        manager = getSupportFragmentManager();

        // Create new mode switcher
        modeSwitcher = getModeSwitcherFragment();

        // Check if mode switcher is present
        if(modeSwitcher == null) {
            Log.e("YinzMenuActivity", "Provide a mode switcher fragment by overriding getModeSwitcherFragment()");
            return;
        }

        // Set up the fragment's views
        manager.beginTransaction()
                .add(getModeSwitcherContainerViewId(), modeSwitcher)
                .hide(modeSwitcher)
                .commit();

        // Set button listeners
        titlebar.setOnClickListener(this);
        titlebarImageView.setOnClickListener(this);
        arrow.setOnClickListener(this);


        // Hide the mode switcher initially
        manager.beginTransaction()
                .hide(modeSwitcher)
                .commit();

        // Reset arrow rotation
        arrow.setRotation(0);
    }

    // -4 means the subclass provides no mode switcher container.
    private boolean hasModeSwitcher() {
        // Matches the default returned by getModeSwitcherContainerViewId.
        return getModeSwitcherContainerViewId() != -4;
    }

    /**
     * isSwitching drops clicks while an animation is running; it is cleared in
     * setSwitcherVisibility, and only after the delay when animated.
     */
    protected void toggleModeSwitcherView() {
        if (isSwitching) { return;}
        isSwitching = true;

        Log.w("ModeManager", "CLICKED");
        // XOR with true flips the flag.
        shouldShowSwitcher ^= true; // toggle switcherIsVisible
        setSwitcherVisibility(shouldShowSwitcher, true);
    }

    @Override
    public void onModeSwitched(Mode mode) {
        if (hasModeSwitcher()) {
            Log.w("ModeManager", "NBAHomeActivity: onModeSwitched() called");
            // Change the image
            if(!TextUtils.isEmpty(mode.getTitlebarLogoUrl())) {
                Picasso.get()
                        .load(mode.getTitlebarLogoUrl())
                        .into(titlebarImageView);
            }

            changeStatusBarColor(Color.parseColor(BaseConfig.getPrimaryColor()));
            if (titlebar!=null){
                titlebar.setBackgroundColor(Color.parseColor(BaseConfig.getPrimaryColor()));
            }
            // After a mode change the switcher is always closed, animated, regardless of its
            // current state.
            shouldShowSwitcher = false;
            setSwitcherVisibility(shouldShowSwitcher, true);
        }
    }

    /**
     * Requires manager, modeSwitcher, arrow and handler to be set. The arrow rotates to 180 when
     * showing and to 0 when hiding.
     */
    protected void setSwitcherVisibility(boolean showing, boolean animated) {
        if(animated) {
            if(showing) {
                // Animate in position
                manager.beginTransaction()
                        .setCustomAnimations(
                                RESOURCE_ID_SLIDE_DOWN_ANIM,
                                RESOURCE_ID_SLIDE_UP_ANIM)
                        .show(modeSwitcher)
                        .commit();


                // Rotate to point up
                arrow.setRotation(180);

                // Report the switcher as shown once the animation is over
                int time = getResources().getInteger(INT_SLIDE_UP_DURATION);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modeSwitcherShown();
                        isSwitching = false;
                    }
                },time);

            } else {
                // Animate out of position
                manager.beginTransaction()
                        .setCustomAnimations(
                                RESOURCE_ID_SLIDE_DOWN_ANIM,
                                RESOURCE_ID_SLIDE_UP_ANIM)
                        .hide(modeSwitcher)
                        .commit();

                // Rotate to pointing down
                arrow.setRotation(0);

                // When hiding, the hidden callback runs immediately rather than after the
                // animation, unlike the shown callback.
                modeSwitcherHidden();

                int time = getResources().getInteger(INT_SLIDE_DOWN_DURATION);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isSwitching = false;
                    }
                },time);
            }

        } else {

            if(showing) {
                // State loss is allowed here so the switcher can be shown or hidden after state is
                // saved without throwing.
                manager.beginTransaction()
                        .show(modeSwitcher)
                        .commitAllowingStateLoss();

                // Rotate to point up
                arrow.setRotation(180);

                getResources().getInteger(INT_SLIDE_UP_DURATION);
                modeSwitcherShown();
                isSwitching = false;

            } else {
                manager.beginTransaction()
                        .hide(modeSwitcher)
                        .commitAllowingStateLoss();

                // Rotate to pointing down
                arrow.setRotation(0);

                modeSwitcherHidden();

                isSwitching = false;
            }

        }
    }

    /**
     * Override this to be notified when the mode switcher has been shown.
     */
    protected void modeSwitcherShown() {
    }

    /**
     * Override this to be notified when the mode switcher has been hidden.
     */
    protected void modeSwitcherHidden() {
    }

    /**
     * Override this to provide the ID of a {@link FrameLayout} to be used for the mode switcher.
     *
     * @return The ID of the mode switcher container.
     */
    protected int getModeSwitcherContainerViewId(){
        return -4;
    }

    /**
     * Override this to provide a mode switcher UI.
     *
     * @return a mode switcher UI
     */
    protected Fragment getModeSwitcherFragment() {
        return null;
    }

    /**
     * Override this to control whether the activity is locked into portrait-only mode.
     */
    public boolean getLockToPortrait(){
        return true;
    }


    private void cancelGeoFenceMonitor() {
    }


    private void registerGeoFenceMonitor() {
    }

    protected boolean hideorshowTitlebar(){

        return true;
    }
    protected boolean hideorshowBottomNav(){

        return true;
    }

    /**
     * Whether the activity is still loading; activities that show loading override this.
     **/
    protected boolean isLoading(){
        return false;
    }

    protected boolean isRootActivity() {
        return false;
    }

    protected void populateViews(){}

    @Override
    public void onVenueStatusUpdate() {}

    @Override
    public void onMarketStatusUpdate() {}

    @Override
    public void setAdSource(AdSource adSource) {}

    /**
     * All ad views must already be set; any left null makes this throw.
     */
    public void hideAds() {
        adFrame.setVisibility(View.GONE);
        fullScreenAdFrame.setVisibility(View.GONE);
        fullPageAdFrame.setVisibility(View.GONE);
        sponsorImage.setVisibility(View.GONE);
        topSponsorImage.setVisibility(View.GONE);
    }

    public void showAds() {
        adFrame.setVisibility(View.VISIBLE);
        fullScreenAdFrame.setVisibility(View.VISIBLE);
        fullPageAdFrame.setVisibility(View.VISIBLE);
        sponsorImage.setVisibility(View.VISIBLE);
        topSponsorImage.setVisibility(View.VISIBLE);
    }

    protected void onLocationFixUpdate() {}

    public interface NavigationMenuIntentResolver {
        Intent intentForEntry(Context c, NavigationMenuEntry entry);
        Intent intentForEntryNoAnalytics(Context c, NavigationMenuEntry entry);
    }


   public interface YinzMenuActivityYCUrlResolver{
        String getYCUrlforIntent(Intent intent);
    }

    public interface InlineAdListener{
        void onInlineAdsReceived(AdsData.InlineAds inlineAds);
    }

    protected boolean isGeoFencedMenuEnabled() {
        return true;
    }

    protected boolean showTitlebarSponsorIcon() {
        return true;
    }
}
