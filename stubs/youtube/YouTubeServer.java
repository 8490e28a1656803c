// Stand-in for YouTube's watch page and its streams (no YouTube is reached here):
// java -cp target/classes youtube.YouTubeServer FOLDER PORT serves, on this machine, a page for
// each folder FOLDER/ID, with a stream for each file ITAG.EXT in it.
package youtube;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves plain HTTP on the loopback address only. /watch?v=ID returns a page whose
 * ytInitialPlayerResponse lists each file ITAG.EXT in FOLDER/ID, with itag 133 and above under
 * adaptiveFormats and the rest under formats, each with mimeType video/EXT and a url back to this
 * server built from the Host header. A missing ID or folder gives an ERROR status, still with HTTP
 * 200. Any other path is a file under FOLDER or a 404.
 */
public class YouTubeServer implements HttpHandler {

    private final File folder;
    private final HttpServer server;

    /** Port 0 takes a free port. */
    public YouTubeServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        YouTubeServer server = new YouTubeServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " at " + server.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path);
        if (path.equals("/watch")) {
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
            byte[] page = watchPage(host, videoId(exchange.getRequestURI().getQuery())).getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
        } else if (file.isFile()) {
            exchange.getResponseHeaders().set("Content-Type", mimeType(file.getName()));
            exchange.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), exchange.getResponseBody());
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    private static String videoId(String query) {
        if (query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("v=")) {
                    return parameter.substring(2);
                }
            }
        }
        return "";
    }

    private static String mimeType(String fileName) {
        return "video/" + fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    private String watchPage(String host, String id) {
        File[] files = id.isEmpty() ? null : new File(folder, id).listFiles();
        String response;
        if (files == null) {
            response = "{\"playabilityStatus\":{\"status\":\"ERROR\"}}";
        } else {
            StringBuilder formats = new StringBuilder();
            StringBuilder adaptiveFormats = new StringBuilder();
            for (File file : files) {
                String name = file.getName();
                int itag = Integer.parseInt(name.substring(0, name.indexOf('.')));
                StringBuilder list = itag >= 133 ? adaptiveFormats : formats;
                list.append(list.length() == 0 ? "" : ",").append("{\"itag\":").append(itag)
                        .append(",\"mimeType\":\"").append(mimeType(name))
                        .append("\",\"url\":\"").append(host).append('/').append(id).append('/').append(name).append("\"}");
            }
            response = "{\"playabilityStatus\":{\"status\":\"OK\"},\"videoDetails\":{\"videoId\":\"" + id
                    + "\",\"title\":\"" + id + "\"},\"streamingData\":{\"formats\":[" + formats
                    + "],\"adaptiveFormats\":[" + adaptiveFormats + "]}}";
        }
        return "<html><body><script>var ytInitialPlayerResponse = " + response + ";</script></body></html>";
    }
}
