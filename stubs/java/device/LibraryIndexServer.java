package device;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the library index server, which can't be had here: serves the index in
 * stubs/index.json (libs, lngs and fwks: package name to display name) over HTTP on 127.0.0.1.
 */
public final class LibraryIndexServer implements AutoCloseable {
    public static final Path INDEX = Paths.get("stubs", "index.json");

    private final HttpServer server;

    private LibraryIndexServer(HttpServer server) {
        this.server = server;
    }

    /** Serves the index at /raw/androidlibs.json on a free port of 127.0.0.1. */
    public static LibraryIndexServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/raw/androidlibs.json", exchange -> {
            byte[] body = Files.readAllBytes(INDEX);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return new LibraryIndexServer(server);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/raw/androidlibs.json";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
