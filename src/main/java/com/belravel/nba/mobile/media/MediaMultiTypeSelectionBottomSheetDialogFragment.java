/*
 * Takes its title and options from fragment arguments rather than fields, so it must be built
 * through newInstance, and both survive recreation of the fragment. onCreateView lays out a
 * heading and one row per option in code, reusing the platform simple_list_item_1 layout. A tap
 * hands that option's url to YCUrlResolver together with the hosting activity, then closes the
 * sheet.
 */
package com.belravel.nba.mobile.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.nba.mobile.media.data.MediaMultiSelectOption;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/** The choices of a media item that comes in several types, as a bottom sheet under a title: a tap on one opens its link. */
public class MediaMultiTypeSelectionBottomSheetDialogFragment extends BottomSheetDialogFragment
{
    public static MediaMultiTypeSelectionBottomSheetDialogFragment newInstance(String title, ArrayList<MediaMultiSelectOption> options)
    {
        MediaMultiTypeSelectionBottomSheetDialogFragment fragment = new MediaMultiTypeSelectionBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        // The Bundle stores the list as Serializable, which is why an ArrayList is required and
        // MediaMultiSelectOption implements Serializable.
        args.putSerializable("options", options);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Inflating against the parent with attachToRoot false gives the view LinearLayout params
        // without adding it yet. The cast holds because simple_list_item_1 is a single TextView.
        TextView heading = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, layout, false);
        heading.setText(requireArguments().getString("title"));
        layout.addView(heading);
        // This reads back the list newInstance stored, and an empty list shows only the heading.
        for (MediaMultiSelectOption option : (ArrayList<MediaMultiSelectOption>) requireArguments().getSerializable("options"))
        {
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, layout, false);
            row.setText(option.title);
            row.setOnClickListener(v -> {
                YCUrlResolver.get().resolveUrl(option.url, requireActivity());
                // Dismissing after resolving closes the sheet, so one tap chooses exactly one
                // option.
                dismiss();
            });
            layout.addView(row);
        }
        return layout;
    }
}
