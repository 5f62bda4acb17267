// Stand-in for the TianXing story API, JDK only: GET /txapi/story/index answers
// {"code":200,"newslist":<the stories file's JSON array>}, reading the file (UTF-8) each time.
// java tianapi.TianApiStoryServer PORT FILE (0 = any free port) prints the URL for tianapi.url.
package tianapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TianApiStoryServer {
    private static final String PATH = "/txapi/story/index";

    public static HttpServer start(int port, File storiesFile) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext(PATH, exchange -> answer(exchange, storiesFile));
            server.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void answer(HttpExchange exchange, File storiesFile) throws IOException {
        int status = 404;
        String body = "{\"code\":404,\"msg\":\"not found\"}";
        // The key query parameter is never read, so any key is answered, whereas the real TianAPI
        // service refuses requests without a valid key.
        if (PATH.equals(exchange.getRequestURI().getPath())
                && "GET".equals(exchange.getRequestMethod())) {
            try {
                String stories = new String(Files.readAllBytes(storiesFile.toPath()),
                        StandardCharsets.UTF_8).trim();
                if (!stories.startsWith("[") || !stories.endsWith("]")) throw new IOException("not a JSON array");
                status = 200;
                body = "{\"code\":200,\"newslist\":" + stories + "}";
            } catch (IOException e) {
                System.err.println("TianApiStoryServer: " + storiesFile + ": " + e);
                status = 500;
                body = "{\"code\":500,\"msg\":\"cannot read the stories file\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) {
        if (args.length != 2) {
            System.err.println("usage: java tianapi.TianApiStoryServer PORT STORIES.json");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?key=local");
    }
}
