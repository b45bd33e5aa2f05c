/*
 * Hostname check that hands each call to the platform's default HTTPS hostname verifier and
 * returns its verdict unchanged.
 */
package com.torsanex.helper;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class TrustAnyHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        // The default verifier is looked up on every call, so a later change to the default
        // applies here too.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
