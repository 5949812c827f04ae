/*
 * Stand-in for the smart Wi-Fi light (an ESP-type Wi-Fi device); the real
 * device firmware is not rebuilt. JDK 17 only, run as:
 *     java stubs/Light.java [ip]
 * where ip is the address it reports as its own (default 127.0.0.1).
 *
 * UDP 7001: receives the provisioning request
 *     [n][ssid n bytes][bssid 6][m][password m bytes][phone ip 4][hidden 1]
 * and answers to phone ip, UDP 18266, with
 *     [n + m][own bssid 6][own ip 4]
 * HTTP 8894: POST / with a JSON body holding "MsgID":138 (the bind call)
 * is answered {"code":200}; anything else {"code":400}.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class Light {

    static final byte[] BSSID = {0x5e, (byte) 0xcf, 0x7f, 0x00, 0x00, 0x01};
    static final int REQUEST_PORT = 7001;
    static final int REPLY_PORT = 18266;
    static final int HTTP_PORT = 8894;
    static final Pattern BIND = Pattern.compile("\"MsgID\"\\s*:\\s*138(?![0-9])");

    public static void main(String[] args) throws Exception {
        InetAddress ip = InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(HTTP_PORT), 0);
        http.createContext("/", Light::handleHttp);
        http.start();
        System.out.println("light " + ip.getHostAddress() + " listening on udp " + REQUEST_PORT
                + " and http " + HTTP_PORT);
        try (DatagramSocket socket = new DatagramSocket(REQUEST_PORT)) {
            byte[] buffer = new byte[512];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                handleRequest(socket, buffer, packet.getLength(), ip);
            }
        }
    }

    static void handleRequest(DatagramSocket socket, byte[] d, int len, InetAddress ip)
            throws IOException {
        int n = len > 0 ? d[0] & 0xff : 0;
        int m = len > n + 7 ? d[n + 7] & 0xff : 0;
        if (len < n + m + 13) {
            System.out.println("ignored short datagram of " + len + " bytes");
            return;
        }
        String ssid = new String(d, 1, n, StandardCharsets.UTF_8);
        String password = new String(d, n + 8, m, StandardCharsets.UTF_8);
        byte[] phone = new byte[4];
        System.arraycopy(d, n + m + 8, phone, 0, 4);
        InetAddress phoneAddress = InetAddress.getByAddress(phone);
        boolean hidden = d[n + m + 12] != 0;
        System.out.println("request: ssid=" + ssid + " password=" + password
                + " hidden=" + hidden + " phone=" + phoneAddress.getHostAddress());

        byte[] reply = new byte[11];
        reply[0] = (byte) (n + m);
        System.arraycopy(BSSID, 0, reply, 1, 6);
        System.arraycopy(ip.getAddress(), 0, reply, 7, 4);
        socket.send(new DatagramPacket(reply, reply.length, phoneAddress, REPLY_PORT));
    }

    static void handleHttp(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        boolean bind = "POST".equals(exchange.getRequestMethod())
                && "/".equals(exchange.getRequestURI().getPath())
                && BIND.matcher(body).find();
        if (bind) {
            System.out.println("bind: " + body);
        }
        byte[] answer = (bind ? "{\"code\":200}" : "{\"code\":400}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }
}
