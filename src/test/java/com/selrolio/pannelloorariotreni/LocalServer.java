package com.selrolio.pannelloorariotreni;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Path;

/**
 * Starts the stub server of stubs/stubserver in its own JVM, once for the test run, on the port
 * that the proxy settings of pom.xml name; it makes the certificate the trust store holds.
 */
public final class LocalServer {
    private static Process process;

    private LocalServer() {
    }

    public static synchronized void start() throws Exception {
        int port = Integer.getInteger("http.proxyPort");
        if (process != null || isOpen(port)) {
            return;
        }
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "-Dstubserver.quiet=true", "-cp", System.getProperty("stub.classes"),
                "stubserver.StubServer", String.valueOf(port), System.getProperty("javax.net.ssl.trustStore"))
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith("READY")) {
                return;
            }
        }
        throw new IllegalStateException("stub server did not start");
    }

    /** Sets the server's clock to a time of today ("HH:mm"), or back to the real clock with null. */
    public static void clock(String time) throws Exception {
        String query = time == null ? "" : "?at=" + time;
        new URL("http://127.0.0.1:" + Integer.getInteger("http.proxyPort") + "/clock" + query).openStream().close();
    }

    private static boolean isOpen(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
