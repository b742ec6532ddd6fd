/*
 * Shows an interactive content screen driven by UpnController, which observes this fragment's view
 * lifecycle and calls back through UpnListener. When CUE data arrives, the controller starts with
 * the current tone, and a successful start is logged as an analytics event. The controller then
 * asks the fragment to fill one ViewStub with images, a map or a web page, and to show up to three
 * action buttons. Button clicks are turned into indexes and sent back to the controller. It can
 * also drive image auto-swiping, launch intents or cancel, which pops the whole back stack.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selrodor.live.R;
import com.selrodor.live.analytics.event.AnalyticsEvent;
import com.selrodor.live.analytics.ErrorReporter;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.upn.CUEUpnButton;
import com.selrodor.live.repository.UpnController;
import com.selrodor.live.utils.map.MapUtils;
import com.selrodor.live.view.IndicatorView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class CUEUpnFragment extends PlaybackFragment implements UpnController.UpnListener {
    /**
     * Built with this fragment as its listener; it is registered as a lifecycle observer in
     * onActivityCreated.
     */
    private final UpnController mController = new UpnController(this);

    /**
     * A ViewStub can be inflated only once, so only one of prepareImages, prepareMap or
     * prepareWebview can run per view.
     */
    private ViewStub mContent;
    private ViewPager mImagePager;
    /**
     * The three buttons, in layout order 01, 02, 03; an array index matches the index in the list
     * given to prepareButtons.
     */
    private TextView[] mButtons;

    private ImagePagerAdapter mImageAdapter;

    private final View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();

            // Maps the clicked view's id to its array slot, so the controller gets index 0, 1 or
            // 2.
            for (int i = 0; i < mButtons.length; i++) {
                if (mButtons[i].getId() == id) {
                    mController.onButtonClick(i);
                    break;
                }
            }
        }
    };

    /**
     * Pops back to and including the first back stack entry, which empties the whole stack; it
     * expects at least one entry to exist. executePendingTransactions applies the pop before
     * returning.
     */
    private void goBack() {
        final FragmentManager fragmentManager = requireFragmentManager();
        final FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(0);

        fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.executePendingTransactions();
    }

    public static CUEUpnFragment newInstance(CUETone tone) {
        // Rejected up front so a fragment is never created without a tone.
        if (tone == null) {
            throw new IllegalArgumentException("tone shouldn't be null");
        }

        Bundle arguments = new Bundle(1);
        arguments.putParcelable("cue:tone", tone);

        CUEUpnFragment fragment = new CUEUpnFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void cancelUpn() {
        onBackPressed();
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observing the view lifecycle ties the controller to the view, so a recreated view
        // registers it again.
        getViewLifecycleOwner().getLifecycle().addObserver(mController);
    }

    @Override
    public boolean onBackPressed() {
        goBack();
        // Returning true marks the back press as handled here.
        return true;
    }

    @Override
    protected void onCUEDataUpdate(CUEData cueData) {
        // The event is logged only when the controller reports that it started.
        if (mController.startUpn(cueData, getTone())) {
            ErrorReporter.logEvent(requireContext(), new AnalyticsEvent("upn")
                    .put("trigger", getTone().getTrigger())
                    .build()
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.cue_fragment_upn, container, false);

        mContent = view.findViewById(R.id.cue_upn_content);
        mButtons = new TextView[]{
                view.findViewById(R.id.cue_upn_button_01),
                view.findViewById(R.id.cue_upn_button_02),
                view.findViewById(R.id.cue_upn_button_03)
        };

        // All buttons start hidden; prepareButtons reveals only those that have data.
        for (TextView button : mButtons) {
            button.setVisibility(View.GONE);
            button.setOnClickListener(mButtonClickListener);
        }

        return view;
    }

    @Override
    public void prepareButtons(List<? extends CUEUpnButton> buttons) {
        // Expects at most three entries, because mButtons holds exactly three views.
        for (int i = 0; i < buttons.size(); i++) {
            mButtons[i].setVisibility(View.VISIBLE);
            mButtons[i].setText(buttons.get(i).getTitle());
        }
    }

    @Override
    public void prepareImages(List<String> imageList) {
        mContent.setLayoutResource(R.layout.cue_view_upn_images);
        View view = mContent.inflate();

        mImageAdapter = new ImagePagerAdapter(requireContext(), imageList);

        mImagePager = view.findViewById(R.id.cue_upn_images);
        mImagePager.setAdapter(mImageAdapter);

        final IndicatorView indicators = view.findViewById(R.id.cue_upn_indicators);
        final int count = imageList.size();

        // With zero or one image there is nothing to page through, so the indicators are hidden.
        if (count < 2) {
            indicators.setVisibility(View.GONE);
        } else {
            indicators.setIndicators(count);
        }

        // Clears older listeners before adding the one that keeps the indicators in sync.
        mImagePager.clearOnPageChangeListeners();
        // Any touch restarts auto-swipe. Returning false lets the pager still handle the swipe
        // itself.
        mImagePager.setOnTouchListener((v, event) -> {
            mController.startAutoSwipe();
            return false;
        });

        mImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Stub
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicators.setActive(position);
            }
        });
    }

    @Override
    public void prepareMap(double lat, double lng, String name, String city) {
        mContent.setLayoutResource(R.layout.cue_view_upn_map);
        mContent.inflate();

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.cue_upn_map);

        // The map is delivered asynchronously, so the marker and camera are set inside the
        // callback.
        mapFragment.getMapAsync(googleMap -> {
            final LatLng latLng = new LatLng(lat, lng);

            MarkerOptions markerOptions = new MarkerOptions().position(latLng);
            // An empty or null name leaves the marker without a title.
            if (!TextUtils.isEmpty(name)) {
                markerOptions.title(name);
            }

            googleMap.addMarker(markerOptions);

            CameraUpdate cameraUpdate = MapUtils.buildCameraUpdate(requireContext(), latLng, 2000);
            googleMap.animateCamera(cameraUpdate);
        });
    }

    @Override
    public void prepareWebview(String webviewUri) {
        mContent.setLayoutResource(R.layout.cue_view_upn_web);
        View view = mContent.inflate();

        final View backButton = view.findViewById(R.id.cue_upn_webview_back);
        final View forwardButton = view.findViewById(R.id.cue_upn_webview_forward);
        final View refreshButton = view.findViewById(R.id.cue_upn_webview_refresh);
        final ProgressBar loader = view.findViewById(R.id.cue_upn_webview_loading);
        final WebView webView = view.findViewById(R.id.cue_upn_webview);

        // JavaScript is turned on for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar tracks progress below 100 and hides once loading completes.
                if (newProgress < 100) {
                    loader.setProgress(newProgress);
                    loader.setVisibility(View.VISIBLE);
                } else {
                    loader.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Back and forward are enabled only when the WebView history allows them, checked
                // after each page finishes loading.
                backButton.setEnabled(webView.canGoBack());
                forwardButton.setEnabled(webView.canGoForward());

                loader.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this WebView rather than handing it
                // to another app.
                return false;
            }
        });

        webView.loadUrl(webviewUri);

        backButton.setOnClickListener(v -> webView.goBack());
        forwardButton.setOnClickListener(v -> webView.goForward());
        refreshButton.setOnClickListener(v -> webView.reload());
    }

    @Override
    public void showNextImage() {
        // This does nothing until prepareImages has set the pager and adapter.
        if (mImagePager != null && mImageAdapter != null) {
            int position = mImagePager.getCurrentItem();
            // Wraps around: with 3 images, item 2 goes back to 0, while item 0 goes to 1.
            if (position == mImageAdapter.getCount() - 1) {
                position = 0;
            } else {
                ++position;
            }

            mImagePager.setCurrentItem(position, true);
        }
    }

    @Override
    public void startIntent(Intent intent) {
        requireContext().startActivity(intent);
    }

    private static class ImagePagerAdapter extends PagerAdapter {
        private final LayoutInflater inflater;
        private final List<String> images;

        ImagePagerAdapter(Context context, List<String> images) {
            this.inflater = LayoutInflater.from(context);
            this.images = images;
        }

        @Override
        public View instantiateItem(ViewGroup parent, int position) {
            // Each page inflates its own view and loads the image from the URI string at that
            // position.
            View view = inflater.inflate(R.layout.cue_view_upn_image, parent, false);

            ImageView image = view.findViewById(R.id.cue_upn_image);
            image.setImageURI(Uri.parse(images.get(position)));

            // A PagerAdapter must add the page to the container itself, and destroyItem removes it
            // again.
            parent.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup parent, int position, Object object) {
            parent.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so identity by equals
            // is enough.
            return view.equals(object);
        }
    }
}
