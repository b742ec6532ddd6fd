package com.belravel.common.android.ui.menu;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.R;
import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.loading.YinzNodeListener;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.model.DynamicTitleBarData;
import com.belravel.common.android.radio.PulseRadioButtonListener;
import com.belravel.common.android.radio.RadioButtonListener;
import com.belravel.common.android.radio.Stream;
import com.belravel.common.android.ui.DynamicTitlebarInflater;
import com.belravel.common.android.ui.tabs.YinzBottomTabBar;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.ImageCache;
import com.belravel.common.android.util.ResourceCache;
import com.belravel.common.android.util.ThumbnailCache;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.integration.util.URLResolver;
import java.util.ArrayList;

public abstract class YinzMenuActivity extends YinzActivity
        implements NavigationMenu.NavigationMenuListener, View.OnClickListener, YinzNodeListener, YinzBottomTabBar.BottomTabListener, ModeManager.OnModeSwitchListener {

    /**
     * Special flag for the radio button animation
     */
    public static boolean RADIO_ANIM_PULSE = false;

    /**
     * Special flags for the Titlebar
     */
    public static boolean MULTIPLE_THEMES = false;
    /**
     * Static ids default to 0, meaning not configured. The code checks for 0 before using the
     * sponsor, branding and logo ids.
     */
    public static int RESOURCE_ID_TITLEBAR_SPONSOR_ICON = 0;
    public static int RESOURCE_ID_TITLEBAR_SPONSOR_URL = 0;

    public static int RESOURCE_STRING_RADIO_BRANDING_LOGO_URL = 0;

    public static int RESOURCE_ID_ARROW_DOWN = 0;
    public static int RESOURCE_MODE_ARROW_TINT = 0;
    public static int RESOURCE_ID_TITLEBAR_DEFAULT_LOGO = 0;

    public static int RESOURCE_ID_TITLEBAR_BACKROUND_ROOT;
    public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_BUFFER;
    public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LABEL;
    public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LOGO;
    public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_PLAY;
    public static int RESOURCE_ID_TITLEBAR_RADIO_BUTTON_STOP;
    public static int RESOURCE_LAYOUT_TITLEBAR_RADIO_BUTTON;
    /**
     * This stream is static, so every menu activity's radio listener is given the same stream.
     */
    private static Stream currentRadioStream;
    public static boolean has_titlebar_radio;

    private ImageView arrow;
    private boolean lowLevelFeature;
    protected ImageView radioLogoView;
    private ImageView radioTitlebarBuffer;
    protected View radioTitlebarButton;
    private TextView radioTitlebarLabel;
    private RadioButtonListener radioTitlebarListener;
    private ImageView radioTitlebarPlay;
    private ImageView radioTitlebarStop;
    protected Resources resources;
    public YinzToolbar titlebar;
    public int titlebarColor;
    private ImageView titlebarImageView;
    private ArrayList<RadioButtonListener> radioButtonListeners = new ArrayList<>();

    private String mTitle = "";

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        LayoutInflater inflater = LayoutInflater.from(this);
        // With no titlebar or a null title, only the platform title is updated and no custom
        // layout is added.
        if(title != null && inflater != null && titlebar != null){
            final ConstraintLayout titlebarLayout;
            // The inherited inflater, when present, is used in preference to one built from this
            // activity's context.
            if(inflate != null){
                titlebarLayout = (ConstraintLayout) inflate.inflate(R.layout.titlebar_layout, titlebar, false);
            } else {
                titlebarLayout = (ConstraintLayout)inflater.inflate(R.layout.titlebar_layout, titlebar, false);
            }

            TextView textView = titlebarLayout.findViewById(R.id.titlebar_title_text_view);
            textView.setText(title);
            // The message-center button always opens a fixed in-app feature URL. The resolver
            // builds the intent without launching it, and this activity then starts it.
            titlebarLayout.findViewById(R.id.titlebar_message_center).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "yc://feature/MESSAGE_CENTER";

                    if (url != null && !TextUtils.isEmpty(url)) {
                        Intent i = BaseApplication.urlResolver.intentForUrl(url, YinzMenuActivity.this, URLResolver.LaunchType.DO_NOT_LAUNCH);
                        startActivity(i);
                    }
                }
            });

            // Existing left views are hidden before the new layout is added. Each call inflates
            // and adds another title layout rather than replacing the last one.
            titlebar.hideAllLeftViews();
            titlebar.addView(titlebarLayout);
        }
    }

    protected void populateTitlebar()
    {
        //Set the titlebar background resource
        if (MULTIPLE_THEMES == true)
        {
            DLog.v("Retrieving titlebar resource: CURRENT_URL_ID" + BaseConfig.CURRENT_URL_ID +
            " getCurrentResourceId(): " + BaseConfig.getCurrentResourceId());
            // The resource name is the string at RESOURCE_ID_TITLEBAR_BACKROUND_ROOT with the
            // current resource id appended, so a root of "titlebar_bg_" and an id of 2 looks up
            // the drawable "titlebar_bg_2". Each theme therefore needs its own drawable named that
            // way.
            String resName = resources.getString(RESOURCE_ID_TITLEBAR_BACKROUND_ROOT) + BaseConfig.getCurrentResourceId();
            DLog.v("Setting titlebar resource: " + resName);
            int resourceId = ResourceCache.retrieveDrawableResourceId(this, resName);
            this.titlebar.setBackgroundResource(resourceId);
        }

        //Setup titlebar right view(s)
        if (has_titlebar_radio == true){
            DLog.v("Found has titlebar radio");
            //If the child has radio enabled, then setup the radio
            //The button view in the menu

            if (this.childScreenTitlebarRadioEnabled() == true)
            {
                DLog.v("Found child titlebar radio enabled");
                // A fresh button view is inflated on every call. Calling this again adds another
                // right view to the titlebar, while the existing listener is only re-pointed at
                // the new views.
                radioTitlebarButton = inflate.inflate(RESOURCE_LAYOUT_TITLEBAR_RADIO_BUTTON, null);
                radioTitlebarBuffer = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_BUFFER);
                radioTitlebarPlay = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_PLAY);
                radioTitlebarStop = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_STOP);
                radioTitlebarLabel = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LABEL);
                radioTitlebarButton.setOnClickListener(YinzMenuActivity.this);
                // The button starts hidden. updateRadioButtonStates at the end of this block
                // decides whether it is shown.
                radioTitlebarButton.setVisibility(View.GONE);

                //Setup button listener or update button
                //Radio button listener for the child button
                this.titlebar.setAdditionalRightView(this, radioTitlebarButton);

                // The listener is created once per activity and then reused. Only the first one
                // goes into radioButtonListeners, so repeated calls never add duplicates to that
                // list.
                if (this.radioTitlebarListener == null)
                {
                    if (RADIO_ANIM_PULSE == true){
                        this.radioTitlebarListener = new PulseRadioButtonListener(YinzMenuActivity.this, radioTitlebarButton,
                                radioTitlebarPlay, radioTitlebarStop, radioTitlebarBuffer, YinzMenuActivity.currentRadioStream);
                    }else{
                        this.radioTitlebarListener = new RadioButtonListener(YinzMenuActivity.this, radioTitlebarButton,
                                radioTitlebarPlay, radioTitlebarStop, radioTitlebarBuffer, YinzMenuActivity.currentRadioStream);
                    }
                    this.radioButtonListeners.add(this.radioTitlebarListener);
                }
                else
                {
                    this.radioTitlebarListener.setButtonData(YinzMenuActivity.this, radioTitlebarButton,
                            radioTitlebarPlay, radioTitlebarStop, radioTitlebarBuffer, YinzMenuActivity.currentRadioStream);
                }

                //Radio branding
                if ((RESOURCE_STRING_RADIO_BRANDING_LOGO_URL != 0) &&
                        (RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LOGO != 0))
                {
                    //Set the logo
                    radioLogoView = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LOGO);
                    String logoUrl = this.getResources().getString(RESOURCE_STRING_RADIO_BRANDING_LOGO_URL);

                    if (ThumbnailCache.containsImageForUrl(logoUrl))
                    {
                        Bitmap bitmap = ThumbnailCache.cachedImageForUrl(logoUrl);
                        radioLogoView.setImageBitmap(bitmap);
                        radioLogoView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // On a cache miss the logo is fetched asynchronously through mainHandler.
                        // If the fetch fails, bmp is null and the logo stays as the layout left
                        // it.
                        ThumbnailCache.retreiveImage(mainHandler, logoUrl, new ImageCache.ImageCacheListener()
                        {
                            @Override
                            public void onImageRetreived(String url, Bitmap bmp, Object tag) {
                                if (bmp != null)
                                {
                                    radioLogoView.setImageBitmap(bmp);
                                    radioLogoView.setVisibility(View.VISIBLE);
                                }

                            }
                        }, null);
                    }
                }

                this.updateRadioButtonStates();
            }
        }

        //Make sure the action bar title is visible
        this.getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Check if the titlebar has a configured background color, and use it if so.
        if(this.getSupportActionBar() != null && this.titlebarColor != 0) {
            this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(this.titlebarColor));
        }

        //Change status bar color
        changeStatusBarColor(Color.parseColor(BaseConfig.getPrimaryColor()));

        Log.w("Mode", "Tint color: change titlebar color: primary: " + BaseConfig.getPrimaryColor() + " alternate:" + BaseConfig.getAlternateColor());

        //Titlebar color
        if(titlebar != null) {
            // This paints over any per-theme background resource set above, because
            // setBackgroundColor replaces the background drawable.
            titlebar.setBackgroundColor(Color.parseColor(BaseConfig.getPrimaryColor()));
        }

        //Change or add the sponsor icon if needed
        if (RESOURCE_ID_TITLEBAR_SPONSOR_ICON != 0)
        {
            if (this.showTitlebarSponsorIcon() == true)
            {
                //Add the button
                this.titlebar.setAdditionalRightUntintedIconButton(this, RESOURCE_ID_TITLEBAR_SPONSOR_ICON, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) {
                        String urlString = YinzMenuActivity.this.getResources().getString(RESOURCE_ID_TITLEBAR_SPONSOR_URL);
                        if (urlString.isEmpty() == false)
                        {
                            Intent intent = BaseApplication.urlResolver.intentForUrl(urlString, YinzMenuActivity.this, URLResolver.LaunchType.DO_NOT_LAUNCH);
                            YinzMenuActivity.this.startActivity(intent);
                        }
                    }
                }, 1);
            }
        }

        // Set up the mode switching custom titlebar
        if (hasModeSwitcher()) {

            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;

            // The logo and the arrow share the same centered layout params and are added one after
            // the other, so the arrow follows the logo inside the toolbar.
            titlebarImageView = new ImageView(this);

            // This records the primary color as the shared status bar color for all YinzActivity
            // screens while a mode switcher is shown.
            YinzActivity.STATUS_BAR_COLOR = Color.parseColor(BaseConfig.getPrimaryColor());

            if(!TextUtils.isEmpty(ModeManager.getCurrentMode().getTitlebarLogoUrl())) {
                Picasso picasso = Picasso.get();
                picasso.load(ModeManager.getCurrentMode().getTitlebarLogoUrl()).into(titlebarImageView);
            }

            titlebarImageView.setContentDescription(getString(R.string.accessibility_app_mode_button));

            titlebar.addView(titlebarImageView, lp);

            arrow = new ImageView(this);
            Drawable drawable = ContextCompat.getDrawable(this, RESOURCE_ID_ARROW_DOWN);
            arrow.setImageDrawable(drawable);
            // mutate() keeps the tint from spreading to other users of the same arrow drawable.
            // The drawable is set on the view before it is tinted, and it is the same object, so
            // the tint still shows.
            DrawableCompat.setTint(drawable.mutate(), ContextCompat.getColor(this,RESOURCE_MODE_ARROW_TINT));
            titlebar.addView(arrow, lp);
        }
    }

    /**
     * This mirrors the radio setup in populateTitlebar, but it returns the button instead of
     * attaching it, so the dynamic titlebar inflater can place it. It returns null when
     * has_titlebar_radio is off. When the radio is on but the child screen disables it, it returns
     * whatever button view an earlier call left in radioTitlebarButton, which may be null.
     */
    public View setUpRadioButtonInDynamicTitleBar(){
        //Setup titlebar right view(s)
        if (has_titlebar_radio == true){
            DLog.v("Found has titlebar radio");
            //If the child has radio enabled, then setup the radio
            //The button view in the menu

            if (this.childScreenTitlebarRadioEnabled() == true)
            {
                Log.d("DynamicTitlebar","Found child titlebar radio enabled");
                radioTitlebarButton = inflate.inflate(RESOURCE_LAYOUT_TITLEBAR_RADIO_BUTTON, null);
                radioTitlebarBuffer = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_BUFFER);
                radioTitlebarPlay = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_PLAY);
                radioTitlebarStop = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_STOP);
                radioTitlebarLabel = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LABEL);
                radioTitlebarButton.setOnClickListener(YinzMenuActivity.this);
                radioTitlebarButton.setVisibility(View.GONE);

                //Setup button listener or update button
                //Radio button listener for the child button

                if (this.radioTitlebarListener == null)
                {
                    if (RADIO_ANIM_PULSE == true){
                        this.radioTitlebarListener = new PulseRadioButtonListener(YinzMenuActivity.this, radioTitlebarButton,
                                radioTitlebarPlay, radioTitlebarStop, radioTitlebarBuffer, YinzMenuActivity.currentRadioStream);
                    }else{
                        this.radioTitlebarListener = new RadioButtonListener(YinzMenuActivity.this, radioTitlebarButton,
                                radioTitlebarPlay, radioTitlebarStop, radioTitlebarBuffer, YinzMenuActivity.currentRadioStream);
                    }
                    this.radioButtonListeners.add(this.radioTitlebarListener);
                }
                else
                {
                    this.radioTitlebarListener.setButtonData(YinzMenuActivity.this, radioTitlebarButton,
                            radioTitlebarPlay, radioTitlebarStop, radioTitlebarBuffer, YinzMenuActivity.currentRadioStream);
                }

                //Radio branding
                if ((RESOURCE_STRING_RADIO_BRANDING_LOGO_URL != 0) &&
                        (RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LOGO != 0))
                {
                    //Set the logo
                    radioLogoView = radioTitlebarButton.findViewById(RESOURCE_ID_TITLEBAR_RADIO_BUTTON_LOGO);
                    String logoUrl = this.getResources().getString(RESOURCE_STRING_RADIO_BRANDING_LOGO_URL);

                    if (ThumbnailCache.containsImageForUrl(logoUrl))
                    {
                        Bitmap bitmap = ThumbnailCache.cachedImageForUrl(logoUrl);
                        radioLogoView.setImageBitmap(bitmap);
                        radioLogoView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        ThumbnailCache.retreiveImage(mainHandler, logoUrl, new ImageCache.ImageCacheListener()
                        {
                            @Override
                            public void onImageRetreived(String url, Bitmap bmp, Object tag) {
                                if (bmp != null)
                                {
                                    radioLogoView.setImageBitmap(bmp);
                                    radioLogoView.setVisibility(View.VISIBLE);
                                }

                            }
                        }, null);
                    }
                }

                this.updateRadioButtonStates();
            }
            return radioTitlebarButton;
        }
        return null;
    }
    public void showTitlebar() {
        this.titlebar.setVisibility(View.VISIBLE);
    }

    public void hideTitlebar() {
        this.titlebar.setVisibility(View.GONE);
    }

    /**
     * The primary and accent colors are always applied. The toolbar is rebuilt only when dynamic
     * titlebar data is supplied.
     */
    public void applyTitlebarStyling(int primary, int accentColor, DynamicTitleBarData dynamicTitleBarData) {
        DLog.v("Mode","Custom titlebar styling");
        titlebar.setBackgroundColor(primary);
        titlebar.setTitleTextColor(accentColor);
        if (dynamicTitleBarData!=null) {
            // Every toolbar child is removed before the dynamic layout is built, including any
            // radio, sponsor or mode views added earlier. The radio button is rebuilt below
            // through setUpRadioButtonInDynamicTitleBar.
            titlebar.removeAllViews();
            DynamicTitlebarInflater viewConstructor = new DynamicTitlebarInflater(YinzMenuActivity.this,dynamicTitleBarData);
            // The title passed here is mTitle, which starts as "", not the title set through
            // setTitle.
            View titlebarView = viewConstructor.constructTitlebar(
                    titlebar,
                    mTitle,
                    accentColor,
                    primary,
                    RESOURCE_ID_TITLEBAR_DEFAULT_LOGO,
                    setUpRadioButtonInDynamicTitleBar());
            // If the inflater returns no view, the toolbar is left empty.
            if (titlebarView != null) {
                titlebar.addView(titlebarView);
            }
        }
    }

    protected boolean lowLevelFeature() {
        return lowLevelFeature;
    }
}
