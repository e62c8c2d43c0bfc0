/*
 * Binds to port 0 on loopback, so the system picks a free port at construction and url() differs
 * each run; each hit reads the whole file into memory.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the ebook data download server (Conf.APPDATA_PATH): serves the files of one folder
 * over HTTP on this machine with the JDK's own HTTP server. The query string is ignored; a path
 * outside the folder or a missing file answers 404.
 */
public class DataServer implements Closeable {

    private final HttpServer server;

    public DataServer(final File folder) throws IOException {
        final File root = folder.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** The address to give Conf.APPDATA_PATH, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
