/*
 * Stand-in for the SPNS push server, which can't be had here. A small HTTP server that keeps the
 * device tokens registered with PUT /api/apids/<token> (with the tags, quiet time and time zone
 * that were sent), forgets them on DELETE, and answers GET /api/ping/apids/<token> with 200 for a
 * registered token and 404 otherwise. Every request must carry Basic credentials
 * "secret:<spnsSecret>", the secret being read from the app's spns.properties.
 * Run: SpnsServer [port] [spns.properties]; the app's spns.properties points at port 18081.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class SpnsServer {

    public static final int DEFAULT_PORT = 18081;

    private final HttpServer server;
    private final String secret;
    private final Map<String, JSONObject> apids = new HashMap<String, JSONObject>();

    public SpnsServer(int port, File propertiesFile) throws IOException {
        Properties properties = new Properties();
        InputStream in = new FileInputStream(propertiesFile);
        properties.load(in);
        in.close();
        secret = properties.getProperty("spnsSecret");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        new SpnsServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT,
                new File(args.length > 1 ? args[1] : "src/main/assets/spns.properties")).start();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * What the device registered with, or null for a token that is not registered.
     */
    public synchronized JSONObject getApid(String token) {
        return apids.get(token);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status;
        JSONObject body = null;
        if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            body = NewsApiServer.errorBody("Unauthorized", "Wrong or missing app secret");
        } else if (path.startsWith("/api/apids/") && method.equals("PUT")) {
            String token = path.substring("/api/apids/".length());
            try {
                JSONObject registration = new JSONObject(NewsApiServer.readBody(exchange));
                status = apids.put(token, registration) == null ? 201 : 200;
                body = registration;
            } catch (JSONException e) {
                status = 400;
                body = NewsApiServer.errorBody("Bad request", e.getMessage());
            }
        } else if (path.startsWith("/api/apids/") && method.equals("DELETE")) {
            status = apids.remove(path.substring("/api/apids/".length())) != null ? 204 : 404;
        } else if (path.startsWith("/api/ping/apids/") && method.equals("GET")) {
            status = apids.containsKey(path.substring("/api/ping/apids/".length())) ? 200 : 404;
        } else {
            status = 404;
        }
        System.out.println("[spns] " + method + " " + path + " -> " + status);
        NewsApiServer.send(exchange, status, "application/json",
                body == null ? new byte[0] : body.toString().getBytes("UTF-8"));
    }

    /**
     * Basic credentials, in the standard Base64 alphabet.
     */
    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Basic ") || secret == null) {
            return false;
        }
        try {
            String credentials = new String(Base64.getDecoder().decode(header.substring(6)), "UTF-8");
            return credentials.equals("secret:" + secret);
        } catch (IllegalArgumentException | IOException e) {
            return false;
        }
    }
}
