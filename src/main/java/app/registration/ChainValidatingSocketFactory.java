/*
 * Apache HttpClient SSL socket factory whose own TLS context checks server chains against the
 * platform's default trust store. On layered sockets it also runs the inherited hostname verifier.
 */
package app.registration;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class ChainValidatingSocketFactory extends SSLSocketFactory {
    /**
     * The field initializer runs before the constructor body, so the context exists when the
     * constructor calls init.
     */
    private SSLContext sslContext = SSLContext.getInstance("TLS");

    class ChainverifyTrustManager implements X509TrustManager {

        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // we do not validate the client identity
        }

        /**
         * Throws a CertificateException when the provided certificate chain is not trusted
         * by the system trust store.
         */
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                // A default trust manager is built on each check; passing a null KeyStore to init
                // makes it use the platform's default trust store.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                TrustManager[] trustManagers = factory.getTrustManagers();
                X509TrustManager tm = (X509TrustManager) trustManagers[0];

                // A null or empty chain is rejected before delegation.
                if (chain == null || chain.length == 0) {
                    throw new CertificateException("Empty server certificate chain");
                }
                tm.checkServerTrusted(chain, authType);
            } catch (NoSuchAlgorithmException e) {
                throw new CertificateException(e);
            } catch (KeyStoreException e) {
                throw new CertificateException(e);
            }
        }

        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    public ChainValidatingSocketFactory()
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException{
        super(KeyStore.getInstance(KeyStore.getDefaultType()));

        // Sockets created below come from this context, not from the parent's.
        sslContext.init(null, new TrustManager[] {new ChainverifyTrustManager()}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        try {
            // If the hostname does not match, the already-created socket is closed before the
            // exception is rethrown.
            getHostnameVerifier().verify(host, sslSocket);
        } catch (IOException e) {
            sslSocket.close();
            throw e;
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException{
        return sslContext.getSocketFactory().createSocket();
    }

}
