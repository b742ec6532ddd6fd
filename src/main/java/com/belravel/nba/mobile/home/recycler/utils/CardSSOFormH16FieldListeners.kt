/*
 * Wires each field of the SSO form card to listeners by field kind. Text inputs keep their value
 * when they lose focus, pickers open a list or date dialog and keep the choice, and checkbox
 * options keep one value. Values end up in the inflater's newProfileData, mostly through
 * keepFieldValue. A picker's focus and click listeners work as a pair: gaining focus opens the
 * same dialog a tap would, either directly or by performing a click on the view.
 */
package com.belravel.nba.mobile.home.recycler.utils

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DateFormatter
import com.belravel.nba.mobile.home.cards.Style
import com.belravel.nba.mobile.infogate.data.InfoGateFieldData
import com.belravel.nba.mobile.util.TextPickerDialogListener
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.jvm.internal.Ref

/*
 * The listeners of the SSO form card's fields (CardSSOFormH16LayoutInflater): a field keeps its value
 * in the inflater's newProfileData (under its profile key) when it differs from the profile's value,
 * and tells the card; a mandatory field left empty, or a value its validation refuses, shows the
 * field's error (the validation's message, else the layout's) and is not kept.
 */

/** Keeps a field's value under the key, or shows the field's error when [valid] is false or a mandatory value is empty. */
internal fun CardSSOFormH16LayoutInflater.keepFieldValue(field: InfoGateFieldData, key: String?, value: String, oldValue: String,
                                                         error: TextView, valid: Boolean = true) {
    // A field without a key neither shows an error nor reaches the listener; the address and
    // seating inputs hit this when the field has no keys.
    if (key.isNullOrEmpty()) return
    // valid false refuses even an optional field, while a blank value refuses only a mandatory
    // one, so spaces alone count as empty. With no validation message, the error view keeps the
    // text the layout gave it.
    if (!valid || (field.mandatory && value.isBlank())) {
        if (!field.validation?.errorMessage.isNullOrEmpty()) error.text = field.validation?.errorMessage
        error.show()
        // Drops any earlier accepted value for this key, so it doesn't outlive the refusal.
        newProfileData.remove(key)
    } else {
        error.hide()
        // Only changes are held. With profile value "a", typing "a" removes the key and typing "b"
        // stores it. Clearing an optional field stores "", because "" differs from "a".
        if (value == oldValue) newProfileData.remove(key) else newProfileData[key] = value
    }
    // Sent on both paths, refusal included, with the whole map.
    listener?.onProfileUpdated(newProfileData)
}

/** Shows the mandatory field's error when it is left empty. */
internal fun checkMandatory(field: InfoGateFieldData, value: CharSequence, error: TextView) {
    // Only shows the error: it never hides it and never touches newProfileData, which is left to
    // the picker's own listener.
    if (field.mandatory && value.isBlank()) {
        if (!field.validation?.errorMessage.isNullOrEmpty()) error.text = field.validation?.errorMessage
        error.show()
    }
}

/** A list of texts to choose from; the choice goes to the listener's onSelection, a cancel to its onCancellation. */
internal fun CardSSOFormH16LayoutInflater.showTextPicker(title: String?, options: List<String>, listener: TextPickerDialogListener) {
    val items = options.toTypedArray()
    // The same array feeds the dialog and the lookup, so which always indexes the text that was
    // shown. Picking an item dismisses the dialog without firing the cancel listener, and
    // onCancellation always gets an empty string.
    AlertDialog.Builder(activity ?: context).setTitle(title)
        .setItems(items) { _, which -> listener.onSelection(items[which]) }
        .setOnCancelListener { listener.onCancellation("") }
        .show()
}

