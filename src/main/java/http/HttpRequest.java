/*
 * Builds a push request in two steps: HttpRequestBuilder gathers the token and data entries, and
 * send copies them into an HttpRequest whose post runs once on a new thread. post does all network
 * and JSON work and turns any exception into a text reply, so each send ends with one string
 * handed to the listener.
 */
package http;

import android.os.Handler;
import android.os.Looper;

import com.dorvolio.king.MyApp;
import com.dorvolio.king.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.core.PreferenceStore;

/**
 * Sends a data push to one device token through the push service's HTTP send endpoint:
 * {"to": token, "data": {...}}. The endpoint is the system property "fcm.send.url" when set,
 * otherwise the string resource fcm_send_url. The reply body (or {"error": ...} when the send
 * fails) reaches the listener on the main thread.
 */
public class HttpRequest {

    /**
     * The device token the push is addressed to, written as "to".
     */
    private final String token;
    private final Map<String, String> data;

    private HttpRequest(String token, Map<String, String> data) {
        this.token = token;
        this.data = data;
    }

    public interface ResponseListener {
        void onResponse(String response);
    }

    /**
     * Blocks until done; returns the response body whatever the status code, without the code, and
     * only a thrown exception gives the error object.
     */
    private String post() {
        try {
            JSONObject body = new JSONObject();
            body.put("to", token);
            // new JSONObject(map) makes each data entry a string field of the nested "data"
            // object.
            body.put("data", new JSONObject(data));
            // A set system property takes precedence over the string resource.
            String url = System.getProperty("fcm.send.url", MyApp.getAppContext().getString(R.string.fcm_send_url));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // 15-second connect and read limits, so a stalled server ends in an error reply
            // instead of a thread that never returns.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "application/json");
            // The server key is read from PreferenceStore on every call.
            connection.setRequestProperty("Authorization", "key=" + PreferenceStore.getInstance().getFcmServerKey());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, which can be null; then the
            // reply stays empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream input = in) {
                    MyApp.copyStream(input, reply);
                }
            }
            connection.disconnect();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            // JSONObject.quote escapes the exception text so the error reply is valid JSON.
            return "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
    }

    public static class HttpRequestBuilder {
        private final String token;
        /**
         * Filled by setParams; send copies it, so later changes do not reach a request already
         * sent.
         */
        private final HashMap<String, String> data = new HashMap<>();

        public HttpRequestBuilder(String token) {
            this.token = token;
        }

        /**
         * Adds to earlier entries, with later values replacing earlier ones for the same key;
         * setPayload does the same.
         */
        public HttpRequestBuilder setParams(HashMap<String, String> params) {
            data.putAll(params);
            return this;
        }

        public HttpRequestBuilder setPayload(HashMap<String, String> payload) {
            return setParams(payload);
        }

        /**
         * Posts on a background thread; the reply is handed to the listener on the main thread.
         */
        public void send(ResponseListener listener) {
            HttpRequest request = new HttpRequest(token, new HashMap<>(data));
            // Bound to the main looper, so the listener runs on the main thread and can touch
            // views.
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                String reply = request.post();
                main.post(() -> listener.onResponse(reply));
            }, "HttpRequest").start();
        }
    }
}
