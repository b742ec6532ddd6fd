/*
 * Runs first-launch onboarding: an invitation page followed by one page per permission group that
 * still needs attention, shown in a ViewPager. When the view is created, it reads PermissionState,
 * works out which permissions are still denied and whether the terms are accepted, and either
 * calls CUEPermissionController.onPermissionsAccepted straight away or builds the pager. Each page
 * reports skip or submit back through the listener interfaces. Submits either advance directly or
 * go through the runtime permission request, and its result advances the pager. Leaving the last
 * group's page ends onboarding through the same controller callback.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selrodor.live.CUEPermissionController;
import com.selrodor.live.R;
import com.selrodor.live.utils.SupportFragmentUtils;
import com.selrodor.live.utils.audio.PermissionState;

public class CUEOnboardingFragment extends Fragment implements OnboardingPageFragment.OnPageActionListener,
        CUEInvitationFragment.InvitationListener {
    /**
     * Resolved in onAttach, so it is available before any page callback or onViewCreated runs.
     */
    private CUEPermissionController mListener;
    /**
     * Only set when onboarding pages are shown; it stays null when onViewCreated delegates
     * immediately.
     */
    private PagerAdapter mPageAdapter;
    /**
     * Created in onViewCreated and later used to record skipped permissions.
     */
    private PermissionState mSettings;
    private ViewPager mViewPager;

    public static CUEOnboardingFragment newInstance() {
        return new CUEOnboardingFragment();
    }

    /**
     * Treats position as a group index, which is one less than its pager item because the
     * invitation page is item 0. So the next group sits at position + 2. With two groups (count
     * 3), group 0 moves to item 2, while group 1 gives 1 + 1 == 2 and finishes onboarding instead.
     */
    private void showNext(int position) {
        if (position + 1 == mPageAdapter.getCount() - 1) {
            mListener.onPermissionsAccepted();
        } else {
            mViewPager.setCurrentItem(position + 2, true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = SupportFragmentUtils.getListener(this, CUEPermissionController.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cue_fragment_onboarding, container, false);
    }

    @Override
    public void onInvitationSubmitClick() {
        // Item 1 holds the first permission group, right after the invitation page.
        mViewPager.setCurrentItem(1, true);
    }

    @Override
    public void onPageSkipClick(String[] permissions, int position) {
        mSettings.setSkippedPermissions(permissions);
        showNext(position);
    }

    @Override
    public void onPageSubmitClick(String[] permissions, int position) {
        // A group with any key in noPermissionKeys needs no runtime request, so it just advances.
        for (String permission : permissions) {
            if (PermissionState.noPermissionKeys.contains(permission)) {
                showNext(position);
                return;
            }
        }

        // The group position doubles as the request code, so onRequestPermissionsResult can pass
        // it straight back to showNext.
        requestPermissions(permissions, position);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array means the request was interrupted; the pager stays on the current
        // page.
        if (grantResults.length == 0) {
            return;
        }

        // Only the first result is checked to decide whether to advance.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showNext(requestCode);
        } else {
            for (String permission : permissions) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    break;
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mViewPager = view.findViewById(R.id.cue_onboarding_pager);

        // Get settings and missing permissions
        mSettings = PermissionState.create(requireContext());
        final String[] missing = mSettings.getMissingPermissions(requireContext());
        final String[] denied = SupportFragmentUtils.checkPermissions(requireContext(), missing);

        // Onboarding is needed while permissions are denied or the terms are not accepted yet
        final boolean needsOnboarding = (denied != null) || (!mSettings.hasAcceptedTerms());

        // Get current groups for permissions required
        final PermissionState.PermissionGroup[] permissionGroups = mSettings.getPermissionGroups(denied);

        // If groups come back empty, there is nothing to show, so onboarding ends even when it was
        // flagged as needed.
        if (!needsOnboarding || permissionGroups.length == 0) {
            // If everything is granted, delegate
            mListener.onPermissionsAccepted();
        } else {
            mPageAdapter = new OnboardingPagerAdapter(getChildFragmentManager(), permissionGroups);
            mViewPager.setAdapter(mPageAdapter);
        }
    }

    @SuppressWarnings("deprecation")
    private class OnboardingPagerAdapter extends FragmentStatePagerAdapter {
        private final PermissionState.PermissionGroup[] pages;

        OnboardingPagerAdapter(FragmentManager fragmentManager, PermissionState.PermissionGroup[] pages) {
            super(fragmentManager);

            this.pages = pages;
        }

        @Override
        public int getCount() {
            if (pages != null) {
                // One extra slot for the invitation page at item 0.
                return pages.length + 1;
            }

            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return CUEInvitationFragment.newInstance();
            } else {
                // Each permission page gets its group index (item minus one) and the total page
                // count including the invitation page.
                return OnboardingPageFragment.newInstance(pages[position - 1], position - 1, pages.length + 1);
            }
        }
    }
}
