// Stand-in for the city's live vehicle feed server: `java stubs/feed/FeedServer.java FILE` answers
// GET http://127.0.0.1/getdata.php with FILE's vehicles, one a line, joined by "|" in a <span>,
// reading FILE again on each request.
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class FeedServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/getdata.php", exchange -> {
            List<String> vehicles = Files.readAllLines(Path.of(args[0]));
            vehicles.removeIf(String::isBlank);
            byte[] body = ("<html><body><span>" + String.join("|", vehicles) + "</span></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Feed stand-in serving " + args[0] + " at http://vehicles-feed.example/getdata.php");
    }
}
