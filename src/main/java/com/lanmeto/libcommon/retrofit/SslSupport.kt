/*
 * Supplies an OkHttp client with TLS settings built from platform defaults: the default
 * X509TrustManager, an SSLSocketFactory from a TLS context set up with that same manager, and the
 * default hostname verifier. Both lazy values are built once, on first access, and shared after
 * that.
 */
package com.lanmeto.libcommon.retrofit

import java.security.KeyStore
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * OkHttp 的 SSL 配置：平台默认信任的证书
 */
object SslSupport {

    object SslHelper {
        private val trustManager: X509TrustManager by lazy {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // A null KeyStore makes the factory load the system's installed CA certificates.
            factory.init(null as KeyStore?)
            factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        }

        private val sslSocketFactory: SSLSocketFactory by lazy {
            val context = SSLContext.getInstance("TLS")
            context.init(null, arrayOf(trustManager), null)
            context.socketFactory
        }

        @JvmStatic
        fun trustManager(): X509TrustManager = trustManager

        @JvmStatic
        fun sslSocketFactory(): SSLSocketFactory = sslSocketFactory

        @JvmStatic
        fun hostnameVerifier(): HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
    }
}
