/*
 * JSON-bound holders in which each list element wraps one Country under the name country. The
 * initializer makes the list empty rather than null until data replaces it.
 */
package com.belravel.nba.mobile.infogate.data;

import java.util.ArrayList;
import java.util.List;

/** The country list of the info-gate address fields (JSON). */
public class CountryData {
    public List<CountryListElement> countries = new ArrayList<>();

    public static class CountryListElement {
        public Country country;
    }

    public static class Country {
        public String countryID;
        public String countryName;
    }
}
