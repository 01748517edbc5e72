// Stand-in for the ad service, which cannot be had here: not the real service, just enough of it for the
// SDK to run. It answers any host's /config with the config file it is given (an empty body when the
// request's timestamp equals the file's), serves the files of a folder by name, answers 200 with an empty
// body to anything else, and prints and keeps every request line. Point the SDK at it with the JVM settings
// http.proxyHost=127.0.0.1 and http.proxyPort=PORT.
// Alone: java stubs/AdService.java PORT CONFIG [FILES]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdService {
    private static final Pattern TIMESTAMP = Pattern.compile("\"timestamp\"\\s*:\\s*\"([^\"]*)\"");

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final Path config;
    private final Path files;

    public AdService(int port, Path config, Path files) throws IOException {
        this.config = config;
        this.files = files;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String line = exchange.getRequestMethod() + " " + (exchange.getRequestURI().isAbsolute() ? "" : "http://" + host)
                + exchange.getRequestURI();
        requests.add(line);
        System.out.println("AdService: " + line);
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        byte[] body = new byte[0];
        Path file = files == null ? null : files.resolve(Paths.get(path).getFileName() == null ? "" : Paths.get(path).getFileName().toString());
        if (path.equals("/config")) {
            String json = new String(Files.readAllBytes(config), "UTF-8");
            Matcher matcher = TIMESTAMP.matcher(json);
            boolean unchanged = matcher.find() && query != null
                    && Arrays.asList(query.split("&")).contains("timestamp=" + matcher.group(1));
            body = unchanged ? body : json.getBytes("UTF-8");
        } else if (file != null && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        AdService service = new AdService(Integer.parseInt(args[0]), Paths.get(args[1]),
                args.length > 2 ? Paths.get(args[2]) : null);
        System.out.println("AdService listening on 127.0.0.1:" + service.port());
    }
}
