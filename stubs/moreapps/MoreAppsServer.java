// Stand-in for the more-apps server behind helpers.HttpClient, which can't be had here. It
// answers GET splash_9/<key> with that app's entry of the catalog file (an unknown key gets an
// empty "data"), takes the first-launch reports, GET first_launch/<app name>, serves the app icons,
// GET images/<file> and GET catalog/images/<file>, from the images folder beside the catalog, and
// counts every request per path, so a report is counted per app name.
package moreapps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MoreAppsServer implements HttpHandler {
    private final JSONObject catalog;
    private final File images;
    private final Map<String, Integer> requests = new ConcurrentHashMap<>();
    private HttpServer server;

    public MoreAppsServer(File catalogFile) throws IOException, JSONException {
        catalog = new JSONObject(new String(Files.readAllBytes(catalogFile.toPath()), "UTF-8"));
        images = new File(catalogFile.getParentFile(), "images");
    }

    /**
     * Listens on the loopback address; port 0 takes a free one. Returns the base address to set
     * as AppConfig.serverUrl.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * How many requests came for a path such as "first_launch/Invitation Card Maker".
     */
    public int requests(String path) {
        Integer count = requests.get(path);
        return count == null ? 0 : count;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        requests.merge(URLDecoder.decode(path.substring(1), "UTF-8"), 1, Integer::sum);
        int code = 200;
        String body;
        String type = "application/json";
        byte[] bytes = null;
        try {
            String icon = path.replaceFirst("^/(catalog/)?images/", "");
            if (!icon.equals(path)) {
                File file = new File(images, URLDecoder.decode(icon, "UTF-8"));
                if (file.isFile()) {
                    bytes = Files.readAllBytes(file.toPath());
                    type = "image/png";
                } else {
                    code = 404;
                }
                body = "{}";
            } else if (path.startsWith("/splash_9/")) {
                JSONObject entry = catalog.optJSONObject(path.substring("/splash_9/".length()));
                body = (entry != null ? entry : new JSONObject().put("data", new JSONArray())).toString();
            } else if (path.startsWith("/first_launch/")) {
                body = new JSONObject().put("status", "ok").toString();
            } else {
                code = 404;
                body = "{}";
            }
        } catch (JSONException e) {
            code = 500;
            body = "{}";
        }
        if (bytes == null) {
            bytes = body.getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
