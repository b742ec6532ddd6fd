/*
 * Hosts the CUE screens in a child container under one tag and routes tones to them.
 * onActivityCreated creates the broadcast lifecycle, a CUEController bound to the activity and the
 * CUEFragmentManager helper. It then observes the activity-scoped data and tone view models and
 * shows either the light show or onboarding, depending on permission state. Each data change
 * replays a one-time deep-link trigger as a tone, and each tone goes through dispatchTriggerTone
 * and then CUEFragmentManager to pick the next child. Options are read from the fragment arguments
 * first and from the activity intent extras second.
 */
package com.selrodor.live;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.selrodor.live.broadcast.CUEBroadcastLifecycle;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUEOnboardingFragment;
import com.selrodor.live.fragments.CueDataFragment;
import com.selrodor.live.fragments.PlaybackFragment;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.audio.PermissionState;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

/**
 * Main fragment containing all CUE views
 */
public class CUEFragment extends Fragment implements CUEPermissionController, CUEControllerHolder {

    private static final String TAG = "CUEFragment";
    private static final boolean DEBUG = false;

    public static final String ARG_IGNORE_TRIVIA_WINNER_PRIZE = "arg:ignore_trivia_winner_prize";
    public static final String ARG_IGNORE_TRIVIA_LOSER_PRIZE = "arg:ignore_trivia_loser_prize";
    /**
     * dumpDeepLinkTrigger removes this entry once it has read it.
     */
    public static final String ARG_CUE_TRIGGER = "arg:trigger";
    public static final String ARG_CUE_API_KEY = "arg:api_key";

    /**
     * Used when the navigation flag is absent from both the arguments and the intent.
     */
    private static final boolean DEFAULT_HAS_NAVIGATION_MENU = true;

    /**
     * Every child shown through switchFragment goes into the container under this tag, so looking
     * it up returns the current main screen.
     */
    private static final String MAIN_FRAGMENT_TAG = "cue-main";

    private CUEController mCUEController;
    private CUEFragmentManager mCUEFragmentManager;

    private CUEBroadcastLifecycle mBroadcastLifecycle;

    private CUEToneViewModel mToneViewModel;

