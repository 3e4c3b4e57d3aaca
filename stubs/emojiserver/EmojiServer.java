// Stand-in for the remote store the animated emoji are downloaded from (a repository "contents" API: a
// contents JSON naming the archive's download_url, then the archive): a small HTTP server on this machine's
// loopback address, on a free port. GET /contents/animatedemoji answers {"name", "download_url"}; GET
// /download/animatedemoji.zip answers a zip of the placeholder gifs in stubs/emoji/ (the folder is the
// system property emoji.dir). Both need the access token the credential callable hands out
// (fetchAssetsCredential), as "Authorization: Bearer <token>"; anything else is answered 401.
package emojiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EmojiServer {
    /** The access token the downloads must carry (made for each process). */
    public static final String TOKEN = "emoji-" + java.util.UUID.randomUUID();
    /** The version of the emoji set served. */
    public static final int VERSION = 1;
    private static HttpServer server;

    /** Starts the server once per process; returns its base URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                server.createContext("/contents/animatedemoji", exchange -> answer(exchange, "application/json",
                        ("{\"name\":\"animatedemoji.zip\",\"download_url\":\"" + baseUrl()
                                + "/download/animatedemoji.zip\"}").getBytes(StandardCharsets.UTF_8)));
                server.createContext("/download/animatedemoji.zip", exchange -> answer(exchange, "application/zip", zip()));
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException("emoji server: " + e, e);
            }
        }
        return baseUrl();
    }

    private static String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private static void answer(HttpExchange exchange, String type, byte[] body) throws java.io.IOException {
        if (!("Bearer " + TOKEN).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            body = "{\"message\":\"Bad credentials\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(401, body.length);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] zip() throws java.io.IOException {
        File[] gifs = new File(System.getProperty("emoji.dir", "stubs/emoji")).listFiles((dir, name) -> name.endsWith(".gif"));
        if (gifs == null) throw new java.io.IOException("no emoji folder");
        Arrays.sort(gifs);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File gif : gifs) {
                zip.putNextEntry(new ZipEntry(gif.getName()));
                zip.write(Files.readAllBytes(gif.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
