/*
 * Shows a profile form card in a recycler list. Binding a card gathers the field descriptions from
 * its info-gate pages and works out which keys to read and which to write, grouped per segment. It
 * then fetches the current profile and inflates one view per field. Edits arrive through
 * onProfileUpdated and are stored in a shared cache keyed by adapter position, so a holder bound
 * again at that position puts them back into layoutHelper.newProfileData. The save button sends
 * each write segment's edited values and shows a success or error popup; fetching runs in the
 * holder's own main-thread scope, saving in GlobalScope on the main dispatcher.
 */
package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.belravel.common.android.ui.ProgressSpinner
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.KeyValuePair
import com.belravel.common.android.util.RxBus
import com.belravel.nba.mobile.accounts.events.ForceRefreshCardsListEvent
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.RedesignCardsListPopup
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.Style
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import com.belravel.nba.mobile.home.recycler.ViewHolderCacheProvider
import com.belravel.nba.mobile.home.recycler.utils.CardSSOFormH16LayoutInflater
import com.belravel.nba.mobile.home.recycler.utils.CardSSOFormH16NetworkHelper
import com.belravel.nba.mobile.home.recycler.utils.ProfileUpdateListener
import com.belravel.nba.mobile.infogate.data.InfoGateData
import com.belravel.nba.mobile.infogate.data.InfoGateFieldData
import com.belravel.nba.mobileapp.R
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implements CoroutineScope so that the plain launch in getProfileData uses the coroutineContext
 * defined below.
 */
