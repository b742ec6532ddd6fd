/*
 * Loads one cards feed from the cards server, turns it into an ordered card list and shows it in a
 * grid through a CardsRecyclerViewAdapter. onCreateView wires the adapter back to this fragment as
 * its loader and popup, registers for refresh events and starts load(). load runs as a coroutine
 * on the main scope: it moves the feed request to IO, loads every source in parallel, then builds
 * the main, repetition and footer cards in that order. Card data loads later through loadDataFor,
 * and the `requested` set limits it to one request per card until the next load clears the set.
 * onDestroy cancels the scope, and onDestroyView ends the refresh subscription.
 */
package com.belravel.nba.mobile.home.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belravel.common.android.network.ConnectionFactory
import com.belravel.common.android.util.Popup
import com.belravel.common.android.util.RxBus
import com.belravel.common.android.util.YCUrl
import com.belravel.common.android.xml.NodeFactory
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.accounts.events.ForceRefreshCardsListEvent
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.CardListFragmentHost
import com.belravel.nba.mobile.home.cards.CardsListResponse
import com.belravel.nba.mobile.home.cards.DataConverter
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.RedesignCardsListPopup
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.SourceLoader
import com.belravel.nba.mobile.home.cards.transformations.internal.RepetitionGenerator
import com.belravel.nba.mobile.home.cards.transformations.internal.addCardWithData
import com.belravel.nba.mobile.home.data.TopCategoriesCardItem
import com.belravel.nba.mobile.home.recycler.CardsRecyclerViewAdapter
import com.belravel.nba.mobile.home.recycler.utils.TopCategoriesCardOperationsHelper
import com.belravel.nba.mobile.home.sources.Source
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nfl.titans.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

/**
 * The card list of a cards feed (the cards server's path): the feed's cards (`CardsListResponse`), the
 * sourced ones with the next item of their source, then blocks of its repetition cards while their
 * sources last, then its footer cards. The sources load first (SourceLoader; an Ad source gives as
 * many inline ads as the list has ad cards, its repeats included, so the ads stand where the feed puts its Ad cards). A card
 * with a path of its own loads its data when its holder asks for it, once. The list reloads on
 * [ForceRefreshCardsListEvent], and its host ([CardListFragmentHost]) takes the feed's title bar style.
 */
class CardListFragment : Fragment(), RecyclerViewDataLoader, RedesignCardsListPopup, CoroutineScope by MainScope() {

    /** A screen that adds its query parameters to the links of the cards it holds. */
    interface InjectedParametersProvider {
        /**
         * A null return leaves the adapter's injected parameters null.
         */
        fun getInjectedParameters(): Map<String, String>?
    }

