// Stand-in for the Ticketmaster Presence SDK (not served by any registry). Sign-in can't be had
// here: nobody is ever logged in. setConfig with a host key counts as a successful configuration
// and tells the config listeners; start remembers the login listener and shows nothing.
package com.ticketmaster.presencesdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ticketmaster.presencesdk.login.PresenceLoginListener;
import com.ticketmaster.presencesdk.login.PresenceSdkConfigListener;
import com.ticketmaster.presencesdk.login.TMLoginApi;

import java.util.ArrayList;
import java.util.List;

public class PresenceSDK
{
    public enum LoginAccountOption { CREATE_ACCOUNT, FORGOT_PASSWORD }

    private static PresenceSDK instance;
    private final List<PresenceSdkConfigListener> configListeners = new ArrayList<>();
    private PresenceLoginListener loginListener;
    public ExperienceConfiguration experienceConfiguration;
    public LoginAccountOption loginAccountOption;
    public String hostKey, teamName;

    public static synchronized PresenceSDK getPresenceSDK(Context context)
    {
        if (instance == null)
            instance = new PresenceSDK();
        return instance;
    }

    public boolean isLoggedIn() { return false; }

    public void logOut()
    {
        if (loginListener != null)
            loginListener.onLogoutSuccessful(TMLoginApi.BackendName.ARCHTICS);
    }

    public void registerConfigListener(PresenceSdkConfigListener listener) { configListeners.add(listener); }

    public void unregisterConfigListener(PresenceSdkConfigListener listener) { configListeners.remove(listener); }

    public void setExperienceConfiguration(ExperienceConfiguration configuration) { experienceConfiguration = configuration; }

    public void setLoginAccountOptionButton(LoginAccountOption option) { loginAccountOption = option; }

    /**
     * The colors are dropped here, while the Presence SDK uses them to tint its screens.
     */
    public void setBrandingColors(int headerColor, int buttonColor, int themeColor) { }

    public void setConfig(String hostKey, String teamName, boolean useNewAccountManager, boolean quickLogin, boolean autoLogin)
    {
        this.hostKey = hostKey;
        this.teamName = teamName;
        for (PresenceSdkConfigListener l : new ArrayList<>(configListeners))
            if (TextUtils.isEmpty(hostKey))
                l.onPresenceSdkConfigFailed("no host key");
            else
                l.onPresenceSdkConfigSuccessful();
    }

    public void start(Activity activity, int containerId, PresenceLoginListener listener)
    {
        loginListener = listener;
    }
}
