/*
 * Wraps another SSLSocketFactory so that every SSL socket it opens comes back as a Tls12Socket.
 * Each createSocket overload forwards its arguments unchanged to the wrapped factory and passes
 * the result through createTls12Socket. Cipher suite lists come straight from the wrapped factory.
 * The wrapper changes only setEnabledProtocols, which ignores the requested list and enables every
 * supported protocol whose name starts with TLS, so a caller asking for SSL versions ends up with
 * TLS ones.
 */
package com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils;

import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory that will restrict protocols used to TLS-based ones only.
 */
public class Tls12SocketFactory extends SSLSocketFactory {
    private static final String TAG = "Tls12SocketFactory";
    /**
     * Set wrapped socket to always support any valid TLS protocol.
     */
    private static final boolean SET_ALL_TLS_SUPPORTED = true;
    /**
     * Apache socket factory assumes that SSL protocol is acceptable. Reject it.
     */
    private static final boolean REMOVE_SSL_FROM_PASSED_PROTOCOLS = false;
    /**
     * If configured, everything below TLS_v2 will still be rejected.
     */
    private static final boolean LIMIT_ONLY_TLS_V2 = false;

    /**
     * Wrapped factory that does all socket creation and cipher suite lookups; it is set once in
     * the constructor.
     */
    private final SSLSocketFactory mSocketFactory;

    /**
     * Creates secured TLS only socket factory.
     */
    public Tls12SocketFactory(SSLSocketFactory wrapped) {
        mSocketFactory = wrapped;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose is passed through unchanged, so
        // it still decides whether closing the TLS socket also closes the underlying one.
        return createTls12Socket(mSocketFactory.createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return createTls12Socket(mSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException {
        return createTls12Socket(mSocketFactory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return createTls12Socket(mSocketFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return createTls12Socket(mSocketFactory.createSocket(address, port, localAddress, localPort));
    }

    private static Socket createTls12Socket(Socket socket) {
        // A plain socket cannot have its protocols restricted, so it is logged and returned as is
        // instead of failing.
        if (!(socket instanceof SSLSocket)) {
            TLog.w(TAG, "createTls12Socket:unsecured socket created!!");
            return socket;
        }
        return new Tls12Socket((SSLSocket) socket);
    }

    /**
     * Wrapper for SSLSocket that will reject all SSL protocol versions.
     *
     * @see javax.net.ssl.HttpsURLConnection#setSSLSocketFactory(SSLSocketFactory)
     */
    private static class Tls12Socket extends TlsSocketWrapper {
        private Tls12Socket(SSLSocket sslSocket) {
            super(sslSocket);
        }

        @Override
        public void setEnabledProtocols(String[] protocols) {
            final String[] supportedProtocols = getSupportedProtocols();
            // Without a requested list or a supported list there is nothing to filter, so null is
            // forwarded to the wrapped socket.
            if (null == protocols || null == supportedProtocols) {
                super.setEnabledProtocols(null);
                return;
            }

            // Enables every supported TLS protocol, regardless of the requested ones
            final List<String> allowedProtocols = new ArrayList<String>(supportedProtocols.length);
            // Example: supported {SSLv3, TLSv1, TLSv1.1, TLSv1.2} with requested {SSLv3} gives
            // {TLSv1, TLSv1.1, TLSv1.2}; names are matched on their TLS prefix only.
            for (String protocol: supportedProtocols) {
                if (protocol.startsWith("TLS")) {
                    allowedProtocols.add(protocol);
                }
            }

            // If no supported protocol starts with TLS, the result is the same null as for missing
            // input, not an empty array.
            if (allowedProtocols.isEmpty()) {
                super.setEnabledProtocols(null);
            } else {
                super.setEnabledProtocols(allowedProtocols.toArray(new String[allowedProtocols.size()]));
            }
        }
    }
}
