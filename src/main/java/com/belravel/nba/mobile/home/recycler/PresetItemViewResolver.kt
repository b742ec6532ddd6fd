/*
 * Turns a card's content type and a preset string into the integer view type a recycler adapter
 * uses. getResolvedItemViewType reads the league from Config, picks the helper for the content
 * type, and that helper maps the preset to a code or falls back to a default for an unlisted
 * preset. The NBA and other-league branches differ only in GameShots. The object keeps no state,
 * so each result depends only on the arguments and the league configured at call time.
 */
package com.belravel.nba.mobile.home.recycler

import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.util.config.Config

object PresetItemViewResolver {
    /**
     * The match is exact and case-sensitive, so a configured value such as "nba" or an empty
     * string resolves to UNKNOWN. Below, only NBA versus every other value changes the result.
     */
    enum class League { NBA, NFL, IOC, MLS, LFP, FA, UNKNOWN; companion object { fun getLeague(): League { return when (Config.getLeague()) { "NBA" -> NBA; "NFL" -> NFL; "LFP" -> LFP; "IOC" -> IOC; "MLS" -> MLS; "FA" -> FA; else -> UNKNOWN } } } }

    /**
     * isCarousel is passed only to the Media helper. A content type with no branch returns 0,
     * which no helper returns, so 0 marks an unmapped card.
     */
    fun getResolvedItemViewType(type: Card.ContentType, preset: String, isCarousel: Boolean = false): Int {
        // The league is read again on every call, so a change in Config shows up on the next
        // resolution without any reset here.
        return when (League.getLeague()) {
            League.NBA -> when (type) {
                Card.ContentType.GameSchedule -> getScheduleItemViewType(preset)
                Card.ContentType.GameStats -> getGameStatsItemViewType(preset)
                Card.ContentType.Media -> getMediaItemViewType(preset, isCarousel)
                Card.ContentType.GameBox -> getGameBoxItemViewType(preset)
                Card.ContentType.Roster -> getRosterItemViewType(preset)
                Card.ContentType.ScheduleList -> getScheduleListItemViewType(preset)
                Card.ContentType.TeamStats -> getTeamStatsItemViewType(preset)
                // GameShots has a branch only under NBA; under any other league a GameShots card
                // reaches the else and resolves to 0.
                Card.ContentType.GameShots -> getShotTrackerItemViewType(preset)
                Card.ContentType.TopCategory -> getTopCategoriesItemViewType(preset)
                Card.ContentType.PlayerStats -> getPlayerStatsItemViewType(preset)
                Card.ContentType.Events -> getEventsItemViewType(preset)
                Card.ContentType.TeamStatsLeaders -> getTeamLeadersStatsItemViewType(preset)
                // Player and team injuries share one helper, so both resolve to the same code.
                Card.ContentType.PlayerInjuries -> getInjuryReportItemViewType(preset)
                Card.ContentType.TeamInjuries -> getInjuryReportItemViewType(preset)
                Card.ContentType.GameFlow -> getGameFlowItemViewType(preset)
                Card.ContentType.Countdown -> getCountdownClockItemViewType(preset)
                Card.ContentType.SSOProfile -> getSSOProfileItemViewType(preset)
                Card.ContentType.SSOForm -> getSSOFormItemViewType(preset)
                Card.ContentType.Ad -> getAdItemViewType(preset)
                Card.ContentType.MessageCenter -> getMessageCenterItemViewType(preset)
                Card.ContentType.PushToggle -> getPushToggleItemViewType(preset)
                Card.ContentType.AutoRefreshToggle -> getAutoRefreshToggleItemViewType(preset)
                Card.ContentType.ArticleTextPicker -> getArticleTextSizePickerItemViewType(preset)
                Card.ContentType.AppVersion -> getAppVersionItemViewType(preset)
                else -> 0
            }
            else -> when (type) {
                // Same mapping as the NBA branch except that GameShots is absent.
                Card.ContentType.GameSchedule -> getScheduleItemViewType(preset)
                Card.ContentType.GameStats -> getGameStatsItemViewType(preset)
                Card.ContentType.Media -> getMediaItemViewType(preset, isCarousel)
                Card.ContentType.GameBox -> getGameBoxItemViewType(preset)
                Card.ContentType.Roster -> getRosterItemViewType(preset)
                Card.ContentType.ScheduleList -> getScheduleListItemViewType(preset)
                Card.ContentType.TeamStats -> getTeamStatsItemViewType(preset)
                Card.ContentType.TopCategory -> getTopCategoriesItemViewType(preset)
                Card.ContentType.PlayerStats -> getPlayerStatsItemViewType(preset)
                Card.ContentType.Events -> getEventsItemViewType(preset)
                Card.ContentType.TeamStatsLeaders -> getTeamLeadersStatsItemViewType(preset)
                Card.ContentType.PlayerInjuries -> getInjuryReportItemViewType(preset)
                Card.ContentType.TeamInjuries -> getInjuryReportItemViewType(preset)
                Card.ContentType.GameFlow -> getGameFlowItemViewType(preset)
                Card.ContentType.Countdown -> getCountdownClockItemViewType(preset)
                Card.ContentType.SSOProfile -> getSSOProfileItemViewType(preset)
                Card.ContentType.SSOForm -> getSSOFormItemViewType(preset)
                Card.ContentType.Ad -> getAdItemViewType(preset)
                Card.ContentType.MessageCenter -> getMessageCenterItemViewType(preset)
                Card.ContentType.PushToggle -> getPushToggleItemViewType(preset)
                Card.ContentType.AutoRefreshToggle -> getAutoRefreshToggleItemViewType(preset)
                Card.ContentType.ArticleTextPicker -> getArticleTextSizePickerItemViewType(preset)
                Card.ContentType.AppVersion -> getAppVersionItemViewType(preset)
                else -> 0
            }
        }
    }

