/*
 * Image downloader that opens HTTP(S) connections itself, using the base loader's timeouts, and
 * buffers each stream in 32 KB. For HTTPS it installs a socket factory built on
 * LenientTrustManager, plus a hostname check that prefers the Host header. The trust manager
 * accepts a server chain only if the chain's last certificate verifies against a system-trusted
 * issuer key and the whole chain then passes the default system trust manager.
 */
package app.floatball;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslImageDownloader extends BaseImageDownloader {
    public SSLSocketFactory sslSocketFactory;

    public SslImageDownloader(Context context) {
        super(context);
        // If context creation failed, sc is null and this call throws, so construction fails.
        sslSocketFactory = createSslContext().getSocketFactory();
    }

    public SSLContext createSslContext() {
        // Checked errors from getInstance or init are printed and leave sc null; the outer catch
        // silently absorbs anything else.
        SSLContext sc = null;
        try {
            TrustManager[] trustAllCerts = new TrustManager[] { new LenientTrustManager() };

            try {
                sc = SSLContext.getInstance("SSL");
                sc.init(null, trustAllCerts, null);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }

        return sc;
    }

    @Override
    public InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        URL url = null;

        // A malformed URI is rethrown unchanged, and since it is an IOException subclass it
        // reaches the loader as a download failure.
        try {
            url = new URL(imageUri);
        }catch (MalformedURLException e) {
            throw e;
        }

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);

        // Plain HTTP connections keep their default settings; only HTTPS gets the custom factory
        // and verifier.
        if (conn instanceof HttpsURLConnection) {
            HttpsURLConnection sslCon = (HttpsURLConnection) conn;
            sslCon.setSSLSocketFactory(sslSocketFactory);
            sslCon.setHostnameVerifier(new HostHeaderVerifier(sslCon));
        }

        // Reads through a 32768-byte buffer.
        return new BufferedInputStream(conn.getInputStream(), 32768);
    }

    public class LenientTrustManager implements TrustManager, X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());

                // A null KeyStore makes the factory use the platform's default trust store.
                factory.init((KeyStore) null);

                TrustManager[] trustManagers = factory.getTrustManagers();
                X509TrustManager origTrustManager = (X509TrustManager) trustManagers[0];
                X509Certificate[] issuers = origTrustManager.getAcceptedIssuers();

                if (certs == null) return;

                // The last certificate of the chain must be signed by a trusted issuer
                X509Certificate subject = (certs[certs.length - 1]);
                // Set on the first trusted issuer whose public key verifies the last certificate's
                // signature; an issuer that fails verification is simply skipped.
                boolean foundMatch = false;

                for (X509Certificate issuer : issuers) {
                    try {
                        subject.verify(issuer.getPublicKey());
                        foundMatch = true;
                        break;
                    } catch (Exception ignored) {
                    }
                }

                if (foundMatch == false) {
                    throw (new CertificateException("error in validating certificate"));
                }

                // The whole chain must also pass the system's validation
                origTrustManager.checkServerTrusted(certs, authType);
            } catch (NoSuchAlgorithmException|KeyStoreException e) {
                e.printStackTrace();
                // Factory lookup errors are wrapped as CertificateException, so the handshake
                // fails instead of proceeding.
                throw new CertificateException(e);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    public class HostHeaderVerifier implements HostnameVerifier {
        public HttpsURLConnection conn;

        public HostHeaderVerifier(HttpsURLConnection connection) {
            conn = connection;
        }

        @Override
        public boolean verify(String paramString, SSLSession paramSSLSession) {
            // An explicit Host header takes precedence over the URL host, so a request to an
            // address with Host set is checked against that name by the default verifier.
            String host = conn.getRequestProperty("Host");
            if (host == null)
                host = conn.getURL().getHost();
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, paramSSLSession);
        }
    }
}
