// Stand-in for xUtils 2 (com.lidroid.xutils): HTTP client that hands each request on to OkHttp, on its own thread pool.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpUtils {
    private static final OkHttpClient BASE = new OkHttpClient();

    /**
     * Each HttpUtils here has its own three-thread pool. In xUtils 2 the request executor is
     * static, so configRequestThreadPoolSize there resizes one pool that every instance shares.
     */
    private final ThreadPoolExecutor pool =
            new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private int connTimeout;
    private int soTimeout;
    private org.apache.http.conn.ssl.SSLSocketFactory sslSocketFactory;
    private OkHttpClient client;

    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
        this.soTimeout = connTimeout;
        pool.allowCoreThreadTimeOut(true);
    }

    public HttpUtils configTimeout(int timeout) {
        connTimeout = timeout;
        client = null;
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        soTimeout = timeout;
        client = null;
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int size) {
        if (size > pool.getMaximumPoolSize()) {
            pool.setMaximumPoolSize(size);
            pool.setCorePoolSize(size);
        } else {
            pool.setCorePoolSize(size);
            pool.setMaximumPoolSize(size);
        }
        return this;
    }

    /** The factory's own trust and host name checks decide each TLS connection; null keeps the default. */
    public HttpUtils configSSLSocketFactory(org.apache.http.conn.ssl.SSLSocketFactory factory) {
        sslSocketFactory = factory;
        client = null;
        return this;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
        // No response cache is kept here, so every GET goes to the network. The xUtils 2 HttpUtils
        // can answer GETs from its in-memory HttpCache instead.
        HttpHandler<T> handler = new HttpHandler<T>(client(), method, url, params, null, false, callBack);
        pool.execute(handler);
        return handler;
    }

    /** Runs on the calling thread; the caller reads and closes the returned stream. */
    public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
        return new HttpHandler<Void>(client(), method, url, params, null, false, null).sendSync();
    }

    public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
        return download(HttpMethod.GET, url, target, null, autoResume, false, callBack);
    }

    /** autoResume continues a partly written target with a Range request; autoRename is not supported. */
    public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
                                      boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(client(), method, url, params, new File(target), autoResume, callBack);
        pool.execute(handler);
        return handler;
    }

    private synchronized OkHttpClient client() {
        if (client == null) {
            OkHttpClient.Builder b = BASE.newBuilder()
                    .connectTimeout(connTimeout, TimeUnit.MILLISECONDS)
                    .readTimeout(soTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(soTimeout, TimeUnit.MILLISECONDS);
            if (sslSocketFactory != null) {
                try {
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    tmf.init((KeyStore) null);
                    b.sslSocketFactory(new LayeredFactory(sslSocketFactory), (X509TrustManager) tmf.getTrustManagers()[0]);
                    // the configured factory has already checked the host name while layering the socket
                    b.hostnameVerifier((host, session) -> true);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            client = b.build();
        }
        return client;
    }

    /** Lets OkHttp layer TLS through the caller's Apache-style socket factory. */
    private static class LayeredFactory extends javax.net.ssl.SSLSocketFactory {
        private final org.apache.http.conn.ssl.SSLSocketFactory factory;
        private final javax.net.ssl.SSLSocketFactory plain =
                (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();

        LayeredFactory(org.apache.http.conn.ssl.SSLSocketFactory factory) {
            this.factory = factory;
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return factory.createSocket(s, host, port, autoClose);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return createSocket(new Socket(host, port), host, port, true);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
            return createSocket(new Socket(host, port, local, localPort), host, port, true);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return createSocket(new Socket(host, port), host.getHostName(), port, true);
        }

        @Override
        public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException {
            return createSocket(new Socket(host, port, local, localPort), host.getHostName(), port, true);
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return plain.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return plain.getSupportedCipherSuites();
        }
    }
}
