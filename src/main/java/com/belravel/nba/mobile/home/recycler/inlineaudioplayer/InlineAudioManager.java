/*
 * Every setter and both init calls return the manager, so a holder can chain init or
 * maintainVHInlinePlayingState with its callbacks and parent activity before calling play. The
 * callbacks are Kotlin function types, so Java callers pass Function0 and Kotlin holders pass
 * lambdas or the Bind*Action classes. getPlayingMediaItemId and handleViewHolderDetachedAction
 * take or return a media item id, so a holder can compare its item with the one playing.
 */
package com.belravel.nba.mobile.home.recycler.inlineaudioplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.belravel.common.android.model.MediaItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The inline audio player a media card plays its item in: one item at a time, with its controller
 * view inflated into the card; playing goes on when the card scrolls away and comes back with it.
 */
public interface InlineAudioManager
{
    InlineAudioManager init(Context context, MediaItem mediaItem);

    InlineAudioManager maintainVHInlinePlayingState(Context context, MediaItem mediaItem);

    View inflateAudioControllerView(LayoutInflater inflater, ViewGroup container);

    InlineAudioManager setOnPauseBehavior(Function0<Unit> behavior);

    InlineAudioManager setShowSpinnerAction(Function0<Unit> behavior);

    InlineAudioManager setHideSpinnerAction(Function0<Unit> behavior);

    InlineAudioManager setParentActivity(FragmentActivity parent);

    void play();

    void continueInlineAudioPlayBack();

    void stopCurrentAudioPlayBackIfExists();

    boolean isPlaying();

    String getPlayingMediaItemId();

    /**
     * Takes the id of the item whose holder has been detached.
     */
    void handleViewHolderDetachedAction(String mediaItemId);
}
