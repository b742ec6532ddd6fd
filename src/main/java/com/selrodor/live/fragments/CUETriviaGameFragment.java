/*
 * Shows the note of the trivia game whose trigger matches this screen's tone, and searches again
 * on every CUE data update. Because isToneRequired returns true, PlaybackFragment removes the
 * screen during onCreate when the arguments carry no tone. onCreateView stores the title view and
 * onCUEDataUpdate writes to it, so the view must exist before data arrives.
 */
package com.selrodor.live.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrodor.live.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.utils.audio.CueTriggerUtils;

/**
 * The trivia game that follows the instructions screen, for the tone in its "cue:tone" argument.
 * It shows the game's note; a question has no readable member, so no question is shown. A random tone doesn't dismiss it (CUEFragmentManager).
 */
public class CUETriviaGameFragment extends PlaybackFragment {

    private TextView mTitle;

    public static CUETriviaGameFragment newInstance(Bundle args) {
        final CUETriviaGameFragment fragment = new CUETriviaGameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always true, so for its whole life this screen counts as running playback.
     */
    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    protected boolean isToneRequired() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.cue_fragment_trivia_game, container, false);
        mTitle = view.findViewById(R.id.cue_trivia_game_title);
        return view;
    }

    @Override
    protected void onCUEDataUpdate(CUEData data) {
        final CUETone tone = getTone();
        // Missing services, a missing game list or no tone leaves the title as it was.
        if (data.getServices() == null || data.getServices().getTriviaGames() == null || tone == null) {
            return;
        }
        for (TriviaGame game : data.getServices().getTriviaGames()) {
            // The first game that matchesTone accepts wins; with no match the title keeps its
            // earlier text.
            if (CueTriggerUtils.INSTANCE.matchesTone(game, tone)) {
                mTitle.setText(game.getNote());
                return;
            }
        }
    }
}
