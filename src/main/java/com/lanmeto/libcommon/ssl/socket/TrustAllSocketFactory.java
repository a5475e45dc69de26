/*
 * Apache SSLSocketFactory subclass whose layered sockets come from its own TLS context, which uses
 * the platform default trust managers. After the handshake it checks the host with the inherited
 * hostname verifier. The keystore passed in goes only to the superclass.
 */
package com.lanmeto.libcommon.ssl.socket;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {

    /**
     * Field initializers run before the constructor body, so getInstance can throw the
     * NoSuchAlgorithmException that the constructor declares.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initializing with a null KeyStore makes the factory use the platform's default trust
        // store.
        tmf.init((KeyStore) null);

        // With no key managers, no client certificate is offered; a null random uses the default
        // source.
        sslContext.init(null, tmf.getTrustManagers(), null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // A host mismatch makes verify throw an SSLException, an IOException, which propagates to
        // the caller.
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket, and no hostname check is done on this path.
        return sslContext.getSocketFactory().createSocket();
    }
}
