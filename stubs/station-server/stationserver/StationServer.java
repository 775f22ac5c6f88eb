package stationserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the radio stations' streaming servers, which can't be had here. One server on
 * localhost plays one programme schedule on all its streams:
 *   /radioNNNN.pls and /radioNNNN.m3u   playlist documents listing two live streams of this server
 *   /radioNNNN/NAME                     a live stream (audio/mpeg), with ICY titles when asked
 *                                       ("Icy-MetaData: 1"); the title is the programme on air
 *   /7.html                             the status page: listeners now, status, peak, max, unique
 *                                       listeners, bitrate, the programme on air
 *   /files/NAME                         a downloadable file
 * Run: java stubs/station-server/stationserver/StationServer.java [port [programme-ms]]
 *      (defaults 8765 and 60000: the programme on air moves on every minute)
 */
public final class StationServer {
    public static final int DEFAULT_PORT = 8765;
    static final int MAX_LISTENERS = 100;
    static final int BITRATE = 128;
    static final int META_INTERVAL = 8192;
    public static final int FILE_BYTES = 16 * 1024;

    private final ServerSocket socket;
    private final long startMillis = System.currentTimeMillis();
    private final long programmeMillis;
    private final boolean statusPage;
    private final Set<String> uniqueListeners = new HashSet<>();
    private int listeners;
    private int peakListeners;

    private StationServer(int port, long programmeMillis, boolean statusPage) throws IOException {
        this.socket = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
        this.programmeMillis = programmeMillis;
        this.statusPage = statusPage;
    }

    /** Without the status page the streams' ICY titles are all there is. */
    public static StationServer start(int port, long programmeMillis, boolean statusPage) throws IOException {
        StationServer server = new StationServer(port, programmeMillis, statusPage);
        Thread acceptor = new Thread(server::accept, "station-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public static StationServer start(int port) throws IOException {
        return start(port, 60000L, true);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        long programme = args.length > 1 ? Long.parseLong(args[1]) : 60000L;
        start(port, programme, true);
        System.out.println("station server on http://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    public void stop(int delay) {
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
    }

    /** The programme on air: it moves on every programmeMillis. */
    public String onAir() {
        return "Programme " + ((System.currentTimeMillis() - startMillis) / programmeMillis + 1);
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread worker = new Thread(() -> serve(client), "station-client");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine();
            if (request == null) {
                return;
            }
            String host = "localhost:" + socket.getLocalPort();
            boolean icy = false;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.startsWith("host:")) {
                    host = line.substring(5).trim();
                } else if (lower.startsWith("icy-metadata:")) {
                    icy = "1".equals(line.substring(13).trim());
                }
            }
            String path = request.split(" ")[1];
            int query = path.indexOf('?');
            path = query >= 0 ? path.substring(0, query) : path;
            OutputStream out = c.getOutputStream();
            if (path.equals("/7.html") && statusPage) {
                send(out, 200, "text/html", ("<html><body>" + status() + "</body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/radio[0-9]+\\.pls")) {
                String station = path.substring(1, path.length() - 4);
                send(out, 200, "audio/x-scpls", ("[playlist]\nNumberOfEntries=2\n"
                        + "File1=http://" + host + "/" + station + "/live1\nTitle1=" + station + " live 1\n"
                        + "File2=http://" + host + "/" + station + "/live2\nTitle2=" + station + " live 2\nVersion=2\n")
                        .getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/radio[0-9]+\\.m3u")) {
                String station = path.substring(1, path.length() - 4);
                send(out, 200, "audio/x-mpegurl", ("#EXTM3U\nhttp://" + host + "/" + station + "/live1\nhttp://"
                        + host + "/" + station + "/live2\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/files/[^/]+")) {
                send(out, 200, "audio/mpeg", new byte[FILE_BYTES]);
            } else if (path.matches("/radio[0-9]+/[^/]+")) {
                stream(c, out, path.substring(1, path.indexOf('/', 1)), icy);
            } else {
                send(out, 404, "text/plain", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private synchronized String status() {
        // The second field is fixed at 1 here, whereas a real station server reports 0 there while
        // no source feeds the stream.
        return listeners + ",1," + peakListeners + "," + MAX_LISTENERS + "," + uniqueListeners.size() + "," + BITRATE + "," + onAir();
    }

    /** Plays until the listener hangs up, at about the stream's bitrate. */
    private void stream(Socket client, OutputStream out, String station, boolean icy) throws IOException {
        synchronized (this) {
            listeners++;
            peakListeners = Math.max(peakListeners, listeners);
            // Keyed by address and port, so each new connection from the same host counts as
            // another unique listener, where a real station server counts distinct addresses.
            uniqueListeners.add(client.getInetAddress().getHostAddress() + ":" + client.getPort());
        }
        try {
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: " + station + "\r\nicy-br: " + BITRATE
                    + (icy ? "\r\nicy-metaint: " + META_INTERVAL : "") + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            // The stream body is all zero bytes rather than the encoded audio frames a real
            // station sends.
            byte[] audio = new byte[META_INTERVAL];
            while (true) {
                out.write(audio);
                if (icy) {
                    // A title block follows every audio block even when the title has not changed,
                    // while real ICY servers commonly send a lone zero length byte until it
                    // changes.
                    byte[] text = ("StreamTitle='" + onAir() + "';").getBytes(StandardCharsets.UTF_8);
                    int blocks = (text.length + 15) / 16;
                    byte[] meta = new byte[1 + blocks * 16];
                    meta[0] = (byte) blocks;
                    System.arraycopy(text, 0, meta, 1, text.length);
                    out.write(meta);
                }
                out.flush();
                Thread.sleep(META_INTERVAL * 8L / BITRATE);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (this) {
                listeners--;
            }
        }
    }

    private static void send(OutputStream out, int status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.0 " + status + (status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
