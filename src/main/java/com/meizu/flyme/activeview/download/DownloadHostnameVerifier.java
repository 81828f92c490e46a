package com.meizu.flyme.activeview.download;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/** Checks the host name of package downloads as the platform's default verifier does. */
public class DownloadHostnameVerifier implements HostnameVerifier {
    /**
     * The only instance, since the constructor is private.
     */
    public static final DownloadHostnameVerifier INSTANCE = new DownloadHostnameVerifier();

    private DownloadHostnameVerifier() {
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Looks up the default at each call, so a later
        // HttpsURLConnection.setDefaultHostnameVerifier is followed here too.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
