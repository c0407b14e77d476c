// Stands in for xUtils 2.x HttpUtils. Sends GET and POST requests through java.net.HttpURLConnection
// on a small pool of background threads and calls the RequestCallBack on the main thread: onStart,
// onLoading, then onSuccess or onFailure. Like xUtils, a GET result is kept for the cache expiry and served
// again for the same URL until it runs out.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    private static final String CHARSET = "UTF-8";
    private static final int TIMEOUT = 15 * 1000;
    private static final long PROGRESS_RATE = 1000;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** GET results by URL: result and the time it runs out. */
    private static final Map<String, Object[]> GET_CACHE = new HashMap<String, Object[]>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<HttpURLConnection> connections = new ArrayList<HttpURLConnection>();
    private final Client client = new Client();
    private long cacheExpiry = 60 * 1000;
    private volatile boolean shutDown;

    /** Its connection manager's shutdown ends the requests of this instance. */
    public Client getHttpClient() {
        // This stub hands back its own Client, whose only reachable part is a connection manager
        // with shutdown; xUtils returns an Apache HttpClient here.
        return client;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        this.cacheExpiry = expiry;
        return this;
    }

    /**
     * This stub returns nothing, so a single request cannot be cancelled on its own; xUtils
     * returns an HttpHandler that can cancel it.
     */
    public <T> void send(final HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<T> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        final long expiry = cacheExpiry;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = execute(method, url, params, callBack, expiry);
                    deliverSuccess(callBack, result);
                } catch (HttpException e) {
                    deliverFailure(callBack, e);
                } catch (Exception e) {
                    deliverFailure(callBack, new HttpException(e));
                }
            }
        });
    }

    private String execute(HttpMethod method, String url, RequestParams params, RequestCallBack<?> callBack,
            long expiry) throws Exception {
        String requestUrl = buildUrl(url, params);
        if (method == HttpMethod.GET) {
            String cached = getCached(requestUrl);
            if (cached != null) {
                return cached;
            }
        }
        if (shutDown) {
            throw new IllegalStateException("Connection manager has been shut down");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        synchronized (connections) {
            connections.add(connection);
        }
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method.name());
            if (method == HttpMethod.POST) {
                writeBody(connection, params, callBack);
            }
            int status = connection.getResponseCode();
            if (status >= 300) {
                String reason = connection.getResponseMessage();
                throw new HttpException(status, reason);
            }
            String result = readBody(connection, callBack);
            if (method == HttpMethod.GET && expiry > 0) {
                synchronized (GET_CACHE) {
                    GET_CACHE.put(requestUrl, new Object[]{result, System.currentTimeMillis() + expiry});
                }
            }
            return result;
        } finally {
            synchronized (connections) {
                connections.remove(connection);
            }
            connection.disconnect();
        }
    }

    private static String getCached(String requestUrl) {
        synchronized (GET_CACHE) {
            Object[] entry = GET_CACHE.get(requestUrl);
            if (entry == null) {
                return null;
            }
            if ((Long) entry[1] < System.currentTimeMillis()) {
                GET_CACHE.remove(requestUrl);
                return null;
            }
            return (String) entry[0];
        }
    }

    private static String buildUrl(String url, RequestParams params) throws UnsupportedEncodingException {
        if (params == null || params.getQueryStringParams().isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') < 0 ? '?' : '&');
        sb.append(encode(params.getQueryStringParams()));
        return sb.toString();
    }

    private static String encode(List<NameValuePair> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
            if (pair.getValue() != null) {
                sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
            }
        }
        return sb.toString();
    }

    /** Form body for body parameters, multipart body when there are files, else an empty body. */
    private void writeBody(HttpURLConnection connection, RequestParams params, RequestCallBack<?> callBack) throws IOException {
        byte[] body;
        if (params != null && !params.getFileParams().isEmpty()) {
            String boundary = "----HttpUtilsBoundary" + Long.toHexString(System.nanoTime());
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            body = multipart(params, boundary);
        } else if (params != null && !params.getBodyParams().isEmpty()) {
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
            body = encode(params.getBodyParams()).getBytes(CHARSET);
        } else {
            body = new byte[0];
        }
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = connection.getOutputStream();
        try {
            long last = 0;
            for (int off = 0; off < body.length; off += 4096) {
                int len = Math.min(4096, body.length - off);
                out.write(body, off, len);
                long now = System.currentTimeMillis();
                if (off + len == body.length || now - last >= PROGRESS_RATE) {
                    last = now;
                    deliverLoading(callBack, body.length, off + len, true);
                }
            }
        } finally {
            out.close();
        }
    }

    private static byte[] multipart(RequestParams params, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (NameValuePair pair : params.getBodyParams()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
                    + "\"\r\nContent-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
            out.write((pair.getValue() == null ? "" : pair.getValue()).getBytes(CHARSET));
            out.write("\r\n".getBytes(CHARSET));
        }
        for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
            File file = entry.getValue();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes(CHARSET));
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes(CHARSET));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        return out.toByteArray();
    }

    private String readBody(HttpURLConnection connection, RequestCallBack<?> callBack) throws IOException {
        long total = connection.getContentLengthLong();
        String charset = CHARSET;
        String type = connection.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring("charset=".length()).replace("\"", "");
                }
            }
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            long current = 0;
            long reported = -1;
            long last = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - last >= PROGRESS_RATE) {
                    last = now;
                    reported = current;
                    deliverLoading(callBack, total, current, false);
                }
            }
            if (reported != current) {
                deliverLoading(callBack, total, current, false);
            }
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), charset);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private void deliverLoading(final RequestCallBack<?> callBack, final long total, final long current, final boolean uploading) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, uploading);
            }
        });
    }

    private <T> void deliverSuccess(final RequestCallBack<T> callBack, final String result) {
        mainHandler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                callBack.onSuccess(new ResponseInfo<T>((T) result));
            }
        });
    }

    private void deliverFailure(final RequestCallBack<?> callBack, final HttpException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, error.getMessage());
            }
        });
    }

    /** The client behind the requests, as far as the app reaches it. */
    public class Client {
        private final ConnectionManager connectionManager = new ConnectionManager();

        public ConnectionManager getConnectionManager() {
            return connectionManager;
        }
    }

    public class ConnectionManager {
        /** Ends the running requests (they fail) and refuses new ones. */
        public void shutdown() {
            shutDown = true;
            synchronized (connections) {
                for (HttpURLConnection connection : connections) {
                    connection.disconnect();
                }
            }
        }
    }
}
