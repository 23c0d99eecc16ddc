// Stand-in for the app's content servers (news, video, the SDK's config and content hosts), which
// can't be had: a small HTTP server on this machine that serves the data files under stubs/data by
// their URL path and keeps what is posted to it. The app reaches it when the system property
// "content.server" holds its URL (see README).
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class ContentServer {
    /** The setting that points the app's hosts at a content server. */
    public static final String SETTING = "content.server";

    private final HttpServer server;
    private final File root;
    private final List<String> received = new ArrayList<>();

    private ContentServer(HttpServer server, File root) {
        this.server = server;
        this.root = root;
    }

    /** Starts a server on 127.0.0.1 (port 0 takes a free one) serving the files under root. */
    public static ContentServer start(int port, File root) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ContentServer content = new ContentServer(http, root.getCanonicalFile());
        http.createContext("/", content::handle);
        http.start();
        return content;
    }

    public static ContentServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("content.data", "stubs/data")));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each request body posted so far, as "path body", oldest first. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                received.add(path + " " + body);
            }
            reply(exchange, 200, "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = find(path);
        if (file != null) {
            reply(exchange, 200, Files.readAllBytes(file.toPath()));
        } else if (path.endsWith("/tracker")) {
            reply(exchange, 200, ("{\"count\":" + pages(new File(root, path).getParentFile()) + "}").getBytes(StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The data file for a path, as it stands or with ".json"; none outside the root. */
    private File find(String path) throws IOException {
        for (String name : new String[] {path + ".json", path}) {
            File file = new File(root, name).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) return file;
        }
        return null;
    }

    /** A listing's tracker counts the numbered pages that the listing's folder holds. */
    private int pages(File folder) {
        String[] names = folder.list((dir, name) -> name.matches("\\d+(\\.json)?"));
        return names == null ? 0 : names.length;
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", (status == 404 ? "text/plain" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server in the foreground: java contentserver.ContentServer [port] [data folder]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ContentServer content = args.length > 1 ? start(port, new File(args[1])) : start(port);
        System.out.println("Content server at " + content.url());
    }
}
