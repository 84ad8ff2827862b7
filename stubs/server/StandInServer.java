// Stand-in for the app's servers (the appserver, the FanJian server, the image host, Qiniu's upload host and the
// other addresses the app builds), which can't be had here. One port on the loopback takes the app's requests as a
// device's proxy carries them (https through CONNECT, ended with a certificate for the host signed by its own
// authority; plain http as proxied requests) or sent straight to it. It answers each by its path from the data files
// in answers/ beside it (answers/PATH.json, answers/PATH/index.json for a path ending in a slash; PATH.METHOD.json, e.g.
// PATH.POST.json, where two callers ask the same path by different methods for different shapes), an image path with
// placeholder.png, and any other path with 404. No business logic. It prints each request and each path it has no
// answer for. Run alone: java server.StandInServer [port] (the classes of the app's build on the class path).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;

public final class StandInServer implements Closeable {

    /** One request as the server saw it. */
    public static final class Request {
        public String method;
        public String host;
        /** The URL's path, repeated slashes as one. */
        public String path;
        /** The query's and the form's fields (a JSON body's top-level fields; a file part as its size). */
        public Map<String, String> params;
        public String body;
        /** Whether an answer was found. */
        public boolean answered;
    }

    private static final String[] IMAGES = {".png", ".jpg", ".jpeg", ".gif", ".webp", ".bmp"};

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, SSLContext> contexts = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong(System.currentTimeMillis());
    private final File dir;
    private final ServerSocket socket;
    private final KeyPair keys;
    private final X509Certificate authority;

