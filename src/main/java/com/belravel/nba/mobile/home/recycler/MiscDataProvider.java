/*
 * CardsRecyclerViewAdapter implements this and passes itself to each holder it makes. There the
 * screen, the fragment and the parameters can be null; the audio manager is always the shared
 * player.
 */
package com.belravel.nba.mobile.home.recycler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioManager;

import java.util.Map;

/** What a card list hands its holders: its screen and fragment, the parameters it adds to card links, and the inline audio player. */
public interface MiscDataProvider
{
    FragmentActivity getActivityRef();

    Fragment getParentFragmentRef();

    Map<String, String> getInjectedParameters();

    InlineAudioManager getInlineAudioManager();
}
