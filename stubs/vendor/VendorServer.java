// Stand-in for the outside servers that the app reads (the vendor's API at apps.vendor.example and
// the app's store page at play.google.com), which can't be had here: a small HTTPS server on this
// machine's loopback. Each GET is answered with the file under the data folder named by the
// request's path, the query left out, and 404 when there is none.
// Usage: java vendor.VendorServer <data folder> <PKCS12 keystore> <password> [port, 443]
package vendor;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VendorServer {

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args[0]).toAbsolutePath().normalize();
        char[] password = args[2].toCharArray();
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = "GET".equals(exchange.getRequestMethod()) && file.startsWith(data)
                    && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : "not found".getBytes();
            String name = file.getFileName() == null ? "" : file.getFileName().toString();
            exchange.getResponseHeaders().set("Content-Type", name.endsWith(".gif") ? "image/gif"
                    : name.endsWith(".php") ? "application/json" : "text/html; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("VendorServer: serving " + data + " on https://127.0.0.1:" + port);
    }
}
