/*
 * Shows a chooser of media options that the options parameter describes as a JSON array. The type
 * parameter picks a dialog or a bottom sheet, and the method always returns null. Gson parses the
 * JSON into MediaMultiSelectOption objects, which are copied into an ArrayList for the fragment
 * factories.
 */
package com.belravel.nba.mobile.util.urlresolver.resolvers;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.media.MediaMultiTypeSelectionBottomSheetDialogFragment;
import com.belravel.nba.mobile.media.MediaMultiTypeSelectionDialogFragment;
import com.belravel.nba.mobile.media.data.MediaMultiSelectOption;

import java.util.ArrayList;
import java.util.Arrays;

public class MultiTypeMediaItemResolver extends AbstractYcUrlResolver {
    @Override
    public Intent resolve(YCUrl url, Context ctx) {
        parseYCUrl(url);
        String displayType = url.getQueryParameter("type");
        String mediaOptions = url.getQueryParameter("options");

        Gson gson = new Gson();
        MediaMultiSelectOption[] optionsArray = gson.fromJson(mediaOptions, MediaMultiSelectOption[].class);
        // Arrays.asList gives a fixed-size view of the array. Copying it gives the fragments a
        // resizable list of their own.
        ArrayList<MediaMultiSelectOption> options = new ArrayList<MediaMultiSelectOption>(Arrays.asList(optionsArray));

        // Showing a fragment needs an AppCompatActivity's support fragment manager, so other
        // contexts show nothing. The JSON is parsed before this check either way.
        if (!(ctx instanceof AppCompatActivity)) return null;
        FragmentManager fragmentManager = ((AppCompatActivity) ctx).getSupportFragmentManager();

        // Matching is exact: "DIALOG" or "SHEET". Any other value, such as "sheet", shows nothing.
        // Only the sheet receives the title.
        switch (displayType) {
            case "DIALOG":
                MediaMultiTypeSelectionDialogFragment.newInstance(options).show(fragmentManager, "MediaOptionSheet");
                break;
            case "SHEET":
                MediaMultiTypeSelectionBottomSheetDialogFragment.newInstance(title, options).show(fragmentManager, "MediaOptionSheet");
                break;
        }

        return null;
    }

    @Override
    public String[] getFeatures() {
        return new String[]{"OPTION"};
    }
}
