/*
 * Hosts the player's caption overlay: an inflated layout with a draggable container holding a
 * raw-text view, a separate view fed by a Cea608 byte decoder, and a settings view. Text from
 * showCaptionText and bytes from showCaptionData share the rawDataMode flag. The first input of
 * the other kind flips the flag and posts refreshVisibility to the UI thread, so only one of the
 * two views shows while captions are on. The inner CaptionStyler paints both views, and a value
 * set through a public setter wins over the system caption style on every later applyStyle.
 * Visibility changes made through setClosedCaptionVisibitility are reported to the UICallback
 * given to setListener.
 */
package com.jalvilix.androidsdk.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.RelativeLayout;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.player.captions.Cc608Decoder;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.EnhancedTextView;
import com.jalvilix.androidsdk.util.UICallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 *  Captions UI.  Displays both raw caption text and Cea608 caption data.  Applies the user's system caption style
 *  when captioning is enabled, unless a style property has been overridden through the setters.
 *
 */
public class JalvilixCCUI extends RelativeLayout {

    /**
     * Tag passed to AnvtLog for the setter trace messages.
     */
    private static final String logTag = JalvilixCCUI.class.getSimpleName();

    /**
     *  Horizontal margin of the Cea608 view as a fraction of the view width
     */
    private final double HORIZONTAL_PADDING_AS_PCTG = 0.1;

    /**
     *  Vertical margins of the Cea608 view as a fraction of the view height
     */
    private final double VERTICAL_PADDING_AS_PCTG = 0.1;

    /**
     *  Applies caption styling to the raw text and Cea608 views
     */
    private CaptionStyler captionStyler;


    /**
     *  Decoder for the Cea608 content shown in the 608 UI
     */
    private Cc608Decoder cc608Decoder;

    /**
     *  The UI designated to handle displaying contents from the Cea608Decoder.
     */
    private JalvilixCC608UI cc608View;

    /**
     *  The UI that manages the display for cc settings
     */
    private JalvilixCCSettingsUI settingsUI;

    /**
     * 	The overlay container for the CC text / CC UI views
     */
    private RelativeLayout captionContainer;

    /**
     *  Provides support for multiple outer shadows when rendering raw captions
     */
    private EnhancedTextView captionText;

    /**
     *  Flag when present determines if we're using caption text or raw data (when no raw data has been received, ensure we're showing captions)
     */
    private boolean rawDataMode = false;

    /**
     *  Receives UI events such as CC button clicks
     */
    private UICallback uiCallback;

    /**
     *  Android context
     */
    private WeakReference<Context> contextRef;


    /**
     *
     * 	onTouch listener that lets the caption container be dragged and clicked
     *
     */
    private OnTouchListener touchListener;

    /**
     * All three constructors defer to initViews, so every instance has its child views, decoder
     * and styler before any other method runs.
     */
    public JalvilixCCUI(Context context) {
        super(context);
        initViews(context);
    }

    public JalvilixCCUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public JalvilixCCUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    /**
     * True when either the text container or the Cea608 view is shown, so "on" means one of the
     * two is visible, whichever mode is active.
     */
    protected boolean isCaptionVisible(){
        return captionContainer.getVisibility() == View.VISIBLE || cc608View.getVisibility() == View.VISIBLE;
    }

    protected boolean isContainerReady(){
        return captionContainer != null;
    }

    /**
     * Flips captions on or off and returns the new state, true meaning shown. When turning on,
     * rawDataMode picks the view: false shows the text container and true the Cea608 view, and the
     * other stays hidden. Pending text and decoder state are cleared first either way.
     */
    protected boolean toggleCaptionVisibility(){
        clearText();

        if(!isCaptionVisible()) {

            captionContainer.setVisibility( !rawDataMode ? View.VISIBLE : View.INVISIBLE);
            cc608View.setVisibility(rawDataMode ? View.VISIBLE : View.INVISIBLE);
            return true;
        } else {

            captionContainer.setVisibility(View.INVISIBLE);
            cc608View.setVisibility(View.INVISIBLE);

            return false;
        }
    }

