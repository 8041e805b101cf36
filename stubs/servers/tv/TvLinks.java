// The stand-in TV's other links (see TvStandIn): the Wake-on-LAN listener (UDP; a magic packet of 6 x 0xFF and
// 16 x the TV's MAC turns it on), the voice socket (TLS with client certificate, port 58012: the app sends "hello"
// heartbeats and 16 kHz PCM; the TV answers "action_id=send_audio_pcm") and, best effort, mDNS.
// Voice key material: stubs/servers/tv/voice-tv.p12 (made-up; key "tv" plus the app's made-up client
// certificate "phone"; password stand-in-voice; path overridable with tv.voice.keystore). Its counterparts are
// the app's assets server.cert.bks (trusts "tv") and android.bks (key "phone"), PKCS12 with the passwords the
// app's TCPSSLSocket names.
package tv;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

class TvLinks {
    private static final byte[] HELLO = "hello".getBytes(StandardCharsets.US_ASCII);
    private static final char[] VOICE_PASSWORD = "stand-in-voice".toCharArray();

    private final TvStandIn tv;
    private DatagramSocket wol;
    private SSLServerSocket voice;
    private volatile JmDNS jmdns;
    private volatile boolean closed;

    TvLinks(TvStandIn tv) {
        this.tv = tv;
    }

    void open(boolean mdns) throws IOException {
        try {
            wol = new DatagramSocket(new InetSocketAddress(tv.host, tv.wolPort));
            daemon("tv-wol", this::wakeOnLan);
        } catch (IOException e) {
            // e.g. port 9 without the right to bind it: the TV runs, only waking it fails
            System.out.println("[tv] no Wake-on-LAN listener on udp " + tv.wolPort + ": " + e.getMessage());
        }
        voice = voiceSocket();
        daemon("tv-voice", this::acceptVoice);
        if (mdns) {
            daemon("tv-mdns", this::announce);
        }
    }

    void close() {
        closed = true;
        if (wol != null) {
            wol.close();
        }
        try {
            voice.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        JmDNS announcer = jmdns;
        if (announcer != null) {
            try {
                announcer.close();
            } catch (IOException ignored) {
                // best effort
            }
        }
    }

    // ------------------------------------------------------------------ Wake-on-LAN

    private void wakeOnLan() {
        byte[] mac = new byte[6];
        String[] hex = tv.mac.split("[:\\-]");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(hex[i], 16);
        }
        byte[] buffer = new byte[1024];
        while (!closed) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                wol.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (isMagicPacket(Arrays.copyOf(packet.getData(), packet.getLength()), mac)) {
                System.out.println("[tv] magic packet from " + packet.getAddress().getHostAddress());
                tv.setPower(true);
            }
        }
    }

    private static boolean isMagicPacket(byte[] p, byte[] mac) {
        if (p.length < 102) {
            return false;
        }
        for (int i = 0; i < 6; i++) {
            if (p[i] != (byte) 0xFF) {
                return false;
            }
        }
        for (int i = 6; i < 102; i++) {
            if (p[i] != mac[(i - 6) % 6]) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ voice

    private SSLServerSocket voiceSocket() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("tv.voice.keystore", "stubs/servers/tv/voice-tv.p12"))) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, VOICE_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, VOICE_PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            SSLServerSocket socket = (SSLServerSocket) context.getServerSocketFactory()
                    .createServerSocket(tv.voicePort, 5, InetAddress.getByName(tv.host));
            socket.setNeedClientAuth(true);
            return socket;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("voice socket: " + e, e);
        }
    }

    private void acceptVoice() {
        while (!closed) {
            Socket client;
            try {
                client = voice.accept();
            } catch (IOException e) {
                if (closed) {
                    return;
                }
                continue;
            }
            daemon("tv-voice-client", () -> readVoice(client));
        }
    }

    private void readVoice(Socket client) {
        try (Socket s = client; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            byte[] buffer = new byte[4096];
            boolean asked = false;
            for (int n; (n = in.read(buffer)) > 0; ) {
                synchronized (tv) {
                    tv.voice.write(buffer, 0, n);
                }
                if (!asked) {
                    // the app greets with "hello": ask for the microphone stream
                    out.write("action_id=send_audio_pcm".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    asked = true;
                }
            }
        } catch (IOException e) {
            if (!closed) {
                System.out.println("[tv] voice connection ended: " + e.getMessage());
            }
        }
    }

    /** The stream without the 5-byte "hello" heartbeats. */
    static byte[] withoutHeartbeats(byte[] stream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < stream.length; ) {
            if (i + HELLO.length <= stream.length && Arrays.equals(stream, i, i + HELLO.length, HELLO, 0, HELLO.length)) {
                i += HELLO.length;
            } else {
                out.write(stream[i++]);
            }
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ mDNS

    /** Registers "6_<name>" as _philipstv_rpc._tcp on the TV's address (works where that interface multicasts). */
    private void announce() {
        try {
            JmDNS announcer = JmDNS.create(InetAddress.getByName(tv.address()), "standin-tv");
            jmdns = announcer;
            if (closed) {
                announcer.close();
                return;
            }
            announcer.registerService(ServiceInfo.create("_philipstv_rpc._tcp.local.", "6_" + tv.name, tv.port,
                    "stand-in TV"));
            System.out.println("[tv] mDNS: 6_" + tv.name + "._philipstv_rpc._tcp.local. on " + tv.address());
        } catch (IOException | RuntimeException e) {
            System.out.println("[tv] mDNS not available: " + e);
        }
    }

    private static void daemon(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }
}