/** A text input of a field: its value is kept (or refused) when it loses focus. */
open class FormTextFocusListener(
    private val input: TextView, private val oldValue: String, private val error: TextView,
    private val inflater: CardSSOFormH16LayoutInflater, private val field: InfoGateFieldData, private val key: String?,
    private val regex: String = ""
) : View.OnFocusChangeListener {
    /**
     * Acts only on focus loss, so tapping into a field through FormTextClickListener never
     * validates it.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) return
        inflater.hideKeyboard(input)
        val value = input.text.toString()
        // No regex, or an empty value, passes here, and mandatory is then checked in
        // keepFieldValue. Otherwise the whole value must match: with regex \d{3}, "123" passes and
        // "1234" fails, since Regex.matches tests the entire string.
        inflater.keepFieldValue(field, key, value, oldValue, error, regex.isEmpty() || value.isEmpty() || Regex(regex).matches(value))
    }
}

/** A tap on a text input brings up the keyboard for it. */
open class FormTextClickListener(private val input: EditText, private val inflater: CardSSOFormH16LayoutInflater) : View.OnClickListener {
    /**
     * Focus is requested first so the keyboard opens for this input; gaining focus does nothing in
     * FormTextFocusListener.
     */
    override fun onClick(v: View?) {
        input.requestFocus()
        inflater.showKeyboard(input)
    }
}

/**
 * The text field kinds differ only in the key they keep their value under. Raw text, user name and
 * phone use field.key; the address and seating inputs use the matching part of field.keys, which
 * is null when keys is missing.
 */
class RawTextFocusListener(input: EditText, old: String, error: TextView, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup,
                           field: InfoGateFieldData, style: Style) : FormTextFocusListener(input, old, error, inflater, field, field.key)
class UserNameFocusListener(input: EditText, old: String, error: TextView, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup,
                            field: InfoGateFieldData, style: Style) : FormTextFocusListener(input, old, error, inflater, field, field.key)
class AddressCityFocusListener(input: EditText, old: String, error: TextView, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup,
                               field: InfoGateFieldData, style: Style) : FormTextFocusListener(input, old, error, inflater, field, field.keys?.city)
class AddressZipFocusListener(input: EditText, old: String, error: TextView, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup,
                              field: InfoGateFieldData, style: Style) : FormTextFocusListener(input, old, error, inflater, field, field.keys?.zip)
class Address1FocusListener(input: EditText, old: String, error: TextView, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup,
                            field: InfoGateFieldData, style: Style) : FormTextFocusListener(input, old, error, inflater, field, field.keys?.street1)
class Address2FocusListener(input: EditText, old: String, error: TextView, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup,
                            field: InfoGateFieldData, style: Style) : FormTextFocusListener(input, old, error, inflater, field, field.keys?.street2)
class SeatingSectionFocusListener(input: EditText, old: String, error: TextView, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup,
                                  field: InfoGateFieldData, style: Style) : FormTextFocusListener(input, old, error, inflater, field, field.keys?.section)
class SeatingRowFocusListener(input: EditText, old: String, error: TextView, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup,
                              field: InfoGateFieldData, style: Style) : FormTextFocusListener(input, old, error, inflater, field, field.keys?.row)
class SeatingSeatFocusListener(input: EditText, old: String, error: TextView, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup,
                               field: InfoGateFieldData, style: Style) : FormTextFocusListener(input, old, error, inflater, field, field.keys?.seat)
/** A phone number is kept only when it matches the field's regex (any value when there is none). */
class PhoneFocusListener(input: EditText, old: String, regex: String, error: TextView, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup,
                         field: InfoGateFieldData, style: Style) : FormTextFocusListener(input, old, error, inflater, field, field.key, regex)

/**
 * Each field kind's tap listener behaves exactly as FormTextClickListener does on its input.
 */
class RawTextClickListener(input: EditText, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup, field: InfoGateFieldData, style: Style) :
    FormTextClickListener(input, inflater)
class UserNameClickListener(input: EditText, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup, field: InfoGateFieldData, style: Style) :
    FormTextClickListener(input, inflater)
class AddressCityClickListener(input: EditText, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup, field: InfoGateFieldData, style: Style) :
    FormTextClickListener(input, inflater)
class AddressZipClickListener(input: EditText, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup, field: InfoGateFieldData, style: Style) :
    FormTextClickListener(input, inflater)
class Address1ClickListener(input: EditText, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup, field: InfoGateFieldData, style: Style) :
    FormTextClickListener(input, inflater)
class Address2ClickListener(input: EditText, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup, field: InfoGateFieldData, style: Style) :
    FormTextClickListener(input, inflater)
class SeatingSectionClickListener(input: EditText, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup, field: InfoGateFieldData, style: Style) :
    FormTextClickListener(input, inflater)
class SeatingRowClickListener(input: EditText, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup, field: InfoGateFieldData, style: Style) :
    FormTextClickListener(input, inflater)
class SeatingSeatClickListener(input: EditText, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup, field: InfoGateFieldData, style: Style) :
    FormTextClickListener(input, inflater)
class PhoneClickListener(input: EditText, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup, field: InfoGateFieldData, style: Style) :
    FormTextClickListener(input, inflater)

/** A picker field (country, state, date, dropdown) opens its picker when it takes focus, and checks a mandatory value when it loses it. */
open class PickerFocusListener(private val input: TextView, private val error: TextView, private val field: InfoGateFieldData,
                               private val open: () -> Unit) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Losing focus only checks for a missing mandatory value; the value itself is kept by the
        // picker's listener when a choice is made.
        if (hasFocus) open() else checkMandatory(field, input.text, error)
    }
}

