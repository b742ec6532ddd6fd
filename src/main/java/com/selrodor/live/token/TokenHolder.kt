package com.selrodor.live.token

import androidx.lifecycle.LiveData

/**
 * Forwards token requests to the configured [TokenProvider].
 */
internal object TokenHolder : TokenProvider {
    /**
     * Nothing in this object assigns this property, so it must be set before the first token
     * request or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var provider: TokenProvider

    /**
     * Returns the provider's LiveData rather than a copy, so observers see the provider's own
     * updates.
     */
    override fun getTokenLiveData(): LiveData<String?> {
        return provider.getTokenLiveData()
    }
}
