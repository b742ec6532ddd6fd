/*
 * Runs the demo page: it turns incoming CUE data into a trigger lookup and plays the trigger when
 * the user presses submit. onCUEDataUpdate passes the data and the demo type from the arguments to
 * the activity-scoped ResolverViewModel. The view model's result reaches mTriggerObserver, which
 * stores the trigger URI and plays the final part of the Lottie animation. When that animation
 * ends, the submit button is enabled and the "ready" texts are shown. A click reports the URI to
 * the host listener, queues the trigger on CUEEngine and briefly disables the button. Transmission
 * is on only between onStart and onStop, and onStop also restores any volume changed for playback.
 */
package com.selrodor.live.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.audio.VolumeUtils;
import com.selrodor.live.viewmodel.ResolverViewModel;

public class CUEDemoTriggerFragment extends CameraFragment {
    /**
     * Time in milliseconds that the submit button stays disabled after a click before
     * mEnableDemoButton runs.
     */
    private static final long BUTTON_DISABLED_DELAY = 1500;

    private static final String BUNDLE_ARG_DEMO_TYPE = "cue:demo_type";

    interface DemoLoadingListener {
        void onDemoLoadingFinished(@Nullable String triggerUri);
    }

    /**
     * Posted on mUiHandler by the submit click, so the button is enabled again on the main thread
     * once BUTTON_DISABLED_DELAY has passed.
     */
    private final Runnable mEnableDemoButton = new Runnable() {
        @Override
        public void run() {
            mDemoSubmitButton.setEnabled(true);
        }
    };

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Volume returned by VolumeUtils.adjustVolumeIfOutOfRange before the demo track plays, or null
     * when there is nothing to restore; onStop consumes it and clears it.
     */
    private Integer mPreviousVolume = null;

    private View mDemoSubmitButton;

    private TextView mDemoTitle;

    private TextView mDemoDescription;

    private LottieAnimationView mIconImage;

    private ResolverViewModel mViewModel;

    private DemoLoadingListener mListener;

    /**
     * Last trigger URI from the view model, or null while no trigger has resolved; both the
     * button's enabled state and the loading animation branch on it.
     */
    private String mTriggerUri;

    private final Observer<String> mTriggerObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String id) {
            // A null result only clears mTriggerUri and leaves the animation as it is; a non-null
            // one restarts the icon on frames 120 to 180 once, with no repeat, so that its end
            // callback marks the demo as ready.
            boolean hasTrigger = id != null;
            CUEDemoTriggerFragment.this.mTriggerUri = id;
            if (hasTrigger) {
                mIconImage.cancelAnimation();
                mIconImage.setRepeatCount(0);
                mIconImage.setMinAndMaxFrame(120, 180);
                mIconImage.playAnimation();
            }
        }
    };

    /**
     * Stores the demo type in the arguments, where onCUEDataUpdate reads it back; a bundle of
     * capacity 1 is enough for this single entry.
     */
    @NonNull
    static CUEDemoTriggerFragment newInstance(int demoType) {
        CUEDemoTriggerFragment fragment = new CUEDemoTriggerFragment();

        Bundle args = new Bundle(1);
        args.putInt(BUNDLE_ARG_DEMO_TYPE, demoType);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns without side effects once the fragment is detached, because requireContext would
     * throw then; the saved volume is used by onStop to undo the change.
     */
    private synchronized void playDemoTrack(@NonNull String uri) {
        if (!isAdded()) {
            return;
        }
        mPreviousVolume = VolumeUtils.adjustVolumeIfOutOfRange(requireContext());
        CUEEngine.getInstance().queueTrigger(uri);
    }

    @CallSuper
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to the activity, so lookups and results are shared with other
        // fragments of that activity, and the observer is tied to the view lifecycle.
        mViewModel = ViewModelProviders.of(requireActivity()).get(ResolverViewModel.class);
        LiveDataUtils.reObserve(mViewModel.getResult(), getViewLifecycleOwner(), mTriggerObserver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host that receives onDemoLoadingFinished is looked up on attach and dropped again in
        // onDetach.
        mListener = SupportFragmentUtils.getListener(this, DemoLoadingListener.class);
    }

    @Override
    protected void onCUEDataUpdate(@NonNull CUEData data) {
        // getArguments is non-null only when the fragment was made through newInstance.
        int type = getArguments().getInt(BUNDLE_ARG_DEMO_TYPE);
        mViewModel.lookup(data, type);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cue_fragment_demo_page, container, false);
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        CUEEngine.getInstance().setTransmittingEnabled(true);
    }

    @Override
    public void onStop() {
        // Restore the volume changed for the demo track
        if (mPreviousVolume != null) {
            VolumeUtils.restoreVolume(requireContext(), mPreviousVolume);
            mPreviousVolume = null;
        }
        CUEEngine.getInstance().setTransmittingEnabled(false);

        super.onStop();
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIconImage = view.findViewById(R.id.cue_demo_image);
        mIconImage.setAnimation(R.raw.cue_demo_loading);
        // The loading composition is capped at frame 120 only when no trigger has arrived yet; if
        // one is already known, the check inside the callback leaves the full range in place.
        if (mTriggerUri == null) {
            mIconImage.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(LottieComposition composition) {
                    // Stop at the loading part while the trigger is not ready yet
                    if (mTriggerUri == null) {
                        mIconImage.setMaxFrame(120);
                    }
                }
            });
        }
        mIconImage.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The button becomes enabled only if a trigger URI is present when the animation
                // finishes.
                mDemoSubmitButton.setEnabled(mTriggerUri != null);
                mDemoTitle.setText(R.string.cue_demo_ready);
                mDemoDescription.setText(R.string.cue_demo_ready_description);
            }
        });

        mDemoTitle = view.findViewById(R.id.cue_demo_title);
        mDemoTitle.setText(R.string.cue_demo_loading);

        mDemoDescription = view.findViewById(R.id.cue_demo_description);
        mDemoDescription.setText(R.string.cue_demo_loading_description);

        mDemoSubmitButton = view.findViewById(R.id.cue_demo_submit);
        mDemoSubmitButton.setEnabled(false);
        mDemoSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sequence per click: notify the host, disable the button, adjust volume and queue
                // the trigger, then schedule re-enabling after 1500 ms.
                mListener.onDemoLoadingFinished(mTriggerUri);
                mDemoSubmitButton.setEnabled(false);
                playDemoTrack(mTriggerUri);
                mUiHandler.postDelayed(mEnableDemoButton, BUTTON_DISABLED_DELAY);
            }
        });
    }

    @Override
    protected int getCameraType() {
        return Integer.MIN_VALUE;
    }

    @Override
    public boolean isRunning() {
        return false;
    }
}