    /**
     * Every preset maps to a nonzero code, since an unknown preset falls back to 2006, the same
     * code as "A15".
     */
    fun getMediaItemViewType(preset: String, isCarousel: Boolean): Int {
        // This check must run before the table: "A14" in a carousel gives 2013, the code "B7" also
        // uses, while "A14" outside a carousel gives 2005. If the order were reversed, the table
        // would return 2005 first.
        if (isCarousel && preset == "A14") {
            return 2013
        }

        // Letter presets map into 2000–2032 and NFL_ presets into 3031–3036. "NFL_A4" has no
        // entry, so it falls to the default 2006.
        return when (preset) {
            "A1" -> 2000
            "A2" -> 2001
            "A4" -> 2002
            "A10" -> 2003
            "B4" -> 2011
            "B10" -> 2022
            "B23" -> 2030
            "B24" -> 2031
            "B26" -> 2032
            "A13" -> 2004
            "A14" -> 2005
            "A15" -> 2006
            "A16" -> 2007
            "B12" -> 2023
            "B13" -> 2024
            "B14" -> 2025
            "B15" -> 2026
            "B16" -> 2027
            "B17" -> 2028
            "C1" -> 2016
            "C2" -> 2017
            "C3" -> 2018
            "C4" -> 2019
            "C5" -> 2020
            "C7" -> 2021
            "B6" -> 2012
            "B7" -> 2013
            "B8" -> 2014
            "A24" -> 2008
            "B9" -> 2015
            "B1" -> 2009
            "B2" -> 2010
            "NFL_A1" -> 3031
            "NFL_A2" -> 3032
            "NFL_A3" -> 3033
            "NFL_A5" -> 3035
            "NFL_A6" -> 3036
            else -> 2006 // Default for unknown presets
        }
    }

    /**
     * The default equals the "F4" code, so "F4" and any unknown preset share 2062. "E7T" is
     * matched here and is separate from the "E7" that GameBox matches.
     */
    private fun getTeamStatsItemViewType(preset: String): Int {
        return when (preset) {
            "E7T" -> 2055
            "F10T" -> 2065
            "F23T" -> 2066
            "F11" -> 2063
            "F4" -> 2062
            "G32T" -> 2045
            else -> 2062
        }
    }

    /**
     * Only "F6B" differs; "F6" and every other preset give 2068.
     */
    private fun getTopCategoriesItemViewType(preset: String): Int {
        return when (preset) {
            "F6" -> 2068
            "F6B" -> 2069
            else -> 2068
        }
    }

    /**
     * Returns 2051 for any preset, including "G51".
     */
    private fun getInjuryReportItemViewType(preset: String): Int {
        return when (preset) {
            "G51" -> 2051
            else -> 2051
        }
    }

    /**
     * Only "F5B" differs; "F5" and every other preset give 2072.
     */
    private fun getTeamLeadersStatsItemViewType(preset: String): Int {
        return when (preset) {
            "F5" -> 2072
            "F5B" -> 2073
            else -> 2072
        }
    }

    /**
     * The default 2074 is the "H3" code, not the first listed entry, so an unknown events preset
     * renders like "H3".
     */
    private fun getEventsItemViewType(preset: String): Int {
        return when (preset) {
            "H1" -> 2075
            "H2" -> 2076
            "H3" -> 2074
            "H7" -> 2077
            else -> 2074
        }
    }

    /**
     * An unknown preset gets 2070, the "F8" code, not the "F3" code listed first.
     */
    private fun getPlayerStatsItemViewType(preset: String): Int {
        return when (preset) {
            "F3" -> 2078
            "F8" -> 2070
            "F12" -> 2071
            "F13" -> 2079
            "F17" -> 2084
            else -> 2070
        }
    }

