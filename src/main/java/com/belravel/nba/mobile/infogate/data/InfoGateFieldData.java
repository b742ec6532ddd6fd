/*
 * Public mutable fields filled from JSON and read by the code that renders and checks a form
 * field. The nested types group the address and seat keys, the selectable options and the
 * validation rules.
 */
package com.belravel.nba.mobile.infogate.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One field of an info-gate form: the profile key it edits (or, for an address or seat, its keys),
 * the profile segments it is read from and written to, how it shows and how it is checked.
 */
public class InfoGateFieldData {
    public String key;
    public Keys keys;
    /**
     * type defaults to the empty string rather than null.
     */
    public String type = "";
    public String title;
    public String readSegment;
    public String writeSegment;
    public boolean editable;
    public boolean mandatory;
    public boolean inverted;
    /**
     * checked is a boxed Boolean, so it can be null, which is distinct from false, unlike the
     * primitive flags above.
     */
    public Boolean checked;
    public String defaultCountry;
    /**
     * Starts empty, never null, unless it is replaced.
     */
    public List<String> hiddenKeyList = new ArrayList<>();
    public List<Option> options;
    public Validation validation;

    public static class Keys {
        public String country;
        public String state;
        public String city;
        public String zip;
        public String street1;
        public String street2;
        public String section;
        public String row;
        public String seat;
    }

    public static class Option {
        public String name;
        public String value;
    }

    public static class Validation {
        public Elements allowedCountries;
        public Elements allowedStates;
        /**
         * minAge is boxed, so a null minAge stays distinct from an age of zero.
         */
        public Integer minAge;
        public String regex;
        public String errorMessage;
    }

    public static class Elements {
        public List<String> elements = new ArrayList<>();
    }
}
