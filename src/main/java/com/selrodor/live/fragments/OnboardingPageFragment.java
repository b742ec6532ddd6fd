/*
 * Shows one onboarding page for a permission group and forwards the user's choice to the host.
 * newInstance packs the permissions, the required flag and the position into arguments.
 * onViewCreated reads those same keys, picks the image, title, description and button text from
 * the first permission, and wires the submit button and, for optional pages, the skip view. Both
 * click handlers call the listener, which is resolved in onAttach and cleared in onDetach, passing
 * the permission array and page position back unchanged.
 */
package com.selrodor.live.fragments;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.selrodor.live.R;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.audio.PermissionState.PermissionGroup;

import java.util.Arrays;

/**
 * Displays a single page from the onboarding flow for a group of requested permissions.
 */
public class OnboardingPageFragment extends Fragment {
    private OnPageActionListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The click handlers set up in onViewCreated call this field, so it must be resolved
        // before the view exists. It is held only between attach and detach.
        this.listener = SupportFragmentUtils.getListener(this, OnPageActionListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.cue_fragment_onboarding_page, container, false);
    }

    @Override
    public void onDetach() {
        this.listener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();

        // The fragment relies on arguments built by newInstance. A missing permission array is
        // rejected before any view is touched.
        final String[] permissions = arguments.getStringArray("arg:perm");
        if (permissions == null) {
            throw new IllegalArgumentException("arg:perm shouldn't be null");
        }
        // A missing flag defaults to true, which keeps the skip view untouched and without a
        // handler.
        boolean required = arguments.getBoolean("arg:required", true);

        LottieAnimationView imageView = view.findViewById(R.id.cue_onboarding_image);
        TextView titleView = view.findViewById(R.id.cue_onboarding_title);
        TextView descriptionView = view.findViewById(R.id.cue_onboarding_description);
        Button submitButton = view.findViewById(R.id.cue_onboarding_submit);

        // Only the first entry picks the page, so {CAMERA, WRITE_EXTERNAL_STORAGE} shows the
        // camera page. The array needs at least one entry, or indexing it fails here.
        switch (permissions[0]) {
            case Manifest.permission.ACCESS_FINE_LOCATION: {
                imageView.setImageResource(R.drawable.cue_onboarding_notification);
                imageView.setBackgroundResource(R.color.cue_onboarding_image_background_notification);
                titleView.setText(R.string.cue_onboarding_title_notifications);
                descriptionView.setText(R.string.cue_onboarding_description_notifications);
                submitButton.setText(R.string.cue_onboarding_submit_notifications);
                break;
            }
            case Manifest.permission.CAMERA:
            // Camera and storage requests share the same camera page and animation.
            case Manifest.permission.WRITE_EXTERNAL_STORAGE: {
                // setAnimation loads a Lottie animation from a raw resource, while the first case
                // sets a static drawable.
                imageView.setAnimation(R.raw.cue_onboard_camera);
                imageView.setBackgroundResource(R.color.cue_onboarding_image_background_camera);
                titleView.setText(R.string.cue_onboarding_title_camera);
                descriptionView.setText(R.string.cue_onboarding_description_camera);
                submitButton.setText(R.string.cue_onboarding_submit_camera);
                break;
            }
            case Manifest.permission.RECORD_AUDIO: {
                imageView.setAnimation(R.raw.cue_onboard_mic);
                imageView.setBackgroundResource(R.color.cue_onboarding_image_background_mic);
                titleView.setText(R.string.cue_onboarding_title_mic);
                descriptionView.setText(R.string.cue_onboarding_description_mic);
                submitButton.setText(R.string.cue_onboarding_submit_mic);
                break;
            }
            // "event" is a plain string key, not an Android permission, so non-permission pages go
            // through the same switch.
            case "event": {
                imageView.setAnimation(R.raw.cue_onboard_event);
                imageView.setBackgroundResource(R.color.cue_onboarding_image_background_event);
                titleView.setText(R.string.cue_onboarding_title_event);
                descriptionView.setText(R.string.cue_onboarding_description_event);
                submitButton.setText(R.string.cue_onboarding_submit_event);
                break;
            }
            // Any other first entry stops page creation with the whole array in the message,
            // instead of showing a page with layout defaults.
            default: {
                throw new IllegalArgumentException("Fail to find resources for permissions " + Arrays.toString(permissions));
            }
        }

        // The position defaults to 0 if the key is absent.
        final int position = arguments.getInt("arg:position");

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host receives the full permission array, not just the entry that chose the
                // page.
                listener.onPageSubmitClick(permissions, position);
            }
        });

        View skip = view.findViewById(R.id.cue_onboarding_skip);
        // Skipping is offered only when the page is not required. Otherwise the skip view keeps
        // its layout visibility and no click handler.
        if (!required) {
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPageSkipClick(permissions, position);
                }
            });
        }
    }

    /**
     * The host must implement this for onAttach to resolve the listener.
     */
    interface OnPageActionListener {
        void onPageSubmitClick(String[] permissions, int position);

        void onPageSkipClick(String[] permissions, int position);
    }

    static OnboardingPageFragment newInstance(PermissionGroup group, int position, int total) {
        // 8 is only an initial capacity hint for the four entries written below.
        Bundle arguments = new Bundle(8);
        // The required flag is taken from group.granted as given.
        arguments.putBoolean("arg:required", group.granted);
        arguments.putStringArray("arg:perm", group.permissions);
        arguments.putInt("arg:position", position);
        arguments.putInt("arg:pages", total);

        OnboardingPageFragment fragment = new OnboardingPageFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
