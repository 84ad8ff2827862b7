// Stand-in for the afinal library's FinalHttp (not served by any registry): runs GET/POST/PUT/DELETE with HttpURLConnection on a background thread and reports to an AjaxCallBack on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FinalHttp {

    /**
     * An unbounded cached pool, so every request gets its own thread at once; the library runs
     * requests on a small fixed-size pool, where further requests wait for a free thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FinalHttp");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final Pattern CHARSET = Pattern.compile("charset=\\s*\"?([^\\s;\"]+)", Pattern.CASE_INSENSITIVE);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each addHeader call appends here, so a name added twice is sent twice; the library keeps its
     * headers in a map, where adding a name again replaces its value.
     */
    private final List<String[]> headers = new ArrayList<String[]>();
    private int timeout = 10 * 1000;
    private DefaultHttpClient httpClient;

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    /** Connect and read timeout, in milliseconds. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * The client callers may configure (e.g. its retry handler). Requests go through
     * HttpURLConnection, which makes a single attempt each.
     */
    public HttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new DefaultHttpClient();
        }
        return httpClient;
    }

    public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        String query = params == null ? "" : params.getParamString();
        if (query.length() > 0) {
            url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        send("GET", url, null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        send("POST", url, params == null ? null : new ParamsBody(params), callBack);
    }

    public void put(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        send("PUT", url, params == null ? null : new ParamsBody(params), callBack);
    }

    public void delete(String url, AjaxCallBack<String> callBack) {
        send("DELETE", url, null, callBack);
    }

    public void post(String url, HttpEntity entity, String contentType, AjaxCallBack<String> callBack) {
        send("POST", url, entity == null ? null : new EntityBody(entity, contentType), callBack);
    }

    public void put(String url, HttpEntity entity, String contentType, AjaxCallBack<String> callBack) {
        send("PUT", url, entity == null ? null : new EntityBody(entity, contentType), callBack);
    }

    private void send(final String method, final String url, final Body body, final AjaxCallBack<String> callBack) {
        final List<String[]> requestHeaders = new ArrayList<String[]>(headers);
        final int requestTimeout = timeout;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod(method);
                    conn.setConnectTimeout(requestTimeout);
                    conn.setReadTimeout(requestTimeout);
                    conn.setUseCaches(false);
                    boolean contentTypeSet = false;
                    for (String[] header : requestHeaders) {
                        if (header[1] == null) {
                            continue;
                        }
                        conn.addRequestProperty(header[0], header[1]);
                        contentTypeSet |= "content-type".equalsIgnoreCase(header[0]);
                    }
                    if (body != null) {
                        if (!contentTypeSet && body.contentType() != null) {
                            conn.setRequestProperty("Content-Type", body.contentType());
                        }
                        conn.setDoOutput(true);
                        OutputStream out = conn.getOutputStream();
                        try {
                            body.writeTo(out);
                        } finally {
                            out.close();
                        }
                    }

                    final int status = conn.getResponseCode();
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    final String text = in == null ? "" : read(in, conn.getContentLengthLong(), charsetOf(conn.getContentType()), callBack);
                    if (status >= 200 && status < 300) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(text);
                            }
                        });
                    } else {
                        // Any status outside 2xx fails here with the response body passed as
                        // strMsg; for a failing status the library passes a message naming the
                        // status code instead of the body.
                        final IOException error = new IOException("HTTP " + status + " " + conn.getResponseMessage() + " for " + method + " " + url);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailure(error, status, text);
                            }
                        });
                    }
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, 0, String.valueOf(e.getMessage()));
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private String read(InputStream in, final long count, Charset charset, final AjaxCallBack<String> callBack) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
                final long current = bytes.size();
                // Progress is posted after every buffer read; the library reports onLoading only
                // when progress is switched on in the callback, and then at most once per the
                // callback's set interval.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onLoading(count, current);
                    }
                });
            }
        } finally {
            in.close();
        }
        return new String(bytes.toByteArray(), charset);
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            Matcher m = CHARSET.matcher(contentType);
            if (m.find()) {
                try {
                    return Charset.forName(m.group(1));
                } catch (IllegalArgumentException ignored) {
                    // unknown charset: fall back to UTF-8
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    private interface Body {
        String contentType();

        void writeTo(OutputStream out) throws IOException;
    }

    /** A prebuilt entity, sent with the given content type or else the entity's own. */
    private static class EntityBody implements Body {
        private final HttpEntity entity;
        private final String contentType;

        EntityBody(HttpEntity entity, String contentType) {
            this.entity = entity;
            this.contentType = contentType;
        }

        @Override
        public String contentType() {
            if (contentType != null) {
                return contentType;
            }
            Header header = entity.getContentType();
            return header == null ? null : header.getValue();
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            entity.writeTo(out);
        }
    }

    /** The params' own form: URL-encoded, or multipart when they hold streams. */
    private static class ParamsBody implements Body {
        private final AjaxParams params;

        ParamsBody(AjaxParams params) {
            this.params = params;
        }

        @Override
        public String contentType() {
            return params.getContentType();
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            params.writeTo(out);
        }
    }
}
