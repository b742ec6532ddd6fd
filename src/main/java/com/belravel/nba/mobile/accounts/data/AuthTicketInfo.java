/*
 * Gson builds it from the sign-on server's JSON, so field names must equal the JSON keys. Lists
 * the JSON omits stay empty rather than null because of the initializers, and the web bridge
 * passes ticket and expiration_abs_millis on to the page.
 */
package com.belravel.nba.mobile.accounts.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account as the sign-on server gives it: the access ticket and when it expires, the
 * user's id, the linked account types, the features whose terms were accepted and the segmentation token.
 */
public class AuthTicketInfo {
    public String ticket;
    public long expiration_abs_millis;
    public String yinz_id;
    public String auth_type;
    public List<String> linked = new ArrayList<>();
    public List<String> accepted_tncs = new ArrayList<>();
    public SegmentationToken segmentation;
}
