package com.melvodor.client.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.melvodor.client.android.ui.user.LoginAct;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.Robolectric;

import server.StandInServer;

/**
 * The tests' side of the servers' stand-in (stubs/server, server.StandInServer): install() starts it with its data
 * files and sets what a device's settings would, its proxy (every http and https request but those to the loopback)
 * and a trusted certificate (its authority, as the JVM's default TLS context and trust store); close() restores
 * them. A test may set its own answer for a path. A test class using it runs with
 * @ConscryptMode(ConscryptMode.Mode.OFF): the JDK's own TLS then serves both ends.
 */
public final class AppServer implements Closeable {

    public final StandInServer server;
    public final List<StandInServer.Request> requests;
    private final List<StandInServer.Request> taken = new CopyOnWriteArrayList<>();
    private final ProxySelector oldSelector = ProxySelector.getDefault();
    private final SSLContext oldContext;
    private final SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final String[] oldTrustStore = {System.getProperty("javax.net.ssl.trustStore"),
            System.getProperty("javax.net.ssl.trustStorePassword"), System.getProperty("javax.net.ssl.trustStoreType")};

    private AppServer() throws Exception {
        oldContext = SSLContext.getDefault();
        server = new StandInServer(new File("stubs/server/answers"), 0);
        requests = server.requests;
    }

    public static AppServer install() throws Exception {
        AppServer app = new AppServer();
        final Proxy viaServer = new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(InetAddress.getLoopbackAddress(), app.server.port()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost() == null ? "" : uri.getHost();
                boolean loopback = host.equals("localhost") || host.startsWith("127.") || host.equals("[::1]");
                return Collections.singletonList(loopback ? Proxy.NO_PROXY : viaServer);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("stand-in", app.server.authority());
        File store = File.createTempFile("trusted", ".p12");
        store.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(store)) {
            trusted.store(out, "stand-in".toCharArray());
        }
        // Read by the trust managers that clients make for themselves (OkHttp's).
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        return app;
    }

    /** Answers requests whose URL ends with pathEnd (e.g. "/air/booking/data_V102") with body. */
    public AppServer answer(String pathEnd, String body) {
        server.answer(pathEnd, body);
        return this;
    }

    /**
     * The next request, not yet taken by this method, whose path ends with pathEnd, waiting
     * (running the main looper) up to 10 s for it.
     */
    public StandInServer.Request request(String pathEnd) throws InterruptedException {
        StandInServer.Request[] found = new StandInServer.Request[1];
        await(() -> {
            for (StandInServer.Request r : requests) {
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

    /**
     * Runs the main looper until no request has come and all have been answered for quietMillis
     * (10 s at most), so that the app has handled its answers.
     */
    public void settle(int quietMillis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0, seen = -1, quiet = 0; i < 1000 && quiet < quietMillis / 10; i++) {
            quiet = requests.size() == seen ? quiet + 1 : 0;
            seen = requests.size();
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs in through LoginAct as a new member would, with the stand-in's own answer. */
    public static void signIn() throws InterruptedException {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("13800138000");
        ((EditText) login.findViewById(R.id.et_password)).setText("right2");
        Thread.sleep(510); // past the 500 ms double-tap guard of an earlier click
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
    }

    /**
     * Settles first, so that the answers the app is still waiting for reach it within the test: one
     * handled after the test would run as the next test sets up, before the app it calls exists.
     */
    @Override
    public void close() throws IOException {
        try {
            settle(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ProxySelector.setDefault(oldSelector);
        SSLContext.setDefault(oldContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
        String[] names = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
        for (int i = 0; i < names.length; i++) {
            if (oldTrustStore[i] == null) {
                System.clearProperty(names[i]);
            } else {
                System.setProperty(names[i], oldTrustStore[i]);
            }
        }
        server.close();
    }
}
