/*
 * Checks that the trust manager returned by SslUtils accepts the server's certificate from its
 * PKCS12 keystore and rejects a different certificate read from a test resource.
 */
package app.util2;

import static org.junit.Assert.assertThrows;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SslUtilsTest {

    /** The app's trust manager takes the stand-in server's certificate and refuses a stranger's of the same name. */
    @Test
    public void trustsExactlyTheShippedCertificate() throws Exception {
        X509TrustManager trustManager = SslUtils.getTrustManager(RuntimeEnvironment.getApplication());

        // The keystore file path is relative to the working directory the tests run in.
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server/server.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        X509Certificate server = (X509Certificate) keyStore.getCertificate("server");
        // Returns normally when the chain is accepted; any exception here fails the test.
        trustManager.checkServerTrusted(new X509Certificate[]{server}, "RSA");

        X509Certificate other;
        try (InputStream in = getClass().getResourceAsStream("/other_cert.pem")) {
            other = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
        // Passes only when a CertificateException, or a subclass of it, is thrown for the other
        // certificate.
        assertThrows(CertificateException.class,
                () -> trustManager.checkServerTrusted(new X509Certificate[]{other}, "RSA"));
    }
}
