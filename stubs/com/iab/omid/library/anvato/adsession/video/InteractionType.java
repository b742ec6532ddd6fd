// Stand-in for the IAB Open Measurement SDK (partner build "anvato", not served by any registry).
package com.iab.omid.library.anvato.adsession.video;

public enum InteractionType { CLICK, INVITATION_ACCEPTED }
