package stationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the radio stations' streaming servers, which can't be had here. It serves on
 * localhost:
 *   /radioNNNN.pls and /radioNNNN.m3u   playlist documents listing two live streams of this server
 *   /radioNNNN/NAME                     a live stream (audio/mpeg bytes)
 *   /files/NAME                         a downloadable file
 * Run: java stubs/station-server/stationserver/StationServer.java [port]   (default 8765)
 */
public final class StationServer {
    public static final int DEFAULT_PORT = 8765;
    static final int FILE_BYTES = 16 * 1024;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", StationServer::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("station server on http://localhost:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.endsWith(".pls")) {
            String station = path.substring(1, path.length() - 4);
            send(exchange, 200, "audio/x-scpls", ("[playlist]\nNumberOfEntries=2\n"
                    + "File1=" + base + "/" + station + "/live1\nTitle1=" + station + " live 1\n"
                    + "File2=" + base + "/" + station + "/live2\nTitle2=" + station + " live 2\nVersion=2\n")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".m3u")) {
            String station = path.substring(1, path.length() - 4);
            send(exchange, 200, "audio/x-mpegurl", ("#EXTM3U\n" + base + "/" + station + "/live1\n"
                    + base + "/" + station + "/live2\n").getBytes(StandardCharsets.UTF_8));
        } else if (path.matches("/files/[^/]+")) {
            send(exchange, 200, "audio/mpeg", new byte[FILE_BYTES]);
        } else if (path.matches("/radio[0-9]+/[^/]+")) {
            send(exchange, 200, "audio/mpeg", new byte[FILE_BYTES]);
        } else {
            send(exchange, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
