/*
 * Builds a closed-caption settings panel from two color spinners, three radio groups and two seek
 * bars, and forwards each user choice to the caption view held in ccUiRef. setPlayerUI has to be
 * called before the user touches any control, because every handler dereferences that reference.
 * One class listens to all three widget kinds, and each callback tells its source apart by
 * comparing view ids. Colors are passed on as "#" plus the hex of the ARGB int, font sizes as
 * fixed numbers, and opacities as raw seek bar progress once the thumb is released.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class JalvilixCCConfigUI extends LinearLayout implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Kept as fields so onCheckedChanged and onStopTrackingTouch can match an incoming widget by
     * its id.
     */
    private RadioGroup fontGroup, edgeGroup, fontSizeGroup;
    private SeekBar highlightOpacitySeekBar, backgroundOpacitySeekBar;

    /**
     * Weak, so this panel alone does not keep the caption view reachable.
     */
    private WeakReference<JalvilixCCUI> ccUiRef;

    /**
     * A position in this array equals the position in the text color spinner, so onItemSelected
     * indexes it directly.
     */
    private int[] textColors = new int[] { Color.WHITE, Color.BLUE, Color.RED, Color.DKGRAY,
        Color.CYAN, Color.MAGENTA };

    /**
     * A position here equals the position in the background spinner; the spinner's list is sized
     * from this array.
     */
    private int[] backgroundColors = new int[] { Color.BLACK, Color.RED, Color.BLUE,
        Color.GREEN, Color.YELLOW, Color.MAGENTA };

    private static final String TAG = JalvilixCCConfigUI.class.getSimpleName();

    public JalvilixCCConfigUI(Context context) {
        super(context);
        inflateLayout(context);
    }

    public JalvilixCCConfigUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public JalvilixCCConfigUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    public JalvilixCCConfigUI(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(context);
    }
    private void inflateLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.cc_settings, null);

        addView(mainLayout);

        // Looked up on this view rather than on mainLayout, which only finds the spinner because
        // mainLayout was added just above.
        Spinner bgColorSpinner = (Spinner) findViewById(R.id.bgSpinner);


        // One empty label per color: the adapter paints each entry with its color, so entries
        // carry no text, and the list length must match backgroundColors for the positions to line
        // up.
        List<String> bgList = new ArrayList<>();
        for (int i = 0; i < backgroundColors.length; ++i) {
            bgList.add("");
        }

        ArrayAdapter<String> adapter = new ColorSpinnerAdapter(context, android.R.layout.simple_spinner_item, bgList, backgroundColors);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bgColorSpinner.setAdapter(adapter);
        bgColorSpinner.setOnItemSelectedListener(this);

        List<String> txtList = new ArrayList<>();
        for (int i = 0; i < textColors.length; ++i) {
            txtList.add("");
        }

        // Built the same way as the background spinner, with one empty label per entry in
        // textColors.
        Spinner txtColorSpinner = (Spinner) findViewById(R.id.txtSpinner);

        ArrayAdapter<String> txtAdapter = new ColorSpinnerAdapter(context, android.R.layout.simple_spinner_item, txtList, textColors);
        txtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        txtColorSpinner.setAdapter(txtAdapter);
        txtColorSpinner.setOnItemSelectedListener(this);

        fontGroup = (RadioGroup) mainLayout.findViewById(R.id.fontSelection);
        fontGroup.setOnCheckedChangeListener(this);

        edgeGroup = (RadioGroup) mainLayout.findViewById(R.id.edgeSelection);
        edgeGroup.setOnCheckedChangeListener(this);

        fontSizeGroup = (RadioGroup) mainLayout.findViewById(R.id.fontSizeSelection);
        fontSizeGroup.setOnCheckedChangeListener(this);

        highlightOpacitySeekBar = (SeekBar) mainLayout.findViewById(R.id.opacitySeekbar);
        highlightOpacitySeekBar.setOnSeekBarChangeListener(this);

        backgroundOpacitySeekBar = (SeekBar) mainLayout.findViewById(R.id.backgroundOpacitySeeker);
        backgroundOpacitySeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Each group matches the checked id against its own buttons, and an id that matches none of
     * them leads to no call; every edge style is sent with black as the edge color.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(group.getId() == fontGroup.getId()) {
            if (checkedId == R.id.Serif)
                ccUiRef.get().setClosedCaptionTypeFace(Typeface.SERIF);
            if (checkedId == R.id.SansSerif)
                ccUiRef.get().setClosedCaptionTypeFace(Typeface.SANS_SERIF);
            if (checkedId == R.id.Monospace)
                ccUiRef.get().setClosedCaptionTypeFace(Typeface.MONOSPACE);
        } else if( group.getId() == edgeGroup.getId() ) {
            if (checkedId == R.id.None)
                ccUiRef.get().setClosedCaptionEdgeStyle(JalvilixPlayerUI.ClosedCaptionEdgeType.NONE, "black");
            if (checkedId == R.id.Uniform)
                ccUiRef.get().setClosedCaptionEdgeStyle(JalvilixPlayerUI.ClosedCaptionEdgeType.UNIFORM, "black");
            if (checkedId == R.id.Shadow)
                ccUiRef.get().setClosedCaptionEdgeStyle(JalvilixPlayerUI.ClosedCaptionEdgeType.DROP_SHADOW, "black");
        } else if( group.getId() == fontSizeGroup.getId() ) {
            // Sizes 10, 20 and 30 end up in the small, medium and large bands used by
            // JalvilixCC608UI.setTextSize.
            if ( checkedId == R.id.small_font)
                ccUiRef.get().setClosedCaptionTextSize(10);
            if ( checkedId == R.id.medium_font)
                ccUiRef.get().setClosedCaptionTextSize(20);
            if ( checkedId == R.id.largefont)
                ccUiRef.get().setClosedCaptionTextSize(30);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(parent.getId() == R.id.txtSpinner) {
            // Example: Color.WHITE is 0xFFFFFFFF, so the caption view receives "#ffffffff"; every
            // listed color has a full alpha byte, so the hex always has eight digits.
            ccUiRef.get().setClosedCaptionTextColor("#" + Integer.toHexString(textColors[position]));
        } else if(parent.getId() == R.id.bgSpinner) {
            ccUiRef.get().setClosedCaptionBackgroundColor("#" + Integer.toHexString(backgroundColors[position]));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Empty, so dragging alone changes nothing; the value is applied once, in onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is passed through unscaled, so its range is whatever maximum the layout gives
        // each seek bar.
        if( seekBar.getId() == highlightOpacitySeekBar.getId()) {
            AnvtLog.e("ccdebug", "setting highlight Opacity");
            ccUiRef.get().setClosedCaptionTextOpacity(highlightOpacitySeekBar.getProgress());
        } else if(seekBar.getId() == backgroundOpacitySeekBar.getId()){
            AnvtLog.e("ccdebug", "setting background Opacity");
            ccUiRef.get().setClosedCaptionBackgroundOpacity(backgroundOpacitySeekBar.getProgress());
        }
    }

    /**
     * Stores only the player's caption view, not the player, and must run before any listener
     * fires.
     */
    public void setPlayerUI(JalvilixPlayerUI playerUi) {
        ccUiRef = new WeakReference<>(playerUi.ccView);
    }

    /**
     * Shows each color as a swatch: both the closed spinner and its drop-down rows take the color
     * at their position as background.
     */
    private class ColorSpinnerAdapter extends ArrayAdapter<String> {

        int[] colors = null;

        public ColorSpinnerAdapter(Context context, int textViewResourceId, List<String> list, int[] colors) {
            super(context, textViewResourceId, list);
            this.colors = colors;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = super.getDropDownView(position, convertView, parent);
            // Positions beyond the color array keep the default row look.
            if(colors != null & colors.length > position) {
                view.setBackgroundColor(colors[position]);
                view.invalidate();
            }
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            if(colors != null & colors.length > position) {
                view.setBackgroundColor(colors[position]);
                view.invalidate();
            }
            return view;
        }
    }

}
