/*
 * Builds TLS sockets that accept only chains ending at the X.509 certificate shipped in res/raw.
 * getTrustManager parses that certificate, makes it the single entry of an empty in-memory key
 * store and returns the X509 trust manager built on that store. getSocketFactory puts this manager
 * into a TLS context and turns any checked failure into an IllegalStateException.
 */
package app.util2;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import valvotec.mepsanwflow.R;

/**
 * TLS that trusts exactly the server certificate the app ships (res/raw/server_cert) and refuses
 * every other one.
 */
public final class SslUtils {

    private SslUtils() {
    }

    public static X509TrustManager getTrustManager(Context context) throws GeneralSecurityException, IOException {
        Certificate certificate;
        try (InputStream in = context.getResources().openRawResource(R.raw.server_cert)) {
            certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) creates an empty store; a store that has not been loaded refuses
        // setCertificateEntry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("server", certificate);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        // The factory returns an array of managers; the first X509 one is used.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) return (X509TrustManager) manager;
        }
        throw new GeneralSecurityException("no X509TrustManager");
    }

    public static SSLSocketFactory getSocketFactory(Context context) {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean the client offers no certificate of its own, and null
            // randomness uses the default source.
            sslContext.init(null, new TrustManager[]{getTrustManager(context)}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("The shipped server certificate can't be read", e);
        }
    }
}
