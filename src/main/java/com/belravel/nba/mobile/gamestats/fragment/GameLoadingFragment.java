/*
 * Gives every game centre page one lifecycle. The constructor fixes the main loader type, and
 * initLoaders reads the game id and registers loaders. Dispatch, refresh and isLoading then act on
 * every registered loader alike. Pages with two feeds register a second loader with another type
 * and tell arrivals apart by the type passed to loadWithNode and populate. Helpers build the
 * column from text rows or from home screen cards that are each fed a single item.
 */
package com.belravel.nba.mobile.gamestats.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.fragment.DataSupportLoader;
import com.belravel.common.android.fragment.LoadingSupportFragment;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.recycler.BaseViewHolder;
import com.belravel.nfl.titans.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * A game centre page: the app server's feed at getLoadingPath() (or getLoadingUrl()) plus "/" + the
 * game id (argument ARG_GAME_ID) goes to loadWithNode and then populate under this page's loader type; a refresh
 * loads it again. Its view (unless a page makes its own) is a scrolling column, page, of rows of text
 * and of the home screen's cards.
 */
public abstract class GameLoadingFragment<T> extends LoadingSupportFragment
{
    /**
     * Bundle key shared by every subclass's factory.
     */
    public static final String ARG_GAME_ID = "ARG_GAME_ID";

    protected T data;
    protected String gameId;
    /**
     * Loader type of the main feed; it comes back to loadWithNode and populate, so a page can tell
     * its feeds apart.
     */
    private final int type;
    /**
     * Every loader registered by addLoader; dispatch, refresh and isLoading walk all of them.
     */
    private final List<DataSupportLoader> loaders = new ArrayList<>();
    protected ViewGroup page;

    public GameLoadingFragment(int type)
    {
        this.type = type;
    }

    /** The fragment with the game id as its argument. */
    public static <F extends Fragment> F withGameId(F fragment, String gameId)
    {
        // A fresh Bundle replaces any earlier arguments, so callers put their own keys after this
        // call, never before.
        Bundle args = new Bundle();
        args.putString(ARG_GAME_ID, gameId);
        fragment.setArguments(args);
        return fragment;
    }

    /** String resource id of the feed's path on the app server. */
    protected abstract int getLoadingPath();

    @Override
    protected abstract void loadWithNode(int type, Node node);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Subclasses clear and refill page in populate, so it must already exist from this view.
        View view = inflater.inflate(R.layout.game_stats_page, container, false);
        page = view.findViewById(R.id.game_stats_page);
        return view;
    }

    /** A row of the page showing the non-empty ones of the texts. */
    protected TextView addRow(String... texts)
    {
        StringBuilder line = new StringBuilder();
        // Null or empty texts are skipped and the rest joined by two spaces, e.g. ("TEN", null,
        // "Q2", "TD") gives "TEN  Q2  TD"; with none left the row is still added, empty.
        for (String text : texts)
            if (!TextUtils.isEmpty(text))
                line.append(line.length() > 0 ? "  " : "").append(text);
        TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.game_stats_row, page, false);
        row.setText(line);
        page.addView(row);
        return row;
    }

    /** Adds to the page the home card of the content type that shows item, through its holder over layout. */
    protected <H extends BaseViewHolder> H addCard(int layout, Function<View, H> holderFor, String contentType, Object item)
    {
        View view = LayoutInflater.from(getContext()).inflate(layout, page, false);
        page.addView(view);
        H holder = holderFor.apply(view);
        // contentType goes into the XML attribute as it is, so it must not contain a double quote;
        // the card carries item as its only data.
        Card card = new Card(NodeFactory.nodeFromString("<Card Type=\"Single\" ContentType=\"" + contentType + "\" AnalyticsId=\"game\"/>"));
        card.setData(Collections.singletonList(item));
        holder.bind(card);
        return holder;
    }

    /** A full URL to load instead of the path's (the game id is still added), or null. */
    protected String getLoadingUrl()
    {
        return null;
    }

    @Override
    protected void initLoaders()
    {
        // Without arguments the game id stays null.
        gameId = getArguments() != null ? getArguments().getString(ARG_GAME_ID) : null;
        addLoader(type, getLoadingPath(), getLoadingUrl());
    }

    /** Loads the feed at the path (or the URL) plus "/" + the game id for the loader type as well. */
    protected void addLoader(int loaderType, int loadingPath, String loadingUrl)
    {
        // The overrides return loadingPath and loadingUrl as captured here, but gameId is the
        // field's value at the time of the call.
        loaders.add(new DataSupportLoader(loaderType, this)
        {
            @Override protected int getLoadingPath() { return loadingPath; }

            @Override protected String getLoadingUrl() { return loadingUrl; }

            @Override protected String getLoadingId() { return gameId; }

            @Override protected boolean usesSimpleRefresh() { return true; }
        });
    }

    @Override
    protected void dispatchLoaders()
    {
        for (DataSupportLoader loader : loaders)
            loader.dispatchLoad(false);
    }

    @Override
    protected void dispatchLoadersRefresh(boolean userRefresh)
    {
        for (DataSupportLoader loader : loaders)
            loader.refresh(true);
    }

    @Override
    public boolean isLoading()
    {
        // False when no loader is registered.
        for (DataSupportLoader loader : loaders)
            if (loader.isLoading())
                return true;
        return false;
    }
}
