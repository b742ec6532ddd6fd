/*
 * Read-only holder of a token string, its issue time and its refresh interval; the class never
 * assigns them, so each stays null or 0 unless something outside it fills them.
 */
package com.belravel.nba.mobile.accounts.data;

/** The user's audience segmentation token, sent with content requests; valid for refreshInterval ms from issueTime. */
public class SegmentationToken {
    private String token;
    private long issueTime;
    private long refreshInterval;

    public String getToken() {
        return token;
    }

    public long getIssueTime() {
        return issueTime;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }
}
