/*
 * Builds a TLS client socket to a given address and port that presents a client certificate. It
 * reads a server trust store and a client key store from the app assets of the PTASdk context,
 * turns them into trust and key managers, and uses them to set up an SSLContext whose factory
 * opens the socket. The asset streams are closed whether or not setup succeeds.
 */
package com.ixdario.philipstvapp2.TVEngine.Utils.DownloadUtils;

import android.os.Build;

import com.ixdario.philipstvapp2.Presenter.PTASdk;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class TCPSSLSocket {

    /**
     * Creates an SSLSocket using the trust and client key stores from assets.
     * @param ipaddr ipaddr(IP정보)
     * @param Outport Outport(외부 공개 포트 정보)
     * @return SSLSocket : SSL 인증서 탑재된 Socket 반환
     * @throws Exception : Exception(예외처리)
     */
    public static SSLSocket createSocket(final String ipaddr,final int Outport) throws Exception{

        KeyStore keyStoreTrust = null;
        KeyManagerFactory kmf = null;
        TrustManagerFactory trustManagerFactory = null;

        KeyStore keyStoreClient = null;
        String keyStoreType = KeyStore.getDefaultType();
        keyStoreTrust = KeyStore.getInstance(keyStoreType);
        keyStoreClient = KeyStore.getInstance(keyStoreType);
        InputStream StreamByteCertTrust  =  PTASdk.getPTAContext().getAssets().open("server.cert.bks");
        InputStream StreamByteCertClient = null;
        try {
        // Opened inside the try so that a failure here still closes the trust stream in the
        // finally block; the client stream stays null in that case, hence the null check there.
        StreamByteCertClient =   PTASdk.getPTAContext().getAssets().open("android.bks");

        SSLContext context = null;
        String strServerTrustKsPwd = "TRUST_STORE_PASSWORD";
        String strClientTrustKsPwd = "CLIENT_KEY_STORE_PASSWORD";
        keyStoreTrust.load(StreamByteCertTrust, strServerTrustKsPwd.toCharArray());
        trustManagerFactory = TrustManagerFactory.getInstance("X509");
        trustManagerFactory.init(keyStoreTrust);

        keyStoreClient.load(StreamByteCertClient, strClientTrustKsPwd.toCharArray());
        kmf = KeyManagerFactory.getInstance("X509");
        // The same password unlocks both the client store and the private keys in it; those keys
        // back the certificate offered to the server.
        kmf.init(keyStoreClient, strClientTrustKsPwd.toCharArray());

        // API level 29 and above request a TLSv1.3 context, lower levels a TLSv1.2 one.
        if (Build.VERSION.SDK_INT >= 29) {
            context = SSLContext.getInstance("TLSv1.3");
        } else if(Build.VERSION.SDK_INT < 29) {
            context = SSLContext.getInstance("TLSv1.2");
        } else {
            context = SSLContext.getInstance("TLSv1");
        }
        context.init(kmf.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

        // The socket is connected here, but the TLS handshake itself only runs on first I/O or an
        // explicit startHandshake.
        return (SSLSocket) context.getSocketFactory().createSocket(ipaddr, Outport);
        } finally {
            if (StreamByteCertClient != null) StreamByteCertClient.close();
            StreamByteCertTrust.close();
        }
    }
}