    /**
     * Keeps the on/off state but re-selects which view shows for the current rawDataMode, and
     * always returns true. invokeUiMethod looks this method up by its name string, so renaming it
     * or adding parameters makes the posted refresh do nothing.
     */
    protected boolean refreshVisibility(){
        clearText();

        if(isCaptionVisible()) {
            captionContainer.setVisibility( !rawDataMode ? View.VISIBLE : View.INVISIBLE);
            cc608View.setVisibility(rawDataMode ? View.VISIBLE : View.INVISIBLE);
        } else {
            captionContainer.setVisibility(View.INVISIBLE);
            cc608View.setVisibility(View.INVISIBLE);
        }

        return true;
    }

    /**
     * Puts the overlay back in text mode; the readiness check keeps clearText from reaching a
     * container that was never set.
     */
    protected void resetCaptionState(){
        this.rawDataMode = false;
        if(isContainerReady()){
            clearText();
        }
    }

    /**
     * Hands the current styler to the settings view so it reads and changes the same style state.
     */
    protected void showSettings(){
        settingsUI.show(captionStyler);
    }

    /**
     * Drags the touched view with the pointer and performs a click when the touch ends with ACTION_UP
     */
    private View.OnTouchListener createTouchListener() {
        // Consumes every touch event by returning true, so the container receives the whole
        // gesture. Each ACTION_UP after an ACTION_DOWN calls performClick, which fires the
        // container's click handler, also when the view was moved; ACTION_CANCEL only ends the
        // gesture.
        return new OnTouchListener() {
            private boolean dragging = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                            dragging = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if(dragging && event.getAction() == MotionEvent.ACTION_UP)
                            v.performClick();

                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (dragging) {
                            // event.getX and getY are relative to the view, so each move shifts it
                            // by the pointer's offset within it: a view at x=100 touched 30 px in
                            // moves to x=130.
                            v.setX(v.getX() + event.getX());
                            v.setY(v.getY() + event.getY());
                        }
                        break;

                    default:
                        break;
                }

                return true;
            }
        };
    };


    /**
     *  Places the closed caption on the video at X,Y location
     */
    public void getClosedCaptionPosition(float x, float y) {
        // Moves the container to the given coordinates, the same as calling setClosedCaptionX and
        // then setClosedCaptionY.
        captionContainer.setX(x);
        captionContainer.setY(y);
    }

    /**
     * Reads the container position, which the drag listener and the X/Y setters change.
     */
    public float getClosedCaptionX() {
        return captionContainer.getX();
    }

    public float getClosedCaptionY() {
        return captionContainer.getY();
    }


    /**
     * The style is reapplied only while text is showing, so an empty overlay does not get its
     * background box back.
     */
    public void onResume() {
        invalidate();
        requestLayout();

        if(captionStyler != null && captionText.getText().length() > 0)
            captionStyler.applyStyle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // define horizontal and vertical paddings based on video view size.
        final int hPadding = (int) (w * HORIZONTAL_PADDING_AS_PCTG);
        // Margins are 10 percent of the new size: for a 1280 by 720 view the Cea608 view gets a
        // left margin of 128 and top and bottom margins of 72. The right margin stays as the
        // layout set it.
        final int vPadding = (int) (h * VERTICAL_PADDING_AS_PCTG);

        final LayoutParams params = (LayoutParams)cc608View.getLayoutParams();
        params.leftMargin = hPadding;
        params.topMargin = vPadding;
        params.bottomMargin = vPadding;
        cc608View.setLayoutParams(params);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Color.parseColor accepts #RRGGBB or #AARRGGBB strings and throws IllegalArgumentException on
     * anything else; the same holds for the other string color setters.
     */
    public void setClosedCaptionBackgroundColor(String backgroundColor) {
        AnvtLog.d(logTag, "JalvilixCCGeneralUI::setClosedCaptionBackgroundColor: " + backgroundColor );
        this.captionStyler.setBackgroundColor(Color.parseColor(backgroundColor));
    }

    /**
     * Takes a percentage; values outside 0 to 100 are clamped first.
     */
    public void setClosedCaptionBackgroundOpacity(int backgroundOpacity) {
        AnvtLog.d(logTag, "JalvilixCCGeneralUI::setClosedCaptionBackgroundOpacity: " + backgroundOpacity );

        if( backgroundOpacity > 100 )
            backgroundOpacity = 100;
        else if( backgroundOpacity < 0 )
            backgroundOpacity = 0;

        // Keeps the RGB of the styler's stored color and replaces its alpha; this is the styler's
        // own field, not the system caption color. For 50 percent on black, alpha is 50*255/100 =
        // 127, giving "#7F" + "000000" = "#7F000000".
        int backgroundColor = this.captionStyler.getBackgroundColor() & 0x00ffffff;
        int alpha = backgroundOpacity * 255 / 100;
        String sBackgroundColor = String.format("%06X", backgroundColor);
        String sAlpha = String.format("#%02X",alpha);
        sBackgroundColor = sAlpha + sBackgroundColor;
        this.captionStyler.setBackgroundColor(Color.parseColor(sBackgroundColor));
    }

    /**
     * NONE clears both shadow and stroke and ignores edgeColor. DROP_SHADOW and UNIFORM set a
     * shadow or a stroke, each turning the other off. Any other edge type leaves the style
     * unchanged.
     */
    public void setClosedCaptionEdgeStyle(JalvilixPlayerUI.ClosedCaptionEdgeType edgeType, String edgeColor) {
        AnvtLog.d(logTag, "JalvilixCCGeneralUI::setClosedCaptionEdgeStyle: " + edgeColor) ;

        if( edgeType == JalvilixPlayerUI.ClosedCaptionEdgeType.NONE )
            this.captionStyler.clearEdgeStyle();
        else if( edgeType == JalvilixPlayerUI.ClosedCaptionEdgeType.DROP_SHADOW )
            this.captionStyler.setShadowColor(Color.parseColor(edgeColor));
        else if( edgeType == JalvilixPlayerUI.ClosedCaptionEdgeType.UNIFORM )
            this.captionStyler.setStrokeColor(Color.parseColor(edgeColor));
    }

    public void setClosedCaptionHighlightColor(String highlightColor) {
        AnvtLog.d(logTag, "JalvilixCCGeneralUI::setClosedCaptionHighlightColor: " + highlightColor) ;
        this.captionStyler.setHighlightColor(Color.parseColor(highlightColor));
    }

    /**
     * Same clamp and alpha rebuild as the background opacity setter, applied to the highlight
     * color: 100 gives alpha FF and 0 gives 00.
     */
    public void setClosedCaptionHighlightOpacity(int highlightOpacity) {
        AnvtLog.d(logTag, "JalvilixCCGeneralUI::highlightOpacity: " + highlightOpacity );

        if( highlightOpacity > 100 )
            highlightOpacity = 100;
        else if( highlightOpacity < 0 )
            highlightOpacity = 0;

        int highlightColor = this.captionStyler.getHighlightColor() & 0x00ffffff;
        int alpha = highlightOpacity * 255 / 100;
        String sHighlightColor = String.format("%06X", highlightColor);
        String sAlpha = String.format("#%02X",alpha);
        sHighlightColor = sAlpha + sHighlightColor;
        this.captionStyler.setHighlightColor(Color.parseColor(sHighlightColor));
    }

    public void setClosedCaptionTextColor(String textColor) {
        AnvtLog.d(logTag, "JalvilixCCGeneralUI::setClosedCaptionTextColor: " + textColor);
        this.captionStyler.setForegroundColor(Color.parseColor(textColor));
    }

    /**
     * Same clamp and alpha rebuild, applied to the foreground color; 20 percent gives 20*255/100 =
     * 51, alpha 33.
     */
    public void setClosedCaptionTextOpacity(int textOpacity) {
        AnvtLog.d(logTag, "JalvilixCCGeneralUI::setClosedCaptionTextOpacity: " + textOpacity ) ;

        if( textOpacity > 100 )
            textOpacity = 100;
        else if( textOpacity < 0)
            textOpacity = 0;

        int textColor = this.captionStyler.getForegroundColor() & 0x00ffffff;
        int alpha = textOpacity * 255 / 100;
        String sTextColor = String.format("%06X", textColor);
        String sAlpha = String.format("#%02X",alpha);
        sTextColor = sAlpha + sTextColor;

        this.captionStyler.setForegroundColor(Color.parseColor(sTextColor));
    }

    /**
     * The size is applied in sp to the raw text view and passed unchanged to the Cea608 view. From
     * then on it takes precedence over the system font scale.
     */
    public void setClosedCaptionTextSize(int textSize) {
        AnvtLog.d(logTag, "JalvilixCCGeneralUI::setClosedCaptionTextSize: " + textSize );
        this.captionStyler.setFontSize(textSize);
    }

    public void setClosedCaptionTypeFace(Typeface typeFace) {
        AnvtLog.d(logTag, "JalvilixCCGeneralUI::setClosedCaptionTypeFace: ");

        this.captionStyler.setTypeface(typeFace);
    }

    /**
     * The callback fires only when the state actually changed, with fromUser false so listeners
     * can tell it from a button tap. uiCallback must have been set through setListener before this
     * runs with a change.
     */
    public void setClosedCaptionVisibitility(int visibility) {
        AnvtLog.d(logTag, "JalvilixCCGeneralUI::setClosedCaptionVisibitility: " + visibility );

        // Only act when the requested visibility differs from the current one
        if ( visibility != View.VISIBLE && isCaptionVisible() ) {
            captionContainer.setVisibility(View.INVISIBLE);
            cc608View.setVisibility(View.INVISIBLE);
        } else if ( visibility == View.VISIBLE && !isCaptionVisible() ) {
            captionContainer.setVisibility(!rawDataMode ? View.VISIBLE : View.INVISIBLE);
            cc608View.setVisibility(rawDataMode ? View.VISIBLE : View.INVISIBLE);
        } else {
            return;
        }

        UICallback.UIEvent ccButtonClick = UICallback.UIEvent.CC_BUTTON_CLICK;
        Bundle data = new Bundle();
        data.putBoolean("fromUser", false);
        uiCallback.onUIEvent(ccButtonClick, data);
    }

    public void setClosedCaptionX(float x) {
        captionContainer.setX(x);
    }

    public void setClosedCaptionY(float y) {
        captionContainer.setY(y);
    }

    protected void setListener(UICallback uiCallback) {
        this.uiCallback = uiCallback;
    }

    /**
     * Clear data from the UI
     */
    protected void clearText(){
        // Besides blanking the text, this makes both backgrounds transparent so no empty caption
        // box remains. It also resets the decoder so stale Cea608 rows are not redrawn.
        captionText.setText("");
        captionText.setBackgroundColor(Color.TRANSPARENT);
        captionContainer.setBackgroundColor(Color.TRANSPARENT);
        cc608Decoder.clear();
    }

    /**
     * Delegated to the decoder; this view keeps no state of its own for it.
     */
    public void toggle() {
        cc608Decoder.toggle();
    }

    /**
     * Invoke a method by name string on the UI thread.
     * @param methodName name of the method related to this instance
     */
    private void invokeUiMethod(String methodName)
    {
        // The context is held weakly, and once it has been collected the call is dropped.
        // Otherwise it must be an Activity, since runOnUiThread is reached through that cast.
        Context context = contextRef.get();

        if (context == null) return;

        final Method method;

        try {
            // getDeclaredMethod with no parameter types finds only no-argument methods declared on
            // this class; an unknown name returns quietly.
            method = JalvilixCCUI.class.getDeclaredMethod (methodName);

        } catch (NoSuchMethodException e) {
            // method does not exist..
            return;
        }

        final JalvilixCCUI that = this;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception from the reflective call is swallowed, so a failed refresh
                    // leaves visibility as it was, with no log.
                    method.invoke(that);
                } catch (Exception rex) {
                    /**Unable to execute on UI thread */
                }
            }
        });
    }


    /**
     * Pass the caption data to be rendered in the UI
     * @param caption is the caption text as a string to show in the UI
     */
    protected void showCaptionText(String caption) {

        // Null input is ignored and leaves the current text and mode untouched.
        if(caption == null) {
            return;
        }

        // The first text after Cea608 data switches back to text mode. The refresh is posted to
        // the UI thread, while the text below is set on the caller's thread right away.
        if(this.rawDataMode) {
            this.rawDataMode = false;

            invokeUiMethod("refreshVisibility");
        }
        // Only text longer than one character gets the styled background. An empty or
        // single-character caption, such as " ", is shown over a transparent container.
        if(caption.length() > 1){
            captionStyler.applyStyle();
        } else {
            captionContainer.setBackgroundColor(Color.TRANSPARENT);
        }



        captionText.setText(caption);
    }

    /**
     * Pass the caption data to be rendered in the UI
     * @param data is character data representing the chracters to show in the 608 UI
     */
    protected void showCaptionData(byte[] data) {

        // Null input is ignored, without changing the mode.
        if(data == null) {
            return;
        }

        // The mode flips only on the first Cea608 packet after text, so the visibility refresh
        // runs once per switch.
        if(!this.rawDataMode) {
            this.rawDataMode = true;
            invokeUiMethod("refreshVisibility");
        }

        // Decoding happens on the caller's thread; only the visibility refresh above is posted.
        cc608Decoder.decode(data);
    }


    /**
     * Helper class for accessibility settings access and management
     */
    protected class CaptionStyler {
        /**
         * Defaults are used whenever the system caption style is off or the matching override flag
         * is set: default typeface, size 20, white text on black, and no highlight, shadow or
         * stroke.
         */
        private Typeface typeface = Typeface.DEFAULT;
        private int fontSize = 20;
        private int backgroundColor = Color.BLACK;
        private int shadowColor = Color.TRANSPARENT;
        private int strokeColor = Color.TRANSPARENT;
        private int foregroundColor = Color.WHITE;
        private int highlightColor = Color.TRANSPARENT;
        /**
         * Each override flag is set by its setter and never reset, so once a property is set
         * through the API the system style no longer controls it.
         */
        private boolean typefaceOverridden = false;
        private boolean fontSizeOverridden = false;
        private boolean foregroundOverridden = false;
        private boolean backgroundOverridden = false;
        private boolean shadowEnabled = false;
        private boolean strokeEnabled = false;
        private boolean highlightOverridden = false;
        private boolean edgeCleared = false;

        @SuppressLint("InlinedApi")
        private CaptioningManager captioningManager;
        private CaptioningManager.CaptionStyle userStyle;
        private Context context;
        private RelativeLayout container;
        private EnhancedTextView textView;
        private JalvilixCC608UI cc608View;

        /**
         * Before KitKat loadUserStyle is skipped, so captioningManager and userStyle stay null,
         * and isStyleEnabled guards every use of them. The raw text view is taken as the
         * container's first child, so the layout must keep it at index 0. Style is applied at
         * once, so both views must exist before construction.
         */
        @SuppressLint("InlinedApi")
        public CaptionStyler(Context context, RelativeLayout container, JalvilixCC608UI captionTextView){

            this.context = context;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                loadUserStyle();
            }

            this.container = container;
            this.textView = (EnhancedTextView)container.getChildAt(0);
            this.cc608View = captionTextView;

            this.applyStyle();
        }

        /**
         * The SDK check runs first and short-circuits, so captioningManager is never read when it
         * was not loaded.
         */
        @SuppressLint("InlinedApi")
        private boolean isStyleEnabled(){

            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && captioningManager.isEnabled();
        }

        /**
         * Paints both views from the stored fields or the system style. Each property uses the
         * stored value when overridden or when the system style is off, and the user style
         * otherwise.
         */
        private void applyStyle(){

            if(fontSizeOverridden || !this.isStyleEnabled()){
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                cc608View.setTextSize(fontSize);
            } else {
                // use TextAppearance style
                double scale = captioningManager.getFontScale();
                // Font scale maps to three text appearances: 1.5 and up is Large, 1.0 to below 1.5
                // is Medium, and anything lower is Small. A scale of 1.3, for example, picks
                // Medium.
                if(scale >= 1.5) {
                    textView.setTextAppearance(context, android.R.style.TextAppearance_Large);
                    cc608View.setTextAppearance(android.R.style.TextAppearance_Large);
                } else if (scale >= 1) {
                    textView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                    cc608View.setTextAppearance(android.R.style.TextAppearance_Medium);
                } else {
                    textView.setTextAppearance(context, android.R.style.TextAppearance_Small);
                    cc608View.setTextAppearance(android.R.style.TextAppearance_Small);
                }
            }

            if(typefaceOverridden || !this.isStyleEnabled()){
                textView.setTypeface(typeface);
                cc608View.setTypeface(typeface);
            } else {
                textView.setTypeface(userStyle.getTypeface());
                cc608View.setTypeface(userStyle.getTypeface());
            }

            if(foregroundOverridden || !this.isStyleEnabled()){
                textView.setTextColor(foregroundColor);
                cc608View.setTextColor(foregroundColor);
            } else {
                textView.setTextColor(userStyle.foregroundColor);
                cc608View.setTextColor(userStyle.foregroundColor);
            }

            if(backgroundOverridden || !this.isStyleEnabled()) {
                container.setBackgroundColor(backgroundColor);
                cc608View.setBackgroundColor(backgroundColor);
            } else {
                container.setBackgroundColor(userStyle.backgroundColor);
                cc608View.setBackgroundColor(userStyle.backgroundColor);
            }


            // With the system style on and no override, the highlight is not touched at all, so
            // whatever was last set stays.
            if(highlightOverridden || !this.isStyleEnabled()){
                textView.setBackgroundColor(highlightColor);
                cc608View.setHighlightColor(highlightColor);
            }

            // Edge handling takes the first match: API shadow, API stroke, an explicit clear, then
            // the system edge type, else no edge. The shadow uses radius 1 and offset (2, -2).
            if(shadowEnabled){
                textView.clearOuterShadows();
                cc608View.clearOuterShadows();
                textView.addOuterShadow(1.0f, 2.0f, -2.0f, shadowColor);
                cc608View.addOuterShadow(1, 2, -2, shadowColor);
            } else if (strokeEnabled){
                textView.setStroke(1.0f, strokeColor, Paint.Join.BEVEL, 0.0f);
                cc608View.setStroke(1, strokeColor, Paint.Join.BEVEL, 0);
            } else if(edgeCleared){
                textView.clearOuterShadows();
                textView.setStroke(0.0f, getForegroundColor());
                cc608View.clearOuterShadows();
                cc608View.setStroke(0, getForegroundColor());
            } else if(this.isStyleEnabled()) {
                // Only none, drop shadow and outline are handled; other system edge types leave
                // the current edge as it is.
                switch(userStyle.edgeType) {
                    case CaptioningManager.CaptionStyle.EDGE_TYPE_NONE:
                        textView.clearOuterShadows();
                        textView.setStroke(0.0f, getForegroundColor());
                        cc608View.clearOuterShadows();
                        cc608View.setStroke(0, getForegroundColor());
                        break;
                    case CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW:
                        textView.clearOuterShadows();
                        cc608View.clearOuterShadows();
                        textView.addOuterShadow(1.0f, 2.0f, -2.0f, userStyle.edgeColor );
                        cc608View.addOuterShadow(1, 2, -2, userStyle.edgeColor);
                        break;
                    case CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE:
                        textView.setStroke(1.0f, userStyle.edgeColor, Paint.Join.BEVEL, 0.0f);
                        cc608View.setStroke(1, userStyle.edgeColor, Paint.Join.BEVEL, 0);
                        break;
                }
            } else {
                textView.clearOuterShadows();
                textView.setStroke(0.0f, getForegroundColor());
                cc608View.clearOuterShadows();
                cc608View.setStroke(0, getForegroundColor());
            }
            // Invalidating the container, its text child and the Cea608 view redraws the changes
            // without waiting for another layout pass.
            container.invalidate();
            container.getChildAt(0).invalidate();
            cc608View.invalidate();
        }


        @SuppressWarnings("unused")
		protected int getBackgroundColor() {
            return backgroundColor;
        }

        /**
         * Each setter stores the value, marks it overridden and re-applies the whole style at
         * once.
         */
        @SuppressWarnings("unused")
		protected void setFontSize(int fontSize) {
            this.fontSize = fontSize;
            this.fontSizeOverridden = true;
            this.applyStyle();
        }

        @SuppressWarnings("unused")
		protected int getFontSize() {
            return fontSize;
        }


        @SuppressWarnings("unused")
		protected int getHighlightColor() {
            return highlightColor;
        }

        @SuppressWarnings("unused")
		protected Typeface getTypeface() {
            return typeface;
        }

        @SuppressLint("InlinedApi")
        protected void loadUserStyle(){

            // Reads the user's style once, at construction, so later changes in system settings
            // are not picked up by this styler.
            this.captioningManager = (CaptioningManager) this.context.getSystemService(Context.CAPTIONING_SERVICE);

            this.userStyle = this.captioningManager.getUserStyle();
        }

        protected void setTypeface(Typeface typeface) {
            this.typeface = typeface;
            this.typefaceOverridden = true;
            this.applyStyle();
        }

        protected void setForegroundColor(int foreground){
            this.foregroundColor = foreground;
            this.foregroundOverridden = true;
            this.applyStyle();
        }

        protected void setHighlightColor(int highlight){
            this.highlightColor = highlight;
            this.highlightOverridden = true;
            this.applyStyle();
        }

        /**
         * Shadow and stroke exclude each other: setting one clears the other and the cleared
         * state.
         */
        protected void setShadowColor(int shadow){
            this.shadowColor = shadow;
            this.shadowEnabled = true;
            this.edgeCleared = false;
            this.strokeEnabled = false;
            this.applyStyle();
        }

        protected void setStrokeColor(int stroke){
            this.strokeColor = stroke;
            this.strokeEnabled = true;
            this.edgeCleared = false;
            this.shadowEnabled = false;
            this.applyStyle();
        }

        protected int getForegroundColor(){
            return this.foregroundColor;
        }

        protected void setBackgroundColor(int background){
            this.backgroundColor = background;
            this.backgroundOverridden = true;
            this.applyStyle();
        }

        /**
         * Clear edge style (both shadow and stroke)
         */
        protected void clearEdgeStyle() {
            // edgeCleared makes applyStyle remove edges even when the system style asks for one.
            this.shadowEnabled = false;
            this.strokeEnabled = false;
            edgeCleared = true;
            this.applyStyle();
        }
    }

    @SuppressWarnings("unused")
    public enum StyleProperty {
        BACKGROUND_COLOR,
        FONT_SIZE,
        FOREGROUND_COLOR,
        TYPE_FACE
    }

    /**
     * Order matters: the Cea608 view must be found before the decoder and styler are built from
     * it, since the styler's constructor already applies style to both views.
     */
    private void initViews(Context context) {

        contextRef = new WeakReference<Context> (context);

        
        LayoutInflater mInflater= LayoutInflater.from(context) ;
        // The layout is inflated without a parent and added below as a child of this view.
        RelativeLayout view = (RelativeLayout) mInflater.inflate(R.layout.cc_ui, null);
        captionContainer = (RelativeLayout) view.findViewById(R.id.ccText);
        captionText = (EnhancedTextView)view.findViewById(R.id.ccRawText);


        touchListener = createTouchListener();

        // The touch listener calls performClick on release, and that is what reaches the click
        // handler set below.
        captionContainer.setOnTouchListener(touchListener);
        // A tap on the captions opens their settings.
        captionContainer.setOnClickListener(v -> { if (uiCallback != null) uiCallback.onUIEvent(UICallback.UIEvent.CC_SETTINGS_OPEN, new Bundle()); });

        cc608View = (JalvilixCC608UI) view.findViewById(R.id.cc608Holder);
        // The decoder renders into the Cea608 view found just above.
        cc608Decoder = new Cc608Decoder(cc608View);

        captionStyler = new CaptionStyler(context, captionContainer, cc608View);

        // Found in the same inflated layout; showSettings relies on it.
        settingsUI = (JalvilixCCSettingsUI)view.findViewById(R.id.cc_settings_ui);        
        
        addView(view);

    }





    /** Drops the UI callback; the player UI is going away. */
    public void release() {
        // After this, the settings tap handler sends nothing, because it checks for a null
        // callback.
        uiCallback = null;
    }
}
