// Stands in for the log server (not available): a local HTTP server on a free loopback port that
// keeps the body of every POST to /logs and answers 200, or 500 while it refuses.
package com.wellato.logger.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

public final class LogServerStub {

    public final LinkedBlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    public volatile boolean refusing;
    private final HttpServer server;

    public LogServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/logs", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!refusing) {
                bodies.add(body);
            }
            exchange.sendResponseHeaders(refusing ? 500 : 200, -1);
            exchange.close();
        });
        server.start();
    }

    /** The URL to give the library, e.g. through the system property wellato.logger.url. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/logs";
    }

    public void stop() {
        server.stop(0);
    }
}
