// Stand-in for the catalogue server, used by the start and the tests; not part of the app.
package com.pelviren.contactoptimizer.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The server behind MoreAppsProvider.BASE_URL: serves the files of one folder by path on
 * 127.0.0.1 at a free port. In .json files the text {{base}} is replaced by the base URL, so a
 * catalogue can name images on the same server.
 */
public class CatalogueServer {

    private HttpServer mServer;

    public void start(final File folder) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath());
                String path = file.getCanonicalPath();
                if (!file.isFile() || !path.startsWith(folder.getCanonicalPath())) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                String type = "application/octet-stream";
                if (file.getName().endsWith(".json")) {
                    type = "application/json; charset=utf-8";
                    body = new String(body, StandardCharsets.UTF_8)
                            .replace("{{base}}", getBaseUrl()).getBytes(StandardCharsets.UTF_8);
                } else if (file.getName().endsWith(".png")) {
                    type = "image/png";
                }
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
    }

    /**
     * "http://127.0.0.1:PORT/"
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }
}
