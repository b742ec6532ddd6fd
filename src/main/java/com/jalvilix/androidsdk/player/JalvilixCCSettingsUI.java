/*
 * Shows a caption style menu on demand and keeps it in two-way sync with a CaptionStyler. show
 * inflates the menu on first use, reads the styler's typeface and font size into the radio group
 * and the font-scale bar, then attaches listeners and adds the menu; hide detaches the listeners
 * and removes it. Because syncing runs before the listeners are attached, the check and
 * setCurrentStep calls made while syncing do not echo back into the styler. Only typeface and
 * font-scale changes reach the styler, since those are the only two widgets that get listeners
 * here.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jalvilix.androidsdk.R;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class JalvilixCCSettingsUI extends RelativeLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, JalvilixSteppedSeekBarUI.StepChangeListener {

    /**
     * Step counts passed to each stepped bar's init; the font bar is later set to steps 0 to 2,
     * which index fontSizes.
     */
    private final int fontSteps = 2;
    private final int opacitySteps = 2;
    private final int backgroundOpacitySteps = 2;

    private JalvilixSteppedSeekBarUI fontScaleSeekBar;
    private JalvilixSteppedSeekBarUI textOpacitySeekBar;
    private JalvilixSteppedSeekBarUI backgroundOpacitySeekBar;

    private RadioGroup typefaceGroup;

    /**
     * typefaces, typefaceNames and typefaceIds are parallel: index i is the i-th radio button of
     * the typeface group.
     */
    private Typeface[] typefaces = new Typeface[]{ Typeface.DEFAULT, Typeface.SERIF, Typeface.SANS_SERIF, Typeface.MONOSPACE };
    private String[] typefaceNames = new String[]{ "Default", "Serif", "Sans Serif", "Monospace" };
    /**
     * Step values for the font bar: step 0 gives 12, step 1 gives 18, step 2 gives 24.
     */
    private int[] fontSizes = new int[] { 12, 18, 24 };
    private ArrayList<Integer> typefaceIds = new ArrayList<>();

    private JalvilixCCUI.CaptionStyler listener;
    private View view;
    private Context context;
    /**
     * Guards initViews, so the menu is inflated and typefaceIds is filled only once; filling it a
     * second time would duplicate the ids.
     */
    private boolean initialized = false;

    public JalvilixCCSettingsUI(Context context) {
        super(context);
        this.context = context;
    }

    public JalvilixCCSettingsUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public JalvilixCCSettingsUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.cc_settings_menu, null);

        typefaceGroup = (RadioGroup) view.findViewById(R.id.typeface);
        typefaceIds.add(R.id.typeface_0);
        typefaceIds.add(R.id.typeface_1);
        typefaceIds.add(R.id.typeface_2);
        typefaceIds.add(R.id.typeface_3);

        fontScaleSeekBar = (JalvilixSteppedSeekBarUI) view.findViewById(R.id.font_scale_seekbar);
        fontScaleSeekBar.init(fontSteps);

        textOpacitySeekBar = (JalvilixSteppedSeekBarUI) view.findViewById(R.id.text_opacity_seekbar);
        textOpacitySeekBar.init(opacitySteps);

        backgroundOpacitySeekBar = (JalvilixSteppedSeekBarUI) view.findViewById(R.id.background_opacity_seekbar);
        backgroundOpacitySeekBar.init(backgroundOpacitySteps);

        ImageView backgroundImageView = (ImageView) view.findViewById(R.id.background_image);
        backgroundImageView.setOnClickListener(this);

        updateTypefaceLabels();

        initialized = true;
    }

    private void updateTypefaceLabels() {
        for (int i = 0; i < typefaces.length; i++) {
            // Assumes the group's first four children are RadioButtons, in the same order as
            // typefaces.
            RadioButton button = (RadioButton) typefaceGroup.getChildAt(i);
            button.setText(typefaceNames[i]);
        }
    }

    private void detachListeners() {
        typefaceGroup.setOnCheckedChangeListener(null);
        fontScaleSeekBar.setOnStepChangeListener(null);
    }

    private void attachListeners() {
        typefaceGroup.setOnCheckedChangeListener(this);
        fontScaleSeekBar.setOnStepChangeListener(this);
    }

    /**
     * If the styler's typeface matches none of the four, no button is checked; a null typeface
     * checks Default.
     */
    private void syncFromSettings() {
        Typeface selectedTypeface = listener.getTypeface();
        if(selectedTypeface != null) {
            for (int i = 0; i < typefaces.length; i++) {
                if (typefaces[i].equals(selectedTypeface)) {
                    typefaceGroup.check(typefaceIds.get(i));
                }
            }
        } else {
            typefaceGroup.check(typefaceIds.get(0));
        }

        // Reverses fontSizes with bands: a size of 20 gives step 1 (18), 30 gives step 2, and
        // anything under 18 gives step 0.
        int fontScaleStep = 0;
        int fontSize = listener.getFontSize();
        if(fontSize >= 24) {
            fontScaleStep = 2;
        } else if(fontSize >= 18) {
            fontScaleStep = 1;
        }

        fontScaleSeekBar.setCurrentStep(fontScaleStep);
    }

    public void hide() {
        // Listeners are removed first, so the menu stops writing to the styler once it is gone.
        detachListeners();
        removeView(view);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int newViewId) {
        if(radioGroup.getId() == typefaceGroup.getId()) {    //typeface changed
            // indexOf turns the checked button id back into its position in typefaces.
            listener.setTypeface(typefaces[typefaceIds.indexOf(newViewId)]);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.background_image) {
            hide();
        }
    }

    @Override
    public void onStepChanged(JalvilixSteppedSeekBarUI stepSeekBar, int step) {
        if(stepSeekBar.getId() == fontScaleSeekBar.getId()) {           // font scale changed
            listener.setFontSize(fontSizes[step]);
        }
    }

    public void show(JalvilixCCUI.CaptionStyler listener) {
        if(!initialized)
            initViews();
        // Stored before syncFromSettings, because syncing reads the current values from this
        // styler.
        this.listener = listener;
        syncFromSettings();
        attachListeners();
        addView(view);
        // Keeps the menu above the other children of this layout.
        view.bringToFront();
    }
}
