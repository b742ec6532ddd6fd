package com.belravel.common.android.fragment;

import android.os.Build;
import android.text.TextUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.bus.events.ModeUpdateRxEvent;
import com.belravel.common.android.mode.Mode;
import com.belravel.common.android.mode.ModeManager;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.RxBus;

import rx.functions.Action1;

@Deprecated
public class ModeSwitcherFragment extends Fragment implements View.OnClickListener, Action1<ModeUpdateRxEvent> {

    public static int RESOURCE_LAYOUT_ID_MODE_SWITCHER_LAYOUT;
    public static int RESOURCE_LAYOUT_ID_MODE_SWITCHER_INSIDE_CONTAINER_LAYOUT;
    public static int RESOURCE_LAYOUT_ID_MODE_SWITCHER_ITEM_LAYOUT;

    private static final String TAG = "ModeSwitcherFragment";
    private boolean contentsLoaded;

    public ModeSwitcherFragment(){}

    /** Creates a new instance of the Mode Switcher Fragment */
    public static ModeSwitcherFragment newInstance () {
        ModeSwitcherFragment msFragment = new ModeSwitcherFragment();
        return msFragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.setUserVisibleHint(false);
        // Registers for mode updates so the switcher can build its icons once modes arrive, if
        // they were not ready when the view was created.
        RxBus.getNamedInstance("MODE_UPDATE_BUS").register(ModeUpdateRxEvent.class, this);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(RESOURCE_LAYOUT_ID_MODE_SWITCHER_LAYOUT, container, false);
        // Reset on each new view so a recreated view gets its icons rebuilt instead of staying
        // empty.
        contentsLoaded = false;

        generateViews(view);

        return view;
    }

    /**
     * Synchronized because both view creation and the bus callback call this; contentsLoaded keeps
     * the container from being filled twice.
     */
    private synchronized void generateViews(View view) {

        if(view != null && getActivity() instanceof YinzMenuActivity && getActivity() != null) {

            YinzMenuActivity mainActivity = (YinzMenuActivity) getActivity();
            ViewGroup switcherContainer = view.findViewById(RESOURCE_LAYOUT_ID_MODE_SWITCHER_INSIDE_CONTAINER_LAYOUT);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // With no modes the loop never runs, contentsLoaded stays false, and the next mode
            // update tries again.
            if (isAdded() && switcherContainer != null && !contentsLoaded) {
                switcherContainer.removeAllViews();

                for (Mode mode : ModeManager.getModes()) {

                   {contentsLoaded = true;

                    ImageView modeSwitcherItem = (ImageView) inflater.inflate(RESOURCE_LAYOUT_ID_MODE_SWITCHER_ITEM_LAYOUT, switcherContainer, false);

                    if (!TextUtils.isEmpty(mode.getTitlebarLogoUrl()))
                        Picasso.get().load(mode.getTitlebarLogoUrl()).into(modeSwitcherItem);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        {
                            // Generated ids avoid clashes; older platforms fall back to the mode
                            // id hash, which can collide.
                            modeSwitcherItem.setId(View.generateViewId());
                        }
                        else {
                            modeSwitcherItem.setId(mode.getId().hashCode());
                        }
                    // The tag holds the Mode that onClick switches to.
                    modeSwitcherItem.setTag(mode);
                    modeSwitcherItem.setOnClickListener(this); // this is switching the modes
                    switcherContainer.addView(modeSwitcherItem); }

                    // TODO: Use a check from one of the other modes to see if the mode icons have been loaded yet, and if not, show
                    // TODO: some sort of loading state indicator?
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Views without a Mode tag are ignored.
        if (v.getTag() != null) {
            ModeManager.setCurrentMode((Mode) v.getTag());
        }
    }

    @Override
    public void call(ModeUpdateRxEvent event) {

        Log.d(TAG, "rxCall received");

        // If contentsLoaded is false, that means the mode switcher has not yet received the configuration & image icons
        if (!contentsLoaded)
        {
            // getView() may be null before or after the view exists; generateViews does nothing
            // then.
            generateViews(getView());
        }

    }

}