    /**
     * "D1B" is not matched here; it appears only under GameBox, so a schedule card with "D1B"
     * falls to 2034 like "D1".
     */
    private fun getScheduleItemViewType(preset: String): Int {
        return when (preset) {
            "D1" -> 2034
            "D2" -> 2035
            "D12" -> 2038
            "D14" -> 2040
            "D21" -> 2036
            "H10" -> 2041
            else -> 2034
        }
    }

    /**
     * The default 2043 equals the "G28" code. Several "D" and "E" presets are matched here rather
     * than in the schedule or stats helpers.
     */
    private fun getGameBoxItemViewType(preset: String): Int {
        return when (preset) {
            "B22" -> 2029
            "D10" -> 2042
            "D11" -> 2037
            "D13" -> 2039
            "D1B" -> 2085
            "E1" -> 2047
            "E2" -> 2046
            "E6" -> 2056
            "E7" -> 2054
            "E8" -> 2052
            "F25" -> 2053
            "G28" -> 2043
            "G30" -> 2049
            "G32" -> 2044
            "G50" -> 2050
            else -> 2043
        }
    }

    /**
     * Any preset gives 2048.
     */
    private fun getGameStatsItemViewType(preset: String): Int {
        return when (preset) {
            "F22" -> 2048
            else -> 2048
        }
    }

    /**
     * Any preset gives 2061.
     */
    private fun getScheduleListItemViewType(preset: String): Int {
        return when (preset) {
            "F9" -> 2061
            else -> 2061
        }
    }

    /**
     * "F71" is a separate key from "F7" and maps to 2059. Any unlisted preset gives the "F2" code
     * 2057.
     */
    private fun getRosterItemViewType(preset: String): Int {
        return when (preset) {
            "F2" -> 2057
            "F7" -> 2058
            "F71" -> 2059
            "F35" -> 2086
            else -> 2057
        }
    }

    /**
     * Any preset gives 2080.
     */
    private fun getGameFlowItemViewType(preset: String): Int {
        return when (preset) {
            "G21" -> 2080
            else -> 2080
        }
    }

    /**
     * Any preset gives 3001; the sign-in form below gets 3002.
     */
    private fun getSSOProfileItemViewType(preset: String): Int {
        return when (preset) {
            "H15" -> 3001
            else -> 3001
        }
    }

    private fun getSSOFormItemViewType(preset: String): Int {
        return when (preset) {
            "H16" -> 3002
            else -> 3002
        }
    }

    /**
     * "F23" here gives 2067, while "F23T" under team stats gives 2066. Any unknown preset gets the
     * "F10" code 2064.
     */
    private fun getShotTrackerItemViewType(preset: String): Int {
        return when (preset) {
            "F23" -> 2067
            "F10" -> 2064
            "G20" -> 2081
            else -> 2064
        }
    }

    /**
     * Any preset gives 2083.
     */
    private fun getCountdownClockItemViewType(preset: String): Int {
        return when (preset) {
            "E23" -> 2083
            else -> 2083
        }
    }

    /**
     * Both paths return 3030, so every ad card gets one view type whatever its preset.
     */
    fun getAdItemViewType(preset: String): Int {
        if (preset == "G1") {
            return 3030
        }

        return 3030
    }

    /**
     * Any preset gives 2088.
     */
    fun getMessageCenterItemViewType(preset: String): Int {
        when (preset) {
            "G56" -> return 2088
            else -> return 2088
        }
    }

    /**
     * Only "G53" differs, with 2095; "G55" and every other preset give 2087.
     */
    fun getPushToggleItemViewType(preset: String): Int {
        when (preset) {
            "G55" -> return 2087
            "G53" -> return 2095
            else -> return 2087
        }
    }

    /**
     * Any preset gives 2094.
     */
    fun getAutoRefreshToggleItemViewType(preset: String): Int {
        when (preset) {
            "G59" -> return 2094
            else -> return 2094
        }
    }

    /**
     * Any preset gives 2093.
     */
    fun getArticleTextSizePickerItemViewType(preset: String): Int {
        when (preset) {
            "G58" -> return 2093
            else -> return 2093
        }
    }

    /**
     * Any preset gives 2096.
     */
    fun getAppVersionItemViewType(preset: String): Int {
        when (preset) {
            "G54" -> return 2096
            else -> return 2096
        }
    }

    /**
     * True for every content type except Media, GameSchedule and Events, so GameShots or Ad
     * returns true while a Media card returns false. The array is built again on each call.
     */
    fun isCustomCarousel(contentType: Card.ContentType): Boolean = contentType !in arrayOf(Card.ContentType.Media, Card.ContentType.GameSchedule, Card.ContentType.Events)
}
