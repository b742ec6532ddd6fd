/*
 * Fills one schedule card row with a game's box score and switches the row among pregame, live and
 * final layouts. `bind` asks the loader for stats the card does not yet hold, applies the card
 * style, and then hands any stats it finds to `bindStatsCard`. That method sets names, records and
 * logos, calls `showHideViewsForGameState` before filling the fields for the current state,
 * rebuilds the headline buttons and colors the week/date header. The `update*` overrides are
 * base-class styling hooks that recolor the views this layout adds.
 */
package com.belravel.nba.mobile.home.recycler.scheduleviewholders

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.UiUtils
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.common.integration.util.URLResolver
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.util.LogoFactory
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobile.web.WebActivity
import com.belravel.nba.mobileapp.R

/**
 * Every child view is looked up once, when the holder is built, and reused on each bind. When
 * `loader` is null, a card without stats is never requested and only its styling is bound.
 */
class ScheduleD1BViewHolder(itemView: View, private val loader: RecyclerViewDataLoader?) :
  BaseViewHolder(itemView) {

  private val homeTeamName: TextView =
    itemView.findViewById(R.id.card_schedule_new_home_team_name)
  private val awayTeamName: TextView =
    itemView.findViewById(R.id.card_schedule_new_away_team_name)
  private val gameHeader: TextView =
    itemView.findViewById(R.id.card_schedule_new_week_date_text)
  private val liveFinalGameStateContainer: ViewGroup =
    itemView.findViewById(R.id.card_schedule_new_live_final_state_container)
  private val preGameStateContainer: ViewGroup =
    itemView.findViewById(R.id.card_schedule_new_pregame_state_container)
  private val finalGameStateVenue: TextView =
    itemView.findViewById(R.id.card_schedule_new_venue_final)
  private val buttonsContainer: ViewGroup =
    itemView.findViewById(R.id.card_schedule_new_buttons_container)
  private val liveStateIcon: ViewGroup =
    itemView.findViewById(R.id.card_schedule_new_live_icon_container)
  private val gameQuarter: TextView =
    itemView.findViewById(R.id.card_schedule_new_quarter)
  private val gameClock: TextView =
    itemView.findViewById(R.id.card_schedule_new_clock)
  private val inGameState: TextView =
    itemView.findViewById(R.id.card_schedule_new_time)
  private val finalGameLabel: TextView =
    itemView.findViewById(R.id.card_schedule_new_final)
  private val preGameTime: TextView =
    itemView.findViewById(R.id.card_schedule_new_pregame_time)
  private val preGameVenue: TextView =
    itemView.findViewById(R.id.card_schedule_new_pregame_venue)
  /**
   * Both logo views resolve their ids through a different R class than the other views in this
   * layout.
   */
  private val homeTeamLogo: ImageView =
    itemView.findViewById(com.belravel.nfl.titans.R.id.card_schedule_new_home_team_logo)
  private val awayTeamLogo: ImageView =
    itemView.findViewById(com.belravel.nfl.titans.R.id.card_schedule_new_away_team_logo)
  private val homeScore: TextView =
    itemView.findViewById(R.id.card_schedule_new_home_team_score)
  private val awayScore: TextView =
    itemView.findViewById(R.id.card_schedule_new_away_team_score)
  private val byeweekContainer: ViewGroup =
    itemView.findViewById(R.id.card_schedule_new_bye_week_container)
  private val nonByeWeekContainer: ViewGroup =
    itemView.findViewById(R.id.card_schedule_new_non_bye_week_container)
  private val byeWeekLogo: ImageView =
    itemView.findViewById(R.id.card_schedule_new_bye_week_logo)
  private val byeWeekText: TextView =
    itemView.findViewById(R.id.card_schedule_new_bye_week_text)
  private val homeTeamRecord: TextView =
    itemView.findViewById(R.id.card_schedule_new_home_team_record)
  private val awayTeamRecord: TextView =
    itemView.findViewById(R.id.card_schedule_new_away_team_record)
  private val teamSeparator: TextView =
    itemView.findViewById(R.id.card_schedule_new_team_separator)
  private val liveIndicator: TextView =
    itemView.findViewById(R.id.card_schedule_new_live_indicator)
  private val weekDateContainer: ViewGroup =
    itemView.findViewById(R.id.card_schedule_new_week_date_container)
  private val liveDataContainer: ViewGroup =
    itemView.findViewById(R.id.card_schedule_new_live_data_container)
  private val dataButtonSeparator: View =
    itemView.findViewById(R.id.card_schedule_new_separator)

  /**
   * The stats are looked up a second time after the loader call and styling. Binding therefore
   * uses whatever the card holds at that point, and with no stats only the style is applied.
   */
  override fun bind(card: ShadowCard) {

    if(Card.getGameStatsItem(card) == null){
        // `adapterPosition` is passed so the loader can relate the loaded data to this row.
        loader?.loadDataFor(card,adapterPosition)
    }

    val style = card.style

    updateStyling(style)
    val gameStats = Card.getGameStatsItem(card)
    if(gameStats!= null){
        bindStatsCard(gameStats,card)
    }

  }

  /**
   * Sets shared fields first and then the fields for the game's state. The team's score strings
   * are parsed as integers for the final-score coloring, and the headline buttons are rebuilt from
   * scratch on every call.
   */
  fun bindStatsCard(boxScore:BoxScoreData,card: ShadowCard) {
      // The minor analytics type includes the game id, so reports from this card can be told apart
      // by game.
      cardView.redesignAnalyticsReporter.apply {
          overrideAnalyticsTypeMinor(buildAnalyticsTypeMinor(
              card.contentType,
              card.analyticsId,
              card.carouselPosition,
              boxScore.gameId
          ))
      }

      // Names and records are only written when they are non-empty, so an empty value leaves the
      // view's previous text in place.
      if(!TextUtils.isEmpty(boxScore.homeTeam.name)){
          homeTeamName.text = boxScore.homeTeam.name
      }
      if(!TextUtils.isEmpty(boxScore.awayTeam.name)){
          awayTeamName.text = boxScore.awayTeam.name
      }

      if(!TextUtils.isEmpty(boxScore.homeTeam.record)){
          homeTeamRecord.text = boxScore.homeTeam.record
      }

      if(!TextUtils.isEmpty(boxScore.awayTeam.record)){
          awayTeamRecord.text = boxScore.awayTeam.record
      }

      // Both logos are requested for a light background. A blank URL skips the load entirely,
      // which leaves that `ImageView` with its current image.
      var homeLogoUrl = LogoFactory.logoUrl(boxScore.homeTeam.triCode, LogoFactory.BackgroundType.LIGHT)
      var awayLogoUrl = LogoFactory.logoUrl(boxScore.awayTeam.triCode, LogoFactory.BackgroundType.LIGHT)

      if(!homeLogoUrl.isNullOrBlank()) {
          homeLogoUrl = homeLogoUrl.trim()
          Picasso.get()
              .load(homeLogoUrl)
              .noPlaceholder()
              .into(homeTeamLogo)
      }
      if(!awayLogoUrl.isNullOrBlank()) {
          awayLogoUrl = awayLogoUrl.trim()
          Picasso.get()
              .load(awayLogoUrl)
              .noPlaceholder()
              .into(awayTeamLogo)
      }


      gameHeader.text = boxScore.scheduleHeader

      val state = boxScore.box_state
      // Visibility is set before the state-specific values below are written, so each value lands
      // in a view that is already shown for this state.
      showHideViewsForGameState(state)
      when (boxScore.box_state) {

          BoxScoreData.BoxState.PREVIEW -> {
              preGameVenue.text = boxScore.venue
              try {


                  // When `isTBA` is set, the fixed label replaces the formatted start time.
                  if (boxScore.isTBA) {
                      preGameTime.text = "TBD"
                  } else {
                      preGameTime.text = DateFormatter.formatDate(
                          boxScore.mGameDateTime,
                          DateFormatter.TIME_FORMATTER
                      )
                  }
              } catch (e: Exception) {
                  // If formatting the game time throws, the preformatted day-of-week string from
                  // the box score is shown instead.
                  DLog.e("Invalid date format in Schedule Card. Using default format", e)
                  preGameTime.text = boxScore.date_time_formatted_dow
              }

          }
          BoxScoreData.BoxState.FINAL -> {
              homeScore.text = boxScore.homeTeam.score
              awayScore.text = boxScore.awayTeam.score

              finalGameStateVenue.text = boxScore.venue

              // The loser's score is dimmed with the secondary color. At 24–17 the away score is
              // dimmed, and at 17–24 the home score. In a 20–20 tie the else branch dims home, and
              // the equality check below then dims both.
              if (boxScore.homeTeam.score.toInt() > boxScore.awayTeam.score.toInt()) {
                  awayScore.setTextColor(card.style.getCardSecondaryTextColor(context))
              }else {
                  homeScore.setTextColor(card.style.getCardSecondaryTextColor(context))
              }
              if(boxScore.homeTeam.score.toInt() == boxScore.awayTeam.score.toInt()){
                  awayScore.setTextColor(card.style.getCardSecondaryTextColor(context))
                  homeScore.setTextColor(card.style.getCardSecondaryTextColor(context))
              }

          }
          BoxScoreData.BoxState.CURRENT -> {
              gameClock.text = boxScore.clock
              gameQuarter.text = boxScore.quarterShortHand

              // At half-time or overtime the clock is hidden. The next CURRENT bind shows it again
              // through `showHideViewsForGameState`.
              if(boxScore.quarterShortHand.equals("HT") || boxScore.quarterShortHand.equals("OT")){
                  gameClock.hide()
              }

              homeScore.text = boxScore.homeTeam.score
              awayScore.text = boxScore.awayTeam.score
          }
          else -> {}
      }

      // The container is cleared before any buttons are inflated, so a recycled row does not keep
      // the buttons from an earlier card.
      if (boxScore.headlineButtons!=null && boxScore.headlineButtons.size>0) {
          buttonsContainer.removeAllViews()
          buttonsContainer.show()

          var index = 0
          for (button in boxScore.headlineButtons) {
              // The button is inflated with `attachToRoot` false so that the container's layout
              // params apply. It is added to the container explicitly at the end of each
              // iteration.
              val cardView = LayoutInflater.from(context).inflate(com.belravel.nfl.titans.R.layout.card_schedule_new_button, buttonsContainer,false) as LinearLayout
              val buttonTitle = cardView.findViewById<TextView>(com.belravel.nfl.titans.R.id.card_schedule_new_button_title)
              val buttonImage = cardView.findViewById<ImageView>(com.belravel.nfl.titans.R.id.card_schedule_new_button_image)
              val buttonSeparator = cardView.findViewById<View>(com.belravel.nfl.titans.R.id.card_schedule_new_button_separator)

              // Show only the icon, only the title, or both, depending on what the button provides
              if (!button.ImageURL.isNullOrBlank() && button.title.isNullOrBlank()) {
                  buttonImage.show()
                  buttonTitle.hide()
                  Picasso.get().load(button.ImageURL.trim()).into(buttonImage)
              } else if(!button.title.isNullOrBlank() && button.ImageURL.isNullOrBlank()) {
                  buttonImage.hide()
                  buttonTitle.show()
                  buttonTitle.text = button.title
                  buttonTitle.setTextColor(card.style.getCardPrimaryTextColor(context))
              } else {
                  buttonImage.show()
                  buttonTitle.show()
                  buttonTitle.text = button.title
                  buttonTitle.setPadding(UiUtils.dpToPixels(5), 0, 0, 0)
                  buttonTitle.setTextColor(card.style.getCardPrimaryTextColor(context))
                  Picasso.get().load(button.ImageURL.trim()).into(buttonImage)
              }

              // Links the URL resolver recognises are opened through `YCUrlResolver`, and nothing
              // happens if it returns null. Any other URL opens `WebActivity`, with the URL string
              // passed as an extra under that key.
              cardView.setOnClickListener {
                  if(button.ycUrl.isYCLink) {
                      val urlResolver = YCUrlResolver.get()
                      urlResolver?.resolveUrl(button.ycUrl, context, URLResolver.LaunchType.PUSH_TOP)
                  } else {
                      val intent = Intent(context, WebActivity::class.java)
                      intent.putExtra("Web activity extra url", button.ycUrl.toStringUrl())
                      context.startActivity(intent)
                  }
              }
              buttonSeparator.setBackgroundColor(card.style.getCardBorderColor(context))

              // `index` is incremented before the comparison, so it equals the list size only on
              // the last button, and only that button's separator is hidden. With 3 buttons,
              // `index` reaches 1, 2 and then 3, so only the third separator is hidden.
              if (++index == boxScore.headlineButtons.size) {
                  buttonSeparator.hide()
              }
              buttonsContainer.addView(cardView)
          }

      } else {
          buttonsContainer.hide()
      }

        // The week/date header background is rebuilt from the card's corner radius and primary
        // tint color.
        updateWeekAndDateIndicatorBackground(
            card.style.cardCornerRadius.radiusInDp,
            card.style.getCardPrimaryTintColor(context),
        )

  }

  /**
   * Each handled state explicitly sets the visibility of its own group of views. Any other state
   * falls through and changes nothing. The bye-week container is hidden in all three handled
   * states. The live data container wraps its content for FINAL but fills its parent for CURRENT.
   */
  fun showHideViewsForGameState(type: BoxScoreData.BoxState) {
    when (type) {
      BoxScoreData.BoxState.PREVIEW -> {
        preGameStateContainer.show()
        finalGameStateVenue.hide()
        liveFinalGameStateContainer.hide()
        byeweekContainer.hide()
        nonByeWeekContainer.show()
      }
      BoxScoreData.BoxState.FINAL -> {
        preGameStateContainer.hide()
        finalGameStateVenue.show()
        inGameState.hide()
        finalGameLabel.show()
        liveFinalGameStateContainer.show()
        liveStateIcon.hide()
        gameQuarter.hide()
        gameClock.hide()
        byeweekContainer.hide()
        nonByeWeekContainer.show()
        liveDataContainer.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
      }
      BoxScoreData.BoxState.CURRENT -> {
        preGameStateContainer.hide()
        finalGameStateVenue.hide()
        inGameState.hide()
        finalGameLabel.hide()
        liveFinalGameStateContainer.show()
        liveStateIcon.show()
        gameQuarter.show()
        gameClock.show()
        byeweekContainer.hide()
        nonByeWeekContainer.show()
        liveDataContainer.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
      }
      else -> {}
    }
  }

  /**
   * Only the top corners are rounded, so the header sits flush on the card body below it.
   * `cornerRadii` takes x/y pairs for top-left, top-right, bottom-right and bottom-left. For a
   * radius of 8dp, the first four entries are `dpToPixels(8)` and the last four are 0.
   */
  fun updateWeekAndDateIndicatorBackground(borderRadius: Int, color: Int) {
    val gradientDrawable = GradientDrawable().apply {
      shape = GradientDrawable.RECTANGLE
      val cornersInPixels = UiUtils.dpToPixels(borderRadius)
      cornerRadii = floatArrayOf(
        cornersInPixels.toFloat(), cornersInPixels.toFloat(),
        cornersInPixels.toFloat(), cornersInPixels.toFloat(),
        0f, 0f,
        0f, 0f
      )
      setColor(color)
    }
    weekDateContainer.background = gradientDrawable
  }

  /**
   * Extends the base behavior by also giving the separator between the data and the buttons the
   * border color.
   */
  override fun updateBackgroundAndBorderColor(
    cardBGColor: Int,
    cardBorderColor: Int,
    borderRadius: Int
  ) {
    super.updateBackgroundAndBorderColor(cardBGColor, cardBorderColor, borderRadius)
    dataButtonSeparator.setBackgroundColor(cardBorderColor)
  }

  /**
   * Like the plain background update, this also gives the data/button separator the border color
   * after the base class sets the image.
   */
  override fun updateCardBackgroundImage(
    cardBackgroundImageUrl: String,
    cardBGColor: Int,
    cardBorderColor: Int,
    borderRadius: Int
  ) {
    super.updateCardBackgroundImage(cardBackgroundImageUrl, cardBGColor, cardBorderColor, borderRadius)
    dataButtonSeparator.setBackgroundColor(cardBorderColor)
  }

  /**
   * In this layout only the week/date header text takes the primary tint color.
   */
  override fun updateCardPrimaryTintTextColor(color: Int) {
    gameHeader.setTextColor(color)
  }

  /**
   * Final-state scores dimmed in `bindStatsCard` are overwritten whenever this hook runs with a
   * new color.
   */
  override fun updateCardPrimaryTextColor(color: Int) {
    homeScore.setTextColor(color)
    awayScore.setTextColor(color)
    homeTeamName.setTextColor(color)
    awayTeamName.setTextColor(color)
    teamSeparator.setTextColor(color)
    gameQuarter.setTextColor(color)
    gameClock.setTextColor(color)
    inGameState.setTextColor(color)
  }

  /**
   * The base class handles its own secondary-colored views first. This override then recolors the
   * records, the venues, the live indicator, the bye-week text and the pregame time.
   */
  override fun updateCardSecondaryTextColor(color: Int) {
    super.updateCardSecondaryTextColor(color)
      homeTeamRecord.setTextColor(color)
      awayTeamRecord.setTextColor(color)
      liveIndicator.setTextColor(color)
      preGameVenue.setTextColor(color)
      finalGameStateVenue.setTextColor(color)
      byeWeekText.setTextColor(color)
      preGameTime.setTextColor(color)
  }
}
