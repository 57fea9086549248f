// HttpStandIn: a local stand-in for the vendor's web server (HTTP). Not the vendor's server.
// The program downloads updates, templates and tutorial projects over HTTP from fixed vendor
// host names; its own proxy setting (preferences proxyAddress/proxyPort, set in Internet Settings
// or from ./Extras/proxies.properties on the first run) makes Java send those requests here.
// Whatever the host, the URL path is served from one folder (the FTP stand-in's public_html,
// which is what the program's URLs name without "/public_html"). GET and HEAD only; each file is
// sent with its length and Last-Modified date. A path ending in ".estzip" that names a folder is
// sent as a zip of that folder, so the served data stays plain text.
// Run: java stubs/HttpStandIn.java <web-root> [port]   (port 8080 by default)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.*;

public class HttpStandIn {
    static Path root;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java HttpStandIn.java <web-root> [port]");
            System.exit(2);
        }
        root = Paths.get(args[0]).toAbsolutePath().normalize();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", HttpStandIn::Serve);
        server.start();
        System.out.println("HttpStandIn serving " + root + " on 127.0.0.1:" + port);
    }

    static void Serve(HttpExchange ex) throws IOException {
        try (ex) {
            System.out.println("<- " + ex.getRequestMethod() + " " + ex.getRequestURI());
            Path p = root.resolve(ex.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
            boolean head = ex.getRequestMethod().equals("HEAD");
            if (!p.startsWith(root) || !Files.exists(p) || !(ex.getRequestMethod().equals("GET") || head)
                    || (Files.isDirectory(p) && !p.toString().endsWith(".estzip"))) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.isDirectory(p) ? Zip(p) : Files.readAllBytes(p);
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            ex.getResponseHeaders().set("Last-Modified", http.format(new Date(Files.getLastModifiedTime(p).toMillis())));
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            if (head) {
                ex.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
                ex.sendResponseHeaders(200, -1);
                return;
            }
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        }
    }

    // The folder's files, named from the folder itself ("Name.Dir/..." inside "Name.estzip/")
    static byte[] Zip(Path dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); var files = Files.walk(dir)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(dir.relativize(f).toString()));
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
