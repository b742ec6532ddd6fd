/*
 * Callbacks for a trivia game: start with its tone, end with a win flag, and cancel.
 */
package com.selrodor.live;

import com.selrodor.live.model.CUETone;

public interface TriviaGameListener {

    public void onTriviaGameStarted(CUETone tone);

    public void onTriviaGameEnded(boolean won);

    public void onTriviaGameCanceled();

}
