/*
 * Sends GET or JSON POST requests to the configured server URL plus a path and turns the answer
 * into a JSONObject. The token and reporting headers come from CallbackDispatcher and are added to
 * every request when set. Any status other than 200, a missing URL or an I/O failure becomes a
 * 2460 error built by syncError, which SyncManager also uses for its own failures.
 */
package sync.kony.com.syncv2library.core.network;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.core.config.SyncConfig;
import sync.kony.com.syncv2library.core.utils.CallbackDispatcher;
import sync.kony.com.syncv2library.core.utils.SyncUtils;

/**
 * Requests to the sync server at the configured URL. A failure is an OfflineObjectsException 2460;
 * when the server names failed records ("errors" in its answer) they become its syncErrors.
 */
public class SyncClient {

    private final SyncConfig config;

    public SyncClient(SyncConfig config) {
        this.config = config;
    }

    public JSONObject post(String path, Map<String, Object> body) throws OfflineObjectsException {
        return json(request(path, new JSONObject(body).toString()));
    }

    public JSONObject get(String path) throws OfflineObjectsException {
        return json(request(path, null));
    }

    /**
     * The body of the answer to a GET (body null) or POST of JSON.
     */
    public byte[] request(String path, String body) throws OfflineObjectsException {
        // A setup without serverUrl leaves the URL null, so requests fail here before any
        // connection opens.
        if (config == null || SyncUtils.isNullOrEmpty(config.getServerUrl())) {
            throw syncError("no sync server URL: setup has not run or had no serverUrl", null);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(config.getServerUrl() + path).openConnection();
            if (CallbackDispatcher.getToken() != null) {
                connection.setRequestProperty("X-Sync-Token", CallbackDispatcher.getToken());
            }
            if (CallbackDispatcher.getReportingParams() != null) {
                connection.setRequestProperty("X-Reporting-Params", CallbackDispatcher.getReportingParams());
            }
            if (body != null) {
                // Asking for output makes HttpURLConnection send a POST; without a body the
                // default GET is used.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Below 400 the body comes from the input stream; from 400 up it comes from the error
            // stream, which may be null and then yields an empty body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] answer = in == null ? new byte[0] : in.readAllBytes();
            if (in != null) {
                in.close();
            }
            // Only 200 counts as success, so a 204 or a redirect also fails. Example: a 500 with
            // body {message: x, errors: {...}} gives a message ending in "answered 500 x", and the
            // errors map becomes syncErrors.
            if (code != 200) {
                JSONObject error = json(answer);
                OfflineObjectsException e = syncError("the sync server answered " + code + " "
                        + error.optString("message"), null);
                if (error.optJSONObject("errors") != null) {
                    e.setSyncErrors(SyncUtils.toMap(error.optJSONObject("errors")));
                }
                throw e;
            }
            return answer;
        } catch (IOException e) {
            throw syncError(e.toString(), e);
        }
    }

    private static JSONObject json(byte[] bytes) {
        try {
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            // An unparsable or empty body gives an empty object, so callers see missing fields
            // instead of an exception.
            return new JSONObject();
        }
    }

    public static OfflineObjectsException syncError(String message, Throwable cause) {
        return new OfflineObjectsException(2460, "OfflineObjectsError",
                String.format("%s: %s", "An error has occurred in the sync layer", message), cause);
    }
}
