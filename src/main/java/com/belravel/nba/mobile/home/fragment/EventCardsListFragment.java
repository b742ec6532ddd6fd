/*
 * Loads an event list as a Node tree from a URL built on Config's base URL. Each Event child
 * becomes a Card shown in a RecyclerView, and the stored event data may be refreshed in the
 * background. Inline ads arrive separately through setAdData, but only while the fragment is
 * resumed and registered with a parent fragment or activity that provides them. Whichever arrives
 * second, the data or the ads, triggers populateEventsInlineAds, which splices ad cards into the
 * list and switches to a staggered grid.
 */
package com.belravel.nba.mobile.home.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.loading.RxLoadingFragment;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobile.calendar.events.VenueEvent;
import com.belravel.nba.mobile.calendar.events.db.EventDataHelper;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.home.recycler.CardsRecyclerViewAdapter;
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nfl.titans.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class EventCardsListFragment extends RxLoadingFragment<Node> implements InlineAdConsumer {

    private static final String LOADING_PATH = "card fragment loading path";
    private static final String ANALYTICS_MAJOR = "card fragment analytics major";
    private CardsRecyclerViewAdapter cardsAdapter;
    private RecyclerView recyclerView;
    /**
     * Holds the cards handed to the adapter: either the parsed events alone or, after
     * populateEventsInlineAds, the events with ad cards mixed in.
     */
    private Card[] eventData;
    private AdsData.InlineAds inlineAds;
    /**
     * Set to true once ads are spliced into eventData, and reset by each new data load so the
     * fresh list can take ads once.
     */
    private boolean populatedInlineAds;
    String relativeLoadingPath;
    String analyticsMajor;

    /**
     * An empty or null path is left out of the arguments, so onCreate reads "" and the URL falls
     * back to the default list path.
     */
    public static EventCardsListFragment newInstance(String relativeLoadingPath) {
        EventCardsListFragment fragment = new EventCardsListFragment();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(relativeLoadingPath)) {
            args.putString(LOADING_PATH, relativeLoadingPath);
        }
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DLog.v("HOME_EVENTS", "onCreate");
        if (getArguments() != null) {
            relativeLoadingPath = getArguments().getString(LOADING_PATH, "");
            analyticsMajor = getArguments().getString(ANALYTICS_MAJOR, "CARDS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DLog.v("HOME_EVENTS", "in populateViews");
        View rootView = inflater.inflate(R.layout.card_list_fragment, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.card_activity_recycler_view);
        // onDataAvailable and populateEventsInlineAds use this adapter and recyclerView, so they
        // rely on this method having run first.
        cardsAdapter = new CardsRecyclerViewAdapter(getContext(), getActivity(), getAnalyticsMajorString(), leagueParam);
        recyclerView.setAdapter(cardsAdapter);
        int spanCount = getResources().getInteger(R.integer.home_screen_span_count);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (HiddenSettingsActivity.isInPreviewMode) {
            Toast.makeText(getActivity(), "Preview mode enabled!", Toast.LENGTH_SHORT).show();
        }
        // Registering here and unregistering in onPause means ads are pushed only while the
        // fragment is resumed. Both a parent fragment and the activity may supply them.
        if (getParentFragment() != null && getParentFragment() instanceof InlineAdsProvider) {
            ((InlineAdsProvider) getParentFragment()).registerInlineAdsConsumer(this);
        }
        if (getActivity() != null && getActivity() instanceof InlineAdsProvider) {
            ((InlineAdsProvider) getActivity()).registerInlineAdsConsumer(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getParentFragment() != null && getParentFragment() instanceof InlineAdsProvider) {
            ((InlineAdsProvider) getParentFragment()).unregisterInlineAdsConsumer(this);
        }
        if (getActivity() != null && getActivity() instanceof InlineAdsProvider) {
            ((InlineAdsProvider) getActivity()).unregisterInlineAdsConsumer(this);
        }
    }

    @Override
    protected void onDataAvailable(Node response) {
        // The new list has no ads yet, so the guard is cleared to let them be merged once.
        populatedInlineAds = false;
        ArrayList<Card> cards = new ArrayList<>();
        ArrayList<VenueEvent> events = new ArrayList<>();

        Node eventsNode = response.getChildWithName("Events");
        List<Node> eventNodes = eventsNode.getChildrenWithName("Event");
        for (Node child : eventNodes) {
            // An Event that fails to parse is logged and skipped, so it appears neither in the
            // cards nor in the list sent for storage.
            try {
                VenueEvent event = new VenueEvent(child);
                events.add(event);
                cards.add(new Card(event));
            } catch (ParseException e) {
                DLog.v("ParseException parsing event");
            }
        }

        // The stored list is refreshed off the main thread only when EventDataHelper says it is
        // due. The result is only logged and does not change the cards shown.
        if (getContext() != null && EventDataHelper.eventsNeedUpdated(getContext())) {
            EventDataHelper
                    .getUpdateEventListObservable(getContext(), events)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            DLog.v("EventData", "even data updated");
                        }
                    });
        }
        eventData = cards.toArray(new Card[cards.size()]);
        // If the ads came first, they are merged now; otherwise the plain cards are shown and a
        // later setAdData merges the ads.
        if (this.inlineAds != null) {
            populateEventsInlineAds();
        } else {
            cardsAdapter.setCards(eventData);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cardsAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void populateEventsInlineAds() {
        DLog.v("HOMECARDS", "In populateCardsInlineAds");
        ArrayList<Card> newCards = new ArrayList<>();
        int numberOfAds = 0;
        // An ad goes at starting_index, then at every later index that is a multiple of frequency
        for (int i = 0; i < eventData.length; i++) {
            // Example: with starting_index 2, frequency 5, 12 events and two ads, ad0 goes before
            // event 2, ad1 before event 5 and ad0 before event 10, for 15 cards in all. A
            // frequency of 0 keeps only the first ad, and a starting_index at or past the event
            // count adds none.
            if (i == this.inlineAds.starting_index) {
                newCards.add(new Card(this.inlineAds.ads[numberOfAds % this.inlineAds.ads.length], true));
                numberOfAds++;
            } else if (i > this.inlineAds.starting_index && this.inlineAds.frequency != 0 && i % this.inlineAds.frequency == 0) {
                newCards.add(new Card(this.inlineAds.ads[numberOfAds % this.inlineAds.ads.length], true));
                numberOfAds++;
            }

            newCards.add(eventData[i]);
        }
        // eventData now includes the ad cards, which is why populatedInlineAds must block a second
        // pass over it.
        eventData = newCards.toArray(new Card[newCards.size()]);
        cardsAdapter.setCards(eventData);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cardsAdapter.notifyDataSetChanged();
                    int spanCount = getResources().getInteger(R.integer.home_screen_span_count);
                    // Replaces the uniform grid with a vertical staggered grid of the same span
                    // count once ad cards are in the list.
                    recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
                }
            });
        }

        populatedInlineAds = true;
    }

    @Override
    protected Class<Node> getClazz() {
        return Node.class;
    }

    @Override
    protected Observable<String> getLoadingUrlObservable() {
        // fromCallable waits until subscription to build the URL, so it uses the
        // relativeLoadingPath set in onCreate.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (!TextUtils.isEmpty(relativeLoadingPath)) {
                    return Config.getBaseUrl() + relativeLoadingPath;
                }

                return Config.getBaseUrl() + "/Event/List";
            }
        });
    }


    @Override
    public void setAdData(AdsData.InlineAds data) {
        this.inlineAds = data;
        if (eventData != null && !populatedInlineAds) {
            populateEventsInlineAds();
        }
    }
}
