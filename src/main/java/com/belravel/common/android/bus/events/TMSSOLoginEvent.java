/*
 * Carries the outcome of a login: a token, a YCUrl and flags for embedded mode and host login. All
 * four are set once in the constructor, and the getters return them with no setters afterwards.
 */
package com.belravel.common.android.bus.events;

import com.belravel.common.android.util.YCUrl;

public class TMSSOLoginEvent {
    private String token;
    private YCUrl ycUrl;

    private boolean isEmbedded;

    private boolean isHostLogin;

    public TMSSOLoginEvent(String token, YCUrl ycUrl, boolean isEmbedded, boolean isHostLogin){
        this.token = token;
        this.ycUrl = ycUrl;
        this.isEmbedded = isEmbedded;
        this.isHostLogin = isHostLogin;
    }

    public String getToken(){
        return token;
    }

    public YCUrl getYCUrl(){
        return ycUrl;
    }

    public boolean isEmbeddedMode() { return isEmbedded;}

    public boolean isHostLogin() {return isHostLogin;}
}
