package com.melvodor.client.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Stands in for the app's servers in tests: the https requests the app sends (to any host) reach
 * this object through a CONNECT proxy on the loopback interface, which ends their TLS with a
 * throwaway certificate and answers each by the path of its URL (404 for a path with no answer).
 * Every request is kept, with its form or query parameters decoded. Plain http requests are left
 * alone. install() sets the JVM's proxy selector and https defaults; close() restores them.
 * A test class using it runs with @ConscryptMode(ConscryptMode.Mode.OFF): the JDK's own TLS then
 * serves both ends.
 */
public final class AppServer implements Closeable {

    /** One request as the server saw it. */
    public static final class Request {
        public String method;
        public String path;
        public Map<String, String> params;
    }

    private static SSLContext serverContext;

    private final Map<String, String> answers = new ConcurrentHashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<Request> taken = new CopyOnWriteArrayList<>();
    private final ServerSocket proxy;
    private final ProxySelector oldSelector = ProxySelector.getDefault();
    private final SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final HostnameVerifier oldVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    private AppServer() throws Exception {
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket socket = proxy.accept();
                    Thread serve = new Thread(() -> serve(socket), "AppServer");
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "AppServer-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public static AppServer install() throws Exception {
        AppServer server = new AppServer();
        final Proxy viaServer = new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(InetAddress.getLoopbackAddress(), server.proxy.getLocalPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("https".equalsIgnoreCase(uri.getScheme()) ? viaServer : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, new TrustManager[] {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> true);
        return server;
    }

    /** Answers requests whose URL ends with pathEnd (e.g. "/air/booking/data_V102") with body. */
    public AppServer answer(String pathEnd, String body) {
        answers.put(pathEnd, body);
        return this;
    }

    /**
     * The next request, not yet taken by this method, whose path ends with pathEnd, waiting
     * (running the main looper) up to 10 s for it.
     */
    public Request request(String pathEnd) throws InterruptedException {
        Request[] found = new Request[1];
        await(() -> {
            for (Request r : requests) {
                if (r.path.endsWith(pathEnd) && !taken.contains(r)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        taken.add(found[0]);
        return found[0];
    }

    /**
     * Runs the main looper until done holds, for about 10 s at most (counted in sleeps, as the
     * clock the sandbox shows stands still).
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("not done within 10 s");
    }

    @Override
    public void close() throws IOException {
        ProxySelector.setDefault(oldSelector);
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(oldVerifier);
        proxy.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String connect = readHead(in).split("\r\n")[0];
            String[] target = connect.split(" ")[1].split(":");
            OutputStream out = s.getOutputStream();
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket tls = (SSLSocket) context().getSocketFactory()
                    .createSocket(s, target[0], Integer.parseInt(target[1]), true);
            tls.setUseClientMode(false);
            try (SSLSocket t = tls) {
                InputStream tin = t.getInputStream();
                String head = readHead(tin);
                String[] lines = head.split("\r\n");
                String[] first = lines[0].split(" ");
                int length = 0;
                for (String line : lines) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                byte[] body = tin.readNBytes(length);
                Request request = new Request();
                request.method = first[0];
                String uri = first[1];
                int q = uri.indexOf('?');
                request.path = q < 0 ? uri : uri.substring(0, q);
                request.params = decode(q < 0 ? new String(body, StandardCharsets.UTF_8) : uri.substring(q + 1));
                String answer = null;
                for (Map.Entry<String, String> e : answers.entrySet()) {
                    if (request.path.endsWith(e.getKey())) {
                        answer = e.getValue();
                    }
                }
                requests.add(request);
                byte[] reply = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
                OutputStream tout = t.getOutputStream();
                tout.write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                        + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + reply.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                tout.write(reply);
                tout.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Map<String, String> decode(String form) throws IOException {
        Map<String, String> params = new ConcurrentHashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            byte[] h = head.toByteArray();
            int n = h.length;
            if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n') {
                break;
            }
        }
        return head.toString("ISO-8859-1");
    }

    /** A server key made once per JVM with the JDK's keytool. */
    private static synchronized SSLContext context() throws Exception {
        if (serverContext == null) {
            File store = File.createTempFile("appserver", ".p12");
            store.delete();
            store.deleteOnExit();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                    "-genkeypair", "-alias", "app", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=appserver", "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", "appserver", "-keypass", "appserver").redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, "appserver".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, "appserver".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            serverContext = context;
        }
        return serverContext;
    }
}
