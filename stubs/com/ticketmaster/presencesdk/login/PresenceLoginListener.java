// Stand-in for the Ticketmaster Presence SDK (not served by any registry): what the SDK tells
// the host about logins and logouts.
package com.ticketmaster.presencesdk.login;

public interface PresenceLoginListener
{
    void onLoginSuccessful(TMLoginApi.BackendName backendName, String accessToken);

    void onLoginFailed(TMLoginApi.BackendName backendName, String error);

    void onLoginCancelled(TMLoginApi.BackendName backendName);

    void onLoginMethodUsed(TMLoginApi.BackendName backendName, TMLoginApi.LoginMethod method);

    void onLoginForgotPasswordClicked(TMLoginApi.BackendName backendName);

    void onCacheCleared();

    void onMemberUpdated(TMLoginApi.BackendName backendName, UserInfoManager.MemberInfo memberInfo);

    void onLogoutAllSuccessful();

    void onLogoutSuccessful(TMLoginApi.BackendName backendName);

    void onLogoutFailed(TMLoginApi.BackendName backendName, String error);

    void onTokenRefreshed(TMLoginApi.BackendName backendName, String accessToken);

    void onRefreshTokenFailed(TMLoginApi.BackendName backendName);
}
