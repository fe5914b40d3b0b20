package host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the licence host, a server this project can't have: an HTTP server on a free
 * loopback port that refuses every licence request, and keeps the last request it got.
 */
public class LicenseHost {
    private final HttpServer server;
    public volatile String lastBody;
    public volatile String lastUserAgent;

    public LicenseHost() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            lastBody = new String(exchange.getRequestBody().readAllBytes());
            lastUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] reply = "{\"error\":\"licence refused: this app has no licence\"}".getBytes();
            exchange.sendResponseHeaders(403, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
