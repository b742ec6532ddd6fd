/*
 * Shows the options given to newInstance as an untitled AlertDialog list, and the arguments Bundle
 * carries them across recreation. Tapping an entry hands its url to YCUrlResolver with the hosting
 * activity, and an item list built with setItems closes the dialog on its own after the tap.
 */
package com.belravel.nba.mobile.media;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belravel.nba.mobile.media.data.MediaMultiSelectOption;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;

import java.util.ArrayList;

/** The choices of a media item that comes in several types, as a dialog: a tap on one opens its link. */
public class MediaMultiTypeSelectionDialogFragment extends DialogFragment
{
    public static MediaMultiTypeSelectionDialogFragment newInstance(ArrayList<MediaMultiSelectOption> options)
    {
        MediaMultiTypeSelectionDialogFragment fragment = new MediaMultiTypeSelectionDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("options", options);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        ArrayList<MediaMultiSelectOption> options = (ArrayList<MediaMultiSelectOption>) requireArguments().getSerializable("options");
        // Titles are copied in option order, so the which index the click listener receives also
        // indexes options.
        String[] titles = new String[options.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = options.get(i).title;
        return new AlertDialog.Builder(requireActivity())
                .setItems(titles, (dialog, which) -> YCUrlResolver.get().resolveUrl(options.get(which).url, requireActivity()))
                .create();
    }
}
