/*
 * The stand-in backend's https side (a test-side stand-in). A client that reaches an https URL
 * through the JVM's https proxy sends CONNECT host:443 first; the JDK HttpServer can't answer
 * that, so this front does: it answers CONNECT, then pipes the tunnel to an HttpsServer that ends
 * the TLS under the stand-in certificate (stubs/backend/tls/server.p12, a self-signed certificate
 * made once with keytool for api.service.example, *.service.example, the OSS hosts
 * oss-cn-beijing.aliyuncs.com and *.oss-cn-beijing.aliyuncs.com, localhost and 127.0.0.1)
 * and hands the plain request to the same handler as the http side. The JVM's default trust
 * store is pointed at stubs/backend/tls/trust.p12, which holds only that certificate.
 */
package standin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class TlsFront {

    private static final char[] PASS = "standin".toCharArray();

    private final HttpsServer tls;
    private final ServerSocket front;

    TlsFront(HttpHandler handler) throws IOException {
        tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(context()));
        tls.createContext("/", handler);
        tls.start();
        front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "standin-tls-front");
        t.setDaemon(true);
        t.start();
    }

    /** TLS under the stand-in certificate. */
    private static SSLContext context() throws IOException {
        try (InputStream in = Files.newInputStream(Paths.get("stubs/backend/tls/server.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASS);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASS);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    int port() {
        return front.getLocalPort();
    }

    /** Points the JVM's https proxy at the front and its default trust at the stand-in certificate. */
    void install() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port()));
        System.setProperty("javax.net.ssl.trustStore", Paths.get("stubs/backend/tls/trust.p12").toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private void accept() {
        while (true) {
            try {
                Socket client = front.accept();
                Thread t = new Thread(() -> tunnel(client), "standin-tls-tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the CONNECT head, answers it, then copies bytes both ways to the https server. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String head = readHead(in);
            OutputStream out = c.getOutputStream();
            if (!head.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket server = new Socket("127.0.0.1", tls.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread up = new Thread(() -> copy(in, server), "standin-tls-up");
                up.setDaemon(true);
                up.start();
                copy(server.getInputStream(), c);
                up.join(1000);
            }
        } catch (Exception ignored) {
        }
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0) {
            sb.append((char) b);
            if (sb.length() >= 4 && sb.lastIndexOf("\r\n\r\n") == sb.length() - 4) break;
        }
        return sb.toString();
    }

    private static void copy(InputStream from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = from.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }
}
