/*
 * Stand-in for the maker's update server: serves the files of a folder over HTTP (the version
 * JSON, the change notes, the APKs); a folder answers 200 with its names. The app reaches it under
 * its own host names through a hosts-file setting (stubs/update/hosts), on this machine.
 * Run it alone with: UpdateServer <folder> [port].
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {
    private final HttpServer mServer;

    public UpdateServer(final File folder, int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
        mServer.createContext("/", exchange -> serve(folder, exchange));
        mServer.start();
    }

    private static void serve(File folder, HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        byte[] body;
        int status = 200;
        if (!file.getCanonicalPath().startsWith(folder.getCanonicalPath()) || !file.exists()) {
            status = 404;
            body = "not found\n".getBytes(StandardCharsets.UTF_8);
        } else if (file.isDirectory()) {
            body = String.join("\n", file.list()).getBytes(StandardCharsets.UTF_8);
        } else {
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new UpdateServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
    }
}
