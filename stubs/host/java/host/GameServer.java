// Stand-in for the game's leaderboard server (not in this repo): the JDK's HTTP server on 127.0.0.1
// at a free port, in memory. GET register gives a new user id, POST score/<userid> stores that
// user's JSON score, GET leaderboard/<userid> and leaderboardtest/<userid> give the stored scores as
// a JSON array; an unknown user gets 404.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class GameServer {
    private final Map<String, String> scores = new LinkedHashMap<>();
    private HttpServer server;
    private int port;
    private int users;

    /** Starts serving, on the same port as before once it has run. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        port = server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to point the app's hockeymvp.server setting at. */
    public String address() {
        return "http://127.0.0.1:" + port + "/";
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body = null;
        if (path.length == 2 && path[1].equals("register")) {
            String userid = String.valueOf(++users);
            scores.put(userid, null);
            body = "{\"userid\":\"" + userid + "\"}";
        } else if (path.length == 3 && scores.containsKey(path[2])) {
            if (path[1].equals("score") && exchange.getRequestMethod().equals("POST")) {
                scores.put(path[2], new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                body = "";
            } else if (path[1].equals("leaderboard") || path[1].equals("leaderboardtest")) {
                body = "[" + String.join(",", scores.values().stream().filter(s -> s != null).toList()) + "]";
            }
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
