// Stand-in for the document server: HTTP(S) on loopback, JSON calls at /v1/<object>?method=<name>,
// file data at /oss/, thumbnails at /api/efshttp/, links at /link/, single sign-on pages at /sso/.
// Start: java -cp <classes>:<gson.jar> docserver.DocServer --port 0 [--port2 N] --data DIR --users FILE [--https]
package docserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DocServer {

    interface Api {
        Object call(Req r) throws Exception;
    }

    /** A reply that is not JSON: bytes, or a file (with HTTP range support). */
    static class Raw {
        int status = 200;
        String type = "application/octet-stream";
        byte[] bytes;
        File file;
        Map<String, String> headers = new LinkedHashMap<>();

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }

        Raw(String type, File file) {
            this.type = type;
            this.file = file;
        }
    }

    /** One call: its parameters (JSON body merged with the query) and, when signed in, its user. */
    class Req {
        Exchange ex;
        JsonObject p = new JsonObject();
        Store.User user;
        Store.Token token;
        String key;

        String s(String k) {
            JsonElement e = p.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String s(String k, String def) {
            String v = s(k);
            return v == null ? def : v;
        }

        long l(String k, long def) {
            try {
                String v = s(k);
                return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        int i(String k, int def) {
            return (int) l(k, def);
        }

        boolean b(String k, boolean def) {
            String v = s(k);
            return v == null ? def : Boolean.parseBoolean(v);
        }

        JsonObject o(String k) {
            JsonElement e = p.get(k);
            if (e != null && e.isJsonPrimitive()) e = parseOrNull(e.getAsString());
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        JsonArray a(String k) {
            JsonElement e = p.get(k);
            if (e != null && e.isJsonPrimitive()) e = parseOrNull(e.getAsString());
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        String host() {
            String h = ex.header("Host");
            if (h == null || h.isEmpty()) return "127.0.0.1";
            return h.startsWith("[") ? h.substring(0, h.indexOf(']') + 1) : h.split(":")[0];
        }

        /** scheme://host:port of this server, host as the client named it (reqhost when given). */
        String base() {
            String h = s("reqhost", "");
            return (https ? "https" : "http") + "://" + (h.isEmpty() ? host() : h) + ":" + ex.localPort;
        }
    }

    final Store store;
    final boolean https;
    private final List<ServerSocket> servers = new ArrayList<>();
    private final ExecutorService pool;
    private final Set<Socket> sockets = Collections.synchronizedSet(new HashSet<>());
    final Map<String, Api> apis = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    final TransferApi transfer;
    final ShareApi share;
    final AuthApi auth;

    private DocServer(int[] ports, File data, File users, boolean https) throws Exception {
        data.mkdirs();
        this.store = new Store(data, users);
        this.https = https;
        SSLContext tls = https ? selfSigned(new File(data, "server-cert.pem")) : null;
        for (int port : ports) {
            servers.add(tls != null ? tls.getServerSocketFactory().createServerSocket(port, 64, InetAddress.getLoopbackAddress())
                    : new ServerSocket(port, 64, InetAddress.getLoopbackAddress()));
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "docserver");
            t.setDaemon(true);
            return t;
        });
        auth = new AuthApi(this);
        new DocApi(this);
        transfer = new TransferApi(this);
        share = new ShareApi(this);
        for (ServerSocket server : servers) {
            pool.execute(() -> {
                while (!server.isClosed()) {
                    try {
                        Socket c = server.accept();
                        pool.execute(() -> serve(c));
                    } catch (IOException e) {
                        if (!server.isClosed()) e.printStackTrace();
                    }
                }
            });
        }
    }

    private void serve(Socket c) {
        sockets.add(c);
        try {
            c.setSoTimeout(120000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = new BufferedOutputStream(c.getOutputStream());
            for (Exchange ex; (ex = Exchange.read(in, out)) != null; ) {
                ex.localPort = c.getLocalPort();
                handle(ex);
                ex.finish();
                if (!ex.keepAlive) break;
            }
        } catch (IOException ignored) {
        } finally {
            sockets.remove(c);
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Starts a plain HTTP server on 127.0.0.1 (port 0 picks a free one). */
    public static DocServer start(int port, File dataDir, File usersFile) throws Exception {
        return new DocServer(new int[]{port}, dataDir, usersFile, false);
    }

    /** Same, over HTTPS with a certificate made at start (written to dataDir/server-cert.pem). */
    public static DocServer start(int port, File dataDir, File usersFile, boolean https) throws Exception {
        return new DocServer(new int[]{port}, dataDir, usersFile, https);
    }

    /**
     * Listens on two ports (the client's application and data service ports, e.g. 9998 and 9123,
     * the pair for which the client's server setting picks plain HTTP); both serve every call.
     */
    public static DocServer start(int appPort, int dataPort, File dataDir, File usersFile, boolean https) throws Exception {
        return new DocServer(new int[]{appPort, dataPort}, dataDir, usersFile, https);
    }

    /** The (first) port: the client's "eacp" setting. */
    public int port() {
        return servers.get(0).getLocalPort();
    }

    /** The second port, or the first when there is one: the client's "efast" setting. */
    public int dataPort() {
        return servers.get(servers.size() - 1).getLocalPort();
    }

    public boolean isHttps() {
        return https;
    }

    public File dataDir() {
        return store.dir;
    }

    /** Marks a device (the udid it sent at sign-in) to be erased: its requests then get 401010. */
    public void eraseDevice(String udid) throws IOException {
        synchronized (store) {
            store.st.erase.put(udid, true);
            store.save();
        }
    }

    public void stop() {
        for (ServerSocket server : servers) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }
        synchronized (sockets) {
            for (Socket c : sockets) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
        pool.shutdownNow();
        synchronized (store) {
            try {
                store.save();
            } catch (IOException ignored) {
            }
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 0, port2 = -1;
        File data = new File("docserver-data"), users = new File("users.txt");
        boolean tls = false;
        for (int i = 0; i < args.length; i++) {
            if ("--port".equals(args[i])) port = Integer.parseInt(args[++i]);
            else if ("--port2".equals(args[i])) port2 = Integer.parseInt(args[++i]);
            else if ("--data".equals(args[i])) data = new File(args[++i]);
            else if ("--users".equals(args[i])) users = new File(args[++i]);
            else if ("--https".equals(args[i])) tls = true;
        }
        DocServer s = port2 < 0 ? start(port, data, users, tls) : start(port, port2, data, users, tls);
        System.out.println("document server stand-in listening on " + (tls ? "https" : "http") + "://127.0.0.1:" + s.port()
                + (port2 < 0 ? "" : " and :" + s.dataPort()) + " (data " + data.getAbsolutePath() + ")");
        Thread.sleep(Long.MAX_VALUE);
    }

    // ---- dispatch -------------------------------------------------------------------------------

    void on(String key, boolean needsToken, Api api) {
        apis.put(key, api);
        if (!needsToken) open.add(key);
    }

    private void handle(Exchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/v1/")) v1(ex, path.substring(4));
            else if (path.startsWith("/oss/")) transfer.data(ex);
            else if (path.startsWith("/api/efshttp/") || path.equals("/file/getfile")) v1(ex, "efshttp");
            else if (path.startsWith("/link/")) share.openLink(ex);
            else if (path.startsWith("/sso/")) auth.sso(ex);
            else throw new ApiError(501002, "URI error or interface not supported");
        } catch (ApiError e) {
            if (ex.sent()) throw new IOException(e);
            send(ex, e);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.sent()) throw new IOException(e);
            send(ex, new ApiError(500000, "internal error: " + e));
        }
    }

    private void v1(Exchange ex, String rest) throws Exception {
        int cut = rest.length();
        for (char c : new char[]{'&', '/', '?'}) if (rest.indexOf(c) >= 0) cut = Math.min(cut, rest.indexOf(c));
        Req r = new Req();
        r.ex = ex;
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String ctype = String.valueOf(ex.header("Content-Type"));
        JsonElement b = parseOrNull(body);
        boolean form = (b == null || !b.isJsonObject()) && ctype.contains("x-www-form-urlencoded");
        if (b != null && b.isJsonObject()) r.p = b.getAsJsonObject();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery(), false);
        if (cut < rest.length()) q.putAll(query(rest.substring(cut + 1), false));
        if (form) q.putAll(query(body, true));
        for (Map.Entry<String, String> e : q.entrySet()) if (!r.p.has(e.getKey())) r.p.addProperty(e.getKey(), e.getValue());
        String object = rest.substring(0, cut), method = q.get("method");
        if ("efshttp".equals(object)) object = "file";
        if (ex.getRequestURI().getRawPath().equals("/file/getfile")) method = "getfile";
        r.key = method == null ? object : object + "." + method;
        Api api = apis.get(r.key);
        if (api == null) throw new ApiError(501002, "URI error or interface not supported: " + r.key);
        Object out;
        synchronized (store) {
            if (!open.contains(r.key)) authenticate(r);
            out = api.call(r);
            store.save();
        }
        if (out instanceof Raw) sendRaw(ex, (Raw) out);
        else send(ex, 200, out == null ? new JsonObject() : (JsonElement) out);
    }

    private void authenticate(Req r) {
        String tokenid = r.s("tokenid");
        Store.Token t = tokenid == null ? null : store.st.tokens.get(tokenid);
        if (t == null || t.expires < System.currentTimeMillis()) throw new ApiError(401001, "invalid or expired token");
        String uid = r.s("userid");
        if (uid != null && !uid.isEmpty() && !uid.equals(t.uid) && !r.key.startsWith("perm1.check")) {
            throw new ApiError(401001, "token does not belong to this user");
        }
        r.user = store.st.users.get(t.uid);
        r.token = t;
        if (r.user == null) throw new ApiError(401001, "invalid account");
        if (t.udid != null && Boolean.TRUE.equals(store.st.erase.get(t.udid)) && !"device.onerasesuc".equals(r.key)) {
            throw new ApiError(401010, "this device has been erased");
        }
    }

    // ---- replies --------------------------------------------------------------------------------

    static void send(Exchange ex, ApiError e) throws IOException {
        int status = e.code / 1000;
        send(ex, status >= 400 && status < 600 ? status : 500, e.body());
    }

    static void send(Exchange ex, int status, JsonElement body) throws IOException {
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.setHeader("Content-Type", "application/json; charset=utf-8");
        if (ex.header("Origin") != null) ex.setHeader("Access-Control-Allow-Origin", "*"); // a page's call (file://)
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }

    static void sendRaw(Exchange ex, Raw raw) throws IOException {
        ex.setHeader("Content-Type", raw.type);
        for (Map.Entry<String, String> h : raw.headers.entrySet()) ex.setHeader(h.getKey(), h.getValue());
        if (raw.file == null) {
            ex.sendResponseHeaders(raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
            ex.getResponseBody().write(raw.bytes);
            return;
        }
        long size = raw.file.length(), from = 0, to = size - 1;
        String range = ex.header("Range");
        int status = 200;
        ex.setHeader("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] ft = range.substring(6).split("-", -1);
            from = ft[0].isEmpty() ? Math.max(0, size - Long.parseLong(ft[1])) : Long.parseLong(ft[0]);
            if (!ft[0].isEmpty() && ft.length > 1 && !ft[1].isEmpty()) to = Math.min(to, Long.parseLong(ft[1]));
            if (from >= size) {
                ex.setHeader("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.setHeader("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        long len = to - from + 1;
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.setHeader("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, len == 0 ? -1 : len);
        try (RandomAccessFile f = new RandomAccessFile(raw.file, "r")) {
            f.seek(from);
            byte[] buf = new byte[65536];
            OutputStream out = ex.getResponseBody();
            while (len > 0) {
                int n = f.read(buf, 0, (int) Math.min(buf.length, len));
                if (n < 0) break;
                out.write(buf, 0, n);
                len -= n;
            }
        }
    }

    // ---- small helpers --------------------------------------------------------------------------

    static JsonElement parseOrNull(String s) {
        try {
            String t = s == null ? "" : s.trim();
            return t.startsWith("{") || t.startsWith("[") ? new JsonParser().parse(t) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Map<String, String> query(String raw, boolean plusIsSpace) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(plusIsSpace ? kv.substring(eq + 1) : kv.substring(eq + 1).replace("+", "%2B"), "UTF-8");
                if (!k.isEmpty()) q.put(k, v);
            } catch (IllegalArgumentException | IOException e) {
                q.put(kv.substring(0, Math.max(eq, 0)), eq < 0 ? "" : kv.substring(eq + 1));
            }
        }
        return q;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toByteArray();
    }

    static long copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[65536];
        long total = 0;
        for (int n; (n = in.read(buf)) > 0; total += n) out.write(buf, 0, n);
        return total;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v == null ? null
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    void outbox(String to, String text) throws IOException {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + to + "\t" + text + "\n";
        Files.write(new File(store.dir, "outbox.txt").toPath(), line.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    // ---- self-signed certificate (DER written by hand, no keytool) --------------------------------

    static SSLContext selfSigned(File pem) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        KeyPair kp = g.generateKeyPair();
        byte[] algo = der(0x30, der(0x06, new byte[]{0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 11}), new byte[]{5, 0});
        byte[] name = der(0x30, der(0x31, der(0x30, der(0x06, new byte[]{0x55, 4, 3}), der(0x0c, "127.0.0.1".getBytes(StandardCharsets.US_ASCII)))));
        SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long t = System.currentTimeMillis();
        byte[] validity = der(0x30, der(0x17, utc.format(new Date(t - 86400000L)).getBytes(StandardCharsets.US_ASCII)),
                der(0x17, utc.format(new Date(t + 3650L * 86400000L)).getBytes(StandardCharsets.US_ASCII)));
        byte[] san = der(0x30, der(0x06, new byte[]{0x55, 29, 17}), der(0x04, der(0x30, der(0x87, new byte[]{127, 0, 0, 1}),
                der(0x82, "localhost".getBytes(StandardCharsets.US_ASCII)))));
        byte[] tbs = der(0x30, der(0xa0, der(0x02, new byte[]{2})), der(0x02, BigInteger.valueOf(t).toByteArray()), algo, name,
                validity, name, kp.getPublic().getEncoded(), der(0xa3, der(0x30, san)));
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(kp.getPrivate());
        sig.update(tbs);
        byte[] s = sig.sign(), bits = new byte[s.length + 1];
        System.arraycopy(s, 0, bits, 1, s.length);
        byte[] certDer = der(0x30, tbs, algo, der(0x03, bits));
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certDer));
        try (FileOutputStream out = new FileOutputStream(pem)) {
            out.write(("-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(certDer)
                    + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
        }
        char[] pw = "docserver".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        ks.setKeyEntry("server", kp.getPrivate(), pw, new Certificate[]{cert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) body.write(p, 0, p.length);
        int n = body.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (n < 128) {
            out.write(n);
        } else {
            byte[] len = BigInteger.valueOf(n).toByteArray();
            int off = len[0] == 0 ? 1 : 0;
            out.write(0x80 | (len.length - off));
            out.write(len, off, len.length - off);
        }
        out.write(body.toByteArray(), 0, n);
        return out.toByteArray();
    }
}
