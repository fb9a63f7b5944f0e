/*
 * Mirrors HTTP traffic to a UDP listener for debugging. enable resolves the host, stores the port
 * and registers this object as ErrorLoggingInterceptor's listener. onResponse then formats each
 * request and its response as a text block and sends it in one datagram, doing nothing until
 * enabled.
 */
package app.log;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import app.dimen.StackTraceUtils;

import app.http3.ErrorLoggingInterceptor;
import app.http3.ResponseListener;

import okhttp3.Request;
import okhttp3.ResponseBody;

import okio.Buffer;

public class UdpLogger implements ResponseListener {

    public boolean enabled;

    public static UdpLogger instance;

    public static UdpLogger getInstance() {
        if (instance == null) {
            synchronized (UdpLogger.class) {
                if (instance == null) {
                    instance = new UdpLogger();
                }
            }
        }
        return instance;
    }

    public InetAddress address;
    public int port;

    @Override
    public void onResponse(Request request, int code, @Nullable ResponseBody response) {
        // Returns at once until enable has completed; if the host lookup failed, enabled stays
        // false even though the listener is registered.
        if (!enabled || address == null) {
            return;
        }
        StringBuilder stringBuilder = new StringBuilder("=======================\n");
        stringBuilder.append("URL：").append(request.url()).append("\n")
                .append("-----------------------\n");

        stringBuilder.append("方式：").append(request.method()).append("\n");

        stringBuilder.append("---------HEADER----------\n");

        // names() yields each header name once and get returns its last value, so a repeated
        // header prints as one line.
        for (String name : request.headers().names()) {
            stringBuilder
                    .append(name).append(":\t").append(request.headers().get(name)).append("\n");
        }

        stringBuilder.append("----------PARAMS---------\n");
        // The body is copied into an okio Buffer and decoded as UTF-8; a write failure prints its
        // stack trace in place of the body.
        if (request.body() != null) {
            var buffer = new Buffer();
            try {
                request.body().writeTo(buffer);
                stringBuilder.append(buffer.readUtf8()).append("\n");
            } catch (IOException e) {
                stringBuilder.append("错误：").append(StackTraceUtils.getStackTraceString(e))
                        .append("\n");
            }
        }

        stringBuilder.append("---------MESSAGE--------\n");
        if (response != null) {
            try {
                stringBuilder.append(response.string());
            } catch (IOException e) {
                stringBuilder.append("错误：").append(StackTraceUtils.getStackTraceString(e))
                        .append("\n");
            }
        }

        stringBuilder.append("\n\n\n");

        // Text is encoded with the platform default charset; a fresh socket sends the single
        // packet and is closed in finally, and any send error is only printed.
        byte[] data = stringBuilder.toString().getBytes();
        try {
            DatagramPacket packet = new DatagramPacket(data, data.length, address, port);
            DatagramSocket datagramSocket = new DatagramSocket();
            try {
                datagramSocket.send(packet);
            } finally {
                datagramSocket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the listener before resolving the host, so an UnknownHostException leaves it registered
     * with enabled still false.
     */
    public void enable(String host, int port) throws UnknownHostException {
        ErrorLoggingInterceptor.listener = this;
        this.address = InetAddress.getByName(host);
        this.port = port;
        enabled = true;
    }
}
