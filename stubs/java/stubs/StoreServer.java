/*
 * Every path gets status 200 and one page echoing the query string, with a softwareVersion element
 * only while a version is set.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app store's listing page, which Common.MarketVersionChecker reads through
 * Conf.MARKET_URL. The listed version is what the caller sets; by default none is listed.
 */
public class StoreServer implements Closeable {

    private final HttpServer server;
    private volatile String version;

    public StoreServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String page = "<html><body><h1>" + exchange.getRequestURI().getQuery() + "</h1>"
                    + (version == null ? "" : "<div itemprop=\"softwareVersion\"> " + version + " </div>")
                    + "</body></html>";
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
        server.start();
    }

    /** The address to give Conf.MARKET_URL; the package name follows it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/store/apps/details?id=";
    }

    /** The version the listing shows; null lists none. */
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
