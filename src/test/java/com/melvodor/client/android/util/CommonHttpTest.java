/*
 * Drives CommonHttp against an HttpServer bound to the loopback address on a free port. The
 * server's single handler records each request's method, raw query, headers and body in seen, then
 * answers with the current reply and status, which each test sets before sending. send makes a
 * fresh Recorder, fires one request with showDialog(false) and returns once the server has seen
 * it. The answer is handled later on the main looper, so each test awaits the recorded branch or
 * the toast separately.
 */
package com.melvodor.client.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.App;
import com.melvodor.client.android.entity.EventNotify;
import com.melvodor.client.android.ui.app.AppPreference;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * CommonHttp against a server on the loopback interface: what a request carries, and which
 * branch each kind of answer takes.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonHttpTest {

    /**
     * One request as the server saw it. The header map normalises keys to an upper-case first
     * letter and lower-case rest, hence lookups such as Memberid and App-type.
     */
    static class Seen {
        String method;
        String query;
        String body;
        Map<String, List<String>> headers;
    }

    /**
     * Records which handler method ran and the JSON and bundle it was given. branch stays null
     * when none of the three ran, which tests use to prove a case bypassed the handler.
     */
    static class Recorder extends CommonHttp.HttpResultHandlerImpl {
        String branch;
        JSONObject resp;
        Bundle extras;

        @Override
        public void onBusinessSuccess(JSONObject resp, Bundle extras) {
            branch = "success";
            this.resp = resp;
            this.extras = extras;
        }

        @Override
        public void onBusinessFail(JSONObject resp, Bundle extras) {
            branch = "fail";
            this.resp = resp;
            this.extras = extras;
        }

        @Override
        public void onConnectError(Bundle extras) {
            branch = "connect";
            this.extras = extras;
        }
    }

    /**
     * Counts ProductCountEvent deliveries while registered on App.EVENTBUS_ACTIVITY.
     */
    public static class Subscriber {
        int productCount;

        public void onEvent(EventNotify.ProductCountEvent event) {
            productCount++;
        }
    }

    private HttpServer server;
    /**
     * The server's handler thread writes this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<Seen> seen = new CopyOnWriteArrayList<>();
    /**
     * status and reply are set by the test thread and read by the handler thread, hence volatile.
     */
    private volatile int status = 200;
    private volatile String reply = "";
    private String url;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the second 0 asks for the default backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            Seen s = new Seen();
            s.method = exchange.getRequestMethod();
            s.query = exchange.getRequestURI().getRawQuery();
            s.headers = exchange.getRequestHeaders();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            s.body = body.toString(StandardCharsets.UTF_8);
            seen.add(s);
            // reply is read when the answer is sent, so setting it just before the request is
            // enough.
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // A length of -1 means no body, which is how the empty reply of the 500 case goes out.
            // A length of 0 would instead mean a chunked body.
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // The context is mounted at /, so this path, like any other, reaches the recording
        // handler.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/makerstar_appserver/api";
        // A bare Activity gives CommonHttp a context for its toasts and dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Runs the main looper until the answer has been handled, at most 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs callbacks posted from the network thread; the 5 ms sleep spaces out the
            // checks until the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("no answer handled within 10 s");
            }
            Thread.sleep(5);
        }
    }

    private Recorder send(String answer, AjaxParams params, Bundle bundle, CommonHttp.Method method)
            throws InterruptedException {
        reply = answer;
        Recorder recorder = new Recorder();
        // Comparing against the size before sending lets a test call send several times and wait
        // for its own request, not an earlier one.
        int before = seen.size();
        new CommonHttp(activity, recorder).showDialog(false).configMethod(method).sendRequest(url, params, bundle);
        await(() -> seen.size() > before);
        return recorder;
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_text)).getText().toString();
    }

    /**
     * Upper-case hex of the MD5 digest, two digits per byte, in the form the Sign header is
     * compared against.
     */
    private static String md5Upper(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    @Test
    public void postCarriesTheAppHeadersAndASignOverTheTextParamsAndSuccessGetsTheBundle() throws Exception {
        // These values are expected back in the Token and Memberid headers.
        App.getInstance().token = "tok-1";
        App.getInstance().user.setId("42");
        AjaxParams params = new AjaxParams();
        params.put("a", "1");
        params.put("b", "x y");
        params.put("imgs", new ByteArrayInputStream(new byte[]{1, 2, 3}));
        Bundle bundle = new Bundle();
        bundle.putString("pos", "3");

        // send returns once the request has arrived, but the branch is set only after the answer
        // is handled, hence the second await.
        Recorder r = send("{\"errorCode\":\"0000\",\"data\":{\"id\":\"7\"}}", params, bundle, CommonHttp.Method.POST);
        await(() -> r.branch != null);

        Seen s = seen.get(0);
        assertEquals("POST", s.method);
        assertEquals("tok-1", s.headers.get("Token").get(0));
        assertEquals("2", s.headers.get("App-type").get(0));
        assertEquals("42", s.headers.get("Memberid").get(0));
        assertEquals(App.getInstance().getString(R.string.sn), s.headers.get("Sn").get(0));
        // The file part is left out of what is signed.
        assertEquals(md5Upper("a=1&b=x y&key=YOUR_SIGN_KEY"), s.headers.get("Sign").get(0));
        // The stream is still sent, as a multipart part named imgs.
        assertTrue(s.body.contains("name=\"imgs\""));

        assertEquals("success", r.branch);
        assertEquals("7", r.resp.optJSONObject("data").optString("id"));
        assertEquals("3", r.extras.getString("pos"));
    }

    @Test
    public void eachAnswerTakesItsBranch() throws Exception {
        AjaxParams params = new AjaxParams();
        params.put("id", "9");

        // GET sends the params in the query; code/msg answers are read like errorCode/errorMsg.
        Recorder r = send("{\"code\":\"0000\",\"msg\":\"ok\"}", params, null, CommonHttp.Method.GET);
        await(() -> r.branch != null);
        assertEquals("GET", seen.get(0).method);
        // GET puts the params in the raw query, so id=9 appears there rather than in a body.
        assertEquals("id=9", seen.get(0).query);
        assertEquals("success", r.branch);

        // A business failure is shown and handed to onBusinessFail.
        Bundle bundle = new Bundle();
        bundle.putInt("page", 2);
        // The bundle given with the request comes back unchanged in the fail branch.
        Recorder fail = send("{\"errorCode\":\"1001\",\"errorMsg\":\"没有权限\"}", params, bundle, CommonHttp.Method.POST);
        await(() -> fail.branch != null);
        assertEquals("fail", fail.branch);
        assertEquals("1001", fail.resp.optString("errorCode"));
        assertEquals(2, fail.extras.getInt("page"));
        // The toast is awaited on its own before its text is read.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("没有权限", toastText());

        // Out of stock posts its event and shows the message, without onBusinessFail.
        Subscriber subscriber = new Subscriber();
        App.EVENTBUS_ACTIVITY.register(subscriber);
        try {
            Recorder stock = send("{\"errorCode\":\"100500\",\"errorMsg\":\"库存不足\"}", params, null, CommonHttp.Method.POST);
            // Code 100500 is what posts the event; the extra idle lets the toast appear before its
            // text is read.
            await(() -> subscriber.productCount == 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(stock.branch);
            assertEquals("库存不足", toastText());
        } finally {
            App.EVENTBUS_ACTIVITY.unregister(subscriber);
        }

        // An answer that is no JSON reaches no handler method.
        Recorder bad = send("<html>502</html>", params, null, CommonHttp.Method.POST);
        // No branch is recorded for an unparseable body, so the wait is on the toast text instead.
        await(() -> "返回结果无法解析".equals(toastText()));
        assertNull(bad.branch);

        // An HTTP error status is a connect error, with the request's bundle.
        status = 500;
        Bundle b500 = new Bundle();
        b500.putString("k", "v");
        Recorder down = send("", params, b500, CommonHttp.Method.POST);
        await(() -> down.branch != null);
        assertEquals("connect", down.branch);
        assertEquals("v", down.extras.getString("k"));
    }

    @Test
    public void anExpiredTokenAsksASignedInUserToSignInAgainInsteadOfFailing() throws Exception {
        // A stored token marks the user as signed in, which turns code 4001 into a sign-in prompt.
        AppPreference.I().putString("token", "tok-old");
        try {
            Recorder r = send("{\"errorCode\":\"4001\",\"errorMsg\":\"token过期\"}", new AjaxParams(), null, CommonHttp.Method.POST);
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("用户登录信息已过期,请重新登录", shadowOf(dialog).getMessage().toString());
            assertNull(r.branch);
        } finally {
            // Clearing the token keeps later tests from starting signed in.
            AppPreference.I().putString("token", "");
        }
    }
}
