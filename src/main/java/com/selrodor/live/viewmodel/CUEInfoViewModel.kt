/*
 * Exposes the token holder's token LiveData only after the first onClick. Before any click, token
 * emits nothing; each click switches token to a fresh getTokenLiveData call.
 */
package com.selrodor.live.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.selrodor.live.token.TokenHolder

/**
 * The info screen's push token: a tap on the version asks the token holder for it.
 */
class CUEInfoViewModel : ViewModel() {
    private val clicks = MutableLiveData<Unit>()

    val token: LiveData<String?> = Transformations.switchMap(clicks) { TokenHolder.getTokenLiveData() }

    fun onClick() {
        clicks.value = Unit
    }
}
