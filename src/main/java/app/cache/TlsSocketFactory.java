/*
 * Wraps the default SSL socket factory for a single HttpsURLConnection. Only the layered
 * createSocket, which puts TLS over an already connected socket, changes the host: it passes the
 * connection's Host request property, so the handshake names that host instead of the IP in the
 * URL. The other overloads and both cipher-suite lists go straight to the default factory.
 */
package app.cache;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * For a URL whose host was replaced by an IP: the TLS handshake names the host from the
 * connection's Host header (SNI), so the server picks the certificate of the original host.
 */
public class TlsSocketFactory extends SSLSocketFactory {
  public final HttpsURLConnection connection;
  public final SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();

  public TlsSocketFactory(HttpsURLConnection connection) {
    this.connection = connection;
  }

  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
    // The Host property must be set on the connection before it connects; without it, the host
    // argument is used unchanged.
    String peerHost = connection.getRequestProperty("Host");
    if (peerHost == null) peerHost = host;
    return factory.createSocket(s, peerHost, port, autoClose);
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return factory.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return factory.getSupportedCipherSuites();
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException {
    return factory.createSocket(host, port);
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
    return factory.createSocket(host, port, localHost, localPort);
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    return factory.createSocket(host, port);
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    return factory.createSocket(address, port, localAddress, localPort);
  }
}
