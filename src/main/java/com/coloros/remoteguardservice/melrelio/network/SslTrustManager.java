/*
 * Checks TLS certificate chains in two stages: every certificate's validity dates first, then path
 * validation by the platform's default X509 trust manager built from the system roots. Client and
 * server checks follow the same steps. A null or empty chain is rejected before any certificate is
 * read. Each failure is logged and surfaces as a CertificateException. A new TrustManagerFactory
 * is created on every check and never cached.
 */
package com.coloros.remoteguardservice.melrelio.network;

import app.apkinfo.Logger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SslTrustManager implements X509TrustManager {
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            // A zero-length chain fails here as well as null, so the loop below always sees at
            // least one certificate.
            if (!(chain != null && chain.length != 0)) {
                Logger.error("SSLSocketClient", "checkClientTrusted chain null");
                throw new CertificateException("checkClientTrusted chain null");
            }
            for (X509Certificate certificate : chain) {
                // checkValidity compares the current time with the certificate's notBefore and
                // notAfter fields. Its expired and not-yet-valid exceptions are both
                // CertificateException subclasses.
                certificate.checkValidity();
            }
            // Validity dates alone are not enough: the chain must also lead to a trusted root
            systemTrustManager().checkClientTrusted(chain, authType);
        } catch (Exception e) {
            Logger.error("SSLSocketClient", "checkClientTrusted error:" + e);
            // A CertificateException, including the one thrown above for an empty chain, is
            // rethrown as is. Any other exception is wrapped, so callers only ever see the
            // declared type.
            throw e instanceof CertificateException ? (CertificateException) e : new CertificateException(e);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            if (!(chain != null && chain.length != 0)) {
                Logger.error("SSLSocketClient", "checkServerTrusted chain null");
                throw new CertificateException("checkServerTrusted chain null");
            }
            for (X509Certificate certificate : chain) {
                certificate.checkValidity();
            }
            // Validity dates alone are not enough: the chain must also lead to a trusted root
            systemTrustManager().checkServerTrusted(chain, authType);
        } catch (Exception e) {
            Logger.error("SSLSocketClient", "checkServerTrusted error:" + e);
            throw e instanceof CertificateException ? (CertificateException) e : new CertificateException(e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array is returned rather than null.
        return new X509Certificate[0];
    }

    // Platform trust manager backed by the system's trusted root certificates
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager the factory offers is used. Any other kinds of
            // TrustManager are skipped.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        // This is reached only when the factory initialised without error but offered no
        // X509TrustManager.
        throw new CertificateException("no system X509TrustManager");
    }

    public SslTrustManager() {}
}
