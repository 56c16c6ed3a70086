// Stand-in server for the app's content server (DataManger.apiRBCs), the weather and quotes services, and the files they link to.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves on 127.0.0.1: /rbcs/api?action=... (the app's server), /weather/data/2.5/weather?id=CITY,
 * /quotes/api/1.0/, /lecture/... (lecture files) and /files/PATH (any file of the data folder).
 * Everything is computed from the data folder on each request.
 */
public final class StubServer {

    private interface Answer {
        /** A JSON value, a File to send, or null for 404. */
        Object get(HttpExchange exchange, Answers answers) throws IOException;
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File data;

    private StubServer(int port, File dataDir) throws IOException {
        data = dataDir.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/rbcs/api", (exchange, answers) -> answers.action(query(exchange)));
        route("/weather/data/2.5/weather", (exchange, answers) -> answers.weather(query(exchange).get("id")));
        route("/quotes/api/1.0/", (exchange, answers) -> answers.quote());
        route("/lecture/", (exchange, answers) -> answers.lectureFile(path(exchange, "/lecture/")));
        route("/files/", (exchange, answers) -> dataFile(path(exchange, "/files/")));
        http.setExecutor(executor);
        http.start();
    }

    /** Starts serving dataDir on 127.0.0.1:port (0: any free port, see getPort). */
    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Arguments: port and data folder. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort() + "/ serving " + server.data);
    }

    private void route(String path, Answer answer) {
        http.createContext(path, exchange -> {
            try {
                // URLs in the answers use the address the client asked for
                Object body = answer.get(exchange, new Answers(data, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/"));
                if (body instanceof File)
                    sendFile(exchange, (File) body);
                else
                    send(exchange, body == null ? 404 : 200, Json.write(body == null ? Json.obj("error", "not found") : body));
            } catch (RuntimeException e) {
                send(exchange, 400, Json.write(Json.obj("error", e.toString())));
            } finally {
                exchange.close();
            }
        });
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return query;
    }

    private static String path(HttpExchange exchange, String prefix) {
        return exchange.getRequestURI().getPath().substring(prefix.length());
    }

    /** A file inside the data folder, or null. */
    private File dataFile(String path) throws IOException {
        File file = new File(data, path).getCanonicalFile();
        return file.isFile() && file.getPath().startsWith(data.getPath() + File.separator) ? file : null;
    }

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** Sends the file, or its end from N on for "Range: bytes=N-" (so a paused download can resume). */
    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        long length = file.length();
        long start = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-"))
            start = Long.parseLong(range.substring(6, range.length() - 1));
        if (start >= length)
            start = 0;
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        if (start > 0)
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
        exchange.sendResponseHeaders(start > 0 ? 206 : 200, length - start);
        try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
            in.skipNBytes(start);
            in.transferTo(out);
        }
    }
}
