/*
 * Base fragment for screens that react to CUE data. While attached, it forces the host activity
 * into portrait, and on detach it restores the earlier requested orientation unless the activity
 * is finishing. The CUEDataViewModel is scoped to the activity, so all these fragments share one
 * data source. Its LiveData is observed against the view lifecycle: non-null data goes to
 * onCUEDataUpdate and marks the fragment ready, while null data shows a generic error snackbar.
 * The toolbar is set up in onViewCreated, and the title is applied in onResume.
 */
package com.selrodor.live.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.selrodor.live.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.google.android.material.snackbar.Snackbar;

public abstract class CueDataFragment extends Fragment implements BackPressHandler {
    private static final boolean DEBUG = false;
    private static final String TAG = "CUEDataFragment";

    public static final String ARG_CUE_ENABLE_NAVIGATION_MENU = "arg:enable_navigation_menu";

    private Activity mActivity;

    private int mRequestedOrientation;

    /**
     * Set to true after the first non-null data has been handled; null data never sets it back to
     * false.
     */
    private boolean mIsReady = false;

    private final Observer<CUEData> mCueDataObserver = new Observer<CUEData>() {
        @Override
        public void onChanged(final CUEData data) {
            if (data != null) {
                // mIsReady is raised only after this returns, so isDataReady is still false during
                // the first update.
                onCUEDataUpdate(data);

                mIsReady = true;
            } else {
                displayGenericErrorMessage();
            }
        }
    };

    private CUEDataViewModel mCueDataViewModel;

    protected void displayErrorMessage(String message) {
        final View view = getView();
        // With no view attached, the message is dropped silently.
        if (view == null) {
            return;
        }
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    protected void displayGenericErrorMessage() {
        displayErrorMessage(getString(R.string.cue_generic_error_message));
    }

    protected CUEDataViewModel getCueDataViewModel() {
        return mCueDataViewModel;
    }

    protected int getTitle() {
        return R.string.cue_app_name;
    }

    protected boolean hasNavigationMenu() {
        final Bundle arguments = getArguments();

        // Missing arguments or a missing flag both mean no navigation menu.
        return arguments != null && arguments.getBoolean(ARG_CUE_ENABLE_NAVIGATION_MENU, false);
    }

    protected void initToolbar(View view) {
        final Toolbar toolbar = view.findViewById(R.id.toolbar);

        // The toolbar becomes the support action bar only when the host is an AppCompatActivity.
        if (mActivity instanceof AppCompatActivity) {
            ((AppCompatActivity) mActivity).setSupportActionBar(toolbar);
        }

        // With the flag set, the action bar gets the menu icon; otherwise the toolbar is hidden,
        // if the layout has one.
        if (hasNavigationMenu()) {
            final ActionBar actionBar = SupportFragmentUtils.getActionBar(this);
            if (actionBar != null) {
                prepareActionBar(actionBar);
            }
        } else if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    public boolean isDataReady() {
        return mIsReady;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = requireActivity();

        // Scoped to the activity rather than the fragment, so the same ViewModel instance is
        // shared across these fragments.
        mCueDataViewModel = ViewModelProviders.of(activity).get(CUEDataViewModel.class);
        // The observer is bound to the view lifecycle owner, so updates stop when the view is
        // destroyed.
        LiveDataUtils.reObserve(mCueDataViewModel.getCueData(), getViewLifecycleOwner(), mCueDataObserver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity.
        mActivity = (Activity) context;

        // Saves the current orientation request before forcing portrait, so onDetach can restore
        // it.
        mRequestedOrientation = mActivity.getRequestedOrientation();
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, meaning the back press is not consumed; subclasses override this to
        // handle it.
        return false;
    }

    @Override
    public void onDetach() {
        // A finishing activity is not given back its earlier orientation.
        if (!mActivity.isFinishing()) {
            mActivity.setRequestedOrientation(mRequestedOrientation);
        }
        // Drops the activity reference once detached.
        mActivity = null;

        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        final ActionBar actionBar = SupportFragmentUtils.getActionBar(this);

        if (actionBar != null) {
            actionBar.setTitle(getTitle());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
    }

    protected void onCUEDataUpdate(CUEData data) {
        // Stub
    }

    protected void prepareActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.cue_menu);
    }

    /**
     * An opaque bar uses cue_menu; otherwise it uses cue_menu_dark.
     */
    protected void setActionBarMode(boolean opaque) {
        final ActionBar actionBar = SupportFragmentUtils.getActionBar(this);
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(opaque ? R.drawable.cue_menu : R.drawable.cue_menu_dark);
        }
    }
}
