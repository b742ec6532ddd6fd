/*
 * Handles a country picked from a text picker dialog on a sign-on form. It shows the chosen name,
 * maps it back to a country id and, if the id passes the checks, records the name in the
 * inflater's newProfileData, notifies its listener and rebuilds the state picker for that country.
 * Values held in Ref.ObjectRef are read at selection time, so the caller's later updates to them
 * are seen. A selection that passes no check marks a mandatory field as in error.
 */
package com.belravel.nba.mobile.home.recycler.utils

import android.view.ViewGroup
import android.widget.TextView

import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.nba.mobile.home.cards.Style
import com.belravel.nba.mobile.infogate.data.InfoGateFieldData
import com.belravel.nba.mobile.util.TextPickerDialogListener

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CountrySelectionListener(
    private val countryView: TextView,
    private val countryMap: Map<String, String>,
    private val oldCountryId: Ref.ObjectRef<String>,
    private val allowedCountries: Ref.ObjectRef<MutableList<String>>,
    private val errorView: TextView,
    private val stateEditView: TextView,
    private val allowedStates: Ref.ObjectRef<MutableList<String>>,
    private val oldState: Ref.ObjectRef<String>,
    private val inflater: CardSSOFormH16LayoutInflater,
    private val ssoFormLayout: ViewGroup,
    private val field: InfoGateFieldData,
    private val style: Style,
    private val continuation: Continuation<*>?
) :
    TextPickerDialogListener {
    override fun onSelection(value: String) {
        countryView.text = value
        // Finds the id by scanning countryMap for the first key whose display name equals the
        // picked value. For example, with {"CA" -> "Canada"}, picking "Canada" yields "CA", while
        // an unknown name leaves the empty string, which fails both checks below.
        val countryIdSearch: Ref.ObjectRef<String> = Ref.ObjectRef()
        countryIdSearch.element = ""
        for (k in countryMap.keys) {
            if (countryMap[k].equals(value)) {
                countryIdSearch.element = k
                break
            }
        }

        // A new country id with no allow-list is accepted outright, and the early return keeps the
        // later checks and the error display from running.
        if (value.isNotEmpty() && !countryIdSearch.element.isNullOrEmpty() && countryIdSearch.element != oldCountryId.element) {

            if (allowedCountries.element.isNullOrEmpty()) {
                inflater.newProfileData[field.keys.country] = value
                inflater.listener?.onProfileUpdated(
                    inflater.newProfileData
                )
                errorView.hide()

                // setStatePicker runs on the main dispatcher of the inflater's scope and reads
                // allowedStates and oldState when the coroutine runs.
                inflater.coroutineScope.launch(Dispatchers.Main) {

                    inflater.setStatePicker(
                        countryIdSearch.element,
                        stateEditView,
                        errorView,
                        field,
                        allowedStates.element,
                        oldState.element
                    )
                }
                return
            }
        }

        // With an allow-list, the id must be in it; unlike the first branch, reselecting the old
        // id is also accepted here.
        if (value.isNotEmpty() && !countryIdSearch.element.isNullOrEmpty() && allowedCountries.element.isNotEmpty()) {
            if (allowedCountries.element.contains(countryIdSearch.element)) {
                inflater.newProfileData[field.keys.country] = value
                inflater.listener?.onProfileUpdated(
                    inflater.newProfileData
                )
                errorView.hide()

                inflater.coroutineScope.launch(Dispatchers.Main) {
                    inflater.setStatePicker(
                        countryIdSearch.element,
                        stateEditView,
                        errorView,
                        field,
                        allowedStates.element,
                        oldState.element
                    )
                }
                return
            }
        }

        // Reached for an empty value, an unmapped name or a disallowed id; the validation message
        // replaces the error text only when it is non-empty.
        if (field.mandatory) {
            errorView.show()
            val invalidField = field.validation?.errorMessage
            if (!invalidField.isNullOrEmpty())
                errorView.text = field.validation?.errorMessage
        }
    }

    override fun onCancellation(value: String) {
    }
}
