// Stand-in for the GDK backend (a game's server, not to be had here): a loopback HTTPS server
// with a self-signed certificate for "localhost", made at start with the JDK's keytool. It
// answers the entrypoint, the event and play callbacks and the sign-in, and keeps what it
// received so that a run can read it. A run calls trust() so that the GDK's HttpsURLConnection
// accepts the certificate, and points the GDK at origin through the setting "gdk.server".
package gdkbackend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class GdkBackend {
    /** One request as received: method, path, the GDK's user headers and the body. */
    public static final class Received {
        public final String method;
        public final String path;
        public final String userKey;
        public final String userSn;
        public final String body;

        Received(String method, String path, String userKey, String userSn, String body) {
            this.method = method;
            this.path = path;
            this.userKey = userKey;
            this.userSn = userSn;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (userKey != null ? " [gdk-user-key " + userKey + ", gdk-user-sn "
                + userSn + "]" : "") + (body.isEmpty() ? "" : " " + body);
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    /** The entrypoint's region; null answers "unsupported region". */
    public volatile String region = "EU";
    /** The url key under which the entrypoint lists this server's URLs. */
    public volatile String urlKey = "";
    /** The next this many callbacks are dropped unanswered, so that the GDK's send fails. */
    public volatile int failures;
    public final String origin;

    private final SSLContext ssl;
    private final HttpsServer server;

    private GdkBackend() throws Exception {
        char[] password = "stand-in".toCharArray();
        File store = File.createTempFile("gdk-backend", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
            "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
            "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", store.getPath(),
            "-storepass", new String(password), "-keypass", new String(password))
            .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        store.delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        origin = "https://localhost:" + server.getAddress().getPort();
    }

    public static GdkBackend start() throws Exception {
        return new GdkBackend();
    }

    /** Makes HTTPS connections of this process trust the stand-in's certificate. */
    public void trust() {
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received so far whose path ends with the given one. */
    public List<Received> receivedAt(String pathEnd) {
        List<Received> found = new CopyOnWriteArrayList<>();
        for (Received r : received) {
            if (r.path.endsWith(pathEnd)) found.add(r);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        received.add(new Received(exchange.getRequestMethod(), path,
            exchange.getRequestHeaders().getFirst("gdk-user-key"),
            exchange.getRequestHeaders().getFirst("gdk-user-sn"), body));
        JsonObject answer = new JsonObject();
        int status = 200;
        if (path.equals("/external")) {
            if (region == null) {
                answer.addProperty("error", "unsupported region");
            } else {
                JsonObject urls = new JsonObject();
                urls.addProperty("*", origin + "/api/v1");
                JsonObject gdk = new JsonObject();
                gdk.add(urlKey, urls);
                answer.addProperty("region", region);
                answer.add("gdk", gdk);
            }
        } else if (path.equals("/api/v1/account/signin")) {
            JsonElement token = JsonParser.parseString(body).getAsJsonObject().get("token");
            if (token == null || token.isJsonNull()) {
                status = 400;
                answer.addProperty("error", "token required");
            } else {
                JsonObject data = new JsonObject();
                data.addProperty("session", "session-" + token.getAsString());
                answer.add("data", data);
            }
        } else if (path.equals("/api/v1/callback/event") || path.equals("/api/v1/callback/play")) {
            if (failures > 0) {
                failures--;
                exchange.close();
                return;
            }
        } else {
            status = 404;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
