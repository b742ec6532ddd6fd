/*
 * Gives each media preset a class of its own for the factory to name, while all behaviour comes
 * from MediaB2ViewHolder or MediaB4ViewHolder. The B2-based classes take a MiscDataProvider and
 * pass it on; the B4-based ones take only the view. None adds a member, so a change to a base
 * class reaches every preset built on it, and a preset that needs to differ needs a body here.
 */
package com.belravel.nba.mobile.home.recycler.mediaviewholders

import android.view.View
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import com.belravel.nba.mobile.home.recycler.statsviewholders.CardStatsG28ViewHolder

/*
 * The media presets the card factory names beside the other media holders. Each is a
 * media card of its family on the family's layout (an alias of card_media_b2, values/home.xml): the
 * ones the factory hands the list's data provider play inline as B2 does, the others show their
 * date as B4 does.
 */

class MediaA1ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

/**
 * Kotlin classes are final by default, so none of these presets can be extended further unless it
 * is made open.
 */
class MediaA2ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaA4ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaA10ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaA15ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaA24ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaB12ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaB13ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaB14ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaB16ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaB17ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaC1ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaC2ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaC3ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaC4ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

/**
 * These presets sit on the same B2 base as the ones above.
 */
class MediaNFLA1ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaNFLA2ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaNFLA5ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

class MediaNFLA6ViewHolder(itemView: View, provider: MiscDataProvider?) : MediaB2ViewHolder(itemView, provider)

/**
 * From here on the presets are MediaB4ViewHolder subclasses and get no data provider.
 */
class MediaB1ViewHolder(itemView: View) : MediaB4ViewHolder(itemView)

class MediaB9ViewHolder(itemView: View) : MediaB4ViewHolder(itemView)

class MediaB10ViewHolder(itemView: View) : MediaB4ViewHolder(itemView)

class MediaB15ViewHolder(itemView: View) : MediaB4ViewHolder(itemView)

class MediaB23ViewHolder(itemView: View) : MediaB4ViewHolder(itemView)

class MediaC5ViewHolder(itemView: View) : MediaB4ViewHolder(itemView)

class MediaC7ViewHolder(itemView: View) : MediaB4ViewHolder(itemView)

/** B22 is a game box card (its content type is GameBox): the box score card on its own layout. */
class CardMediaB22ViewHolder(itemView: View, loader: RecyclerViewDataLoader?) : CardStatsG28ViewHolder(itemView, loader)
