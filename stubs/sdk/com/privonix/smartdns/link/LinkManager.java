// Stand-in part of the SmartDNS SDK (com.privonix.smartdns): datagram links to servers, each with a
// thread that hands what arrives to the link's listener.
package com.privonix.smartdns.link;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LinkManager {
    public static final int ERROR_CONNECT = -1;
    public static final int ERROR_IO = -2;

    private static final LinkManager instance = new LinkManager();
    private final AtomicInteger linkIds = new AtomicInteger();
    private final Map<Integer, Link> links = new ConcurrentHashMap<Integer, Link>();

    private static class Link {
        final DatagramSocket socket;
        final LinkListener listener;

        Link(DatagramSocket socket, LinkListener listener) {
            this.socket = socket;
            this.listener = listener;
        }
    }

    public static LinkManager getInstance() {
        return instance;
    }

    /** tcp: this stand-in makes datagram links only; returns the link id, or -1 */
    public int createLink(Boolean tcp, LinkListener listener) {
        try {
            int linkId = linkIds.incrementAndGet();
            links.put(linkId, new Link(new DatagramSocket(), listener));
            return linkId;
        } catch (SocketException e) {
            return -1;
        }
    }

    public void connectDirect(int linkId, String host, short port) {
        final Link link = links.get(linkId);
        try {
            link.socket.connect(new InetSocketAddress(host, port & 0xffff));
        } catch (Exception e) {
            link.listener.onError(ERROR_CONNECT);
            return;
        }
        link.listener.onConnected();
        Thread receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[64 * 1024];
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        link.socket.receive(packet);
                    } catch (IOException e) {
                        link.listener.onError(ERROR_IO);
                        return;
                    }
                    link.listener.onData(ByteBuffer.wrap(packet.getData(), 0, packet.getLength()));
                }
            }
        }, "smartdns-link-" + linkId);
        receiver.setDaemon(true);
        receiver.start();
    }

    public void send(int linkId, byte[] data) {
        Link link = links.get(linkId);
        try {
            link.socket.send(new DatagramPacket(data, data.length));
        } catch (IOException e) {
            link.listener.onError(ERROR_IO);
        }
    }
}
