package stubportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IPTV portals the app talks to: a small HTTP server on this machine, JDK only.
 * On the settings port it serves the remote settings (/api/...), the images and the update file;
 * on each portal port (a folder data/portals/PORT) it answers player_api.php from that portal's
 * accounts and catalogue and serves the stream files to a known account.
 */
public class StubPortal {
    public static final int SETTINGS_PORT = 8765;

    private static final List<HttpServer> SERVERS = new ArrayList<HttpServer>();
    /** Every path asked for, in order, as an access log. */
    public static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<String>());

    /** Starts the settings server and one server per portal folder; a second call does nothing. */
    public static synchronized void start(File data) throws IOException {
        if (!SERVERS.isEmpty()) {
            return;
        }
        HttpServer settings = HttpServer.create(new InetSocketAddress("localhost", SETTINGS_PORT), 0);
        settings.createContext("/", exchange -> serveSettings(exchange, data));
        SERVERS.add(settings);
        File[] portals = new File(data, "portals").listFiles();
        for (File portal : portals) {
            int port = Integer.parseInt(portal.getName());
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            server.createContext("/", exchange -> servePortal(exchange, portal, port));
            SERVERS.add(server);
        }
        for (HttpServer server : SERVERS) {
            server.start();
        }
    }

    private static void serveSettings(HttpExchange exchange, File data) throws IOException {
        String path = log(exchange);
        if (path.startsWith("/api/")) {
            send(exchange, 200, Files.readAllBytes(new File(data, "settings.json").toPath()));
        } else {
            sendFile(exchange, new File(data, path.substring(1)));
        }
    }

    private static void servePortal(HttpExchange exchange, File portal, int port) throws IOException {
        String path = log(exchange);
        if (path.equals("/player_api.php")) {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (!knownAccount(portal, query.get("username"), query.get("password"))) {
                send(exchange, 200, "{\"user_info\":{\"auth\":0}}".getBytes(StandardCharsets.UTF_8));
            } else if (query.get("action") == null) {
                send(exchange, 200, accountInfo(exchange, port).getBytes(StandardCharsets.UTF_8));
            } else {
                sendFile(exchange, catalogueFile(portal, query));
            }
            return;
        }
        // Streams: /movie/<user>/<password>/<id>.<ext> and /series/<user>/<password>/<id>.<ext>
        String[] parts = path.split("/");
        if (parts.length == 5 && knownAccount(portal, parts[2], parts[3])) {
            sendFile(exchange, new File(portal, "streams/" + parts[1] + "/" + parts[4]));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static File catalogueFile(File portal, Map<String, String> query) {
        String action = query.get("action");
        if (action.equals("get_vod_info")) {
            return new File(portal, "vod/" + query.get("vod_id") + ".json");
        }
        if (action.equals("get_series_info")) {
            return new File(portal, "series/" + query.get("series_id") + ".json");
        }
        return new File(portal, action + ".json");
    }

    private static boolean knownAccount(File portal, String user, String password) throws IOException {
        for (String line : Files.readAllLines(new File(portal, "accounts.txt").toPath())) {
            if (line.equals(user + ":" + password)) {
                return true;
            }
        }
        return false;
    }

    /** user_info for a known account and server_info naming this server's own host and port. */
    private static String accountInfo(HttpExchange exchange, int port) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "");
        // Every known account gets the same fixed status, expiry and connection counts, and the
        // HTTPS and RTMP ports are just this port plus 1000 and 2000; a real portal reports each
        // account's own values and its configured ports.
        return "{\"user_info\":{\"auth\":1,\"status\":\"Active\",\"exp_date\":\"1893456000\",\"max_connections\":\"1\","
                + "\"active_cons\":\"0\",\"allowed_output_formats\":[\"m3u8\",\"ts\"]},"
                + "\"server_info\":{\"url\":\"" + host + "\",\"port\":\"" + port + "\",\"https_port\":\"" + (port + 1000)
                + "\",\"server_protocol\":\"http\",\"rtmp_port\":\"" + (port + 2000) + "\"}}";
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static String log(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        REQUESTS.add(exchange.getLocalAddress().getPort() + path);
        return path;
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
