package device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import logging.Logger;

/**
 * Sends text messages over UDP to a player on the local network (a BrightSign player listens for
 * UDP commands on port 5000). The address is "host" or "host:port".
 */
public final class UdpSender {

    public static final int DEFAULT_PORT = 5000;

    private final String host;
    private final int port;

    private UdpSender(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** A sender for the address, or null when there is no usable address. */
    public static UdpSender forAddress(String address) {
        if (address == null || address.trim().isEmpty()) return null;
        String host = address.trim();
        int port = DEFAULT_PORT;
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(':') == colon) {
            try {
                port = Integer.parseInt(host.substring(colon + 1));
                host = host.substring(0, colon);
            } catch (NumberFormatException e) {
                // A port that is not a number gives no sender at all.
                return null;
            }
        }
        return new UdpSender(host, port);
    }

    /** Sends the message on a background thread (no network on the main thread). */
    public void send(final String message) {
        if (message == null) return;
        // Each send gets its own thread and socket; failures, including an unknown host, are only
        // logged and the caller learns nothing.
        new Thread(() -> {
            try (DatagramSocket socket = new DatagramSocket()) {
                byte[] data = message.getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
            } catch (IOException e) {
                Logger.logWarning(e);
            }
        }, "UdpSender").start();
    }
}
