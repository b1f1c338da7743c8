package hu.lanroto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A local stand-in for the app's content server (not the real one), on the JDK's HTTP server,
 * bound to 127.0.0.1. The app reaches it through the setting hu.lanroto.server. A request goes to
 * the route of its path (for index.php, of its code parameter); GET and POST alike, the query
 * string and the form body are its parameters. Routes lists the routes.
 */
public final class LocalServer {

    /** Answers one request. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        /** The server's own address, e.g. http://127.0.0.1:8765. */
        public final String base;

        Request(String method, String path, Map<String, String> params, String base) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.base = base;
        }
    }

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply xml(String xml) {
            return new Reply(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound(String path) {
            return new Reply(404, "text/html; charset=UTF-8", ("<html><body>404 Not Found: " + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static HttpServer server;
    private static ExecutorService executor;
    private static String base;
    private static final Map<String, Route> routes = new HashMap<>();

    private LocalServer() {
    }

    /** Starts the server on a free port; returns its address. */
    public static String start() throws Throwable {
        return start(0);
    }

    public static synchronized String start(int port) throws Throwable {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        routes.clear();
        Routes.addAll();
        server.createContext("/", LocalServer::exchange);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** key: a path ("/sync/search.php"), a folder ending in "/" for every path under it, or "/index.php?code=X". */
    public static void route(String key, Route route) {
        routes.put(key, route);
    }

    private static Route find(String path, String code) {
        Route route = (code == null) ? null : routes.get(path + "?code=" + code);
        if (route == null) {
            route = routes.get(path);
        }
        if (route != null) {
            return route;
        }
        String folder = "";
        for (Map.Entry<String, Route> entry : routes.entrySet()) {
            String key = entry.getKey();
            if (key.endsWith("/") && path.startsWith(key) && key.length() > folder.length()) {
                folder = key;
                route = entry.getValue();
            }
        }
        return route;
    }

    private static void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> params = new HashMap<>();
            addParams(params, exchange.getRequestURI().getRawQuery());
            addParams(params, new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            Route route = find(path, params.get("code"));
            reply = (route == null) ? Reply.notFound(path) : route.handle(new Request(exchange.getRequestMethod(), path, params, base));
        } catch (Exception e) {
            reply = new Reply(500, "text/plain; charset=UTF-8", ("500 " + e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, (reply.body.length == 0) ? -1 : reply.body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private static void addParams(Map<String, String> params, String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int p = pair.indexOf('=');
            String name = URLDecoder.decode((p == -1) ? pair : pair.substring(0, p), StandardCharsets.UTF_8);
            params.put(name, (p == -1) ? "" : URLDecoder.decode(pair.substring(p + 1), StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        is.transferTo(bos);
        return bos.toByteArray();
    }

    /** Starts the server alone: the port is the first argument, 8765 by default. */
    public static void main(String[] args) throws Throwable {
        String address = start((args.length > 0) ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Local server: " + address + "  (run the app with -Dhu.lanroto.server=" + address + ")");
    }
}
