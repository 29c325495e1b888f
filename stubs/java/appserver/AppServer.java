// Stand-in for the app's server (prefServerPrefix): answers d.php, g.php, l.php, r.php and p.php from the files
// of a data folder, read on each request. Run: java stubs/java/appserver/AppServer.java <data folder> [port]
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves HTTP on the loopback address only, from files under a data folder that are read again on
 * each request. Query and form-body parameters are merged, and the body wins on a repeated key.
 * The last path segment picks the answer: for example, a d.php mask o=5 joins the channels and
 * streams parts in that order. r.php keeps the last matching Reference. A logo or EPG name with a
 * slash or a leading dot, or any other failure, gives 404 with the error text.
 */
public final class AppServer {
    private static final Pattern REFERENCE = Pattern.compile("<Reference\\s+h=\"(-?\\d+)\"([^>]*?)/?>");
    private final File data;
    private final HttpServer server;

    public AppServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        AppServer s = new AppServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("prefServerPrefix: http://127.0.0.1:" + s.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String path = ex.getRequestURI().getPath();
        System.out.println(ex.getRequestMethod() + " " + path + " " + q);
        try {
            switch (path.substring(path.lastIndexOf('/') + 1)) {
                case "d.php": { // the TVStreams XML of the parts in bit mask o: 1 streams, 2 lists, 4 channels
                    int o = Integer.parseInt(q.getOrDefault("o", "7"));
                    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TVStreams>\n");
                    String[] parts = {"channels.xml", "streams.xml", "lists.xml"};
                    int[] bits = {4, 1, 2};
                    for (int i = 0; i < parts.length; i++)
                        if ((o & bits[i]) != 0 && new File(data, parts[i]).isFile())
                            sb.append(text(parts[i]).replaceFirst("^<\\?xml[^>]*\\?>\\s*", "")).append('\n');
                    send(ex, 200, "text/xml; charset=UTF-8", sb.append("</TVStreams>\n").toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
                case "g.php": // programme lines "<epoch seconds>|<title>|<subtitle>" of channel k
                    send(ex, 200, "text/plain; charset=UTF-8", file("epg", q.get("k") + ".txt"));
                    return;
                case "l.php":
                    send(ex, 200, "image/png", file("logos", q.get("l")));
                    return;
                case "r.php": { // the <Reference> of stream hash h
                    Matcher m = REFERENCE.matcher(text("references.xml"));
                    String found = "<Reference/>";
                    while (m.find())
                        if (m.group(1).equals(q.get("h")))
                            found = "<Reference" + m.group(2) + "/>";
                    send(ex, 200, "text/xml; charset=UTF-8", found.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                case "p.php":
                    send(ex, 200, "text/xml; charset=UTF-8", Files.readAllBytes(new File(data, "settings.xml").toPath()));
                    return;
                default:
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 404, "text/plain", ("Error: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8);
    }

    private byte[] file(String dir, String name) throws IOException {
        if (name == null || name.contains("/") || name.contains("\\") || name.startsWith("."))
            throw new IOException("bad name");
        return Files.readAllBytes(new File(new File(data, dir), name).toPath());
    }

    private static Map<String, String> params(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty())
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
