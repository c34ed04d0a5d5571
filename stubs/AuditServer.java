// Stand-in for the audit server, an outside host that JitAcComp sends its audit records to.
// It only prints what it receives: each UDP record (GB2312 text dn|appCode|privilege|userTypeCode|clientIp)
// and each HTTP POST to /mvcOpt/mvcOpt.do, URL-decoded, answered with 200.
// Run: java stubs/AuditServer.java <udp port> <http port>   (listens on 127.0.0.1)

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class AuditServer {
    public static void main(String[] args) throws Exception {
        InetAddress host = InetAddress.getByName("127.0.0.1");
        HttpServer http = HttpServer.create(new InetSocketAddress(host, Integer.parseInt(args[1])), 0);
        http.createContext("/mvcOpt/mvcOpt.do", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                System.out.println("HTTP: " + URLDecoder.decode(body, StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        System.out.println("audit server: UDP " + args[0] + ", HTTP " + args[1] + " on 127.0.0.1");
        try (DatagramSocket udp = new DatagramSocket(Integer.parseInt(args[0]), host)) {
            byte[] buf = new byte[65535];
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                System.out.println("UDP: " + new String(p.getData(), 0, p.getLength(), Charset.forName("GB2312")));
            }
        }
    }
}
