/*
 * Posts one command to the SDK server over HttpURLConnection and unwraps the reply. post builds
 * the url from ConfigManager's server url and sends HeaderManager's headers, then the puid,
 * session token and game user id. It writes the body as UTF-8 and parses the reply as JSON.
 * Client-side failures become code 10001, and a nonzero server code becomes 10002 carrying the
 * server's code and message. post reads config and the game user id through the context stored by
 * keepContext.
 */
package com.branelin.sdk.commond.task;

import android.content.Context;

import com.base.network.HeaderManager;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.config.ConfigManager;
import com.branelin.sdk.config.UserInfoManager;
import com.branelin.sdk.login.LoginManager;
import com.branelin.sdk.login.session.UserSession;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one command to the SDK server: a JSON body posted to the configured server url plus the
 * command, with the puid, the session token, the game user id and HeaderManager's headers. The
 * server answers {"code":0,"message":..,"data":{..}}; any other code becomes a ServerException.
 */
public class ServerRequest {

    /**
     * The application context stored by keepContext; null until it is first called.
     */
    private static Context appContext;

    /**
     * A null context is ignored and leaves any earlier one in place. Only the application context
     * is kept, never the passed activity itself.
     */
    public static synchronized void keepContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static JSONObject post(String command, JSONObject body) throws ServerException {
        String baseUrl = ConfigManager.getString(ConfigManager.ConfigKey.KEY_SERVER_URL, appContext);
        // A missing url fails before any connection is made, with code 10001 and the message
        // SDKServerUrlNotSet.
        if (baseUrl == null) {
            throw new ServerException(BranelinSDKError.newBuilder(10001)
                    .setMessage("SDKServerUrlNotSet").setDomain("SDKErrorDomainSDKClient").build());
        }
        JSONObject answer;
        try {
            // The command is appended with no separator, so a base ending in /api/ gives
            // /api/event.
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + command).openConnection();
            // Connect timeout is 5 s and read timeout 10 s. A timeout throws and is reported as
            // SDKNetworkError.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Header entries with null values are skipped.
            for (Map.Entry<String, String> header : HeaderManager.getInstance().getHeaders().entrySet()) {
                if (header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // Set after HeaderManager's headers, so these three replace any header of the same
            // name. Each is left out when its value is null, e.g. before AppInitTask has run or
            // when there is no session.
            setHeader(connection, "puid", AppInitTask.puid);
            UserSession session = LoginManager.getInstance().getSession();
            setHeader(connection, "token", session == null ? null : session.getToken());
            setHeader(connection, "game-user-id", UserInfoManager.getInstance().getGameUserId(appContext));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // For status 400 and above the error stream is read, so the server's JSON code and
            // message can still be reported.
            try (InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at end of stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                answer = new JSONObject(bytes.toString("UTF-8"));
            }
        } catch (Exception e) {
            // Any failure in this block, such as a bad url, an I/O error or an unparsable reply,
            // becomes code 10001 with the exception text attached.
            throw new ServerException(BranelinSDKError.newBuilder(10001)
                    .setMessage("SDKNetworkError").setDomain("SDKErrorDomainSDKClient")
                    .setException(e).build());
        }
        // A reply without a code counts as -1, so it fails as a server error with domain code -1.
        int code = answer.optInt("code", -1);
        if (code != 0) {
            throw new ServerException(BranelinSDKError.newBuilder(10002)
                    .setMessage("SDKServerError").setDomain("SDKErrorDomainServer")
                    .setDomainCode(code).setDomainMessage(answer.optString("message")).build());
        }
        // A successful reply without data gives an empty object, so callers' optString calls
        // return empty strings and their getString calls throw.
        JSONObject data = answer.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    private static void setHeader(HttpURLConnection connection, String name, String value) {
        if (value != null) {
            connection.setRequestProperty(name, value);
        }
    }

    /**
     * A failed request, carrying the SDK error to hand to the caller.
     */
    public static class ServerException extends Exception {
        private final BranelinSDKError error;

        public ServerException(BranelinSDKError error) {
            // The error's toString becomes the exception message, so logs show all of its fields.
            super(error.toString());
            this.error = error;
        }

        public BranelinSDKError getError() {
            return error;
        }
    }
}
