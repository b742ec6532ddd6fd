/*
 * Shows the onboarding invitation screen and forwards its submit action to the host. onAttach
 * resolves an InvitationListener through SupportFragmentUtils and onDetach releases it.
 * onViewCreated makes the description's links clickable and wires the submit button to
 * onInvitationSubmitClick.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selrodor.live.R;
import com.selrodor.live.utils.LinkUtils;
import com.selrodor.live.utils.SupportFragmentUtils;

public class CUEInvitationFragment extends Fragment {

    /**
     * Creates a new instance
     *
     * @return instance of this class
     */
    @NonNull
    public static CUEInvitationFragment newInstance() {
        return new CUEInvitationFragment();
    }

    /**
     * Callback the host provides, so the fragment can report the submit click without knowing the
     * concrete activity or parent.
     */
    interface InvitationListener {
        void onInvitationSubmitClick();
    }

    private InvitationListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = SupportFragmentUtils.getListener(this, InvitationListener.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cue_fragment_onboarding_invitation, container, false);
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView description = view.findViewById(R.id.cue_onboarding_invitation_description);
        // LinkMovementMethod lets taps on link spans in the description open them;
        // LinkUtils.formatLinks then processes the description's link text.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        LinkUtils.formatLinks(description);

        view.findViewById(R.id.cue_onboarding_invitation_submit)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Relies on the listener resolved in onAttach, since clicks arrive only
                        // while the fragment is attached.
                        mListener.onInvitationSubmitClick();
                    }
                });

    }
}
