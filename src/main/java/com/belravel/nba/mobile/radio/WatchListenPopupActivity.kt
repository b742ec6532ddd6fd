/*
 * Shows a popup that loads a list of watch/listen items from a path passed in the launching intent
 * and renders them. onCreate reads the path and binds the views, then launches a coroutine in
 * MainScope that fetches the data from the base URL plus the path and passes it to populateViews.
 * populateViews uses HEADER items for the title and inflates one clickable row for each other
 * item. A null result closes the popup.
 */
package com.belravel.nba.mobile.radio

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.squareup.picasso.Picasso
import com.belravel.common.android.network.CoroutineNetworkingManager
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DLog
import com.belravel.nba.mobile.home.data.WatchListenItem
import com.belravel.nba.mobile.home.data.WatchListenItemData
import com.belravel.nfl.titans.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class WatchListenPopupActivity : AppCompatActivity(), CoroutineScope by MainScope() {
    /**
     * Stays empty when the intent has no path extra, so the request then goes to the bare base
     * URL.
     */
    private var path = ""
    private lateinit var context: Context
    private lateinit var headerText: TextView
    private lateinit var inflater: LayoutInflater
    private lateinit var watchListenItemsContainer: ViewGroup
    private lateinit var watchListenItemsParent: ViewGroup

    companion object {
        private const val TAG = "Watch Listen Items popup"
        private const val KEY_PATH = "path"

        /**
         * Stores the path under the same key that onCreate reads, so callers should build the
         * intent here.
         */
        @JvmStatic
        fun buildIntent(ctx: Context, path: String) =
            Intent(ctx, WatchListenPopupActivity::class.java).apply {
                putExtra(KEY_PATH, path)
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before content is added, so this runs
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.watch_listen_items_popup)
        val intent = intent
        if (intent.getStringExtra(KEY_PATH) != null) {
            path = intent.getStringExtra(KEY_PATH).toString()
        }
        context = this
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        headerText = findViewById(R.id.watch_listen_header)
        watchListenItemsContainer = findViewById(R.id.watch_listen_items_container)
        watchListenItemsParent = findViewById(R.id.watch_listen_popup_parent)
        // The coroutine runs on the main dispatcher, so populateViews can touch views directly
        // once the fetch returns.
        launch {
            // Joined without a separator: a path of "/x" is appended straight after the base_url
            // string.
            val url = getString(R.string.base_url) + path
            val data =
                CoroutineNetworkingManager.Builder(url).setDefaultParamaters(true)
                    .setGeoParamaters(true).build()
                    .fetchDataFromUrl(WatchListenItemData::class.java)
            populateViews(data)
        }
    }

    fun populateViews(watchListenItemData: WatchListenItemData?) {
        if (watchListenItemData != null) {
            // Clearing first means a repeated call replaces the rows instead of duplicating them.
            watchListenItemsContainer.removeAllViews()
            watchListenItemData.getwatchListenItems().forEach {
                when (it.type) {
                    // A HEADER item adds no row. If there are several, the last one's text wins.
                    WatchListenItem.Type.HEADER -> headerText.text = it.text
                    else -> {
                        val itemView = inflater.inflate(
                            R.layout.redesign_watch_listen_item,
                            watchListenItemsContainer,
                            false
                        ) as ConstraintLayout

                        val itemImageView = itemView.findViewById<ImageView>(com.belravel.nba.mobileapp.R.id.item_image)
                        val itemTextView = itemView.findViewById<TextView>(com.belravel.nba.mobileapp.R.id.item_title)
                        // Rows with an image get only the image. The title text is set only when
                        // the image URL is empty.
                        if (it.imageUrl.isNotEmpty()) {
                            Picasso.get().load(it.imageUrl).into(itemImageView)
                            itemImageView.show()
                        }
                        else {
                            itemTextView.text = it.text
                            itemTextView.show()
                        }
                        itemView.setOnClickListener(ItemClickListener(it, this))

                        watchListenItemsContainer.addView(itemView)
                    }
                }
            }
            // Tapping outside the item area closes the popup.
            watchListenItemsParent.setOnClickListener { finish() }
            // Swallow clicks on the item area so they don't reach the parent, which closes the popup
            watchListenItemsContainer.setOnClickListener { }
        } else {
            // A null result is treated as a failed fetch, and the popup closes without showing
            // anything.
            DLog.d(TAG, "Error fetching WatchListenData, Closing Popup")
            finish()
        }
    }
}
