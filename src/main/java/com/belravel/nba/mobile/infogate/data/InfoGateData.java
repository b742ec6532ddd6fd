/*
 * Mutable JSON holders nested two deep, from form to pages to fields. Both lists start empty, so a
 * form with no data iterates as zero pages.
 */
package com.belravel.nba.mobile.infogate.data;

import java.util.ArrayList;
import java.util.List;

/** An info-gate form (the sign-on server's JSON): its pages, each with its fields. */
public class InfoGateData {
    public List<Page> pages = new ArrayList<>();

    public static class Page {
        public List<InfoGateFieldData> fields = new ArrayList<>();
    }
}
