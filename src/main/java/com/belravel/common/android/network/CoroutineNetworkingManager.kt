/*
 * Its Builder sets whether a feed request carries the default parameters and the last location.
 * The manager then fetches that feed on the IO dispatcher and parses the XML body. The caller gets
 * back the Node itself, an instance built through the class's public Node constructor, or null.
 */
package com.belravel.common.android.network

import com.belravel.common.android.util.DLog
import com.belravel.common.android.xml.Node
import com.belravel.common.android.xml.NodeFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fetches one XML feed off the main thread and builds a model from it (the node itself, or the
 * class's Node constructor). Null when the request or the parse fails.
 */
class CoroutineNetworkingManager private constructor(
    private val url: String,
    private val defaultParameters: Boolean,
    private val geoParameters: Boolean
) {
    class Builder(private val url: String) {
        private var defaultParameters = false
        private var geoParameters = false

        /**
         * Both flags default to false. Default headers are always added regardless of them.
         */
        fun setDefaultParamaters(add: Boolean): Builder = apply { defaultParameters = add }

        fun setGeoParamaters(add: Boolean): Builder = apply { geoParameters = add }

        fun build(): CoroutineNetworkingManager = CoroutineNetworkingManager(url, defaultParameters, geoParameters)
    }

    suspend fun <T> fetchDataFromUrl(clazz: Class<T>): T? = withContext(Dispatchers.IO) {
        val connection = ConnectionFactory.getConnection(url, ConnectionFactory.RequestMethod.GET,
            null, null, null, defaultParameters, true, geoParameters)
        // A non-2xx code, a missing body, or a null from NodeFactory all lead to null.
        val node = if (connection.successfulResponse()) NodeFactory.nodeFromBytes(connection.data) else null
        if (node == null) {
            DLog.e("No feed from $url (code ${connection.code})")
            null
        } else try {
            if (clazz == Node::class.java) clazz.cast(node) else clazz.getConstructor(Node::class.java).newInstance(node)
        } catch (e: ReflectiveOperationException) {
            DLog.e("Cannot build ${clazz.simpleName} from $url", e)
            null
        }
    }
}
