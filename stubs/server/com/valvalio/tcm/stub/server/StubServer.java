/*
 * Stand-in for the app's backend server (the clinic platform is not rebuilt). JDK only
 * (com.sun.net.httpserver), so it runs in-process in tests and in the start, and alone with
 * `java StubServer <port> <data folder>`.
 *
 * - Path /x/y.md answers with the file <data>/x/y.md.json (the whole reply
 *   {"success":..,"msg":..,"total":..,"data":..}); with no file it answers
 *   {"success":true,"msg":"","total":0,"data":null}. Repeated slashes count as one.
 * - /auth/login.md checks mobile and password against <data>/accounts.json
 *   ([{"mobile":..,"password":..,"doctor":{..}}]) and, on a match, sets a session cookie.
 * - Any other path is served as a file from the data folder (404 when missing).
 * - Parameters come from the query string and from form-urlencoded or multipart bodies;
 *   multipart file parts are saved under <data>/uploads/.
 * - Each request is logged on one line to stdout and kept in memory for tests.
 *
 * The JDK's HttpServer refuses a request target that starts with "//" (the app's BASE_URL ends
 * in "/" and callers add "/path"), so the port the app talks to is a small front that collapses
 * those leading slashes, asks for Connection: close, and passes the bytes on to the HttpServer
 * on a second loopback port.
 */
