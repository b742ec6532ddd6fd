/*
 * Builds the Android views for a profile form one field at a time from InfoGateFieldData records.
 * getFieldLayoutView picks a builder by the lowercased field type. Each builder inflates a layout
 * without attaching it, colours its text with the card style and fills it from oldProfileData.
 * When the field is editable, the builder attaches focus and click listener objects that receive
 * this instance, the form layout, the field and the style. Stored values are read only while a
 * view is built, so oldProfileData must be filled first; checkbox changes are written into the
 * shared newProfileData, and the whole map goes to the ProfileUpdateListener. Address fields fetch
 * country and state lists through networkHelper, which is why their builder and setStatePicker are
 * suspend functions.
 */
package com.belravel.nba.mobile.home.recycler.utils

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.Style
import com.belravel.nba.mobile.infogate.data.InfoGateFieldData
import com.belravel.nfl.titans.R
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds what every field builder shares. When inflater is null, every builder returns null, so
 * getFieldLayoutView yields no view at all. context supplies text colours, the locale, the input
 * method service and the date picker dialog. coroutineScope runs the deferred state-picker setup
 * for address fields whose stored country was recognised.
 */
class CardSSOFormH16LayoutInflater (
    val inflater: LayoutInflater?,
    val context: Context,
    val activity: Activity?,
    val coroutineScope: CoroutineScope,
    val listener: ProfileUpdateListener?
) {

    /**
     * Log tag used when a stored date string cannot be parsed.
     */
    private val TAG = "SSOFormViewInflater"

    /**
     * Read by every builder while its view is being built, so it must be set before
     * getFieldLayoutView is called. A stored value only counts when its key is present and the
     * string is non-empty; otherwise the input keeps its hint and the starting value given to its
     * listener is empty.
     */
    var  oldProfileData = mutableMapOf<String,String>() // profile values loaded before editing, by key
    /**
     * Shared by all checkbox fields of the form. Each change writes "true" or "false" under the
     * field key, and the whole accumulated map, not just the changed entry, is passed to listener.
     */
    var  newProfileData = mutableMapOf<String,String>() // profile values changed in the form, by key

    /**
     * The country and state lists used by the address field come from here.
     */
    var networkHelper: CardSSOFormH16NetworkHelper = CardSSOFormH16NetworkHelper

    /**
     * Returns a view that is not yet attached to ssoFormLayout, so the caller must add it.
     * Matching ignores case, so "Address" and "ADDRESS" both reach the address builder. "optinbox"
     * and "checkbox" share one builder, and any unknown type is drawn as raw text. The result is
     * null only when inflater is null.
     */
    suspend fun getFieldLayoutView(field: InfoGateFieldData, ssoFormLayout: ViewGroup, style: Style) : View? {
        when (field.type.lowercase()) {
            "address" -> return inflateAddressFormField(field, ssoFormLayout, style)
            "dropdown" -> return inflateDropDownFormField(field, ssoFormLayout, style)
            "username" -> return inflateUserNameFormField(field, ssoFormLayout, style)
            "optinbox" ->return inflateCheckboxFormField(field, ssoFormLayout, style)
            "date" -> return inflateDateFormField(field, ssoFormLayout, style)
            "phone" -> return inflatePhoneFormField(field, ssoFormLayout, style)
            "rawtext" -> return inflateRawTextFormField(field, ssoFormLayout, style)
            "checkbox" -> return inflateCheckboxFormField(field, ssoFormLayout, style)
            "seating" -> return inflateSeatingFormField(field, ssoFormLayout, style)
            else -> { return inflateRawTextFormField(field, ssoFormLayout, style) }
        }
    }

    /**
     * Builds a text field whose layout holds two alternatives: an EditText used when the field is
     * editable and a read-only TextView used otherwise. Both receive the stored value, so
     * whichever one is shown is already filled.
     */
    private fun inflateRawTextFormField(
        field: InfoGateFieldData,
        ssoFormLayout: ViewGroup,
        style: Style
    ): View? {

        inflater?.let {
            // With attachToRoot false, the parent only supplies layout parameters; the view is
            // returned unattached.
            var v = it.inflate(R.layout.form_field_type_raw_text, ssoFormLayout, false)

            var label = v.findViewById<TextView>(R.id.raw_text_label)
            var inputEdit = v.findViewById<EditText>(R.id.raw_text_edit_input)
            var inputText = v.findViewById<TextView>(R.id.raw_text_input)
            var error = v.findViewById<TextView>(R.id.raw_text_error)

            // All three start hidden, and only the input that matches field.editable is shown
            // below, so the error line stays hidden until a listener reveals it.
            error.hide()
            inputEdit.hide()
            inputText.hide()

            label.text = field.title
            inputEdit.hint = field.title
            inputText.hint = field.title
            label.setTextColor(style.getCardPrimaryTextColor(context))
            inputEdit.setTextColor(style.getCardPrimaryTextColor(context))
            inputText.setTextColor(style.getCardPrimaryTextColor(context))

            // Stays empty unless a non-empty stored value exists; it is handed to the focus
            // listener as this input's starting value.
            var oldValue = ""
            if (oldProfileData.isNotEmpty() && oldProfileData.containsKey(field.key) && oldProfileData[field.key]?.isNotEmpty() == true) {
                oldValue = oldProfileData[field.key]!!
                inputText.text = oldValue
                inputEdit.setText(oldValue)
            }

            if (field.editable) {
                inputEdit.show()
                inputText.hide()

                // Tags the editable input with its profile key.
                inputEdit.tag = field.key

                // The focus listener gets the starting value, the error view and this instance
                // alongside the field and style.
                inputEdit.onFocusChangeListener =
                    RawTextFocusListener(inputEdit, oldValue, error, this, ssoFormLayout, field, style)

                inputEdit.setOnClickListener(
                    RawTextClickListener(inputEdit, this, ssoFormLayout, field, style)
                )
            } else {
                inputEdit.hide()
                inputText.show()
            }

            // A hidden field is still fully built, tagged and given listeners; only its visibility
            // changes. It is hidden when field.key appears in the field's own hiddenKeyList.
            if (field.hiddenKeyList.contains(field.key)) {
                v.hide()
            }
            return v
        }
        return null
    }

    /**
     * Follows the same flow as the raw text builder but with the username layout and the username
     * listener classes. The layout reuses the raw_text view ids.
     */
    private fun inflateUserNameFormField(
        field: InfoGateFieldData,
        ssoFormLayout: ViewGroup,
        style: Style
    ) : View? {

        inflater?.let {
            var v = it.inflate(R.layout.form_field_type_username, ssoFormLayout, false)

            var label = v.findViewById<TextView>(R.id.raw_text_label)
            var inputEdit = v.findViewById<EditText>(R.id.raw_text_edit_input)
            var inputText = v.findViewById<TextView>(R.id.raw_text_input)
            var error = v.findViewById<TextView>(R.id.raw_text_error)

            error.hide()
            inputEdit.hide()
            inputText.hide()

            label.text = field.title
            inputEdit.hint = field.title
            inputText.hint = field.title
            label.setTextColor(style.getCardPrimaryTextColor(context))
            inputEdit.setTextColor(style.getCardPrimaryTextColor(context))
            inputText.setTextColor(style.getCardPrimaryTextColor(context))

            var oldValue = ""
            if (oldProfileData.isNotEmpty() && oldProfileData.containsKey(field.key) && oldProfileData[field.key]?.isNotEmpty() == true) {
                oldValue = oldProfileData[field.key]!!
                inputText.text = oldValue
                inputEdit.setText(oldValue)
            }

            if (field.editable) {
                inputEdit.show()
                inputText.hide()

                inputEdit.tag = field.key

                inputEdit.onFocusChangeListener =
                    UserNameFocusListener(inputEdit, oldValue, error, this, ssoFormLayout, field, style)

                inputEdit.setOnClickListener(
                    UserNameClickListener(inputEdit, this, ssoFormLayout, field, style)
                )
            } else {
                inputEdit.hide()
                inputText.show()
            }

            if (field.hiddenKeyList.contains(field.key)) {
                v.hide()
            }
            return v
        }
        return null
    }

    /**
     * Builds the multi-part address field. Visibility and stored values for each part are set only
     * when oldProfileData is non-empty and field.keys is non-null; otherwise each part keeps its
     * layout's default visibility and no country list is fetched. The country list is fetched
     * inside this call, so the call suspends.
     */
    private suspend fun inflateAddressFormField(field: InfoGateFieldData, ssoFormLayout: ViewGroup, style: Style): View? {
        inflater?.let {
            var v = it.inflate(R.layout.form_field_type_address, ssoFormLayout, false)

            var label = v.findViewById<TextView>(R.id.address_label)

            var inputAddress1Edit = v.findViewById<EditText>(R.id.address_edit_input_address1)
            var inputAddress2Edit = v.findViewById<EditText>(R.id.address_edit_input_address2)
            var inputCityEdit = v.findViewById<EditText>(R.id.address_edit_input_city)
            var inputStateEdit = v.findViewById<TextView>(R.id.address_edit_input_state)
            var inputZipEdit = v.findViewById<EditText>(R.id.address_edit_input_zip)

            var inputCountry = v.findViewById<TextView>(R.id.address_input_country)
            var inputAddress1 = v.findViewById<TextView>(R.id.address_input_address1)
            var inputAddress2 = v.findViewById<TextView>(R.id.address_input_address2)
            var inputCity = v.findViewById<TextView>(R.id.address_input_city)
            var inputState = v.findViewById<TextView>(R.id.address_input_state)
            var inputZip = v.findViewById<TextView>(R.id.address_input_zip)

            var error = v.findViewById<TextView>(R.id.address_error)

            var editGroup = v.findViewById<LinearLayout>(R.id.address_edit_group)
            var textGroup = v.findViewById<LinearLayout>(R.id.address_text_group)

            error.hide()
            label.text = field.title
            label.setTextColor(style.getCardPrimaryTextColor(context))
            inputAddress1Edit.setTextColor(style.getCardPrimaryTextColor(context))
            inputAddress2Edit.setTextColor(style.getCardPrimaryTextColor(context))
            inputCityEdit.setTextColor(style.getCardPrimaryTextColor(context))
            inputStateEdit.setTextColor(style.getCardPrimaryTextColor(context))
            inputCountry.setTextColor(style.getCardPrimaryTextColor(context))
            inputAddress1.setTextColor(style.getCardPrimaryTextColor(context))
            inputAddress2.setTextColor(style.getCardPrimaryTextColor(context))
            inputCity.setTextColor(style.getCardPrimaryTextColor(context))
            inputZip.setTextColor(style.getCardPrimaryTextColor(context))
            inputState.setTextColor(style.getCardPrimaryTextColor(context))
            inputZipEdit.setTextColor(style.getCardPrimaryTextColor(context))


            // When validation or either list is missing, an empty list is used, so the listeners
            // always receive a list.
            var allowedCountries = field.validation?.allowedCountries?.elements ?: listOf()
            if (allowedCountries.isEmpty()) {
                allowedCountries = mutableListOf()
            }

            var allowedStates = field.validation?.allowedStates?.elements ?: listOf()
            if (allowedStates.isEmpty()) {
                allowedStates = mutableListOf()
            }

            // These start empty and are filled from oldProfileData below. Each one becomes the
            // starting value passed to that part's focus listener. oldCountryId decides which
            // country's states are loaded.
            var oldCountry = ""
            var oldCountryId = ""
            var oldState = ""
            var oldCity = ""
            var oldAddress1 = ""
            var oldAddress2 = ""
            var oldZip = ""

            // mutableMapOf keeps insertion order, and that order is the order of the countries
            // handed to the country listeners.
            val countryListForDropdown: MutableMap<String,String> = mutableMapOf()

            val keys = field.keys

            //Make fields hide/show list based on key list
            // Inflate and set up Edit and Text views for field if provided in data and Not part of hidden list
            if (oldProfileData.isNotEmpty() && keys != null) {
                // Each address part is driven by its own key in field.keys. A part is hidden when
                // that key is null or empty, or when hiddenKeyList holds the literal part name
                // ("country", "city", "state", "zip", "street1" or "street2") rather than the key
                // value.
                val country = keys.country

                if (country.isNullOrEmpty() || field.hiddenKeyList.contains("country")) {
                    inputCountry.hide()
                } else {
                    inputCountry.show()
                    if (oldProfileData.containsKey(country) && oldProfileData[country]?.isNotEmpty() == true) {
                        oldCountry = oldProfileData[country]!!
                        inputCountry.text = oldCountry
                    }

                    // The device locale's country code, for example "US" under an en_US
                    // configuration.
                    val selectedLocale = context.resources.configuration.locale
                    var localeCountry = selectedLocale.country

                    val ssoCountryList = networkHelper.getCountryList(context)?.countries
                    // Inserting the locale country first with an empty name makes it the first map
                    // entry. When the list later contains that ID, put replaces only the name and
                    // keeps the position; when the list lacks it, the entry stays with an empty
                    // name. Example: with locale "CA" and list US, CA, MX, the map order is CA,
                    // US, MX.
                    countryListForDropdown[localeCountry] = ""
                    if (ssoCountryList != null) {
                        for (countryListElement in ssoCountryList) {
                            val c = countryListElement.country
                            // The profile stores the country name, and this exact, case-sensitive
                            // name match recovers its ID for the state lookup. With no match,
                            // oldCountryId stays empty and no states are loaded for the stored
                            // country.
                            if (c.countryName.equals(oldCountry, ignoreCase = false)) {
                                oldCountryId = c.countryID
                            }
                            // Either branch keys the entry by country ID. The first branch runs
                            // only for the locale's country, whose slot was reserved above.
                            if (c.countryID.equals(localeCountry, false)) {
                                countryListForDropdown.put (
                                    localeCountry,
                                    c.countryName
                                )
                            } else {
                                countryListForDropdown.put (
                                    c.countryID,
                                    c.countryName
                                )
                            }

                        }
                    }
                }

                // City has no picker; it only shows and fills the edit and text views from its
                // key.
                val city = keys.city
                if (city.isNullOrEmpty() || field.hiddenKeyList.contains("city")) {
                    inputCityEdit.hide()
                    inputCity.hide()
                } else {
                    inputCityEdit.show()
                    inputCity.show()
                    if (oldProfileData.containsKey(city) && oldProfileData[city]?.isNotEmpty() == true) {
                        oldCity = oldProfileData[city]!!
                        inputCityEdit.setText(oldCity)
                        inputCity.text = oldCity
                    }
                }

                val state = keys.state

                // The state part shows the stored state name. It becomes a picker only when a
                // state list is later loaded for a known country.
                if (state.isNullOrEmpty() || field.hiddenKeyList.contains("state")) {
                    inputStateEdit.hide()
                    inputState.hide()
                } else {
                    inputStateEdit.show()
                    inputState.show()
                    if (oldProfileData.containsKey(state) && oldProfileData[state]?.isNotEmpty() == true) {
                        oldState = oldProfileData[state]!!
                        inputStateEdit.text = oldState
                        inputState.text = oldState
                    }

                    // Runs in a separate coroutine on the main dispatcher, so this builder returns
                    // without waiting for the state list. oldCountryId is already set by the
                    // country step above; when it is empty, nothing is set up and the state view
                    // stays a plain text view.
                    coroutineScope.launch(Dispatchers.Main) {
                        if (!oldCountryId.isNullOrEmpty()) {
                            withContext(Dispatchers.Main) {
                                setStatePicker(oldCountryId, inputStateEdit, error, field, allowedStates, oldState)
                            }
                        }
                    }
                }

                val zip = keys.zip

                // Zip follows the same pattern as city, keyed by keys.zip and the hidden name
                // "zip".
                if (zip.isNullOrEmpty() || field.hiddenKeyList.contains("zip")) {
                    inputZipEdit.hide()
                    inputZip.hide()
                } else {
                    inputZipEdit.show()
                    inputZip.show()
                    if (oldProfileData.containsKey(zip) && oldProfileData[zip]?.isNotEmpty() == true) {
                        oldZip = oldProfileData[zip]!!
                        inputZipEdit.setText(oldZip)
                        inputZip.text = oldZip
                    }
                }

                val address1 = keys.street1

                if (address1.isNullOrEmpty() || field.hiddenKeyList.contains("street1")) {
                    inputAddress1Edit.hide()
                    inputAddress1.hide()
                } else {
                    inputAddress1Edit.show()
                    inputAddress1.show()

                    if (oldProfileData.containsKey(address1) && oldProfileData[address1]?.isNotEmpty() == true) {
                        oldAddress1 = oldProfileData[address1]!!
                        inputAddress1Edit.setText(oldAddress1)
                        inputAddress1.text = oldAddress1
                    }
                }

                val address2 = keys.street2

                if (address2.isNullOrEmpty() || field.hiddenKeyList.contains("street2")) {

                    inputAddress2Edit.hide()
                    inputAddress2.hide()
                } else {
                    inputAddress2Edit.show()
                    inputAddress2.show()
                    if (oldProfileData.containsKey(address2) && oldProfileData[address2]?.isNotEmpty() == true) {
                        oldAddress2 = oldProfileData[address2]!!
                        inputAddress2Edit.setText(oldAddress2)
                        inputAddress2.text = oldAddress2
                    }
                }
            }

            // In edit mode, the edit group replaces the text group, and the two address-line text
            // views are also hidden explicitly.
            if (field.editable) {
                inputAddress2.hide()
                inputAddress1.hide()

                editGroup.show()
                textGroup.hide()


                /*
                When the country is hidden, the state picker is loaded for the default country;
                otherwise the country picker is set up.
                 */

                val defaultCountry = field.defaultCountry
                // When the country part is hidden and a default country is given, the state list
                // for that default ID is loaded and awaited here, and no country picker is made.
                // Otherwise the country view becomes a clickable picker, tagged with the country
                // key.
                if (field.hiddenKeyList.contains("country") && defaultCountry?.isNotEmpty() == true) {
                    setStatePicker(defaultCountry, inputStateEdit, error, field, allowedStates, oldState)
                } else {
                    inputCountry.tag = field.keys.country
                    inputCountry.isFocusableInTouchMode = true
                    inputCountry.isClickable = true

                    // One picker listener object is built with the country map, the stored country
                    // ID, the allowed countries, the state view, the allowed states and the stored
                    // state. The click listener receives that same object to act on.
                    val countryListener = AddressCountryPickerListener(inputCountry, countryListForDropdown, oldCountryId, allowedCountries, error, inputStateEdit, allowedStates, oldState, this, ssoFormLayout, field, style)
                    inputCountry.onFocusChangeListener = AddressCountryFocusListener (inputCountry, oldCountry, error, this, ssoFormLayout, field, style)
                    inputCountry.setOnClickListener(AddressCountryClickListener (countryListForDropdown, countryListener, this, ssoFormLayout, field, style))
                }

                // Each part gets its own focus and click listener pair with its own starting
                // value, but all parts share the single error view.
                inputCityEdit.onFocusChangeListener = AddressCityFocusListener(inputCityEdit, oldCity, error, this, ssoFormLayout, field, style)
                inputCityEdit.setOnClickListener(AddressCityClickListener(inputCityEdit, this, ssoFormLayout, field, style))

                inputZipEdit.onFocusChangeListener = AddressZipFocusListener(inputZipEdit, oldZip, error, this, ssoFormLayout, field, style)
                inputZipEdit.setOnClickListener(AddressZipClickListener(inputZipEdit, this, ssoFormLayout, field, style))

                inputAddress1Edit.onFocusChangeListener = Address1FocusListener(inputAddress1Edit, oldAddress1, error, this, ssoFormLayout, field, style)
                inputAddress1Edit.setOnClickListener(Address1ClickListener(inputAddress1Edit, this, ssoFormLayout, field, style))

                inputAddress2Edit.onFocusChangeListener = Address2FocusListener(inputAddress2Edit, oldAddress2, error, this, ssoFormLayout, field, style)
                inputAddress2Edit.setOnClickListener(Address2ClickListener(inputAddress2Edit, this, ssoFormLayout, field, style))


            } else {

                // In read-only mode the text group is shown and the edit views are hidden.
                inputAddress2Edit.hide()
                inputAddress1Edit.hide()
                editGroup.hide()
                textGroup.show()
            }

            return v
        }
        return null
    }

    /**
     * Builds a date field shown as a TextView. When editable, a tap opens a DatePickerDialog
     * instead of accepting typed text.
     */
    private fun inflateDateFormField(
        field: InfoGateFieldData,
        ssoFormLayout: ViewGroup,
        style: Style
    ): View? {

        inflater?.let {
            var v = it.inflate(R.layout.form_field_type_date, ssoFormLayout, false)

            var label = v.findViewById<TextView>(R.id.date_label)
            var inputText = v.findViewById<TextView>(R.id.date_input)
            var error = v.findViewById<TextView>(R.id.date_error)

            error.hide()

            label.text = field.title
            inputText.hint = field.title
            label.setTextColor(style.getCardPrimaryTextColor(context))
            inputText.setTextColor(style.getCardPrimaryTextColor(context))

            // c is today, or, when minAge is set, today's month and day minAge years back. It is
            // passed to DateSetListener. Example: a minAge of 18 moves c to the same month and day
            // eighteen years before today.
            val c = Calendar.getInstance() //default calendar

            val minAge = field.validation?.minAge
            if (minAge != null) { //set minimum age date based on min age validation
                val minAgeYear = Calendar.getInstance().get(Calendar.YEAR) - minAge
                val calendarMinAge = Calendar.getInstance().get(Calendar.MONTH)
                val day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH)


                c.set(minAgeYear, calendarMinAge, day)
            }

            var oldValue = ""
            if (oldProfileData.isNotEmpty() && oldProfileData.containsKey(field.key)
                && oldProfileData[field.key]?.isNotEmpty() == true
            ) {
                // Stored dates are parsed as ISO 8601 and shown as MM/dd/yyyy. A parse failure is
                // logged and leaves the text empty so the hint shows, while oldValue still holds
                // the raw stored string.
                oldValue = oldProfileData.get(field.key)!!
                val sdf = DateFormatter.DATE_FORMATTER_ISO_8601
                try {
                    var mDate = sdf.parse(oldValue)
                    var inFormat = SimpleDateFormat("MM/dd/yyyy")
                    inputText.text = DateFormatter.formatDate(mDate, inFormat)

                } catch (Ex: Exception) {
                    Ex.message?.let { Log.e(TAG, it) }
                    Ex.printStackTrace()
                }
            }

            // Stays null for read-only fields, which then get no listeners and only show the
            // formatted value.
            var picker: DatePickerDialog? = null

            if (field.editable) {
                inputText.tag = field.key

                inputText.isFocusableInTouchMode = true
                inputText.isClickable = true

                // The dialog opens on today's date. myCalendar is the same object given to
                // DateSetListener and DateCancelListener, so both act on one calendar.
                val myCalendar = Calendar.getInstance()
                picker = DatePickerDialog(
                    context, DateSetListener(
                        myCalendar,
                        inputText,
                        c,
                        error,
                        oldValue,
                        this@CardSSOFormH16LayoutInflater,
                        ssoFormLayout,
                        field, style
                    ),
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)
                )

                picker?.setOnCancelListener(
                    DateCancelListener(myCalendar)
                )

                // The focus listener receives no starting value, unlike the picker's set listener,
                // which gets oldValue.
                inputText.onFocusChangeListener = DateFocusListener(
                    inputText, error, this@CardSSOFormH16LayoutInflater, ssoFormLayout, field, style
                )

                // The click listener holds the dialog instance created above.
                inputText.setOnClickListener(
                    DateClickListener(
                        picker,
                        this@CardSSOFormH16LayoutInflater,
                        ssoFormLayout,
                        field, style
                    )
                )
            }

            // As with raw text, a hidden date field is still built and given listeners.
            if (field.hiddenKeyList.contains(field.key)) {
                v.hide()
            }

            return v
        }

        return null
    }


    /**
     * Follows the raw text flow, and additionally hands the field's validation regex to the focus
     * listener.
     */
    private fun inflatePhoneFormField(
        field: InfoGateFieldData,
        ssoFormLayout: ViewGroup,
        style: Style
    ): View? {

        inflater?.let {
            var v = it.inflate(R.layout.form_field_type_phone, ssoFormLayout, false)

            var label = v.findViewById<TextView>(R.id.phone_label)
            var inputEdit = v.findViewById<EditText>(R.id.phone_edit_input)
            var inputText = v.findViewById<TextView>(R.id.phone_text_input)
            var error = v.findViewById<TextView>(R.id.phone_error)

            error.hide()
            inputEdit.hide()
            inputText.hide()

            label.text = field.title
            inputEdit.hint = field.title
            inputText.hint = field.title
            label.setTextColor(style.getCardPrimaryTextColor(context))
            inputText.setTextColor(style.getCardPrimaryTextColor(context))
            inputEdit.setTextColor(style.getCardPrimaryTextColor(context))

            var oldValue = ""
            // With no validation regex, the listener receives an empty pattern string.
            val regex = field.validation?.regex ?: ""

            if (oldProfileData.isNotEmpty() && oldProfileData.containsKey(field.key) && oldProfileData[field.key]?.isNotEmpty() == true) {
                oldValue = oldProfileData[field.key]!!

                inputText.text = oldValue
                inputEdit.setText(oldValue)
            }

            if (field.editable) {
                inputEdit.show()
                inputText.hide()

                inputEdit.tag = field.key

                inputEdit.onFocusChangeListener =
                    PhoneFocusListener(inputEdit, oldValue, regex, error, this, ssoFormLayout, field, style)

                inputEdit.setOnClickListener(
                    PhoneClickListener(inputEdit, this, ssoFormLayout, field, style)
                )
            } else {
                inputEdit.hide()
                inputText.show()
            }

            if (field.hiddenKeyList.contains(field.key)) {
                v.hide()
            }
            return v
        }

        return null
    }

    /**
     * Builds either one checkbox for the field itself or a titled group with one checkbox per
     * option. Rows are inflated from card_checkbox into checkbox_root_container. This builder
     * makes no hiddenKeyList check.
     */
    private fun inflateCheckboxFormField(
        field: InfoGateFieldData,
        ssoFormLayout: ViewGroup,
        style: Style
    ): View? {
        inflater?.let {
            var v = it.inflate(R.layout.form_field_type_checkbox, ssoFormLayout, false)

            var checkboxRootView =
                v.findViewById<LinearLayout>(R.id.checkbox_root_container)
            var title = v.findViewById<TextView>(R.id.checkbox_label)

            title.setTextColor(style.getCardPrimaryTextColor(context))
            title.hide()

            val checkboxOptions = field.options
            var cbList = mutableListOf<CheckBox>()

            // With no options, the field title goes on the checkbox row itself and the group title
            // stays hidden.
            if (checkboxOptions.isNullOrEmpty()) {
                val cardCheckboxView = it.inflate(R.layout.card_checkbox, checkboxRootView, false)

                var v = cardCheckboxView.findViewById<TextView>(R.id.checkbox_text)
                var cb = cardCheckboxView.findViewById<CheckBox>(R.id.checkbox_input)
                title.hide()

                v.text = field.title
                v.setTextColor(style.getCardPrimaryTextColor(context))
                // field.checked is the default. A non-empty stored value overrides it and is
                // parsed with toBoolean, so any text other than "true" (ignoring case) reads as
                // false. Null leaves the box as the layout set it.
                var isChecked: Boolean? = field.checked

                if (oldProfileData.isNotEmpty() && oldProfileData.containsKey(field.key)
                    && oldProfileData[field.key]?.isNotEmpty() == true
                ) {
                    isChecked = oldProfileData[field.key]?.toBoolean()
                }

                if (isChecked != null) {
                    // Inverted fields show the opposite of the stored value, and the change
                    // listener below stores the opposite of what is displayed.
                    cb.isChecked = if (field.inverted) { //If the field is inverted, reverse the stored value
                        !isChecked
                    } else {
                        isChecked
                    }
                }

                // The stored value equals the displayed state XOR inverted. Example with inverted
                // set: a stored "true" shows as unchecked, and ticking the box stores (true !=
                // true), which is "false".
                cb.setOnCheckedChangeListener { compoundButton, _ ->
                    var isChecked = (compoundButton.isChecked != field.inverted).toString()

                    newProfileData[field.key] = isChecked

                    listener?.onProfileUpdated(newProfileData)
                }

                checkboxRootView.addView(cardCheckboxView)

            } else {
                // Clears the container, then adds one row per option in option order.
                checkboxRootView.removeAllViews()

                title.show()
                title.text = field.title
                title.setTextColor(style.getCardPrimaryTextColor(context))

                for (cbO in checkboxOptions) {
                    val cardCheckboxView = it.inflate(R.layout.card_checkbox, checkboxRootView, false)
                    var v = cardCheckboxView.findViewById<TextView>(R.id.checkbox_text)
                    var cb = cardCheckboxView.findViewById<CheckBox>(R.id.checkbox_input)
                    // Each box is tagged with its option name. cbList gathers every option box,
                    // and CheckboxOptionListener receives that same list.
                    cb.tag = cbO.name
                    cbList.add(cb)

                    v.text = cbO.name
                    v.setTextColor(style.getCardPrimaryTextColor(context))
                    // The same default and override rule as the single box applies, but the stored
                    // value is compared with each option's value.
                    var isChecked: Boolean? = field.checked

                    if (oldProfileData.isNotEmpty() && oldProfileData.containsKey(field.key)
                        && oldProfileData[field.key]?.isNotEmpty() == true
                    ) {
                        // An option is checked when the stored value equals its value, ignoring
                        // case. Once a stored value exists, every non-matching option is set
                        // unchecked, or checked when inverted.
                        isChecked = oldProfileData[field.key]?.equals(cbO.value, true)
                    }

                    if (isChecked != null) {
                        cb.isChecked = if (field.inverted) { //If the field is inverted, reverse the stored value
                            !isChecked!!
                        } else {
                            isChecked
                        }
                    }

                    // In option mode, changes go through CheckboxOptionListener instead of the
                    // inline lambda used for a single box.
                    cb.setOnCheckedChangeListener (CheckboxOptionListener(cbO, checkboxRootView, cbList, this, ssoFormLayout, style, field))

                    checkboxRootView.addView(cardCheckboxView)
                }
            }
            return v
        }
        return null
    }

    /**
     * Builds the section, row and seat field. It follows the address pattern: per-part keys, edit
     * and text groups, and one shared error view.
     */
    private fun inflateSeatingFormField(
        field: InfoGateFieldData,
        ssoFormLayout: ViewGroup,
        style: Style
    ): View? {
        inflater?.let {
            var v = it.inflate(R.layout.form_field_type_seating_info, ssoFormLayout, false)

            var label = v.findViewById<TextView>(R.id.seating_info_label)

            var inputSectionEdit = v.findViewById<EditText>(R.id.seating_edit_input_section)
            var inputRowEdit = v.findViewById<EditText>(R.id.seating_edit_input_row)
            var inputSeatEdit = v.findViewById<EditText>(R.id.seating_edit_input_seat)

            var inputSection = v.findViewById<TextView>(R.id.seating_input_section)
            var inputRow = v.findViewById<TextView>(R.id.seating_input_row)
            var inputSeat = v.findViewById<TextView>(R.id.seating_input_seat)

            var error = v.findViewById<TextView>(R.id.seating_info_error)

            var editGroup = v.findViewById<LinearLayout>(R.id.seating_edit_group)
            var textGroup = v.findViewById<LinearLayout>(R.id.seating_text_group)

            error.hide()

            label.text = field.title
            label.setTextColor(style.getCardPrimaryTextColor(context))

            inputSectionEdit.setTextColor(style.getCardPrimaryTextColor(context))
            inputRowEdit.setTextColor(style.getCardPrimaryTextColor(context))
            inputSeatEdit.setTextColor(style.getCardPrimaryTextColor(context))

            inputRow.setTextColor(style.getCardPrimaryTextColor(context))
            inputSeat.setTextColor(style.getCardPrimaryTextColor(context))
            inputSection.setTextColor(style.getCardPrimaryTextColor(context))


            var oldSection = ""
            var oldRow = ""
            var oldSeat = ""

            //Make fields hide/show list based on key list
            // Inflate and set up Edit and Text views for field if provided in data and Not part of hidden list
            if (field.keys != null && oldProfileData.isNotEmpty()) {
                val section = field.keys!!.section
                // Unlike the address builder, this check compares hiddenKeyList with the key value
                // itself. To hide the section, hiddenKeyList must hold the same string as
                // keys.section.
                if (section.isNullOrEmpty() || field.hiddenKeyList.contains(section)) {
                    inputSectionEdit.hide()
                    inputSection.hide()
                } else {
                    inputSectionEdit.show()
                    inputSection.show()
                    if (oldProfileData.containsKey(section) && oldProfileData[section]?.isNotEmpty() == true) {
                        oldSection = oldProfileData[section]!!
                        inputSectionEdit.setText(oldSection)
                        inputSection.text = oldSection
                    }
                }

                val row = field.keys!!.row
                if (row.isNullOrEmpty() || field.hiddenKeyList.contains(row)) {
                    inputRowEdit.hide()
                    inputRow.hide()
                } else {
                    inputRowEdit.show()
                    inputRow.show()
                    if (oldProfileData.containsKey(row) && oldProfileData[row]?.isNotEmpty() == true) {
                        oldRow = oldProfileData[row]!!
                        inputRowEdit.setText(oldRow)
                        inputRow.text = oldRow
                    }
                }

                val seat = field.keys!!.seat

                if (seat.isNullOrEmpty() || field.hiddenKeyList.contains(seat)) {
                    inputSeatEdit.hide()
                    inputSeat.hide()
                } else {
                    inputSeatEdit.show()
                    inputSeat.show()
                    if (oldProfileData.containsKey(seat) && oldProfileData[seat]?.isNotEmpty() == true) {
                        oldSeat = oldProfileData[seat]!!
                        inputSeatEdit.setText(oldSeat)
                        inputSeat.text = oldSeat
                    }
                }
            }

            // Each part gets a focus and click listener pair with its own stored starting value.
            // This builder makes no whole-view hiddenKeyList check.
            if (field.editable) {
                editGroup.show()
                textGroup.hide()

                inputSectionEdit.onFocusChangeListener = SeatingSectionFocusListener(inputSectionEdit, oldSection, error, this, ssoFormLayout, field, style)
                inputSectionEdit.setOnClickListener(SeatingSectionClickListener(inputSectionEdit, this, ssoFormLayout, field, style))

                inputRowEdit.onFocusChangeListener = SeatingRowFocusListener(inputRowEdit, oldRow, error, this, ssoFormLayout, field, style)
                inputRowEdit.setOnClickListener(SeatingRowClickListener(inputRowEdit, this, ssoFormLayout, field, style))

                inputSeatEdit.onFocusChangeListener = SeatingSeatFocusListener(inputSeatEdit, oldSeat, error, this, ssoFormLayout, field, style)
                inputSeatEdit.setOnClickListener(SeatingSeatClickListener(inputSeatEdit, this, ssoFormLayout, field, style))
            } else {
                editGroup.hide()
                textGroup.show()
            }
            return v
        }
        return null
    }

    /**
     * Builds a dropdown as a read-only TextView that acts as a picker when the field is editable.
     */
    private fun inflateDropDownFormField(
        field: InfoGateFieldData,
        ssoFormLayout: ViewGroup,
        style: Style
    ): View? {
        inflater?.let {
            var v = it.inflate(R.layout.form_field_type_dropdown, ssoFormLayout, false)

            var label = v.findViewById<TextView>(R.id.dropdown_label)
            var inputText = v.findViewById<TextView>(R.id.dropdown_input)
            var error = v.findViewById<TextView>(R.id.dropdown_error)

            error.hide()

            label.setTextColor(style.getCardPrimaryTextColor(context))
            label.text = field.title
            inputText.hint = field.title
            label.setTextColor(style.getCardPrimaryTextColor(context))
            inputText.setTextColor(style.getCardPrimaryTextColor(context))

            var oldValue = ""

            if (oldProfileData.isNotEmpty() && oldProfileData.containsKey(field.key) && (oldProfileData[field.key]?.isNotEmpty() == true)) {
                oldValue = oldProfileData.get(field.key)!!
            }

            // Option names are collected in option order for the picker. The displayed text is the
            // name of the option whose value exactly equals the stored value; if several options
            // match, the last one wins. With no match, the hint shows.
            val dropDownOptionsText = ArrayList<String>()
            if (field.options?.isNotEmpty() == true) {
                for (option in field.options!!) {
                    dropDownOptionsText.add(option.name)
                    if (oldValue.isNotEmpty() && oldValue.equals(option.value)) {
                        inputText.text = option.name
                    }
                }
            }

            if (field.editable) {
                inputText.tag = field.key

                inputText.isFocusableInTouchMode = true
                inputText.isClickable = true

                // One DropDownPickerListener is built here and given to both the focus listener
                // and the click listener.
                val dropDownDialog = DropDownPickerListener(inputText, oldValue, error, this, ssoFormLayout, style, field)

                inputText.onFocusChangeListener = DropDownFocusListener(inputText, oldValue, error, dropDownOptionsText, dropDownDialog, this, ssoFormLayout, style, field)

                inputText.setOnClickListener(DropDownClickListener(dropDownOptionsText, dropDownDialog, this, ssoFormLayout, style, field))
            }

            if (field.hiddenKeyList.contains(field.key)) {
                v.hide()
            }
            return v
        }
        return null
    }


    /*
    Loads the states of the given country and sets up the state view as a picker
     */
    suspend fun setStatePicker(countryId: String, state: TextView, error: TextView, field: InfoGateFieldData, allowedStates: List<String>, oldState: String) {
        // Fetches the states for countryId. When the result is null or empty, the state view is
        // left as it is and does not become a picker. This method is awaited directly for a
        // default country and run from a coroutine for a stored country.
        val stateListData = networkHelper.getStateList(context, countryId)

        val states = stateListData?.states

        if (states?.isNotEmpty() == true) {
            var statesForDropdown: MutableMap<String, String> = mutableMapOf()

            for (state in states) {
                // Keys are state abbreviations and values are state names, in list order. A
                // repeated abbreviation keeps the last name.
                statesForDropdown[state.stateAbbreviation] = state.stateName
            }
            // The select listener gets the state view, the map, the stored state, the allowed
            // states and the error view. The focus and click listeners receive this same object.
            val stateListener = StateSelectListener(this, state, statesForDropdown, oldState, allowedStates, field, error)

            // Tags the view with the state key from field.keys.
            state.tag = field.keys.state
            state.isFocusableInTouchMode = true
            state.isClickable = true

            state.onFocusChangeListener = StatePickerFocusListener (this, state, oldState, error, field, statesForDropdown, stateListener)
            state.setOnClickListener(StatePickerClickListener(this, statesForDropdown, stateListener))
        }
    }

    /**
     * Toggles the soft keyboard through the context's input method service, using the forced-show
     * flag.
     */
    fun showKeyboard(input: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Hides the soft keyboard for the window that holds the given view, so the view needs a window
     * token for the call to apply.
     */
    fun hideKeyboard(input: View) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(input.windowToken, 0)
    }
}
