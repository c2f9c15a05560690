/*
 * Stand-in for the operator billing server that unnamed.ActivationClient posts its purchase
 * request to; the real server is not rebuilt. A tiny HTTP server on a free port of 127.0.0.1,
 * made the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so every HTTP connection of the
 * game (MicroEmulator's HttpConnection uses java.net.URL) reaches this class and never the
 * network. It answers every request with "status=115", which ActivationClient reads as not bought
 * (purchased stays false).
 *
 * Not MIDP code: nothing in the game refers to it, so the emulator's MIDlet class loader never
 * loads it. main() is the start command's launcher: it starts the stand-in, then runs the main
 * class named by its first argument with the other arguments.
 */
package billing;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class BillingStandIn {

    /** How many requests the stand-in has answered. */
    public static volatile int requests = 0;

    private static int port = -1;

    private BillingStandIn() {
    }

    /** Starts the stand-in (once) and makes it the JVM's HTTP proxy; returns its port. */
    public static synchronized int start() throws IOException {
        if (port < 0) {
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                public void handle(HttpExchange exchange) throws IOException {
                    byte[] body = "status=115\r\n".getBytes("ISO-8859-1");
                    requests++;
                    System.out.println("billing stand-in: " + exchange.getRequestMethod() + " request answered "
                            + new String(body, "ISO-8859-1").trim());
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
            });
            // started from a daemon thread, so its own thread is a daemon and never keeps the JVM alive
            Thread starter = new Thread() {
                public void run() {
                    server.start();
                }
            };
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new IOException(e.toString());
            }
            port = server.getAddress().getPort();
            System.setProperty("http.proxyHost", server.getAddress().getAddress().getHostAddress());
            System.setProperty("http.proxyPort", Integer.toString(port));
            System.out.println("billing stand-in: listening on " + System.getProperty("http.proxyHost") + ":" + port
                    + " as the HTTP proxy");
        }
        return port;
    }

    /** Launcher: starts the stand-in, then runs args[0].main(args[1..]). */
    public static void main(String[] args) throws Exception {
        start();
        Class.forName(args[0]).getMethod("main", String[].class)
                .invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
    }
}
