package fm.last;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Last.fm's web service (ws.audioscrobbler.com/2.0): answers artist.getinfo on
 * 127.0.0.1 at an ephemeral port from a data file read at each request, one artist a line:
 * name, then the image addresses from small to large, separated by tabs. An artist not in the
 * file gets Last.fm's error 6. Point the "lastfm_endpoint" setting at getEndpoint().
 */
public class LastFmServer {

    private static final String[] SIZES = {"small", "medium", "large", "extralarge", "mega"};

    private final HttpServer server;
    private final File dataFile;

    private LastFmServer(File dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = answer(query(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    public static LastFmServer start(File dataFile) throws IOException {
        return new LastFmServer(dataFile);
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Last.fm answers in XML unless format=json is sent, and rejects a missing or bad api_key with
     * error 10. This server ignores every parameter but method and artist and always answers in
     * JSON. A found artist carries only name and image, without the url, stats, bio and other
     * fields that Last.fm adds.
     */
    private String answer(Map<String, String> query) throws IOException {
        Map<String, Object> reply = new HashMap<>();
        if ("artist.getinfo".equals(query.get("method"))) {
            for (String line : Files.readAllLines(dataFile.toPath(), StandardCharsets.UTF_8)) {
                String[] fields = line.split("\t");
                if (fields[0].equalsIgnoreCase(query.get("artist"))) {
                    List<Map<String, String>> images = new ArrayList<>();
                    for (int i = 1; i < fields.length; i++) {
                        Map<String, String> image = new HashMap<>();
                        image.put("#text", fields[i]);
                        image.put("size", SIZES[Math.min(i - 1, SIZES.length - 1)]);
                        images.add(image);
                    }
                    Map<String, Object> artist = new HashMap<>();
                    artist.put("name", fields[0]);
                    artist.put("image", images);
                    reply.put("artist", artist);
                    return new Gson().toJson(reply);
                }
            }
            reply.put("error", 6);
            reply.put("message", "The artist you supplied could not be found");
        } else {
            reply.put("error", 3);
            reply.put("message", "Invalid Method - No method with that name in this package");
        }
        return new Gson().toJson(reply);
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
