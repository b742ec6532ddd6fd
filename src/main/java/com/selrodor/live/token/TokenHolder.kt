package com.selrodor.live.token

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.iid.FirebaseInstanceId

/**
 * Forwards token requests to the configured [TokenProvider].
 */
internal object TokenHolder : TokenProvider {
    /**
     * The push token from Firebase; the LiveData stays empty while Firebase gives none, as in an
     * app without its Firebase settings.
     */
    private val provider: TokenProvider = object : TokenProvider {
        override fun getTokenLiveData(): LiveData<String?> {
            val token = MutableLiveData<String?>()
            try {
                FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { token.value = it.token }
            } catch (e: IllegalStateException) {
                // Firebase is not set up in this app
            }
            return token
        }
    }

    /**
     * Returns the provider's LiveData rather than a copy, so observers see the provider's own
     * updates.
     */
    override fun getTokenLiveData(): LiveData<String?> {
        return provider.getTokenLiveData()
    }
}
