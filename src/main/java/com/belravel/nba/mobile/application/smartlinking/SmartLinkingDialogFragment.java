/*
 * Shows a link as the dialog's message, with an open button and a cancel button. newInstance puts
 * the link in the fragment arguments, and onCreateDialog reads it back from there.
 */
package com.belravel.nba.mobile.application.smartlinking;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belravel.nfl.titans.R;

/** A smart link that names no in-app link: the link, with a button that opens it in the browser. */
public class SmartLinkingDialogFragment extends DialogFragment
{
    private static final String ARG_URI = "smart link";

    public static SmartLinkingDialogFragment newInstance(String uri)
    {
        SmartLinkingDialogFragment fragment = new SmartLinkingDialogFragment();
        Bundle args = new Bundle();
        // The link goes in the arguments rather than a field because Android restores arguments
        // when it recreates the fragment, so the dialog still has its link after a rotation.
        args.putString(ARG_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final String uri = requireArguments().getString(ARG_URI);
        // The open button sends a VIEW intent with the BROWSABLE category for the parsed link.
        // Cancel has no listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setMessage(uri)
                .setPositiveButton(R.string.smart_link_open, (dialog, which) ->
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
