/*
 * Serves one fixed 30000-byte body from an HTTP server on a free local port; tests build track
 * URLs with url and pace /slow/ downloads by releasing permits on steps. close releases ten
 * permits before stopping so that handlers waiting on them can finish.
 */
package free.mp3.music.downloader.v3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Semaphore;

/**
 * The servers that tracks' own URLs name, on this machine: /song/* sends its bytes with their
 * length, /nolength/* without one, /slow/* sends a third at a time, each once a step is released,
 * /cut/* sends a third and drops the connection; others are 404.
 */
public class TrackServer implements AutoCloseable {

    public final byte[] body = new byte[30000];
    /**
     * Starts empty: every /slow/ response waits for one permit before its second third and one
     * before its last.
     */
    public final Semaphore steps = new Semaphore(0);
    private final HttpServer server;

    public TrackServer() throws IOException {
        for (int i = 0; i < body.length; i++) {
            // Byte i is i*31 cut to 8 bits, so a downloaded copy can be compared byte for byte
            // with body.
            body[i] = (byte) (i * 31);
        }
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean head = exchange.getRequestMethod().equals("HEAD");
        if (path.startsWith("/cut/")) {
            // A length of 0 means chunked sending, so the client has no size to check the short
            // body against.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body, 0, body.length / 3);
            exchange.getResponseBody().flush();
            // Throwing skips exchange.close(); the client gets 10000 of the 30000 bytes and then a
            // broken connection.
            throw new IOException("connection dropped");
        } else if (!(path.startsWith("/song/") || path.startsWith("/nolength/") || path.startsWith("/slow/"))) {
            exchange.sendResponseHeaders(404, -1);
        } else if (head) {
            // HEAD gets the status only; -1 means no body.
            exchange.sendResponseHeaders(200, -1);
        } else {
            exchange.sendResponseHeaders(200, path.startsWith("/nolength/") ? 0 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                int third = body.length / 3;
                for (int part = 0; part < 3; part++) {
                    if (part > 0 && path.startsWith("/slow/")) {
                        steps.acquire();
                    }
                    // Parts are 30000 / 3 = 10000 bytes; the last takes the remainder, 30000 -
                    // 20000, which also covers lengths not divisible by three.
                    out.write(body, part * third, part < 2 ? third : body.length - 2 * third);
                    out.flush();
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting for a step becomes an IOException, the only checked
                // exception the handler may throw.
                throw new IOException(e);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        steps.release(10);
        server.stop(0);
    }
}
