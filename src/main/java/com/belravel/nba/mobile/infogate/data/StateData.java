/*
 * JSON-bound holder of one country's states, each pairing an abbreviation with its display name.
 * The list starts empty.
 */
package com.belravel.nba.mobile.infogate.data;

import java.util.ArrayList;
import java.util.List;

/** The states of a country for the info-gate address fields (JSON). */
public class StateData {
    public List<State> states = new ArrayList<>();

    public static class State {
        public String stateAbbreviation;
        public String stateName;
    }
}
