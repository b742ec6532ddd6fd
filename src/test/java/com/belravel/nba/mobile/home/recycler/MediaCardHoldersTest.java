/*
 * Builds each media card's view holder through the app's holder factory, using the view type the
 * preset resolver picks for the card. It binds the holder to a card made from a media feed, then
 * checks texts, visibility, colours and the intent a tap starts. The activity, the parent view and
 * the tap helper come from CardHoldersTest. A loopback server on port 8765 answers every image
 * request with the same fixed bytes and records the requested path, so a test can wait until the
 * images of the cards it bound have been asked for. Carousel, pager and grid holders are bound
 * with explicit view types and checked through their child cards.
 */
package com.belravel.nba.mobile.home.recycler;

import static com.belravel.common.android.ui.menu.YinzMenuActivityTest.waitFor;
import static com.belravel.nba.mobile.home.recycler.CardHoldersTest.assertOpensPage;
import static com.belravel.nba.mobile.home.recycler.CardHoldersTest.feed;
import static com.belravel.nba.mobile.home.recycler.CardHoldersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.xml.NodeFactory;
import com.belravel.nba.mobile.home.cards.Card;
import com.belravel.nba.mobile.media.news.NewsActivity;
import com.belravel.nba.mobile.video.ima.FullScreenImaVideoPlayerActivity;
import com.belravel.nfl.titans.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The media cards, their carousel and their grid, each made by the app's CardsViewHolderFactory
 * for its card's preset (PresetItemViewResolver, as the card list asks) and bound to a card of a
 * media feed: the item's title, date, duration, label and image (from loopback), and the page a
 * tap opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaCardHoldersTest
{
    /**
     * Supplies the activity, the parent view, the tap helper and the setup shared with the other
     * card holder tests; its setUp runs at the start of this class's setUp.
     */
    final CardHoldersTest on = new CardHoldersTest();
    final MockWebServer server = new MockWebServer();
    /**
     * The paths the image server has been asked for. The server's threads add to the set and the
     * test thread reads it, so both sides lock on it.
     */
    final Set<String> images = new HashSet<>();
    CardsRecyclerViewAdapter list;

    @Before
    public void setUp() throws Exception
    {
        on.setUp();
        // The adapter the holders belong to; bind passes it to the factory in two argument
        // positions.
        list = new CardsRecyclerViewAdapter(on.activity, (androidx.fragment.app.FragmentActivity) on.activity, "CARDS", null);
        server.setDispatcher(new Dispatcher()
        {
            @Override
            public MockResponse dispatch(RecordedRequest request)
            {
                synchronized (images)
                {
                    images.add(request.getPath());
                }
                // Every path gets the same fixed body, so any image URL loads; only the recorded
                // path tells the requests apart.
                return new MockResponse().setBody(new okio.Buffer().write(okio.ByteString.decodeBase64(
                        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")));
            }
        });
        // Port 8765 is the host and port of every ImageUrl in the feed below.
        server.start(InetAddress.getByName("127.0.0.1"), 8765);
    }

    @After
    public void tearDown() throws Exception
    {
        server.shutdown();
    }

    static List<Object> media(String image)
    {
        // The video's id and image name both carry the argument, for example "v-B4" and
        // /img/B4.png. That gives each card bound in a loop its own id to check and its own image
        // request to wait for. Its Duration of 95000 ms shows as "1:35". The second item is an
        // article with a URL and no duration, and the third has only a clickthrough link to the
        // news feature.
        return feed("<Media><Section><Item Id=\"v-" + image + "\" Type=\"VIDEO\" Title=\"Week 1 highlights\" Date=\"2026-09-10T12:00:00Z\""
                + " Duration=\"95000\" Author=\"Team Media\" ImageUrl=\"http://127.0.0.1:8765/img/" + image + ".png\"/>"
                + "<Item Id=\"a1\" Type=\"ARTICLE\" Title=\"Camp opens\" Url=\"http://127.0.0.1/camp\" Date=\"2026-07-20T12:00:00Z\"/>"
                + "<Item Id=\"p1\" Type=\"ARTICLE\" Title=\"Read the news\"><CardData ClickthroughURL=\"yc://feature/NEWS?id=12\"/></Item>"
                + "</Section></Media>", Card.ContentType.Media);
    }

    static Card card(String type, String preset, String parameters, Object items)
    {
        // The parameters string goes inside the card element ahead of the style, which is how the
        // grid test passes its column count; the preset becomes the card's only preset.
        Card card = new Card(NodeFactory.nodeFromString("<Card Type=\"" + type + "\" ContentType=\"Media\" AnalyticsId=\"home\">" + parameters
                + "<Style><Presets><Preset>" + preset + "</Preset></Presets></Style></Card>"));
        // A single item is wrapped in a one-element list, so a card always holds a list.
        card.setData(items instanceof List ? items : List.of(items));
        return card;
    }

    /** The holder the factory makes for the view type, in the list, bound to the card. */
    BaseViewHolder bind(int viewType, Card card)
    {
        BaseViewHolder holder = CardsViewHolderFactory.INSTANCE.getCardViewHolder(on.parent, viewType, "CARDS", null, null, list, list, null);
        on.parent.addView(holder.itemView);
        holder.bind(card);
        // Runs the work that binding posted to the main looper before the caller checks the view.
        shadowOf(Looper.getMainLooper()).idle();
        return holder;
    }

    BaseViewHolder bind(Card card)
    {
        return bind(PresetItemViewResolver.INSTANCE.getResolvedItemViewType(card.getContentType(), card.getResolvedPreset(), false), card);
    }

    void assertPlays(Intent intent, String id)
    {
        // A video item opens the full-screen player with the item itself in an extra under the key
        // shown; comparing its id ties the intent to the card that was tapped.
        assertEquals(FullScreenImaVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, ((MediaItem) intent.getSerializableExtra("Video player activity extra media item")).id);
    }

    void assertImagesLoaded(String... names) throws InterruptedException
    {
        // Image requests arrive asynchronously on the server's threads, so the check is retried
        // until every named path has been requested.
        waitFor(() -> {
            synchronized (images)
            {
                for (String name : names)
                    if (!images.contains("/img/" + name + ".png"))
                        return false;
                return true;
            }
        });
    }

    @Test
    public void mediaCardsShowTheirItemAndOpenIt() throws Exception
    {
        // Each of these presets renders the single video item through the same ids for title,
        // duration, label and date, but formats the date in its own way.
        String[] presets = {"A13", "A16", "B2", "B4", "B6", "B7", "B8", "B24", "B26", "NFL_A3"};
        for (String preset : presets)
        {
            BaseViewHolder holder = bind(card("Single", preset, "", media(preset).get(0)));
            View view = holder.itemView;
            assertEquals(preset, "Week 1 highlights", text(view, R.id.card_media_title));
            assertEquals(preset, "1:35", text(view, R.id.card_media_duration));
            assertEquals(preset, "VIDEO", text(view, R.id.card_media_label));
            // A13 shows no date, A16, B4 and B7 show the month and day, and the others also show
            // the year.
            assertEquals(preset, preset.equals("A13") ? "" : List.of("A16", "B4", "B7").contains(preset) ? "Sep 10" : "Sep 10, 2026", text(view, R.id.card_media_date));
            assertPlays(on.tap(view), "v-" + preset);
        }
        // The names are the presets themselves, matching the image paths that media(preset) built.
        assertImagesLoaded(presets);

        BaseViewHolder a13 = bind(card("Single", "A13", "", media("a13").get(0)));
        // A13 hides its action view and A16 draws its title in white, each checked on a new
        // holder.
        assertEquals(View.GONE, a13.itemView.findViewById(R.id.card_media_action).getVisibility());
        BaseViewHolder a16 = bind(card("Single", "A16", "", media("a16").get(0)));
        assertEquals(Color.WHITE, ((TextView) a16.itemView.findViewById(R.id.card_media_title)).getCurrentTextColor());

        List<Object> items = media("b4");
        // The article has no Duration, so B4 hides the duration view, and a tap opens the
        // article's URL as a page.
        BaseViewHolder article = bind(card("Single", "B4", "", items.get(1)));
        assertEquals(View.GONE, article.itemView.findViewById(R.id.card_media_duration).getVisibility());
        assertOpensPage(on.tap(article.itemView), "http://127.0.0.1/camp");
        // An item with a ClickthroughURL opens the feature it names; for the news feature that is
        // NewsActivity.
        BaseViewHolder link = bind(card("Single", "B8", "", items.get(2)));
        Intent news = on.tap(link.itemView);
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
    }

    /** A14 shows two items side by side, each opening its own item. */
    @Test
    public void twoItemCardShowsBothItemsAndOpensEach() throws Exception
    {
        List<Object> items = media("a14");
        // subList(0, 2) gives A14 the video and the article. Their views use the ids ending in 1
        // and 2, and each container opens only its own item.
        BaseViewHolder a14 = bind(card("Single", "A14", "", items.subList(0, 2)));
        assertEquals("Week 1 highlights", text(a14.itemView, R.id.card_media_title1));
        assertEquals("Camp opens", text(a14.itemView, R.id.card_media_title2));
        assertEquals("Jul 20", text(a14.itemView, R.id.card_media_date2));
        assertPlays(on.tap(a14.itemView.findViewById(R.id.card_media_container1)), "v-a14");
        assertOpensPage(on.tap(a14.itemView.findViewById(R.id.card_media_container2)), "http://127.0.0.1/camp");
        // Only the video has an image, so one path is awaited.
        assertImagesLoaded("a14");
    }

    static ViewGroup children(View carousel)
    {
        return carousel.findViewById(R.id.card_new_carousel_scroll_view_container);
    }

    /**
     * A carousel shows each item in a card of its preset, side by side in its scroll view, or page
     * by page as a pager; a grid shows them in rows of its columns. A child's tap opens its item; a
     * carousel without items is hidden, and its holder shows again when it is bound to items.
     */
    @Test
    public void carouselAndGridShowTheirChildCardsAndAChildOpensItsItem() throws Exception
    {
        List<Object> items = media("carousel");
        // The "Carousel" type lays its three children out in the scroll view's container, in item
        // order, and hides the pager container.
        BaseViewHolder carousel = bind(CardsViewHolderFactory.TYPE_NEW_CAROUSEL, card("Carousel", "B7", "", items));
        ViewGroup row = children(carousel.itemView);
        assertEquals(3, row.getChildCount());
        assertEquals("Camp opens", text(row.getChildAt(1), R.id.card_media_title));
        assertOpensPage(on.tap(row.getChildAt(1)), "http://127.0.0.1/camp");
        assertEquals(View.GONE, carousel.itemView.findViewById(R.id.card_new_carousel_viewpager_container).getVisibility());

        // The "Pager" type instead puts a ViewPager as the first child of the pager container,
        // with one page per item.
        BaseViewHolder pager = bind(CardsViewHolderFactory.TYPE_NEW_CAROUSEL, card("Pager", "B7", "", items));
        androidx.viewpager.widget.ViewPager pages = (androidx.viewpager.widget.ViewPager)
                ((ViewGroup) pager.itemView.findViewById(R.id.card_new_carousel_viewpager_container)).getChildAt(0);
        assertEquals(3, pages.getAdapter().getCount());
        // Jumps to the third page without animation; idling lets the pager create that page's view
        // before it is searched.
        pages.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // A ViewPager's child order need not follow page positions, so the page is found by its
        // title.
        View third = findShowing(pages, "Read the news");
        assertEquals(NewsActivity.class.getName(), on.tap(third).getComponent().getClassName());

        // Three items in two columns make ceil(3 / 2) = 2 rows; the second row still holds two
        // child views, with the third item in the first.
        BaseViewHolder grid = bind(CardsViewHolderFactory.TYPE_GRID, card("Single", "B7", "<Parameters GridNumColumns=\"2\"/>", items));
        ViewGroup rows = grid.itemView.findViewById(R.id.card_parent_container);
        assertEquals(2, rows.getChildCount());
        ViewGroup last = (ViewGroup) rows.getChildAt(1);
        assertEquals(2, last.getChildCount());
        assertEquals("Read the news", text(last.getChildAt(0), R.id.card_media_title));
        assertPlays(on.tap(((ViewGroup) rows.getChildAt(0)).getChildAt(0)), "v-carousel");
        assertImagesLoaded("carousel");
        // A carousel with no items hides its whole holder. Binding the same holder again with
        // items must show it, so a reused holder does not stay hidden.
        BaseViewHolder empty = bind(CardsViewHolderFactory.TYPE_NEW_CAROUSEL, card("Carousel", "B7", "", List.of()));
        assertEquals(View.GONE, empty.itemView.getVisibility());
        empty.bind(card("Carousel", "B7", "", items));
        assertEquals(View.VISIBLE, empty.itemView.getVisibility());
    }

    /** The card among the pager's pages whose title is the text. */
    static View findShowing(ViewGroup pages, String title)
    {
        // Searches only the pages the pager has created, which after the idle include the current
        // one; fails the test when no page has the title.
        for (int i = 0; i < pages.getChildCount(); i++)
            if (title.equals(text(pages.getChildAt(i), R.id.card_media_title)))
                return pages.getChildAt(i);
        throw new AssertionError("no page " + title);
    }
}
