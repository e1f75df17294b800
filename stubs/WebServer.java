// Stand-in for the company's web system, which cannot be had here: a small local server to run the app against.
// Run: java stubs/WebServer.java <port> <folder>. Under /free-flow-web/ it serves the folder's files (pages,
// app/version, app/app.apk); POST /free-flow-web/file/download/file.do sends the file that the form field
// filePath names inside the folder, 404 when it is missing or outside the folder.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class WebServer {

    private static final String BASE = "/free-flow-web/";

    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args[1]).toRealPath();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext(BASE, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(BASE.length());
            if (name.equals("file/download/file.do") && exchange.getRequestMethod().equals("POST")) {
                name = formField(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "filePath");
            }
            send(exchange, root, name.isEmpty() ? "index.html" : name);
        });
        server.start();
        System.out.println("Serving " + root + " at http://127.0.0.1:" + args[0] + BASE);
    }

    private static String formField(String body, String field) {
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8).equals(field)) {
                return URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, Path root, String name) throws IOException {
        Path file = root.resolve(name).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            String type = Files.probeContentType(file);
            if (type != null) {
                exchange.getResponseHeaders().set("Content-Type", type);
            }
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        }
        exchange.close();
    }
}