    /**
     * One loader serves load, loadSource and loadDataFor alike.
     */
    private val sourceLoader = SourceLoader(DataConverter())
    /**
     * Cards whose own data has already been asked for; load clears it, so a reload asks for each
     * card's data again.
     */
    private val requested = HashSet<Card>()
    /**
     * Created in onCreateView; load and loadDataFor use it, so neither may run before the view
     * exists.
     */
    private lateinit var adapter: CardsRecyclerViewAdapter
    /**
     * Kept so that onDestroyView can end the registration made in onCreateView.
     */
    private var refreshSubscription: Subscription? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.card_list_fragment, container, false)
        val recyclerView: RecyclerView = view.findViewById(R.id.card_activity_recycler_view)
        // The analytics major from the arguments reaches every holder, because onCreateViewHolder
        // hands it to the factory.
        adapter = CardsRecyclerViewAdapter(requireContext(), activity, requireArguments().getString(ANALYTICS_MAJOR), null)
        adapter.loader = this
        adapter.popup = this
        adapter.parentFragment = this
        // The parent fragment is asked first and the activity only when there is no parent
        // fragment, so a parent fragment that is not a provider means no parameters, even if the
        // activity is one.
        adapter.injected = ((parentFragment ?: activity) as? InjectedParametersProvider)?.getInjectedParameters()
        recyclerView.adapter = adapter
        // The span count comes from a resource, so it can differ by screen configuration.
        recyclerView.layoutManager = GridLayoutManager(context, resources.getInteger(R.integer.home_screen_span_count))
        // Each refresh event schedules a new load on the main thread; the registration lasts until
        // onDestroyView.
        refreshSubscription = RxBus.getInstance().register(ForceRefreshCardsListEvent::class.java) {
            AndroidSchedulers.mainThread().createWorker().schedule { load() }
        }
        // The first load, started with the view.
        load()
        return view
    }

    override fun onDestroyView() {
        // Without this, every recreated view would add another registration, and one event would
        // start several loads.
        refreshSubscription?.unsubscribe()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Cancels any running load and card data request; after this, launch starts nothing that
        // runs.
        cancel()
        super.onDestroy()
    }

    /**
     * With no path argument nothing loads. The URL is the base, then the path, then "/preview" in
     * preview mode, e.g. path "/home" gives base + "/home/preview".
     */
    private fun load() = launch {
        val path = requireArguments().getString(LOADING_PATH) ?: return@launch
        val url = Config.getCardsBaseUrl() + path + if (HiddenSettingsActivity.isInPreviewMode) "/preview" else ""
        // The query parameters of the link that opened this list go with the request; there are
        // none when no link was given.
        val parameters = (requireArguments().getSerializable(ORIGINAL_YCURL) as? YCUrl)?.queryParameterToValueMap
        // The segmentation token goes out as a header, as an empty string when there is no token.
        val headers = mapOf("X-BelraVel-Segmentation-Token" to (BelravelAccountManager.getSegmentationToken()?.token ?: ""))
        val node = withContext(Dispatchers.IO) {
            // Runs on IO; an unsuccessful response gives null, and load then stops without
            // touching the list or the styling.
            val connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET, parameters, headers, null, true, true, true)
            if (connection.successfulResponse()) NodeFactory.nodeFromBytes(connection.data) else null
        } ?: return@launch
        val response = CardsListResponse(node)
        // The number of ads to ask for: Ad cards among main and footer cards, plus the remaining
        // repetitions of repeating Ad cards, e.g. 2 main + 1 footer + one repetition card with 3
        // left gives 6.
        val adCards = (response.mainCards + response.footerCards).count { it.contentType == Card.ContentType.Ad } +
            response.repetitionCards.filter { it.contentType == Card.ContentType.Ad }.sumOf { it.repetitionsRemaining() }
        // Every source loads in its own child coroutine; awaitAll waits for all of them, because
        // addCardWithData reads source.data.
        response.sources.map { source -> async { source.data = loadSource(source, adCards).toMutableList() } }.awaitAll()
        // Sources keyed by content type; if two sources share a key, associateBy keeps the last.
        val sources = response.sources.associateBy { Source.keyForContentType(it.contentType) }

        val cards = mutableListOf<Card>()
        // Main cards keep the feed's order.
        response.mainCards.forEach { cards.addCardWithData(sources, it) }
        // The generator takes the repeating cards and the loaded sources to fill them from.
        val repetitions = RepetitionGenerator(response.repetitionCards, sources)
        // Adds blocks with no size cap until the generator is empty or a call adds nothing; the >
        // 0 check stops the loop even when blocks remain that cannot be filled.
        while (repetitions.isNotEmpty && repetitions.addNextEligibleRepetitionBlock(cards, Int.MAX_VALUE) > 0) continue
        // Footer cards always come after every repetition block.
        response.footerCards.forEach { cards.addCardWithData(sources, it) }

        // A fragment detached while loading stops here, before any styling or card change.
        val context = context ?: return@launch
        view?.setBackgroundColor(response.style.getBackgroundColor(context))
        (activity as? CardListFragmentHost)?.applyTitlebarStyling(response.style.getTitlebarBackgroundColor(context),
            response.style.getTitlebarTextColor(context), response.style.showTitlebar, response.dynamicTitleBarData)
        // Cleared before the new cards are set, so their data is asked for afresh.
        requested.clear()
        adapter.setCards(cards.toTypedArray())
        // A full rebind, because the whole card array has changed.
        adapter.notifyDataSetChanged()
    }

    /**
     * Ads get the count worked out in load; message centre data needs the context, which may be
     * null; push toggle data is read on IO; every other type is fetched by path and content type.
     */
    private suspend fun loadSource(source: Source, adCards: Int): List<Any> = when (source.contentType) {
        Card.ContentType.Ad -> sourceLoader.fetchInlineAdsData(source.path, adCards)
        Card.ContentType.MessageCenter -> sourceLoader.fetchMessages(context)
        Card.ContentType.PushToggle -> withContext(Dispatchers.IO) { sourceLoader.fetchNotificationTags() }
        else -> sourceLoader.fetchDataFromNetwork(source.path, source.contentType)
    }

    /** A card's own data (its path's feed), asked for once; a failed request leaves it with no items. */
    override fun loadDataFor(card: ShadowCard, position: Int) {
        // Only Card instances load; a card already in the set returns here, so each card is asked
        // for once.
        if (card !is Card || !requested.add(card))
            return
        // On the main scope, so notifyItemChanged runs on the main thread after the fetch.
        launch {
            val path = card.parameters.path
            // An empty path gives an empty list without a request.
            card.setData(if (path.isEmpty()) emptyList() else sourceLoader.fetchDataFromNetwork(path, card.contentType))
            adapter.notifyItemChanged(position)
        }
    }

    /** The top categories editor: the categories to tick; OK keeps the ticked ones as the user's choice and shows them. */
    override fun showEditCategoriesPopup(
        allCategories: ArrayList<TopCategoriesCardItem>, selectedCategories: ArrayList<TopCategoriesCardItem>, borderColor: Int,
        cardBackgroundColor: Int, cardPrimaryTintColor: Int, cardPrimaryTextColor: Int, cardSecondaryTextColor: Int,
        cardSecondaryTintColor: Int, cardTertiaryTintColor: Int, cardThirdTextColor: Int, position: Int, isF6B: Boolean
    ) {
        // A category starts ticked when some selected category has the same id, e.g. all [a, b, c]
        // with selected [c] gives [false, false, true].
        val checked = BooleanArray(allCategories.size) { i -> selectedCategories.any { it.id == allCategories[i].id } }
        // Each tick changes the local array in place; Cancel drops it, so nothing is saved.
        AlertDialog.Builder(requireActivity())
            .setMultiChoiceItems(allCategories.map { it.title }.toTypedArray<CharSequence>(), checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                TopCategoriesCardOperationsHelper(context).cacheUserSelectedCategories(ArrayList(allCategories.filterIndexed { i, _ -> checked[i] }))
                // Rebinds the card so it shows the newly saved choice.
                adapter.notifyItemChanged(position)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Shown on the activity, which may be null if the fragment is detached.
     */
    override fun showMessagePopup(title: String, message: String) = Popup.popup(activity, title, message)

    companion object {
        // Argument keys; newInstance writes them and the fragment reads them back.
        private const val LOADING_PATH = "card list loading path"
        private const val ORIGINAL_YCURL = "card list original ycurl"
        private const val ANALYTICS_MAJOR = "card list analytics major"
        private const val ANALYTICS_MINOR = "card list analytics minor"

        /** The list of the cards feed at path (on the cards server); the link that named it gives its requests their parameters. */
        @JvmStatic
        fun newInstance(path: String?, original: YCUrl?, major: String?, minor: String?): Fragment = CardListFragment().apply {
            // Any argument may be null; a null path makes load return before any request.
            arguments = Bundle().apply {
                putString(LOADING_PATH, path)
                putSerializable(ORIGINAL_YCURL, original)
                putString(ANALYTICS_MAJOR, major)
                putString(ANALYTICS_MINOR, minor)
            }
        }
    }
}