/** The country picker's choice, checked against the allowed countries; a new country loads its states (CountrySelectionListener). */
class AddressCountryPickerListener(
    country: TextView, countryMap: MutableMap<String, String>, oldCountryId: String, allowedCountries: List<String>, error: TextView,
    stateView: TextView, allowedStates: List<String>, oldState: String, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup,
    field: InfoGateFieldData, style: Style
) : TextPickerDialogListener by CountrySelectionListener(country, countryMap, ref(oldCountryId), ref(allowedCountries.toMutableList()),
    error, stateView, ref(allowedStates.toMutableList()), ref(oldState), inflater, layout, field, style, null)

/**
 * Wraps a value in Kotlin's Ref.ObjectRef, a mutable box whose element its holder can replace. The
 * lists are copied by toMutableList before boxing, so changes made through these boxes never reach
 * the caller's lists.
 */
private fun <T> ref(value: T) = Ref.ObjectRef<T>().apply { element = value }

/**
 * Gaining focus performs a click on the country view, so the dialog opens through whatever click
 * listener that view carries, such as AddressCountryClickListener.
 */
class AddressCountryFocusListener(country: TextView, oldCountry: String, error: TextView, inflater: CardSSOFormH16LayoutInflater,
                                  layout: ViewGroup, field: InfoGateFieldData, style: Style) :
    PickerFocusListener(country, error, field, { country.performClick() })

class AddressCountryClickListener(
    private val countries: MutableMap<String, String>, private val picker: AddressCountryPickerListener,
    private val inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup, private val field: InfoGateFieldData, style: Style
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Empty country names are left out, so values "Canada" and "" offer only "Canada"; the
        // choice goes to the delegating picker listener.
        inflater.showTextPicker(field.title, countries.values.filter { it.isNotEmpty() }, picker)
    }
}

/** The state picker's choice (the states by abbreviation), kept by name when the allowed states (abbreviations) hold it. */
class StateSelectListener(
    private val inflater: CardSSOFormH16LayoutInflater, private val state: TextView, private val states: MutableMap<String, String>,
    private val oldState: String, private val allowedStates: List<String>, private val field: InfoGateFieldData, private val error: TextView
) : TextPickerDialogListener {
    /**
     * The text shows the chosen name even when the choice is then refused.
     */
    override fun onSelection(value: String) {
        state.text = value
        // Looks up the abbreviation from the name: the first entry with that name wins, and a name
        // not in the map gives null.
        val abbreviation = states.entries.firstOrNull { it.value == value }?.key
        // The name, not the abbreviation, is kept under keys.state. With states {TX=Texas} and
        // allowed [TX], "Texas" finds TX and is kept, while with allowed [CA] it is refused. An
        // empty allowed list accepts any choice.
        inflater.keepFieldValue(field, field.keys?.state, value, oldState, error, allowedStates.isEmpty() || allowedStates.contains(abbreviation))
    }

    /**
     * Cancelling leaves the shown state and the kept data as they were.
     */
    override fun onCancellation(value: String) {}
}

/**
 * Gaining focus opens the state list with the field's title, while the tap listener below opens
 * the same list without a title.
 */
class StatePickerFocusListener(inflater: CardSSOFormH16LayoutInflater, state: TextView, oldState: String, error: TextView,
                               field: InfoGateFieldData, states: MutableMap<String, String>, picker: StateSelectListener) :
    PickerFocusListener(state, error, field, { inflater.showTextPicker(field.title, states.values.toList(), picker) })

class StatePickerClickListener(private val inflater: CardSSOFormH16LayoutInflater, private val states: MutableMap<String, String>,
                               private val picker: StateSelectListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        inflater.showTextPicker(null, states.values.toList(), picker)
    }
}

/** The dropdown's choice: its option's value is kept. */
class DropDownPickerListener(
    private val input: TextView, private val oldValue: String, private val error: TextView, private val inflater: CardSSOFormH16LayoutInflater,
    layout: ViewGroup, style: Style, private val field: InfoGateFieldData
) : TextPickerDialogListener {
    override fun onSelection(value: String) {
        input.text = value
        // The option is found by its shown name and its value is kept. A name with no option, or a
        // field without options, keeps "", which a mandatory field refuses as blank. For example,
        // an option named "Gold" with value "g" shows "Gold" and keeps "g", which is compared
        // against oldValue.
        inflater.keepFieldValue(field, field.key, field.options?.firstOrNull { it.name == value }?.value ?: "", oldValue, error)
    }

    override fun onCancellation(value: String) {}
}

