/*
 * Stand-in for the game's server, which is not rebuilt here: a plain HTTP server on 127.0.0.1
 * that answers the dispatch root (the app's connection test) and GM commands sent as
 * POST /api/gm with {"command": "..."}, replying {"success": ..., "message": ...} from the command
 * it received. A command starting with "/" succeeds; anything else is refused.
 * Run: java stubs/com/teltaro/stubs/GameServerStub.java [port]   (21000 by default)
 */
package com.teltaro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameServerStub {
    private static final Pattern COMMAND = Pattern.compile("\"command\"\\s*:\\s*\"((?:\\\\.|[^\"\\\\])*)\"");

    private final HttpServer server;

    public GameServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> reply(exchange, 200, "{\"status\":\"ok\",\"message\":\"GaCy dispatch stand-in\"}"));
        server.createContext("/api/gm", GameServerStub::command);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public GameServerStub start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private static void command(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"success\":false,\"message\":\"POST a command\"}");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = COMMAND.matcher(body);
        if (!m.find()) {
            reply(exchange, 400, "{\"success\":false,\"message\":\"No command given\"}");
            return;
        }
        String command = m.group(1).replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\").trim();
        boolean ok = command.startsWith("/");
        String message = ok ? "Executed " + command : "Unknown command: " + command + " (GM commands start with /)";
        reply(exchange, 200, "{\"success\":" + ok + ",\"message\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        GameServerStub stub = new GameServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 21000).start();
        System.out.println("Game server stand-in listening on 127.0.0.1:" + stub.port());
    }
}
