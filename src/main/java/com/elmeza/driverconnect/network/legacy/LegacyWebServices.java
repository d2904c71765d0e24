/*
 * Calls the older authentication endpoints for password change and the forgot-password email,
 * using a blocking HTTP client. A static initializer fixes the base URL from the build
 * environment, lets a system property override it, and sets timeouts on the toolkit client. Each
 * public call builds a URL and passes it, with an optional JSON body, to getResponse. It then
 * reads SecurityStatus from the reply, where 0 means success.
 */
package com.elmeza.driverconnect.network.legacy;

import android.text.TextUtils;

import com.elmeza.driverconnect.BuildConfig;
import com.elmeza.driverconnect.MainApp;
import com.elmeza.driverconnect.network.WebServices;
import com.elmeza.driverconnect.utils.NetHelper;
import com.selbetia.toolkit.network.iM3HttpClient;
import com.selbetia.toolkit.utils.iM3Logger;
import com.selbetia.toolkit.utils.iM3NetHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class LegacyWebServices {
    private static final MainApp APP = MainApp.getInstance();
    private static final String TAG = LegacyWebServices.class.getSimpleName();
    public static final boolean IS_LOGGING_ENABLED = true;
    private static String BASE_AUTH_URL;
    private static final String UNKNOWN_ERROR = "An unknown error occurred.";

    /**
     * Default timeout for network calls in milliseconds.
     */
    private static final int CONNECTION_TIMEOUT = 2500;
    /**
     * Read timeout in milliseconds, ten times the connection timeout.
     */
    private static final int SOCKET_TIMEOUT = 25000;

    static {
        // Any environment without its own case, including production, falls to the default branch.
        switch (BuildConfig.ENVIRONMENT) {
            default:
                // PRODUCTION
                BASE_AUTH_URL = "https://api.autoservice.example/";
                break;

            case STAGE:
                // STAGE
                BASE_AUTH_URL = "https://stage-api.autoservice-stage.example/";
                break;

            case DEVELOP:
                // DEVELOP
                BASE_AUTH_URL = "https://dev-api.autoservice.example/";
                break;

            case UAT:
                // UAT
                BASE_AUTH_URL = "https://uat-api.autoservice-uat.example/";
                break;
        }
        // A value set under WebServices.BASE_URL_PROPERTY replaces the chosen URL. When the
        // property is unset, the environment URL stays.
        BASE_AUTH_URL = System.getProperty(WebServices.BASE_URL_PROPERTY, BASE_AUTH_URL);

        // These settings apply to the toolkit client. getResponse builds its own client with the
        // same timeouts.
        iM3HttpClient.init(iM3HttpClient.Adapter.HTTP_URL_CONNECTION);
        iM3HttpClient.setConnectionTimeout(CONNECTION_TIMEOUT);
        iM3HttpClient.setReadTimeout(SOCKET_TIMEOUT);
    }

    /**
     * Returns null on success and the server's StatusMessage text on a reported failure. It
     * returns UNKNOWN_ERROR for an empty reply or any parsing failure.
     */
    public static String changePassword(String email, String originalPassword, String newPassword) {
        String endpoint = "changepassword";
        String url = BASE_AUTH_URL + "Security/Authenticate/" + endpoint;
        // The passwords travel in the request's body, not in the URL that servers and proxies log
        String queryParams = "?appid=" + APP.getAppId();
        // JSONObject.quote wraps each value in quotes and escapes characters such as quotes and
        // backslashes, so the input cannot break the JSON structure.
        String body = "{\"userName\":" + JSONObject.quote(email) + ",\"password\":" + JSONObject.quote(originalPassword)
                + ",\"newpassword\":" + JSONObject.quote(newPassword) + "}";

        String json = getResponse(url + queryParams, body);
        if (TextUtils.isEmpty(json)) {
            iM3Logger.w(TAG, "Error in changePassword() method: JSON String is null/empty.");
            return UNKNOWN_ERROR;
        }

        try {
            JSONObject obj = new JSONObject(json);
            // getInt throws when SecurityStatus is missing or not numeric, and the catch turns
            // that into UNKNOWN_ERROR.
            if (obj.getInt("SecurityStatus") == 0) {
                return null;
            } else {
                // isNull is also true when the key is absent.
                if (!obj.isNull("StatusMessage")) {
                    return obj.getString("StatusMessage");
                }
                return UNKNOWN_ERROR;
            }
        } catch (Exception e) {
            if (IS_LOGGING_ENABLED) iM3Logger.w(e);
            return UNKNOWN_ERROR;
        }
    }

    public static boolean sendForgotPasswordEmail(String email) {
        String endpoint = "sendforgotpasswordemail";
        String url = BASE_AUTH_URL + "Security/Authenticate/" + endpoint;
        // The null body passed below makes getResponse send a GET, so every argument travels in
        // the query string.
        String queryParams = "?emailaddress=" + NetHelper.utfEncode(email) + "&appid=" + APP.getAppId();

        try {
            String json = getResponse(url + queryParams, null);
            if (TextUtils.isEmpty(json)) {
                iM3Logger.w(TAG, "Error in sendForgotPasswordEmail() method: JSON String is null/empty.");
                return false;
            }

            JSONObject obj = new JSONObject(json);
            // Returns true only when SecurityStatus is 0. Empty replies and exceptions give false.
            return obj.getInt("SecurityStatus") == 0;

        } catch (Exception e) {
            if (IS_LOGGING_ENABLED) iM3Logger.w(e);
            return false;
        }
    }

    /**
     * Creates a fresh client per call, with the connection and socket timeouts set through HTTP
     * params.
     */
    private static DefaultHttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        return new DefaultHttpClient(params);
    }

    /**
     * Returns the raw response body, or null when an earlier step throws, since the exception is
     * only logged.
     */
    private static String getResponse(String url, String json) {
        String body = null;

        HttpClient httpclient = createHttpClient();
        try {
            HttpRequestBase request;
            // A null body selects GET. Any other body, even an empty one, selects POST with a
            // UTF-8 entity.
            if (json == null) {
                request = new HttpGet(url);
            } else {
                HttpPost post = new HttpPost(url);
                post.setEntity(new StringEntity(json, "UTF-8"));
                request = post;
            }
            // send the content type tag
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/json");

            // handle response
            HttpResponse response = httpclient.execute(request);
            // Reads the whole entity whatever the HTTP status, so error pages also come back as
            // the body. Callers then fail when parsing the JSON.
            body = iM3NetHelper.convertInStreamToString(response.getEntity().getContent());

            // Debugging
            if (IS_LOGGING_ENABLED) {
                // Query parameters may carry an email address, so they are not logged
                int queryStart = url.indexOf('?');
                iM3Logger.v("url = " + (queryStart >= 0 ? url.substring(0, queryStart) : url));
                iM3Logger.v("status = " + response.getStatusLine().toString());
                iM3Logger.v("body = " + body);
            }
        } catch (Exception e) {
            if (IS_LOGGING_ENABLED) iM3Logger.w(e);
        } finally {
            // Shutting down the connection manager in finally releases this client's connections
            // on both success and failure.
            httpclient.getConnectionManager().shutdown();
        }
        return body;
    }
}
