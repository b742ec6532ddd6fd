// Stand-in for the IAB Open Measurement SDK (partner build "anvato", not served by any registry).
package com.iab.omid.library.anvato.adsession;

public enum Owner { NATIVE, JAVASCRIPT, NONE }