    public StandInServer(File dir, int port) throws Exception {
        this.dir = dir;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        authority = certificate("Stand-in servers' authority", null);
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    Thread serve = new Thread(() -> serve(s), "StandInServer");
                    serve.setDaemon(true);
                    serve.start();
                } catch (IOException closed) {
                    return;
                }
            }
        }, "StandInServer-accept");
        accept.setDaemon(true);
        accept.start();
        System.out.println("[server] listening on 127.0.0.1:" + socket.getLocalPort() + ", answers from " + dir);
    }

    public static void main(String[] args) throws Exception {
        new StandInServer(new File(System.getProperty("server.answers", "stubs/server/answers")),
                args.length > 0 ? Integer.parseInt(args[0]) : 8888);
        Thread.currentThread().join();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The authority that signs each host's certificate: the one a device is set to trust. */
    public X509Certificate authority() {
        return authority;
    }

    /** Answers requests whose path ends with pathEnd with body, before the data files. */
    public void answer(String pathEnd, String body) {
        answers.put(pathEnd, body);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private X509Certificate certificate(String host, X509Certificate issuer) throws Exception {
        X509V3CertificateGenerator g = new X509V3CertificateGenerator();
        g.setSerialNumber(BigInteger.valueOf(serial.incrementAndGet()));
        g.setIssuerDN(issuer == null ? new X500Principal("CN=" + host) : issuer.getSubjectX500Principal());
        g.setSubjectDN(new X500Principal("CN=" + host));
        g.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        g.setNotAfter(new Date(System.currentTimeMillis() + 3650 * 86400000L));
        g.setPublicKey(keys.getPublic());
        g.setSignatureAlgorithm("SHA256WithRSA");
        if (issuer == null) {
            g.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        } else {
            boolean ip = host.matches("[\\d.]+") || host.contains(":");
            g.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(ip ? GeneralName.iPAddress : GeneralName.dNSName, host)));
        }
        return g.generate(keys.getPrivate());
    }

    /** A TLS context whose certificate names host, made once per host. */
    private SSLContext context(String host) throws Exception {
        SSLContext context = contexts.get(host);
        if (context == null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            char[] password = "stand-in".toCharArray();
            store.setKeyEntry("host", keys.getPrivate(), password,
                    new X509Certificate[] {certificate(host, authority), authority});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(store, password);
            context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), null, null);
            contexts.put(host, context);
        }
        return context;
    }

    private void serve(Socket s) {
        try (Socket plain = s) {
            PushbackInputStream in = new PushbackInputStream(plain.getInputStream());
            int first = in.read();
            if (first == 0x16) {
                // A TLS handshake sent straight to this port.
                serveTls(plain, new ByteArrayInputStream(new byte[] {(byte) first}), "127.0.0.1");
                return;
            }
            in.unread(first);
            String head = readHead(in);
            String[] line = head.split("\r\n")[0].split(" ");
            if ("CONNECT".equals(line[0])) {
                OutputStream out = plain.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                serveTls(plain, null, line[1].replaceAll(":\\d+$", ""));
            } else {
                handle(head, in, plain.getOutputStream());
            }
        } catch (Exception e) {
            System.out.println("[server] " + e);
        }
    }

    private void serveTls(Socket plain, InputStream consumed, String host) throws Exception {
        SSLSocket tls = consumed == null
                ? (SSLSocket) context(host).getSocketFactory().createSocket(plain, host, plain.getPort(), true)
                : (SSLSocket) context(host).getSocketFactory().createSocket(plain, consumed, true);
        tls.setUseClientMode(false);
        try (SSLSocket t = tls) {
            InputStream in = t.getInputStream();
            handle(readHead(in), in, t.getOutputStream());
        }
    }

    private void handle(String head, InputStream in, OutputStream out) throws Exception {
        String[] lines = head.split("\r\n");
        String[] first = lines[0].split(" ");
        Map<String, String> headers = new LinkedHashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
            }
        }
        byte[] body = readBody(in, headers);
        Request request = new Request();
        request.method = first[0];
        String target = first[1];
        request.host = headers.get("host");
        if (target.matches("(?i)https?://.*")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            request.host = target.substring(target.indexOf("//") + 2, slash < 0 ? target.length() : slash);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int q = target.indexOf('?');
        request.path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
        request.params = new LinkedHashMap<>();
        if (q >= 0) {
            decode(target.substring(q + 1), request.params);
        }
        String type = headers.getOrDefault("content-type", "").toLowerCase();
        request.body = type.startsWith("multipart/") ? multipart(body, headers.get("content-type"), request.params)
                : new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) {
            // Its fields are in params already.
        } else if (type.contains("json") || request.body.trim().startsWith("{")) {
            json(request.body, request.params);
        } else {
            decode(request.body, request.params);
        }

        byte[] reply = find(request.method, request.path);
        request.answered = reply != null;
        requests.add(request);
        System.out.println("[server] " + request.method + " " + request.host + " " + request.path + " " + request.params
                + (request.answered ? "" : "\n[server] no answer: " + request.path));
        boolean image = isImage(request.path);
        String status = reply == null ? "404 Not Found" : "200 OK";
        reply = reply == null ? new byte[0] : reply;
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + (image ? "image/png" : "application/json; charset=utf-8")
                + "\r\nContent-Length: " + reply.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(reply);
        out.flush();
    }

    private byte[] find(String method, String path) throws IOException {
        String found = null;
        for (Map.Entry<String, String> e : answers.entrySet()) {
            if (path.endsWith(e.getKey()) && (found == null || e.getKey().length() > found.length())) {
                found = e.getKey();
            }
        }
        if (found != null) {
            return answers.get(found).getBytes(StandardCharsets.UTF_8);
        }
        String name = path.endsWith("/") ? path + "index" : path;
        for (File file : new File[] {new File(dir, name + "." + method + ".json"), new File(dir, name + ".json")}) {
            if (file.isFile()) {
                return Files.readAllBytes(file.toPath());
            }
        }
        if (isImage(path)) {
            return Files.readAllBytes(new File(dir.getParentFile(), "placeholder.png").toPath());
        }
        return null;
    }

    private static boolean isImage(String path) {
        for (String ext : IMAGES) {
            if (path.toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size; (size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                body.write(in.readNBytes(size));
            }
            readLine(in);
            return body.toByteArray();
        }
        String length = headers.get("content-length");
        return in.readNBytes(length == null ? 0 : Integer.parseInt(length));
    }

    /** The text parts of a multipart body as fields, a file part as its name and size; returns the body as printed. */
    private static String multipart(byte[] body, String type, Map<String, String> params) {
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            String name = part.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            if (end < 0 || name.equals(part)) {
                continue;
            }
            String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            params.put(name, part.substring(0, end).contains("filename=")
                    ? "<file, " + value.length() + " bytes>"
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return params.toString();
    }

    private static void json(String body, Map<String, String> params) {
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                for (String key : object.keySet()) {
                    JsonElement value = object.get(key);
                    params.put(key, value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        } catch (RuntimeException notJson) {
            decode(body, params);
        }
    }

    private static void decode(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IllegalArgumentException | IOException undecodable) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1 && b != '\n'; ) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static String readHead(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        for (String line; !(line = readLine(in)).isEmpty(); ) {
            head.append(line).append("\r\n");
        }
        return head.toString();
    }
}
