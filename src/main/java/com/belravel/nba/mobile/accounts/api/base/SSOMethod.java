/*
 * SSOMethod builds an OkHttp request from its path and optional body, sends it synchronously
 * through the shared cached client and parses the reply with Gson into an SSOResult. Subclasses
 * such as ProfileSegmentMethod choose the path and body and may act on the parsed result after
 * super.execute(). Each call reads the cached access ticket anew, so requests made after sign-in
 * carry it. Because the call blocks and Android refuses network use on the main thread, execute()
 * must run off the UI thread.
 */
package com.belravel.nba.mobile.accounts.api.base;

import com.google.gson.Gson;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.util.config.Config;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One call to the sign-on server (Config.getSignonServerUrl() plus a path), sent with the user's
 * ticket when there is one: a GET, or a POST of a JSON body. execute() runs it on the calling thread.
 */
public class SSOMethod<T> {
    public static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.parse("application/json");

    private final String path;
    private final Object body;
    private final Class<T> resourceClass;

    public SSOMethod(String path, Object body, Class<T> resourceClass) {
        this.path = path;
        this.body = body;
        this.resourceClass = resourceClass;
    }

    public SSOResult<T> execute() {
        SSOResult<T> result = new SSOResult<>();
        Request.Builder request = new Request.Builder().url(Config.getSignonServerUrl() + path)
                .header("Accept", "application/json");
        String ticket = BelravelAccountManager.getCachedAccessTicket();
        if (ticket != null)
            request.header("X-BelraVel-Ticket", ticket);
        // A non-null body turns the call into a POST of that body as JSON; a null body leaves the
        // builder's default GET.
        if (body != null)
            request.post(RequestBody.create(GSON.toJson(body), JSON));
        // try-with-resources closes the response, and so frees its connection, even when parsing
        // throws.
        try (Response response = OkConnectionFactory.getCachedClient().newCall(request.build()).execute()) {
            result.ssoResponse.httpResponseCode = response.code();
            // The body is read once as text, because that same text may be parsed either as the
            // resource or as an error.
            String text = response.body() != null ? response.body().string() : "";
            // Any 2xx code counts as success.
            if (response.isSuccessful())
                result.resource = GSON.fromJson(text, resourceClass);
            else
                result.ssoResponse.error = GSON.fromJson(text, SSOErrorResponse.class);
        } catch (Exception e) {
            // Network failures and malformed JSON both end here with no resource; the HTTP code
            // stays 0 if no response ever arrived.
            result.resource = null;
        }
        // Ensures that every result without a resource carries an error. For example, a 200 reply
        // with an empty body parses to null and gets this generic error, as does a refused
        // connection.
        if (result.resource == null && result.ssoResponse.error == null)
            result.ssoResponse.error = new SSOErrorResponse("Sign-in unavailable", "The sign-in service could not be reached. Please try again later.");
        return result;
    }
}
