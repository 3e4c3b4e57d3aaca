// Stand-in for the push service's HTTP send endpoint (FCM's legacy POST /fcm/send): a small HTTP server on
// this machine's loopback address, on a free port it publishes in the system property fcm.send.url. A body
// {"to": token, "data": {...}} addressed to this device's registration token (FirebaseMessaging) is delivered
// to the app's messaging service as the MESSAGING_EVENT intent, and answered
// {"success":1,"failure":0,"results":[{"message_id":...}]}; any other token is answered
// {"success":0,"failure":1,"results":[{"error":"NotRegistered"}]}. send() is the same delivery for the
// callable function sendNotificationToFcm; deliver() also hands the messaging client's new token over.
package fcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class PushServer {
    private static final String URL_PROPERTY = "fcm.send.url";
    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static HttpServer server;
    private static final AtomicLong messageIds = new AtomicLong(System.currentTimeMillis());

    /**
     * Starts the endpoint once per process and points fcm.send.url at it.
     */
    public static synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/fcm/send", PushServer::handle);
            server.start();
            System.setProperty(URL_PROPERTY, "http://localhost:" + server.getAddress().getPort() + "/fcm/send");
        } catch (Exception e) {
            throw new IllegalStateException("push server: " + e, e);
        }
    }

    private static void handle(HttpExchange exchange) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            JSONObject request = new JSONObject(body.toString("UTF-8"));
            JSONObject result = new JSONObject();
            Map<String, String> data = new HashMap<>();
            JSONObject fields = request.optJSONObject("data");
            if (fields != null) {
                for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, fields.isNull(key) ? null : fields.get(key).toString());
                }
            }
            boolean delivered = send(request.optString("to"), data);
            if (delivered) {
                result.put("message_id", "0:" + messageIds.incrementAndGet());
            } else {
                result.put("error", "NotRegistered");
            }
            JSONObject reply = new JSONObject();
            reply.put("multicast_id", messageIds.incrementAndGet());
            reply.put("success", delivered ? 1 : 0);
            reply.put("failure", delivered ? 0 : 1);
            reply.put("canonical_ids", 0);
            reply.put("results", new JSONArray().put(result));
            write(exchange, 200, reply.toString());
        } catch (Exception e) {
            write(exchange, 400, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }

    /**
     * Delivers a data message to the device holding the token (this one, if the token is its own);
     * false when no such device or messaging service is registered.
     */
    public static boolean send(String token, Map<String, String> data) {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        String deviceToken = FirebaseMessaging.getInstance().getToken().getResult();
        if (context == null || token == null || !token.equals(deviceToken)) return false;
        Intent intent = new Intent(MESSAGING_EVENT).setPackage(context.getPackageName());
        for (Map.Entry<String, String> e : data.entrySet()) intent.putExtra(e.getKey(), e.getValue());
        return deliver(context, intent);
    }

    /**
     * Starts the app's messaging service (the one taking MESSAGING_EVENT) with the intent, on the main
     * looper; false when the app has none.
     */
    public static boolean deliver(Context context, Intent intent) {
        ResolveInfo service = context.getPackageManager().resolveService(
                new Intent(MESSAGING_EVENT).setPackage(context.getPackageName()), 0);
        if (service == null) return false;
        intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name);
        new Handler(Looper.getMainLooper()).post(() -> context.startService(intent));
        return true;
    }

    private static void write(HttpExchange exchange, int code, String text) {
        try {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception ignored) {
            exchange.close();
        }
    }
}
