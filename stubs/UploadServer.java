// Stand-in for the upload server behind uploadflowUrl, for runs by hand (not part of the build):
//   java stubs/UploadServer.java PORT DIR
// On 127.0.0.1 only. Each multipart POST's part named "file" is stored in DIR under a new name and
// answered with {"ok":"http://127.0.0.1:PORT/NAME"}; a POST without it gets {}. GET /NAME serves
// a stored file.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class UploadServer {
    private static final AtomicInteger COUNT = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path dir = Files.createDirectories(Paths.get(args[1]).toAbsolutePath().normalize());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            if ("GET".equals(exchange.getRequestMethod())) {
                Path file = dir.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
                if (file.getParent().equals(dir) && Files.isRegularFile(file)) {
                    reply(exchange, 200, Files.readAllBytes(file));
                } else {
                    reply(exchange, 404, new byte[0]);
                }
                return;
            }
            String answer = "{}";
            byte[] data = filePart(exchange);
            if (data != null) {
                String name = "upload_" + System.currentTimeMillis() + "_" + COUNT.incrementAndGet() + ".jpg";
                Files.write(dir.resolve(name), data);
                answer = "{\"ok\":\"http://127.0.0.1:" + port + "/" + name + "\"}";
            }
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + answer);
            reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        System.out.println("Upload server on http://127.0.0.1:" + port + "/, storing in " + dir);
    }

    /** The bytes of the multipart part named "file", or null when the request has none. */
    private static byte[] filePart(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes survive the split.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("\r\n" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("; name=\"file\"")) {
                return part.substring(head + 4).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
