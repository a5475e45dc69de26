// Stand-in for the document server: one HTTP/1.1 request and its reply on a plain or TLS socket.
// Written here (not com.sun.net.httpserver) so reply header names keep their case: the client
// compares "Content-Type" case-sensitively to find a multipart boundary.
package docserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves a single request per instance: read skips blank lines, parses the request line and
 * headers, and wraps the body in a Fixed or Chunked stream. The handler then reads that body, sets
 * reply headers, calls sendResponseHeaders and writes to the raw output, and finish drains the
 * unread body, so a keep-alive connection is positioned at the next request line.
 */
class Exchange {
    private final String method;
    private final URI uri;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, String> reply = new LinkedHashMap<>();
    private final InputStream body;
    private final OutputStream out;
    private boolean sent;
    boolean keepAlive;
    int localPort;

    private Exchange(String method, URI uri, InputStream in, OutputStream out, boolean http11) throws IOException {
        this.method = method;
        this.uri = uri;
        this.out = out;
        for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
            int c = h.indexOf(':');
            if (c > 0) headers.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
        }
        String conn = String.valueOf(header("Connection"));
        keepAlive = http11 ? !conn.equalsIgnoreCase("close") : conn.equalsIgnoreCase("keep-alive");
        if ("100-continue".equalsIgnoreCase(header("Expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
        if ("chunked".equalsIgnoreCase(header("Transfer-Encoding"))) body = new Chunked(in);
        else body = new Fixed(in, header("Content-Length") == null ? 0 : Long.parseLong(header("Content-Length")));
    }

    /** The next request on a connection, or null when the client closed it. */
    static Exchange read(InputStream in, OutputStream out) throws IOException {
        String first = line(in);
        while (first != null && first.isEmpty()) first = line(in);
        if (first == null) return null;
        String[] p = first.split(" ");
        if (p.length < 3) throw new IOException("bad request line");
        try {
            return new Exchange(p[0].toUpperCase(), new URI(clean(p[1])), in, out, p[2].endsWith("1.1"));
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Percent-encodes what a URI may not hold raw (clients build some addresses by concatenation). */
    private static String clean(String target) {
        StringBuilder b = new StringBuilder();
        for (byte x : target.getBytes(StandardCharsets.UTF_8)) {
            int c = x & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) b.append(String.format("%%%02X", c));
            else b.append((char) c);
        }
        return b.toString();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') if (c != '\r') b.append((char) c);
        return c < 0 && b.length() == 0 ? null : new String(b.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    URI getRequestURI() {
        return uri;
    }

    String getRequestMethod() {
        return method;
    }

    String header(String name) {
        return headers.get(name);
    }

    InputStream getRequestBody() {
        return body;
    }

    void setHeader(String name, String value) {
        reply.put(name, value);
    }

    /** len &lt; 0: no body. */
    void sendResponseHeaders(int status, long len) throws IOException {
        // Here a negative len and a len of 0 both give Content-Length: 0, unlike HttpExchange,
        // where 0 means a chunked body of any length; a second call also writes a second status
        // block instead of throwing IOException as HttpExchange does.
        StringBuilder b = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        for (Map.Entry<String, String> h : reply.entrySet()) b.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        if (!reply.containsKey("Content-Length")) b.append("Content-Length: ").append(Math.max(len, 0)).append("\r\n");
        b.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
        out.write(b.toString().getBytes(StandardCharsets.UTF_8));
        sent = true;
    }

    boolean sent() {
        return sent;
    }

    OutputStream getResponseBody() {
        // This is the connection's stream itself, so nothing counts writes against the declared
        // length, whereas the stream HttpExchange returns rejects bytes beyond a fixed length.
        return out;
    }

    /** Reads what the handler left of the request body, so the next request on the connection starts clean. */
    void finish() throws IOException {
        byte[] buf = new byte[8192];
        while (body.read(buf) > 0) {
            continue;
        }
        out.flush();
    }

    private static String reason(int s) {
        switch (s) {
            case 100: return "Continue";
            case 200: return "OK";
            case 206: return "Partial Content";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 416: return "Requested Range Not Satisfiable";
            case 501: return "Not Implemented";
            case 503: return "Service Unavailable";
            default: return s < 400 ? "OK" : "Error";
        }
    }

    private static class Fixed extends InputStream {
        private final InputStream in;
        private long left;

        Fixed(InputStream in, long left) {
            this.in = in;
            this.left = left;
        }

        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (left <= 0) return -1;
            int n = in.read(b, off, (int) Math.min(len, left));
            if (n < 0) throw new IOException("request body cut short");
            left -= n;
            return n;
        }
    }

    private static class Chunked extends InputStream {
        private final InputStream in;
        private long left;
        private boolean done;

        Chunked(InputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (done) return -1;
            if (left == 0) {
                String size = line(in);
                if (size != null && size.isEmpty()) size = line(in);
                left = size == null ? 0 : Long.parseLong(size.split(";")[0].trim(), 16);
                if (left == 0) {
                    for (String t; (t = line(in)) != null && !t.isEmpty(); ) {
                        continue;
                    }
                    done = true;
                    return -1;
                }
            }
            int n = in.read(b, off, (int) Math.min(len, left));
            if (n < 0) throw new IOException("request body cut short");
            left -= n;
            return n;
        }
    }
}