class CardSSOFormH16ViewHolder : BaseViewHolder, ProfileUpdateListener
        , CoroutineScope {
    // This is a getter, so every access pairs the main dispatcher with whatever parentJob holds at
    // that moment, including the new job created in onDetachedFromWindow.
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + parentJob

    // Declared var because onDetachedFromWindow cancels it and puts a fresh Job in its place.
    private var parentJob = Job()
    private val ssoFormLayout: LinearLayout = itemView.findViewById(R.id.card_sso_form_fields)
    private val button: TextView = itemView.findViewById(R.id.card_sso_form_button)
    private val spinner: ProgressSpinner = itemView.findViewById(R.id.h16_spinner)
    private val spinnerContainer: ViewGroup = itemView.findViewById(R.id.h16_spinner_frame)
    private val loader: RecyclerViewDataLoader?
    private val provider: MiscDataProvider?
    private var fieldList : MutableList<InfoGateFieldData> = mutableListOf()

    private val networkHelper: CardSSOFormH16NetworkHelper
    private val layoutHelper: CardSSOFormH16LayoutInflater
    // Set in bind before getProfileData runs, and read only by inflateSSOFormLayout, so it is
    // always initialised by the time fields are inflated.
    private lateinit var layoutStyle: Style
    // This map comes from the cache provider, not from the holder, so its entries outlive
    // recycling. Keys are adapter positions and values are edited profile maps.
    private val ssoFormCache : MutableMap<Int,Map<String,String>>
    private val popup: RedesignCardsListPopup?

    constructor(itemView: View, loader: RecyclerViewDataLoader?, viewHolderCache: ViewHolderCacheProvider?
                , provider: MiscDataProvider?, popup: RedesignCardsListPopup?)
            : super(itemView) {
        this.popup = popup
        networkHelper = CardSSOFormH16NetworkHelper
        this.loader = loader
        this.provider = provider

        layoutHelper = CardSSOFormH16LayoutInflater(inflater, context, provider?.getActivityRef()
            ,this, this)

        // Without the cache provider the holder cannot keep edits, so construction fails at once
        // instead of at bind time.
        if (viewHolderCache == null) {
            throw IllegalArgumentException("Must provide sso form cache")
        }

        ssoFormCache = viewHolderCache.h16SSOFormCache


    }

    // The card's style is force-unwrapped, so a card with no style throws here. When the card has
    // no info-gate data yet, the loader is only asked to load it for this position; nothing is
    // drawn on this pass, and a null loader does nothing.
    override fun bind(card: ShadowCard) {
        val style: Style = card.style!!
        updateStyling(style)
        layoutStyle = card.style!!
        if(Card.getInfoGateDataItem(card) == null){
            loader?.loadDataFor(card, adapterPosition)
        } else {
            Card.getInfoGateDataItem(card)?.let { bindSSOFormData(it, card) }
        }
    }

    // Order matters: the cached edits must be restored before createFormCollection, which reads
    // newProfileData to decide whether the button starts enabled.
    private fun bindSSOFormData(infoGateData: InfoGateData, card: ShadowCard) {
        val reporter = cardView.redesignAnalyticsReporter
        val typeMinor = reporter.buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, "")
        overrideAnalyticsTypeMinor(typeMinor)

        // Holders are reused, so without clearing, fields from an earlier card would pile up in
        // the list.
        fieldList.clear()
        infoGateData.pages.forEach { page: InfoGateData.Page? ->
            if (page != null && page.fields != null && page.fields.isNotEmpty()) {
                // Null pages and pages with no fields add nothing.
                fieldList.addAll(page.fields)
            }
        }

        // Restores edits that were not yet saved for this position.
        if (ssoFormCache.containsKey(adapterPosition) && ssoFormCache[adapterPosition] != null) {
            DLog.v("CardSSOFormH16", "Fetch profile data from cache")
            layoutHelper.newProfileData = ssoFormCache[adapterPosition]!!.toMutableMap()
        }

        if(fieldList.isNotEmpty()){
            createFormCollection()
        }
    }

    // Example: field A (read "r1", write "w1", key "email") and field B (read "r1", write "w2",
    // key "phone") give readSegmentMap {r1: [email, phone]} and writeSegmentMap {w1: [email], w2:
    // [phone]}.
    private fun createFormCollection() {
        // Get list of Read Segments & Field keys to fetch data (input fields will be read segments)
        val readGroupList: Map<String, List<InfoGateFieldData>> = fieldList.groupBy{ it.readSegment }
        val readSegmentMap = mutableMapOf<String, List<String>>()
        readGroupList.forEach { segment: Map.Entry<String, List<InfoGateFieldData>> ->
            readSegmentMap[segment.key] = getFieldList(segment.value)
        }

        // Get list of Write Segments & Keys to save data (Input fields will be write segment)
        val writeGroupList: Map<String, List<InfoGateFieldData>> = fieldList.groupBy{ it.writeSegment }
        val writeSegmentMap = mutableMapOf<String, List<String>>()
        writeGroupList.forEach { segment: Map.Entry<String, List<InfoGateFieldData>> ->
            writeSegmentMap[segment.key] = getFieldList(segment.value)
        }

        //Editable fields
        val editableFields: List<InfoGateFieldData> = fieldList.partition { it.editable == true }.first
        //Only show save button if editable fields exist
        if(editableFields.isEmpty()){
            // With no editable fields there is nothing to save, but the profile is still fetched
            // below.
            button.hide()
        } else {
            button.show()
            // The button starts enabled only when restored edits exist. onProfileUpdated changes
            // this state later.
            setButtonState(layoutHelper.newProfileData.isNotEmpty())
            // Each bind replaces the listener, so it always captures the writeSegmentMap built for
            // the current card.
            button.setOnClickListener {
                saveProfile(writeSegmentMap)
            }
        }

        getProfileData(readSegmentMap)

    }

    // A field's own key wins. Otherwise its address and seat keys are added in a fixed order from
    // country to seat, skipping null or empty ones. Example: key null, keys.city "c", keys.zip "z"
    // gives [c, z]. forEach returns Unit, so the elvis return only fires when the list itself is
    // null.
    private fun getFieldList(fieldDataList: List<InfoGateFieldData>?): List<String> {
        val parsedList: MutableList<String> = ArrayList()
        fieldDataList?.forEach { fieldData: InfoGateFieldData ->
            if(!fieldData.key.isNullOrEmpty()){
                parsedList.add(fieldData.key)
            } else if (fieldData.keys != null) {
                fieldData.keys.let {
                    if(!it.country.isNullOrEmpty()) parsedList.add(it.country)
                    if(!it.state.isNullOrEmpty()) parsedList.add(it.state)
                    if(!it.city.isNullOrEmpty()) parsedList.add(it.city)
                    if(!it.zip.isNullOrEmpty()) parsedList.add(it.zip)
                    if(!it.street1.isNullOrEmpty()) parsedList.add(it.street1)
                    if(!it.street2.isNullOrEmpty()) parsedList.add(it.street2)
                    if(!it.section.isNullOrEmpty()) parsedList.add(it.section)
                    if(!it.row.isNullOrEmpty()) parsedList.add(it.row)
                    if(!it.seat.isNullOrEmpty()) parsedList.add(it.seat)
                }
            }
        } ?: return arrayListOf()
        return parsedList
    }

    // Old views are removed first so that a rebind does not stack a second form. Views are added
    // in fieldList order, and a field with no view is skipped.
    private suspend fun inflateSSOFormLayout() {
        ssoFormLayout.removeAllViews()
        fieldList.forEach { fieldData: InfoGateFieldData ->
            val view: View? = layoutHelper.getFieldLayoutView(fieldData, ssoFormLayout, layoutStyle)
            view?.let { ssoFormLayout.addView(view) }

        }
    }

    // Launched in the holder's scope on the main thread, so detaching cancels it. Null or empty
    // segments return before the spinner appears. The fetched map becomes oldProfileData, and the
    // fields are inflated only after it arrives. A cancellation is also an Exception, so it lands
    // in the catch, which only hides the spinner.
    private fun getProfileData(rSegments: Map<String, List<String>>?) = launch{
        try{

            Log.d("CardSSOFormH16", "Fetching user profile data for segment")
            if(rSegments.isNullOrEmpty()) return@launch
            showSpinner()
            //hit network request to fetch data from rSegments
            layoutHelper.oldProfileData = networkHelper.getProfile(rSegments,fieldList).toMutableMap()
            hideSpinner()
            Log.d("CardSSOFormH16", "Inflate layout")
            //inflate the input field views into the layout
            hideSpinner()
            inflateSSOFormLayout()
        } catch (e: Exception){
            hideSpinner()
            e.printStackTrace()
            Log.d("CardSSOFormH16", "User Profile data fetch failed")
        }
    }

    // GlobalScope is not tied to parentJob, so detaching the holder does not cancel a save that is
    // already running.
    private fun saveProfile(writeSegmentMap: Map<String, List<String>>?) = GlobalScope.launch(Dispatchers.Main){
        try{
            //clear focus from the input fields before saving
            ssoFormLayout.clearFocus()
            val newProfileMap = mutableMapOf<String, ArrayList<KeyValuePair<*>>>()
            //Get Hashmap of all values from input fields (edited fields)

            // No data found
            if(layoutHelper.newProfileData.isNullOrEmpty()){
                popup?.showMessagePopup("Error", context.getResources().getString(com.belravel.nfl.titans.R.string.h16_no_data_popup_message))
                return@launch
            }
            showSpinner()
            // Example: writeSegmentMap {w1: [email], w2: [phone]} and edits {email: "a"} give {w1:
            // [(email, a)], w2: []}. A segment with no edited keys still gets an entry with an
            // empty list.
            if(!writeSegmentMap.isNullOrEmpty()){
                //seprate hash map into pairs and seperate by wRSegment i.e (HashMap<"wSegment 1": [<key,value>]>)
                writeSegmentMap.forEach { wSegment: Map.Entry<String, List<String>> ->
                    val mapPairs = arrayListOf<KeyValuePair<*>>()
                    layoutHelper.newProfileData.forEach { profile: Map.Entry<String, String?> ->
                        if(wSegment.value.contains(profile.key)){
                            mapPairs.add(KeyValuePair(profile.key, profile.value))
                        }
                    }
                    newProfileMap[wSegment.key] = mapPairs
                }
            }

            // This map is empty only when writeSegmentMap was null or empty. In that case the
            // edits are dropped.
            if(newProfileMap.isEmpty()){
                layoutHelper.newProfileData = mutableMapOf()
                return@launch
            }

            // Segments are saved one at a time in map order, and each result is kept in a list
            // that decides which popup is shown.
            val resultList = mutableListOf<Any?>()
            newProfileMap.forEach { map: Map.Entry<String, ArrayList<KeyValuePair<*>>> ->
                Log.d("CardSSOFormH16", "Saving user profile data")
                resultList.add(networkHelper.saveProfile(map.key, map.value))
            }
            hideSpinner()
            // A null result is a segment the server refused. The list is empty only when there
            // was nothing to send.
            if(resultList.isNotEmpty() && null !in resultList) {
                popup?.showMessagePopup(context.resources.getString(com.belravel.nfl.titans.R.string.h16_success_popup_title), context.resources.getString(com.belravel.nfl.titans.R.string.h16_success_popup_message))
                // Posted only after every segment succeeded.
                val refreshEvent = ForceRefreshCardsListEvent()
                RxBus.getInstance().post(refreshEvent)
            } else {
                popup?.showMessagePopup(context.resources.getString(com.belravel.nfl.titans.R.string.h16_error_popup_title), context.resources.getString(com.belravel.nfl.titans.R.string.h16_error_popup_message))
            }
            // Edits are cleared after either popup. The exception path skips this line.
            layoutHelper.newProfileData = mutableMapOf()
        } catch (e: Exception){
            hideSpinner()
            e.printStackTrace()
            Log.d("CardSSOFormH16", "User Profile data save failed")
        }

    }

    private fun showSpinner(){
        spinnerContainer.show()
        spinner.startAnimation()
    }

    private fun hideSpinner(){
        spinnerContainer.hide()
        spinner.stopAnimation()
    }

    override fun updateCardPrimaryTintTextColor(color: Int) {
        button.setTextColor(color)
    }

    override fun updateCardPrimaryTintColor(color: Int) {
        // The background is a rectangle whose fill and stroke both use the tint colour.
        button.background = GradientDrawable().getStyledRectangleDrawable(color, color, 1,
            5
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels every coroutine started through this holder's scope. parentJob is then replaced,
        // so a launch on this scope after the holder is bound again will run.
        parentJob.cancel(CancellationException("H16 Card VH detached/destroyed"))
        parentJob = Job()
    }

    // Stores the map it receives under the current position, replacing the earlier entry, then
    // enables the button only when the map has entries.
    override fun onProfileUpdated(profileMap: MutableMap<String, String>) {
        ssoFormCache[adapterPosition] = profileMap
        setButtonState(profileMap.isNotEmpty())
    }

    // A disabled button is drawn at half opacity and an enabled one at full opacity.
    private fun setButtonState(isEnabled: Boolean) {
        button.isEnabled = isEnabled
        if(!isEnabled){
            button.alpha = 0.5f
        } else {
            button.alpha = 1.0f
        }

    }


}
