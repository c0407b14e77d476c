// Stand-in for the app's REST back end, which can't be had: a small HTTP server on this machine. The app's URLs
// stay as written; the hosts file build/hosts (the JVM setting -Djdk.net.hosts.file) maps their host names to this
// machine, where this server listens on port 80. It keeps what the app sends (accounts, classes, tasks, posts,
// ...) in memory and answers each endpoint that the app calls in the JSON shape that the app's beans read,
// computed from what it holds. The endpoints of each part of the app are in the classes beside this one.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackEnd {

    /** One endpoint: answers a request with an object that is sent as JSON (or a String or byte[] sent as it is). */
    public interface Endpoint {
        Object answer(Request request) throws Exception;
    }

    /** A request's parameters (query and form or multipart fields) and uploaded files. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();

        Request(String path) {
            this.path = path;
        }

        public String get(String name) {
            return params.get(name);
        }

        public int getInt(String name, int otherwise) {
            String value = params.get(name);
            try {
                return value == null || value.length() == 0 ? otherwise : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    private static final Map<String, Endpoint> ENDPOINTS = new HashMap<String, Endpoint>();
    private static final Map<String, List<Map<String, Object>>> TABLES = new HashMap<String, List<Map<String, Object>>>();
    private static final AtomicLong IDS = new AtomicLong(1000);
    private static HttpServer server;

    private BackEnd() {
    }

    /** Starts the server once, at the address the hosts setting gives the app's hosts; later calls do nothing. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        Accounts.register();
        Contacts.register();
        Tasks.register();
        Campus.register();
        Parents.register();
        Classes.register();
        NetSchool.register();
        Shows.register();
        Mine.register();
        Chat.register();
        InetAddress address = InetAddress.getByName("service.example");
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/", BackEnd::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        // the few https addresses of the app, with the servers' certificate (build/xmpp.sh) that the JVM trusts
        String keyStore = System.getProperty("backend.keystore");
        if (keyStore != null) {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
            https.createContext("/", BackEnd::serve);
            https.setExecutor(server.getExecutor());
            https.start();
        }
    }

    private static SSLContext sslContext(String keyStore) throws IOException {
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(keyStore);
            keys.load(in, password);
            in.close();
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Forgets everything the app has sent. */
    public static synchronized void reset() {
        TABLES.clear();
    }

    /**
     * Serves an endpoint at every path that ends in /name (the paths differ between hosts and services). A name
     * may hold more of the path ("user/login.do") where two services share the last part; the longest wins.
     */
    static void endpoint(String name, Endpoint endpoint) {
        if (ENDPOINTS.put(name, endpoint) != null) {
            throw new IllegalStateException("two endpoints named " + name);
        }
    }

    private static Endpoint endpointFor(String path) {
        String best = null;
        for (String name : ENDPOINTS.keySet()) {
            if (path.endsWith("/" + name) && (best == null || name.length() > best.length())) {
                best = name;
            }
        }
        return best == null ? null : ENDPOINTS.get(best);
    }

    /** The rows of a table, created empty when first asked for. */
    public static synchronized List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> rows = TABLES.get(name);
        if (rows == null) {
            rows = new ArrayList<Map<String, Object>>();
            TABLES.put(name, rows);
        }
        return rows;
    }

    /** The first row of a table whose column has the value (compared as text), or null. */
    public static synchronized Map<String, Object> find(String table, String column, Object value) {
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get(column)).equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    /** A new id, unique while the server runs. */
    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** A JSON object built from name, value pairs, in order. */
    public static Map<String, Object> json(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            map.put(String.valueOf(pairs[i]), pairs[i + 1]);
        }
        return map;
    }

    /** The answer the beans read as success: result 1 and data. */
    public static Map<String, Object> ok(Object data) {
        return json("result", 1, "msg", "", "data", data);
    }

    /** The answer the beans read as failure: result 0 and a message. */
    public static Map<String, Object> fail(String msg) {
        return json("result", 0, "msg", msg);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        int status = 200;
        try {
            // Many services name the method in the query (".../im2.0?m=name.do"): it counts as the path's end.
            String method = exchange.getRequestURI().getQuery();
            method = method != null && method.startsWith("m=") ? method.substring(2).split("&")[0] : null;
            Endpoint endpoint = endpointFor(method == null ? path : path + "/" + method);
            if (endpoint == null) {
                status = 404;
                answer = ("no endpoint " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                Request request = read(exchange, path);
                Object result;
                synchronized (BackEnd.class) {
                    result = endpoint.answer(request);
                }
                if (result instanceof byte[]) {
                    // a file (photo, package): its bytes as they are
                    answer = (byte[]) result;
                } else {
                    String text = result instanceof String ? (String) result : new Gson().toJson(result);
                    answer = text.getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static Request read(HttpExchange exchange, String path) throws IOException {
        Request request = new Request(path);
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            String name = between(headers, "name=\"", "\"");
            if (name == null) {
                continue;
            }
            if (headers.contains("filename=\"")) {
                // Several files may come under one field name ("file[]"): the later ones get "#2", "#3", ...
                String key = name;
                for (int n = 2; request.files.containsKey(key); n++) {
                    key = name + "#" + n;
                }
                request.files.put(key, content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        return text.substring(from, text.indexOf(end, from));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
