/*
 * Exposes a token as LiveData whose value may be null.
 */
package com.selrodor.live.token

import androidx.lifecycle.LiveData

interface TokenProvider {
    fun getTokenLiveData(): LiveData<String?>
}
