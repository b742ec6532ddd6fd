/*
 * Turns the demo flags of a CUEData into an ordered list of demo entries. Each entry holds a
 * numeric type code and the resource ids for its title, description, feature icon and player-count
 * icon. Entries always appear in the fixed order below. A flag that is null counts as off, so a
 * CUEData with no flags set gives an empty list.
 */
package com.selrodor.live.utils.audio

import com.selrodor.live.R
import com.selrodor.live.model.CUEData

object DemoItems {

    /**
     * Every field except type holds an Android resource id from R, not resolved text or a
     * drawable.
     */
    data class DemoItem(
        val type: Int,
        val title: Int,
        val description: Int,
        val icon: Int,
        val personIcon: Int
    ) {
        /**
         * Prints the name CUEDemoItem instead of the class's own name, listing the fields in
         * declaration order.
         */
        override fun toString(): String =
            "CUEDemoItem(type=$type, title=$title, description=$description, icon=$icon, personIcon=$personIcon)"
    }

    @JvmStatic
    fun buildDemoItems(cueData: CUEData): List<DemoItem> {
        // The capacity of 5 matches the number of possible entries, one for each flag checked
        // below.
        val items = ArrayList<DemoItem>(5)
        if (cueData.demoLightShow == true) {
            items.add(
                DemoItem(
                    type = 2,
                    title = R.string.cue_demo_lightshow_title,
                    description = R.string.cue_demo_one_player,
                    icon = R.drawable.cue_demo_ic_lightshows,
                    personIcon = R.drawable.cue_demo_ic_one_player,
                )
            )
        }

        if (cueData.demoSelfieCam == true) {
            items.add(
                DemoItem(
                    type = 3,
                    title = R.string.cue_demo_selfiecam_title,
                    description = R.string.cue_demo_one_player,
                    icon = R.drawable.cue_demo_ic_selfiecam,
                    personIcon = R.drawable.cue_demo_ic_one_player
                )
            )
        }

        if (cueData.demoTrivia == true) {
            items.add(
                DemoItem(
                    type = 4,
                    title = R.string.cue_demo_trivia_title,
                    description = R.string.cue_demo_one_player,
                    icon = R.drawable.cue_demo_ic_trivia,
                    personIcon = R.drawable.cue_demo_ic_one_player
                )
            )
        }

        // The messaging and DJ entries use the two-player description and icon, while the three
        // earlier entries use the one-player pair.
        if (cueData.demoMessaging == true) {
            items.add(
                DemoItem(
                    type = 6,
                    title = R.string.cue_demo_messaging_title,
                    description = R.string.cue_demo_two_players,
                    icon = R.drawable.cue_demo_ic_message,
                    personIcon = R.drawable.cue_demo_ic_two_player
                )
            )
        }

        if (cueData.demoDJMode == true) {
            items.add(
                DemoItem(
                    type = 7,
                    title = R.string.cue_demo_dj_title,
                    description = R.string.cue_demo_two_players,
                    icon = R.drawable.cue_demo_ic_dj,
                    personIcon = R.drawable.cue_demo_ic_two_player
                )
            )
        }
        return items
    }
}
