/*
 * Supplies an Apache HTTP SSL socket factory: the library's default factory with its hostname
 * verifier set to the browser-compatible one.
 */
package com.lanmeto.libcommon.docapi;

import java.security.KeyStore;

import com.lanmeto.libcommon.ssl.socket.TrustAllSocketFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SslFactoryProvider {

    public static SSLSocketFactory createTrustAllFactory() {
        SSLSocketFactory factory = null;
        try {
            KeyStore tmp = KeyStore.getInstance(KeyStore.getDefaultType());
            tmp.load(null, null);
            factory = SSLSocketFactory.getSocketFactory();
            factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception igonre) {
        }

        // Null here means one of the steps above threw, because the exception is swallowed.
        return factory;
    }
}
