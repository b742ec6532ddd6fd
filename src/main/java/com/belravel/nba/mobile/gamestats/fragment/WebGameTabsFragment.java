/*
 * Shows one web page as a game centre tab. The URL travels in the fragment's arguments.
 * onCreateView builds a WebView with JavaScript enabled, loads the URL and returns the WebView as
 * the tab's whole view.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/** A game centre tab that shows a web page. */
public class WebGameTabsFragment extends Fragment
{
    private static final String ARG_URL = "ARG_URL";

    public static Fragment newInstance(String url)
    {
        WebGameTabsFragment fragment = new WebGameTabsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        WebView web = new WebView(requireContext());
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web.setWebViewClient(new WebViewClient());
        String url = requireArguments().getString(ARG_URL);
        // A null URL leaves the WebView blank.
        if (url != null)
            web.loadUrl(url);
        return web;
    }
}
