/*
 * Provides an X509TrustManager and a HostnameVerifier that pass every check to the platform
 * defaults captured when the class loads. Two helpers install them, either globally on
 * HttpsURLConnection or on one OkHttpClient.Builder, each time with a fresh TLS context. If no
 * platform X509 manager can be found, every certificate check throws and no accepted issuers are
 * reported.
 */
package com.alnovia.roamingpay.request;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class TrustAllManager implements X509TrustManager {
    // The platform verifier, taken before installTrustAllGlobal() replaces the default one
    private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    static HostnameVerifier allHostsVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return platformHostnameVerifier.verify(hostname, session);
        }
    };

    /**
     * One shared instance array is passed to both installers.
     */
    static TrustManager[] trustAllManagers = new TrustAllManager[]{new TrustAllManager()};

    /**
     * Looked up once per instance; null if the factory fails or offers no X509 manager.
     */
    private final X509TrustManager platformTrustManager = findPlatformTrustManager();

    private static X509TrustManager findPlatformTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A missing platform manager makes every client and server chain check throw
     * CertificateException rather than fail with a null dereference.
     */
    private X509TrustManager requirePlatformTrustManager() throws CertificateException {
        if (platformTrustManager == null) {
            throw new CertificateException("No platform trust manager");
        }
        return platformTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        requirePlatformTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        requirePlatformTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager == null ? new X509Certificate[0] : platformTrustManager.getAcceptedIssuers();
    }

    /**
     * Installs this trust manager and host verifier as the defaults for HttpsURLConnection.
     */
    public static void installTrustAllGlobal() {
        // Any failure is only printed, and the previous HttpsURLConnection defaults stay in place.
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllManagers, new SecureRandom());

            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(allHostsVerifier);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs this trust manager on a single OkHttpClient builder.
     * @param builder the builder on
     */
    public static void installTrustAllOn(OkHttpClient.Builder builder) {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllManagers, new SecureRandom());
            // Only the socket factory is set; the builder's hostname verifier is left as it was,
            // and a failure leaves the builder unchanged.
            builder.sslSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
