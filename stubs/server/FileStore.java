// Stand-in for the app's server (not the real one): part of stubs/server, see ServerStandIn.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The file store: PUT /path keeps the body in memory under that path (query ignored), GET /path returns it.
 * A missing "name_W_H.ext" (a thumbnail name the app derives) is served from "name.ext" when that exists.
 */
final class FileStore implements HttpHandler {
    private static final Pattern SIZED = Pattern.compile("^(.*)_\\d+_\\d+(\\.[^./]*)?$");
    /**
     * Uploaded files live only in this in-memory map and are gone when the process stops, unlike
     * the real file store, which keeps them.
     */
    private final Map<String, byte[]> files = new HashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String method = exchange.getRequestMethod();
            if ("PUT".equals(method) || "POST".equals(method)) {
                byte[] body = exchange.getRequestBody().readAllBytes();
                synchronized (files) {
                    files.put(path, body);
                }
                exchange.sendResponseHeaders(200, -1);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                byte[] body = find(path);
                if (body == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                exchange.getResponseHeaders().set("Content-Type", contentType(path));
                if ("HEAD".equals(method) || body.length == 0) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                    exchange.sendResponseHeaders(200, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
            } else {
                exchange.sendResponseHeaders(405, -1);
            }
        } finally {
            exchange.close();
        }
    }

    private byte[] find(String path) {
        synchronized (files) {
            byte[] body = files.get(path);
            if (body == null) {
                Matcher m = SIZED.matcher(path);
                if (m.matches()) {
                    body = files.get(m.group(1) + (m.group(2) == null ? "" : m.group(2)));
                }
            }
            return body;
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".png")) {
            return "image/png";
        }
        return "application/octet-stream";
    }
}
