/*
 * Shows a help screen with a list of FAQs and a button for contacting support by email.
 * onCreateView inflates the layout, keeps the button and the RecyclerView, and gives the list a
 * vertical LinearLayoutManager. On each CUE data update, the FAQs are localized through
 * ContentBuilder and handed to a new FaqAdapter. The email button is rebound to an address chosen
 * from the data or the string resource. The nested adapter binds each FAQ's title and body and
 * lets a tap on a row toggle the body between one line and full length.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selrodor.live.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEFaq;
import com.selrodor.live.utils.IntentUtils;
import com.selrodor.live.utils.ValueUtils;
import com.selrodor.live.utils.audio.ContentBuilder;

/**
 * Help fragment containing bunch of FAQs
 */
public class CUEHelpFragment extends CueDataFragment {

    /**
     * Creates a new instance
     *
     * @return instance of this fragment class
     */
    @NonNull
    public static CUEHelpFragment newInstance() {
        return new CUEHelpFragment();
    }

    private View mHelpMoreButton;

    private RecyclerView mRecyclerView;

    @Override
    protected int getTitle() {
        return R.string.fragment_title_help;
    }

    @Override
    protected void onCUEDataUpdate(@NonNull final CUEData data) {
        // Uses mRecyclerView and mHelpMoreButton, so it depends on onCreateView having run; each
        // update replaces the adapter and the click listener instead of adding to them.
        final String defaultSupportEmail = getString(R.string.cue_support_email);
        final CUEFaq[] faqs = data.getFaqs();
        final CUEFaq[] localizedFaqs = ContentBuilder.localizeFaqs(requireContext(), faqs);

        // ValueUtils.orDefault chooses between the email carried by the data and the address from
        // resources, and the lambda captures that value for later clicks.
        final String emailTo = ValueUtils.orDefault(data.getEmail(), defaultSupportEmail);
        mRecyclerView.setAdapter(new FaqAdapter(mRecyclerView.getContext(), localizedFaqs));
        mHelpMoreButton.setOnClickListener(view -> {
            startActivity(IntentUtils.emailIntent(
                    emailTo,
                    null,
                    getString(R.string.cue_send_email_title))
            );
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.cue_fragment_help, container, false);
        mHelpMoreButton = result.findViewById(R.id.cue_help_more_button);
        mRecyclerView = result.findViewById(R.id.cue_help_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(result.getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        return result;
    }

    @CallSuper
    @Override
    protected void prepareActionBar(@NonNull ActionBar actionBar) {
        // The drawer-style menu icon replaces the home-as-up indicator after the base setup has
        // run.
        super.prepareActionBar(actionBar);
        actionBar.setHomeAsUpIndicator(R.drawable.cue_menu_dark);
    }

    /**
     * Read-only adapter over a fixed FAQ array; item count and positions map directly onto the
     * array indexes.
     */
    private static class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {

        private final LayoutInflater inflater;

        private final CUEFaq[] faqs;

        FaqAdapter(Context context, CUEFaq[] faqs) {
            this.inflater = LayoutInflater.from(context);
            this.faqs = faqs;
        }

        @NonNull
        @Override
        public FaqViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.cue_li_faq, parent, false);
            final FaqViewHolder holder = new FaqViewHolder(view);
            // The click listener is attached once per created holder rather than on every bind, so
            // recycled rows keep toggling the holder they belong to.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.toggleExpanded();
                }
            });
            return holder;
        }

        @Override
        public int getItemCount() {
            return faqs.length;
        }

        @Override
        public void onBindViewHolder(@NonNull FaqViewHolder holder, int position) {
            final CUEFaq faq = faqs[position];
            holder.titleView.setText(faq.getTitle());
            holder.bodyView.setText(faq.getBody());
        }

        static class FaqViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;

            TextView bodyView;

            FaqViewHolder(View view) {
                super(view);
                titleView = view.findViewById(R.id.cue_li_help_title);
                bodyView = view.findViewById(R.id.cue_li_help_body);
            }

            /**
             * The current line count decides the new state. A body showing 3 lines gives 3 > 1 and
             * collapses to single-line. Once collapsed, it reports 1 line, so the next tap passes
             * false and expands it again.
             */
            void toggleExpanded() {
                bodyView.setSingleLine(bodyView.getLineCount() > 1);
            }
        }
    }
}
