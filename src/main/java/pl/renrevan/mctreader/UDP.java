package pl.renrevan.mctreader;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends EPSO answer frames as datagrams to the companion server app on this device (port settings.UDP_PORT).
 */
public class UDP {

    public void sendUdp(byte[] frame) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), settings.UDP_PORT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