package com.valvalio.tcm.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

    /** The reply to an .md path that has no file. */
    public static final String DEFAULT_REPLY = "{\"success\":true,\"msg\":\"\",\"total\":0,\"data\":null}";
    /** The message of a failed login. */
    public static final String LOGIN_FAILED = "手机号或密码错误";

    private static final String LOGIN_PATH = "/auth/login.md";
    private static final String JSON_TYPE = "application/json;charset=UTF-8";

    /** One request as the server saw it. */
    public static class Request {
        private final String method;
        private final String path;
        private final Map<String, List<String>> params;
        private final Map<String, Long> files;

        Request(String method, String path, Map<String, List<String>> params, Map<String, Long> files) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.files = Collections.unmodifiableMap(files);
        }

        public String getMethod() {
            return method;
        }

        /** The path with repeated slashes collapsed, without the query string. */
        public String getPath() {
            return path;
        }

        /** Every parameter (query string and body), in arrival order, by name. */
        public Map<String, List<String>> getParams() {
            return params;
        }

        /** The first value of a parameter, or null. */
        public String getParam(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** Every value of a parameter (empty when absent). */
        public List<String> getParams(String name) {
            List<String> values = params.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        /** File parts: part name to size in bytes. */
        public Map<String, Long> getFiles() {
            return files;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(method).append(' ').append(path);
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                for (String v : e.getValue()) {
                    sb.append(' ').append(e.getKey()).append('=').append(v);
                }
            }
            for (Map.Entry<String, Long> e : files.entrySet()) {
                sb.append(' ').append(e.getKey()).append("=<file ").append(e.getValue()).append(" bytes>");
            }
            return sb.toString();
        }
    }

    private final File dataDir;
    private final ServerSocket front;
    private final HttpServer server;
    private final ExecutorService executor;
    private final List<Request> requests = new ArrayList<Request>();
    private final SecureRandom random = new SecureRandom();

    /**
     * Binds 127.0.0.1:port (0 = any free port) and serves from dataDir. Call start() to answer.
     */
    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir.getAbsoluteFile();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain;charset=UTF-8",
                            String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public StubServer start() {
        server.start();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
        return this;
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return front.getLocalPort();
    }

    public File getDataDir() {
        return dataDir;
    }

    /** A copy of the requests seen so far, oldest first. */
    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    public void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    // ---------------------------------------------------------------- front

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                final Socket client = front.accept();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        relay(client);
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Passes one request on to the HttpServer, with its leading slashes collapsed. */
    private void relay(Socket client) {
        Socket inner = null;
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            int matched = 0;
            // Reads the request line and headers, up to the blank line.
            while (matched < 4 && (b = in.read()) >= 0) {
                head.write(b);
                matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            if (matched < 4) {
                return;
            }
            String[] lines = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n");
            StringBuilder out = new StringBuilder();
            String[] first = lines[0].split(" ", 3);
            if (first.length == 3 && first[1].startsWith("//")) {
                first[1] = first[1].replaceFirst("^/+", "/");
            }
            out.append(first.length == 3 ? first[0] + " " + first[1] + " " + first[2] : lines[0]).append("\r\n");
            for (int k = 1; k < lines.length; k++) {
                if (!lines[k].isEmpty() && !lines[k].toLowerCase().startsWith("connection:")) {
                    out.append(lines[k]).append("\r\n");
                }
            }
            out.append("Connection: close\r\n\r\n");
            inner = new Socket("127.0.0.1", server.getAddress().getPort());
            final OutputStream innerOut = inner.getOutputStream();
            innerOut.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            innerOut.flush();
            final InputStream clientIn = in;
            // The body (if any) goes on as it comes; the answer comes back until the HttpServer
            // closes the connection.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    copy(clientIn, innerOut);
                }
            });
            copy(inner.getInputStream(), client.getOutputStream());
        } catch (IOException e) {
            // the client or the server went away
        } finally {
            closeQuietly(inner);
            closeQuietly(client);
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // one side closed
        }
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    // ---------------------------------------------------------------- answering

    private void answer(HttpExchange exchange) throws IOException {
        // The request URI is kept as sent: a path like "//auth/login.md" would otherwise be read
        // as an authority ("auth") plus a path.
        String raw = exchange.getRequestURI().toString();
        String rawQuery = null;
        int q = raw.indexOf('?');
        if (q >= 0) {
            rawQuery = raw.substring(q + 1);
            raw = raw.substring(0, q);
        }
        int hash = raw.indexOf('#');
        if (hash >= 0) {
            raw = raw.substring(0, hash);
        }
        String path = normalize(URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8"));

        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        Map<String, Long> files = new LinkedHashMap<String, Long>();
        if (rawQuery != null) {
            parseForm(rawQuery, params);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && body.length > 0) {
            String lower = contentType.toLowerCase();
            if (lower.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            } else if (lower.startsWith("multipart/form-data")) {
                parseMultipart(body, boundaryOf(contentType), params, files);
            }
        }

        Request request = new Request(exchange.getRequestMethod(), path, params, files);
        System.out.println("[stub-server] " + request);
        synchronized (requests) {
            requests.add(request);
        }

        if (path.equals(LOGIN_PATH)) {
            login(exchange, request);
        } else if (path.endsWith(".md")) {
            File reply = fileFor(path + ".json");
            byte[] bytes = reply != null && reply.isFile()
                    ? Files.readAllBytes(reply.toPath())
                    : DEFAULT_REPLY.getBytes(StandardCharsets.UTF_8);
            send(exchange, 200, JSON_TYPE, bytes);
        } else {
            File file = fileFor(path);
            if (file != null && file.isFile()) {
                send(exchange, 200, typeOf(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain;charset=UTF-8",
                        ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    /** Checks mobile and password against accounts.json and answers with the doctor. */
    private void login(HttpExchange exchange, Request request) throws IOException {
        String mobile = request.getParam("mobile");
        String password = request.getParam("password");
        Object doctor = null;
        boolean found = false;
        File accounts = new File(dataDir, "accounts.json");
        if (mobile != null && password != null && accounts.isFile()) {
            Object list = new JsonReader(new String(Files.readAllBytes(accounts.toPath()),
                    StandardCharsets.UTF_8)).read();
            if (list instanceof List) {
                for (Object item : (List<?>) list) {
                    if (item instanceof Map) {
                        Map<?, ?> account = (Map<?, ?>) item;
                        if (mobile.equals(account.get("mobile")) && password.equals(account.get("password"))) {
                            doctor = account.get("doctor");
                            found = true;
                            break;
                        }
                    }
                }
            }
        }
        String reply;
        if (found) {
            byte[] id = new byte[16];
            random.nextBytes(id);
            StringBuilder session = new StringBuilder();
            for (byte b : id) {
                session.append(String.format("%02X", b));
            }
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
            reply = "{\"success\":true,\"msg\":\"\",\"total\":0,\"data\":" + JsonReader.write(doctor) + "}";
        } else {
            reply = "{\"success\":false,\"msg\":" + JsonReader.write(LOGIN_FAILED) + ",\"total\":0,\"data\":null}";
        }
        send(exchange, 200, JSON_TYPE, reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // The front closes every connection after one answer.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }

    /** The file under the data folder for a path, or null when the path leaves the folder. */
    private File fileFor(String path) throws IOException {
        File file = new File(dataDir, path.substring(1)).getCanonicalFile();
        return file.toPath().startsWith(dataDir.getCanonicalFile().toPath()) ? file : null;
    }

    private static String typeOf(String name) {
        if (name.endsWith(".json")) {
            return JSON_TYPE;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        return type != null ? type : "application/octet-stream";
    }

    /** Collapses repeated slashes and makes sure the path starts with one. */
    static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        return p.startsWith("/") ? p : "/" + p;
    }

    // ---------------------------------------------------------------- bodies

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void add(Map<String, List<String>> params, String name, String value) {
        List<String> values = params.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            params.put(name, values);
        }
        values.add(value);
    }

    private static void parseForm(String text, Map<String, List<String>> params) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            add(params, URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String boundaryOf(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                return unquote(p.substring("boundary=".length()));
            }
        }
        return null;
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    /** Reads text parts into params and saves file parts under <data>/uploads/. */
    private void parseMultipart(byte[] body, String boundary, Map<String, List<String>> params,
            Map<String, Long> files) throws IOException {
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" after the delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            // The part ends before the CRLF that precedes the next delimiter.
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            } else if (end >= 1 && body[end - 1] == '\n') {
                end -= 1;
            }
            readPart(body, start, end, params, files);
            pos = next;
        }
    }

    private void readPart(byte[] body, int start, int end, Map<String, List<String>> params,
            Map<String, Long> files) throws IOException {
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int headerEnd = indexOf(body, blank, start);
        int contentStart;
        if (headerEnd < 0 || headerEnd > end) {
            blank = "\n\n".getBytes(StandardCharsets.ISO_8859_1);
            headerEnd = indexOf(body, blank, start);
            if (headerEnd < 0 || headerEnd > end) {
                return;
            }
        }
        contentStart = headerEnd + blank.length;
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null;
        String filename = null;
        for (String line : headers.split("\r?\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                for (String item : line.substring(line.indexOf(':') + 1).split(";")) {
                    String it = item.trim();
                    if (it.startsWith("name=")) {
                        name = unquote(it.substring(5));
                    } else if (it.startsWith("filename=")) {
                        filename = unquote(it.substring(9));
                    }
                }
            }
        }
        if (name == null) {
            return;
        }
        int length = Math.max(0, end - contentStart);
        if (filename == null) {
            add(params, name, new String(body, contentStart, length, StandardCharsets.UTF_8));
        } else {
            // Only the base name is kept, so a part cannot write outside uploads/.
            String base = new File(filename.replace('\\', '/')).getName();
            if (base.isEmpty()) {
                base = name;
            }
            File dir = new File(dataDir, "uploads");
            dir.mkdirs();
            OutputStream out = Files.newOutputStream(new File(dir, base).toPath());
            try {
                out.write(body, contentStart, length);
            } finally {
                out.close();
            }
            files.put(name, (long) length);
        }
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') {
            i++;
        }
        if (i < b.length && b[i] == '\n') {
            i++;
        }
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON

    /**
     * A small JSON reader (objects as maps, arrays as lists, numbers as BigDecimal) and writer,
     * enough for accounts.json.
     */
    static class JsonReader {
        private final String s;
        private int i;

        JsonReader(String s) {
            this.s = s;
        }

        Object read() {
            Object v = value();
            space();
            if (i < s.length()) {
                throw error("text after the value");
            }
            return v;
        }

        private Object value() {
            space();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                space();
                if (peek('}')) {
                    return map;
                }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    map.put(key, value());
                    space();
                } while (peek(','));
                expect('}');
                return map;
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<Object>();
                space();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            if (start == i) {
                throw error("unexpected character '" + c + "'");
            }
            return new BigDecimal(s.substring(start, i));
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (i >= s.length()) {
                    throw error("unterminated string");
                }
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + i);
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb);
            return sb.toString();
        }

        private static void write(Object v, StringBuilder sb) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (v instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(o, sb);
                }
                sb.append(']');
            } else if (v instanceof String) {
                String str = (String) v;
                sb.append('"');
                for (int k = 0; k < str.length(); k++) {
                    char c = str.charAt(k);
                    if (c == '"' || c == '\\') {
                        sb.append('\\').append(c);
                    } else if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                }
                sb.append('"');
            } else {
                sb.append(v);
            }
        }
    }

    // ---------------------------------------------------------------- alone

    /** Runs alone: java StubServer [port] [data folder]; defaults 0 and stubs/server/data. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        StubServer server = new StubServer(port, data).start();
        System.out.println("[stub-server] listening on http://127.0.0.1:" + server.getPort()
                + "/ serving " + server.getDataDir());
        // The handler threads are daemons; keep the JVM alive until it is killed.
        Thread.currentThread().join();
    }
}