    /**
     * Reads and removes the trigger so it fires at most once from each source. If the arguments
     * lack the key, the intent branch runs and removes the extra even when it is absent, returning
     * null in that case.
     */
    private String dumpDeepLinkTrigger() {
        final Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(ARG_CUE_TRIGGER)) {
            final String trigger = bundle.getString(ARG_CUE_TRIGGER);
            bundle.remove(ARG_CUE_TRIGGER);
            return trigger;
        }
        final Bundle extras = requireActivity().getIntent().getExtras();
        if (extras != null) {
            final String trigger = extras.getString(ARG_CUE_TRIGGER);
            requireActivity().getIntent().removeExtra(ARG_CUE_TRIGGER);
            return trigger;
        }
        return null;
    }

    /**
     * Same precedence as the trigger lookup, but nothing is removed. A key present in the
     * arguments with a null value returns null without consulting the intent.
     */
    private String getApiKey() {
        final Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(ARG_CUE_API_KEY)) {
            return bundle.getString(ARG_CUE_API_KEY);
        }
        final Bundle extras = requireActivity().getIntent().getExtras();
        if (extras != null) {
            return extras.getString(ARG_CUE_API_KEY);
        }
        return null;
    }

    /**
     * Example: no intent extras gives true; extras without the key give the default true; only an
     * explicit false disables the menu.
     */
    private boolean hasNavigationMenu() {
        final Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("arg:enable_navigation_menu")) {
            return bundle.getBoolean("arg:enable_navigation_menu", DEFAULT_HAS_NAVIGATION_MENU);
        }
        final Bundle extras = requireActivity().getIntent().getExtras();
        return extras == null || extras.getBoolean(
                "arg:enable_navigation_menu",
                DEFAULT_HAS_NAVIGATION_MENU
        );
    }

    /**
     * A null or empty trigger does nothing.
     */
    private void triggerDeepLink() {
        final String trigger = dumpDeepLinkTrigger();
        if (TextUtils.isEmpty(trigger)) {
            return;
        }
        mToneViewModel.processTone(trigger);
    }

    /**
     * Fires on every non-null data emission. Because the trigger is removed on first read, later
     * emissions find nothing to replay.
     */
    private final Observer<CUEData> mCueDataObserver = new Observer<CUEData>() {
        @Override
        public void onChanged(final CUEData data) {
            if (data != null) {
                triggerDeepLink();
            }
        }
    };

    /**
     * Checks run in order: a running playback may swallow the tone, a detached fragment ignores
     * it, and a null from the manager means the tone was absorbed by the current screen or
     * ignored.
     */
    private void triggerTone(final CUETone tone) {
        if (dispatchTriggerTone(tone)) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        final Fragment fragment = mCUEFragmentManager.triggerTone(tone);
        if (fragment == null) {
            return;
        }
        // Per CUEFragmentManager's mapping, types 3, 1 and 4 (selfie, UPN, trivia) switch with
        // animation, while the light show type does not.
        switchFragment(fragment, tone.getType() == 3
                || tone.getType() == 1
                || tone.getType() == 4);
    }

    /**
     * Swallows the tone only when it is not forced and the main child is a PlaybackFragment that
     * reports running. It is protected, so subclasses can change this rule.
     */
    protected boolean dispatchTriggerTone(final CUETone tone) {
        if (tone.isForced()) {
            return false;
        }
        final Fragment currentFragment = getChildFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        if (currentFragment instanceof PlaybackFragment) {
            return ((PlaybackFragment) currentFragment).isRunning();
        }
        return false;
    }

    /**
     * Observed against the activity lifecycle, so tones can arrive while this fragment is
     * detached, which triggerTone guards with isAdded.
     */
    private final Observer<CUETone> mToneObserver = new Observer<CUETone>() {
        @Override
        public void onChanged(CUETone tone) {
            if (tone != null) {
                triggerTone(tone);
            }
        }
    };

    /**
     * @return True if tag main contents are fully loaded.
     */
    public boolean isDataReady() {
        // False whenever the main child is not a CueDataFragment, including when nothing is shown
        // yet.
        final Fragment fragment = getChildFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG);
        if (fragment instanceof CueDataFragment) {
            return ((CueDataFragment) fragment).isDataReady();
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentActivity activity = requireActivity();
        mBroadcastLifecycle = new CUEBroadcastLifecycle(activity.getApplicationContext());
        // Passing the activity makes it the controller's lifecycle and view-model store owner, and
        // this fragment serves as its permission controller. The api key may be null.
        mCUEController = new CUEController(activity, this, getApiKey());
        mCUEFragmentManager = new CUEFragmentManager(getChildFragmentManager(), MAIN_FRAGMENT_TAG);
        final CUEDataViewModel dataViewModel = ViewModelProviders.of(activity).get(CUEDataViewModel.class);
        // Data is observed with the view lifecycle owner, so deep links replay only while the view
        // exists.
        LiveDataUtils.reObserve(dataViewModel.getCueData(), getViewLifecycleOwner(), mCueDataObserver);
        mToneViewModel = ViewModelProviders.of(activity, new CUEViewModelFactory(
                dataViewModel
        )).get(CUEToneViewModel.class);
        LiveDataUtils.reObserve(mToneViewModel.getTrigger(), activity, mToneObserver);
        // Users who accepted the terms and hold permissions go straight to onEngineReady, which
        // starts the broadcast lifecycle and shows the light show.
        final PermissionState permissionState = PermissionState.create(requireContext());
        // Users who accepted terms and already hold permissions go straight to the light show;
        // everyone else sees onboarding.
        if (permissionState.hasAcceptedTerms() && !permissionState.needsPermissions()) {
            onEngineReady();
        } else {
            switchFragment(CUEOnboardingFragment.newInstance(), false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cue_fragment_main, container, false);
    }

    @Override
    public void onPermissionsAccepted() {
        // With the microphone-screen flag on, listening must start before continuing, and a
        // failure leaves the current screen in place. With the flag off, the light show is shown
        // without starting listening here.
        if (getResources().getBoolean(R.bool.cue_show_microphone_screen) && !mCUEController.startListening()) {
            return;
        }
        onEngineReady();
    }

    /**
     * Called when onboarding is done and engine is ready to receive cue tones.
     */
    public void onEngineReady() {
        // The broadcast lifecycle is started before the light show replaces the current child.
        mBroadcastLifecycle.start();
        switchFragment(CUELightShowFragment.newInstance());
    }

    @Override
    public void requestPermissions(String[] permissions) {
        // Returns early so the visible onboarding screen is not replaced by a new instance.
        if (getChildFragmentManager().findFragmentByTag(MAIN_FRAGMENT_TAG) instanceof CUEOnboardingFragment) {
            // Already on permissions screen
            return;
        }
        switchFragment(CUEOnboardingFragment.newInstance(), false);
    }

    @Override
    public void setMode(int mode) {
        mCUEController.setMode(mode);
    }

    @Override
    public void startToneListening() {
        mCUEController.startListening();
    }

    @Override
    public void stopToneListening() {
        mCUEController.stopListening();
    }

    /**
     * Switch to the given fragment.
     *
     * @param fragment NonNull fragment to switch to.
     */
    public void switchFragment(final Fragment fragment) {
        switchFragment(fragment, false);
    }

    /**
     * Switch to the given fragment.
     *
     * @param fragment NonNull fragment to switch to.
     * @param animate  Passed on to the fragment replacement.
     */
    public void switchFragment(final Fragment fragment, final boolean animate) {
        // Existing arguments are kept and extended. The navigation flag is copied from this
        // fragment's own arguments or the intent into every child.
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle(1);
        }
        args.putBoolean("arg:enable_navigation_menu", hasNavigationMenu());
        fragment.setArguments(args);
        SupportFragmentUtils.replaceFragment(
                getChildFragmentManager(),
                R.id.cue_fragment_container,
                fragment,
                MAIN_FRAGMENT_TAG,
                animate
        );
    }

}
