/*
 * Stand-in for the game's online score server, which cannot be had here. It answers the two requests
 * HighScoreScreen makes, keeping the submitted scores in memory:
 *   GET /backend/scoresubmission.asp?...&name=..&score=.. keeps the name and score;
 *   GET /backend/globalhighscore.asp?...&top=N lists the N highest as name~~score pairs joined by ~~,
 *   with null~~0 for the slots that have no score yet.
 * Run it with the JDK's source launcher: java stubs/ScoreServer.java PORT (it listens on 127.0.0.1),
 * then start the game with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    private static final List<Object[]> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/backend/scoresubmission.asp", ScoreServer::submit);
        server.createContext("/backend/globalhighscore.asp", ScoreServer::top);
        server.start();
        System.out.println("score server listening on 127.0.0.1:" + args[0]);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static void submit(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        int score = Integer.parseInt(params.get("score"));
        synchronized (scores) {
            scores.add(new Object[]{params.get("name"), score});
        }
        System.out.println("kept " + params.get("name") + " " + score + " from " + params.get("country"));
        reply(exchange, 200, "OK");
    }

    private static void top(HttpExchange exchange) throws IOException {
        int n = Integer.parseInt(query(exchange).get("top"));
        List<Object[]> sorted;
        synchronized (scores) {
            sorted = new ArrayList<>(scores);
        }
        sorted.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                body.append("~~");
            }
            Object[] entry = i < sorted.size() ? sorted.get(i) : new Object[]{"null", 0};
            body.append(entry[0]).append("~~").append(entry[1]);
        }
        reply(exchange, 200, body.toString());
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
