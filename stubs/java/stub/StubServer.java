/*
 * Stand-in for the app's HTTPS service (stubs/): a small working replacement of the server that the
 * app reaches under its service_ip string. It reads each request as the app sends it (form body with
 * DES-encrypted values, an HS256 JWT in Authorization), answers from in-memory data seeded from
 * stubs/data/seed.json, and encodes each reply as the app decodes it (Base64 of gzip of UTF-8 JSON).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public class StubServer {

    public static final int PORT = 8443;

    private static StubServer running;

    public final StubData data;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Paths that answer as a failing service does (HTTP 500), for the tests of the app's error paths. */
    public final Set<String> failing = new HashSet<>();
    private HttpsServer server;

    /** What an endpoint throws for something it does not have. */
    public static class NotFound extends Exception {
    }

    /** One endpoint: the request as the app sent it; the reply as plain JSON text, or raw bytes. */
    public interface Endpoint {
        Object answer(Request request) throws Exception;
    }

    public StubServer(StubData data) {
        this.data = data;
        Endpoints.register(this);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Starts the stub once per JVM on https://localhost:8443 (the tests' helper). */
    public static synchronized StubServer ensureStarted() throws Exception {
        if (running == null) {
            StubServer stub = new StubServer(StubData.load(System.getProperty("stub.data", "stubs/data/seed.json")));
            stub.start(System.getProperty("stub.keystore", "target/stub.jks"));
            running = stub;
        }
        return running;
    }

    public void start(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException e) {
            throw new IllegalStateException("port " + PORT + " is taken: is another stub running?", e);
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                // TLS 1.2: the app's TlsSocketFactory enables 1.1 and 1.2 only
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setProtocols(new String[]{"TLSv1.2"});
                params.setSSLParameters(ssl);
            }
        });
        server.createContext("/service/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-service");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        try {
            Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
            if (endpoint == null || failing.contains(exchange.getRequestURI().getPath())) {
                status = endpoint == null ? 404 : 500;
                body = new byte[0];
            } else {
                Request request = Request.read(exchange);
                Object reply = endpoint.answer(request);
                if (reply instanceof byte[]) {
                    body = (byte[]) reply;
                } else {
                    body = Protocol.encodeReply((String) reply);
                }
            }
        } catch (Protocol.Refused e) {
            status = 401;
            body = new byte[0];
        } catch (NotFound e) {
            status = 404;
            body = new byte[0];
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = new byte[0];
        }
        // One request a connection: a kept-alive connection that the server drops while idle
        // would fail the client's next POST, which is not retried.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("stub service on https://localhost:" + PORT + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }
}