/**
 * Focus and tap both open the same options, with the field's title and the same picker listener.
 */
class DropDownFocusListener(input: TextView, old: String, error: TextView, options: ArrayList<String>, picker: DropDownPickerListener,
                            inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup, style: Style, field: InfoGateFieldData) :
    PickerFocusListener(input, error, field, { inflater.showTextPicker(field.title, options, picker) })

class DropDownClickListener(
    private val options: ArrayList<String>, private val picker: DropDownPickerListener, private val inflater: CardSSOFormH16LayoutInflater,
    layout: ViewGroup, style: Style, private val field: InfoGateFieldData
) : View.OnClickListener {
    override fun onClick(v: View?) {
        inflater.showTextPicker(field.title, options, picker)
    }
}

/**
 * The date picked: shown as MM/dd/yyyy and kept as yyyy-MM-dd; with a minimum age, a date after
 * [minAgeDate] (too young) is refused.
 */
class DateSetListener(
    private val calendar: Calendar, private val input: TextView, private val minAgeDate: Calendar, private val error: TextView,
    private val oldValue: String, private val inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup,
    private val field: InfoGateFieldData, style: Style
) : DatePickerDialog.OnDateSetListener {
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months start at 0, as Calendar's do, so they pass straight through. The
        // calendar keeps its time of day and stays at the picked date even when that date is
        // refused.
        calendar.set(year, month, dayOfMonth)
        // Without a minimum age every date passes. With one, only dates up to and including
        // minAgeDate pass: the same day passes, and a day later is refused.
        val oldEnough = field.validation?.minAge == null || !calendar.after(minAgeDate)
        // A refused date leaves the field's text as it was, while the value below still goes to
        // keepFieldValue, which drops the key and shows the error.
        if (oldEnough) input.text = SimpleDateFormat("MM/dd/yyyy").format(calendar.time)
        inflater.keepFieldValue(field, field.key, DateFormatter.formatDate(calendar.time, DateFormatter.DATE_FORMATTER_ISO_8601), oldValue, error, oldEnough)
    }
}

/** A cancelled date picker leaves the calendar at today. */
class DateCancelListener(private val calendar: Calendar) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        // Only the calendar moves; the field's text and the kept value stay as they were.
        calendar.timeInMillis = System.currentTimeMillis()
    }
}

/**
 * Gaining focus performs a click on the input, which opens the picker through the input's click
 * listener, such as DateClickListener.
 */
class DateFocusListener(input: TextView, error: TextView, inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup,
                        field: InfoGateFieldData, style: Style) : PickerFocusListener(input, error, field, { input.performClick() })

class DateClickListener(private val picker: DatePickerDialog?, private val inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup,
                        field: InfoGateFieldData, style: Style) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The keyboard is hidden first so it is closed while the date dialog is open; with a null
        // picker, the tap only hides the keyboard.
        v?.let { inflater.hideKeyboard(it) }
        picker?.show()
    }
}

/** One option of a checkbox field: checking it keeps its value and clears the other options; with none checked the value is empty. */
class CheckboxOptionListener(
    private val option: InfoGateFieldData.Option, root: LinearLayout, private val boxes: MutableList<CheckBox>,
    private val inflater: CardSSOFormH16LayoutInflater, layout: ViewGroup, style: Style, private val field: InfoGateFieldData
) : CompoundButton.OnCheckedChangeListener {
    /**
     * Checking one box unchecks the others, which calls this listener again for each of them with
     * isChecked false. This box is still checked during those calls, so they return without
     * writing or notifying. For example, with A checked, tapping B unchecks A, whose call returns;
     * B's value is then stored and the listener is told once.
     */
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            boxes.filter { it !== button && it.isChecked }.forEach { it.isChecked = false }
            // Written straight into newProfileData: unlike keepFieldValue, there is no comparison
            // with the profile's value and no mandatory check.
            inflater.newProfileData[field.key] = option.value
        } else if (boxes.none { it.isChecked }) {
            // Unchecking the last checked box stores an empty value rather than removing the key.
            inflater.newProfileData[field.key] = ""
        } else return
        inflater.listener?.onProfileUpdated(inflater.newProfileData)
    }
}
