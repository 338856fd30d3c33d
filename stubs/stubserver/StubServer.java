// Stand-in for the outside servers (viaggiatreno and Italo), used only for local runs and tests.
// A small HTTP proxy-style server on 127.0.0.1: the app reaches it through the JVM proxy
// properties (http.proxyHost/https.proxyHost = 127.0.0.1, http.proxyPort/https.proxyPort = port)
// and trusts its certificate through javax.net.ssl.trustStore = the keystore file below.
// Usage: java -cp <classes> stubserver.StubServer <port (0 = any)> <keystore.p12>
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class StubServer {
    private StubServer() {
    }

    static final String PASSWORD = System.getProperty("stubserver.storepass", "changeit");
    static final String VIAGGIATRENO = "www.viaggiatreno.it";
    static final String ITALO = "italoinviaggio.italotreno.it";

    /** Added to the real clock and to the times that requests carry; a test sets it through the local path /clock. */
    static volatile long clockOffset;

    record Resp(int code, String type, String body) {
    }

    static Resp text(String body) {
        return new Resp(200, "text/plain;charset=UTF-8", body);
    }

    static Resp json(Object body) {
        return new Resp(200, "application/json;charset=UTF-8", body.toString());
    }

    static Resp html(String body) {
        return new Resp(200, "text/html;charset=UTF-8", body);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: stubserver.StubServer <port> <keystore.p12>");
            System.exit(2);
        }
        Path keystore = Path.of(args[1]).toAbsolutePath();
        ensureKeystore(keystore);
        SSLContext tls = sslContext(keystore);
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("READY " + server.getLocalPort());
        System.out.flush();
        while (true) {
            Socket s = server.accept();
            Thread t = new Thread(() -> serve(s, tls), "stub-" + s.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    /** Makes the key pair and certificate with the JDK's keytool if the file is missing. */
    static void ensureKeystore(Path file) throws IOException, InterruptedException {
        if (Files.exists(file)) return;
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp" + ProcessHandle.current().pid());
        Files.deleteIfExists(tmp);
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + ITALO + ", O=Local stand-in server",
                "-ext", "SAN=dns:" + ITALO + ",dns:" + VIAGGIATRENO + ",dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", tmp.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) throw new IOException("keytool failed for " + file);
        try {
            Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            Files.deleteIfExists(tmp); // another process made it first
            if (!Files.exists(file)) throw e;
        }
    }

    static SSLContext sslContext(Path file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file.toFile())) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void serve(Socket s, SSLContext tls) {
        try (s) {
            s.setSoTimeout(120_000);
            exchange(s, s.getInputStream(), s.getOutputStream(), null, tls);
        } catch (Exception e) {
            // the client went away or the handshake failed: drop the connection
        }
    }

    /** Serves requests on one connection (keep-alive); after CONNECT, the same on TLS. */
    private static void exchange(Socket raw, InputStream in, OutputStream out, String tlsHost, SSLContext tls)
            throws IOException {
        while (true) {
            Map<String, String> head = readHead(in);
            if (head == null) return;
            String method = head.get(" method"), target = head.get(" target");
            if (method.equals("CONNECT") && tlsHost == null) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(raw, null, true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                String host = target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
                exchange(ssl, ssl.getInputStream(), ssl.getOutputStream(), host, null);
                return;
            }
            String length = head.get("content-length");
            if (length != null) in.readNBytes(Integer.parseInt(length.trim()));
            Resp r;
            try {
                r = respond(method, target, tlsHost != null ? tlsHost : head.get("host"), tlsHost != null);
            } catch (RuntimeException e) {
                r = new Resp(500, "text/plain;charset=UTF-8", "stub error: " + e);
            }
            boolean close = "close".equalsIgnoreCase(head.getOrDefault("connection", ""))
                    || head.get(" version").equals("HTTP/1.0");
            byte[] body = r.body().getBytes(StandardCharsets.UTF_8);
            String status = r.code() == 200 ? "OK" : r.code() == 404 ? "Not Found" : r.code() == 405 ? "Method Not Allowed" : "Error";
            String h = "HTTP/1.1 " + r.code() + " " + status + "\r\nContent-Type: " + r.type()
                    + "\r\nContent-Length: " + body.length + "\r\nCache-Control: no-store\r\nConnection: "
                    + (close ? "close" : "keep-alive") + "\r\n\r\n";
            out.write(h.getBytes(StandardCharsets.ISO_8859_1));
            if (!method.equals("HEAD")) out.write(body);
            out.flush();
            if (System.getProperty("stubserver.quiet") == null) {
                System.err.println("stubserver: " + method + " " + (tlsHost != null ? "https://" + tlsHost : "") + target + " -> " + r.code());
            }
            if (close) return;
        }
    }

    /**
     * Reads a request head byte by byte up to the blank line: request-line parts under the keys
     * " method", " target", " version", headers under their lower-case names. Null at end of stream.
     */
    private static Map<String, String> readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int tail = 0; // the last four bytes read
        while (tail != 0x0D0A0D0A && (tail & 0xFFFF) != 0x0A0A) {
            int c = in.read();
            if (c < 0) return null;
            if (b.size() == 0 && (c == '\r' || c == '\n')) continue;
            b.write(c);
            tail = (tail << 8) | c;
            if (b.size() > 65536) throw new IOException("head too large");
        }
        String[] lines = b.toString(StandardCharsets.ISO_8859_1).split("\r?\n");
        String line = lines[0];
        int first = line.indexOf(' '), last = line.lastIndexOf(' ');
        if (first < 0 || last <= first) throw new IOException("bad request line: " + line);
        Map<String, String> head = new HashMap<>();
        head.put(" method", line.substring(0, first));
        head.put(" target", line.substring(first + 1, last).trim()); // a path may carry raw spaces
        head.put(" version", line.substring(last + 1));
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) head.put(lines[i].substring(0, colon).trim().toLowerCase(Locale.ROOT), lines[i].substring(colon + 1).trim());
        }
        return head;
    }

    /** Routes by host (from an absolute-form target, the CONNECT host or the Host header) and path. */
    static Resp respond(String method, String target, String host, boolean https) {
        if (!method.equals("GET") && !method.equals("HEAD")) return new Resp(405, "text/plain;charset=UTF-8", "");
        String t = target;
        int scheme = t.indexOf("://");
        if (scheme > 0 && scheme < 6) {
            int slash = t.indexOf('/', scheme + 3);
            host = t.substring(scheme + 3, slash < 0 ? t.length() : slash);
            t = slash < 0 ? "/" : t.substring(slash);
        }
        host = host == null ? "" : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
        int q = t.indexOf('?');
        String path = q < 0 ? t : t.substring(0, q), query = q < 0 ? "" : t.substring(q + 1);
        boolean local = host.equals("localhost") || host.equals("127.0.0.1") || host.isEmpty();
        if (local && path.equals("/clock")) {
            // Sets the clock to a time of today ("HH:mm"), or back to the real one without it.
            String at = param(query, "at");
            clockOffset = at == null ? 0 : Timetable.millis(java.time.LocalDate.now(Timetable.ZONE),
                    java.time.LocalTime.parse(at).toSecondOfDay() / 60) - System.currentTimeMillis();
            return text("");
        }
        long now = System.currentTimeMillis() + clockOffset;
        Resp r = null;
        if ((host.equals(VIAGGIATRENO) || local) && path.startsWith(Viaggiatreno.PREFIX)) {
            String[] seg = path.substring(Viaggiatreno.PREFIX.length()).split("/", -1);
            for (int i = 0; i < seg.length; i++) seg[i] = decode(seg[i]);
            r = Viaggiatreno.answer(seg, now);
        } else if (host.equals(ITALO) || local) {
            r = Italo.answer(decode(path), query, now);
        }
        return r != null ? r : new Resp(404, "text/plain;charset=UTF-8", "");
    }

    /** Percent-decoding of a path segment; '+' stays '+'. */
    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    /** A query parameter by name (case-insensitive), form-decoded; null if absent. */
    static String param(String query, String name) {
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (k.equalsIgnoreCase(name)) return URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }
}
