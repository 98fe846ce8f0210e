/*
 * Base of the plain stand-ins for servers that can't be had here (stubs/standin/*): an HTTP server on this machine
 * answering the requests under one path prefix; port 0 takes a free port.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public abstract class LocalHttpStandIn {
    private final HttpServer server;

    protected LocalHttpStandIn(String prefix, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(prefix, this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    protected abstract void answer(HttpExchange exchange) throws IOException;

    protected static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
