/*
 * Blocking HTTP helpers built on HttpURLConnection. get and post never throw: they return a Result
 * with the status code, the status message and, only for a 200 response, the body text; any
 * exception becomes a Result with code -1. getAndLog and postAndLog print request and response
 * details to standard output and let IOException escape. Every call blocks the calling thread, so
 * UserInfoApiImpl runs get from an AsyncTask background thread.
 */
package cn.com.obmenix.pdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils {
    /**
     * Log tag for the warn-level status and content lines written by get and post.
     */
    private static final String TAG = HttpUtils.class.getSimpleName();

    /**
     * Percent-encodes form values and decodes logged bodies; the response readers in get and post
     * use InputStreamReader's platform default charset instead.
     */
    public static final String CHARSET_UTF8 = "UTF-8";
    /**
     * Connect and read timeouts apply separately, and the read timeout covers each blocking read,
     * so one call can take longer than 5 s in total.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 5000;

    private HttpUtils() {
    }

    /**
     * Sends a GET and prints the request headers, the status and, for 200, the response headers
     * and body; IOExceptions reach the caller.
     */
    public static void getAndLog(final String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);   // enable read from InputStream
        conn.setUseCaches(false); // disable Cache

        // Request headers are read here, before getResponseCode connects, because
        // HttpURLConnection rejects getRequestProperties once connected; a GET always logs an
        // empty request body.
        String log = "==> _get:\n==> requestHeader: " + requestHeaders(conn) + "\n"
                + "==> requestBody: " + "\n";
        int statusCode = conn.getResponseCode();
        System.out.println("==> _get: status [ " + statusCode + " " + conn.getResponseMessage() + " ] ");
        if (statusCode == HttpURLConnection.HTTP_OK) {
            conn.connect();
            InputStream is = conn.getInputStream();
            byte[] inputBytes = readAllBytes(is);
            log += "==> responseHeader: " + responseHeaders(conn) + "\n"
                    + "==> responseBody: " + bytesToString(inputBytes);
        }
        System.out.println(log);
    }

    /**
     * Performs a GET and returns a Result in every case: status and body from a reachable server,
     * or code -1 with the exception message for a malformed URL, unreachable host, timeout or read
     * error.
     */
    public static Result get(final String urlStr) {
        Result result = null;
        BufferedInputStream stream = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            // No request method is set, so the default GET is used; getResponseCode connects,
            // sends the request and waits for the status line.
            int statusCode = conn.getResponseCode();
            String statusMsg = conn.getResponseMessage();
            android.util.Log.w(TAG, "==> get: status [ " + statusCode + " " + statusMsg + " ] ");
            String content = null;
            // Only 200 counts: other statuses, including 201 or 204, keep content null, matching
            // Result.isSuccess.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                stream = new BufferedInputStream(conn.getInputStream());

                BufferedReader in = new BufferedReader(new InputStreamReader(stream));
                StringBuilder builder = new StringBuilder();
                char[] chars = new char[8192];
                int count;
                // read may fill fewer than 8192 chars, so only count chars are appended, e.g.
                // 10000 chars might arrive as 8192 then 1808; -1 ends the loop.
                while ((count = in.read(chars)) != -1) {
                    builder.append(chars, 0, count);
                }
                content = builder.toString();
            }
            android.util.Log.w(TAG, "==> get: content = " + content);
            result = Result.create(statusCode, statusMsg, content);
        } catch (Exception e) {
            e.printStackTrace();
            result = Result.createError(e.getMessage());
        } finally {
            // stream is set only on the 200 path; closing it also closes the connection input
            // stream it wraps.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Sends a form-encoded POST and prints the headers, request body, status and, for 200, the
     * response; IOExceptions reach the caller.
     */
    public static void postAndLog(final String urlStr, final Map<String, String> params) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
        conn.setReadTimeout(READ_TIMEOUT_MS);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);   // enable write to OutputStream

        // Headers are captured before getOutputStream, which connects and would make
        // getRequestProperties throw.
        String headers = requestHeaders(conn);

        OutputStream os = conn.getOutputStream();
        // getBytes uses the platform default charset; percent-encoded values are plain ASCII,
        // while keys are written as given, so callers pass form-safe keys.
        byte[] bodyBytes = buildQuery(params, CHARSET_UTF8).getBytes();
        os.write(bodyBytes);
        os.flush();
        os.close();

        String log = "==> _post:\n" +
                "==> requestHeader: " + headers + "\n" +
                "==> requestBody: " + bytesToString(bodyBytes) + "\n";

        int statusCode = conn.getResponseCode();
        System.out.println("==> _post: status [ " + statusCode + " " + conn.getResponseMessage() + " ] ");
        if (statusCode == HttpURLConnection.HTTP_OK) {
            InputStream is = conn.getInputStream();
            byte[] inputBytes = readAllBytes(is);
            log += "==> responseHeader: " + responseHeaders(conn) + "\n" +
                    "==> responseBody: " + bytesToString(inputBytes);
        }
        System.out.println(log);
    }

    /**
     * Same contract as get, but sends params as a form body: it returns content only on 200 and
     * code -1 with the exception message on any exception.
     */
    public static Result post(final String urlStr, final Map<String, String> params) {
        Result result = null;
        BufferedInputStream stream = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true); // enable write to OutputStream

            OutputStream os = conn.getOutputStream();
            byte[] bodyBytes = buildQuery(params, CHARSET_UTF8).getBytes();
            os.write(bodyBytes);
            os.flush();
            // The body is written and closed before getResponseCode, which then sends the request
            // and waits for the reply.
            os.close();

            int statusCode = conn.getResponseCode();
            String statusMsg = conn.getResponseMessage();
            android.util.Log.w(TAG, "==> post: status [ " + statusCode + " " + statusMsg + " ] ");
            String content = null;
            if (statusCode == HttpURLConnection.HTTP_OK) {
                stream = new BufferedInputStream(conn.getInputStream());

                BufferedReader in = new BufferedReader(new InputStreamReader(stream));
                StringBuilder builder = new StringBuilder();
                char[] chars = new char[8192];
                int count;
                while ((count = in.read(chars)) != -1) {
                    builder.append(chars, 0, count);
                }
                content = builder.toString();
            }
            android.util.Log.w(TAG, "==> post: content = " + content);
            result = Result.create(statusCode, statusMsg, content);
        } catch (Exception e) {
            e.printStackTrace();
            result = Result.createError(e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Joins params as key=value pairs separated by &, percent-encoding values and writing null
     * values as empty, e.g. {a="x y", b=null} gives a=x+y&b= in the map's iteration order.
     */
    private static String buildQuery(final Map<String, String> params, final String charset) {
        StringBuilder builder = new StringBuilder();
        try {
            Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> param = iter.next();
                builder.append(param.getKey()).append("=")
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), charset)).append("&");
            }
            // Drops the trailing &; for an empty map the index is -1, so the call throws and the
            // catch leaves an empty string.
            builder.deleteCharAt(builder.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * One key:value line per request property; it works only before the connection connects.
     */
    private static String requestHeaders(HttpURLConnection conn) {
        Iterator<String> iter = conn.getRequestProperties().keySet().iterator();
        StringBuilder builder = new StringBuilder();
        String key;
        while (iter.hasNext()) {
            key = iter.next();
            String value = conn.getRequestProperty(key);
            builder.append(key).append(":").append(value).append("\n");
        }
        return builder.toString();
    }

    /**
     * Lists response headers by position as key:value lines, for as many positions as the header
     * map has entries; it needs the response to have arrived.
     */
    private static String responseHeaders(HttpURLConnection conn) {
        int count = conn.getHeaderFields().size();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String headerKey = conn.getHeaderFieldKey(i);
            String headerValue = conn.getHeaderField(i);
            builder.append(headerKey).append(":").append(headerValue).append("\n");
        }
        return builder.toString();
    }

    /**
     * Decodes as UTF-8, which every Java platform must support, so the empty-string fallback is
     * only a formal catch.
     */
    private static String bytesToString(final byte[] bytes) {
        String bodyStr = "";
        try {
            bodyStr = new String(bytes, CHARSET_UTF8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bodyStr;
    }

    /**
     * Copies the stream into a byte array in 8192-byte chunks until read reports the end. It then
     * closes the output and the given stream, and returns null after an IOException.
     */
    private static byte[] readAllBytes(InputStream is) {
        byte[] result = null;
        BufferedInputStream in = new BufferedInputStream(is);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(out);
        byte[] buffer = new byte[8192];
        int byteCount;
        try {
            while ((byteCount = in.read(buffer)) > 0) {
                bos.write(buffer, 0, byteCount);
            }
            bos.flush();
            // Flushing the buffered wrapper moves the last chunk into out before toByteArray
            // copies it.
            result = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * HTTP outcome handed from get and post to callers, built by create for a response and
     * createError for a failure; Parcelable, so it can be written to and rebuilt from a Parcel.
     */
    public static class Result implements Parcelable {
        private int statusCode;
        private String statusMessage;
        private String content;

        /**
         * content is null for any non-200 status, since get and post read the body only on 200.
         */
        static Result create(int statusCode, String statusMsg, String body) {
            Result result = new Result();
            result.setStatusCode(statusCode);
            result.setStatusMessage(statusMsg);
            result.setContent(body);

            return result;
        }

        static Result createError(String errMsg) {
            Result result = new Result();
            // -1 is not an HTTP status, so isSuccess is false and content stays null;
            // UserInfoApiImpl shows this as "-1:" plus the message.
            result.setStatusCode(-1);
            result.setStatusMessage(errMsg);

            return result;
        }

        /**
         * Required by Parcelable; createFromParcel rebuilds a Result through the private Parcel
         * constructor.
         */
        public static final Creator<Result> CREATOR =
                new Creator<Result>() {
                    @Override
                    public Result createFromParcel(Parcel source) {
                        return new Result(source);
                    }

                    @Override
                    public Result[] newArray(int size) {
                        return new Result[size];
                    }
                };

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * True only for exactly 200; error Results carry -1 and fail this check.
         */
        public boolean isSuccess() {
            return statusCode == HttpURLConnection.HTTP_OK;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order (code, then message, then content) must match the read order in the
            // Parcel constructor.
            dest.writeInt(statusCode);
            dest.writeString(statusMessage);
            dest.writeString(content);
        }

        private Result(Parcel in) {
            statusCode = in.readInt();
            statusMessage = in.readString();
            content = in.readString();
        }

        public void setStatusMessage(String statusMessage) {
            this.statusMessage = statusMessage;
        }

        public String getStatusMessage() {
            return statusMessage;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        /**
         * No-argument constructor used by create and createError, which then fill the fields
         * through setters.
         */
        public Result() {
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
