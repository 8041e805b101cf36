/*
 * Wraps another SSLSocketFactory so that sockets it creates enable the TLS protocols they support.
 * Each createSocket overload delegates to the base factory with the same arguments and passes the
 * result through createTls12Socket. Cipher suite queries go straight to the base factory. The
 * protocol choice happens only when a caller later calls setEnabledProtocols on the wrapped
 * socket.
 */
package com.ixdario.philipstvapp2.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Enables all supported TLS protocols when creating SSLSockets.
 *
 */
public class Tls12SocketFactory extends javax.net.ssl.SSLSocketFactory {
    private static final String TAG = "Tls12SocketFactory";

    private static final boolean SET_ALL_TLS_SUPPORTED = true;
    private static final boolean REMOVE_SSL_FROM_PASSED_PROTOCOLS = false;
    private static final boolean LIMIT_ONLY_TLS_V2 = false;

    private final SSLSocketFactory mSocketFactory;

    public Tls12SocketFactory(SSLSocketFactory baseFactory) {
        this.mSocketFactory = baseFactory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return mSocketFactory.getDefaultCipherSuites();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getSupportedCipherSuites() {
        return mSocketFactory.getSupportedCipherSuites();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return createTls12Socket(mSocketFactory.createSocket(s, host, port, autoClose));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return createTls12Socket(mSocketFactory.createSocket(host, port));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return createTls12Socket(mSocketFactory.createSocket(host, port, localHost, localPort));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return createTls12Socket(mSocketFactory.createSocket(host, port));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return createTls12Socket(mSocketFactory.createSocket(address, port, localAddress, localPort));
    }

    private static Socket createTls12Socket(Socket socket) {
        // If the base factory returns a plain Socket, it is handed back unwrapped with a warning
        // logged, so callers cannot assume the result is an SSLSocket.
        if (socket instanceof SSLSocket) {
            socket = new Tls12Socket((SSLSocket) socket);
        } else {
            TLog.w(TAG, "createTls12Socket:unsecured socket created!!");
        }
        return socket;
    }

    /**
     * Every method other than setEnabledProtocols is inherited from TlsSocketWrapper, which
     * receives the base socket.
     */
    private static class Tls12Socket extends TlsSocketWrapper {
        private Tls12Socket(SSLSocket baseSocket) {
            super(baseSocket);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setEnabledProtocols(String[] protocols) {
            // The caller's array decides only whether filtering happens; its contents are not
            // used. Example: supported {SSLv3, TLSv1, TLSv1.2} and a request for {TLSv1.2} enables
            // {TLSv1, TLSv1.2}.
            String[] supportedProtocols = getSupportedProtocols();

            if (supportedProtocols == null || protocols == null) {
                // defer to defaults
                super.setEnabledProtocols(null);
            } else {
                List<String> tlsFilteredSupportedProtocols = new ArrayList<String>(supportedProtocols.length);
                for (String protocol : supportedProtocols) {
                    // Any name starting with TLS is kept, so entries such as SSLv3 are dropped
                    // while every TLS version passes.
                    if (protocol.startsWith("TLS")) {
                        tlsFilteredSupportedProtocols.add(protocol);
                    }
                }

                // When the socket supports no TLS protocol, null is passed on exactly as in the
                // null-argument case above.
                if (tlsFilteredSupportedProtocols.isEmpty()) {
                    // defer to defaults
                    super.setEnabledProtocols(null);
                } else {
                    String[] newProtocols = tlsFilteredSupportedProtocols.toArray(new String[tlsFilteredSupportedProtocols.size()]);
                    super.setEnabledProtocols(newProtocols);
                }
            }
        }
    }
}
