// A small working replacement for the association's member server, which ServerInteraction talks
// to: GET /waldbauern answers every <waldbauer> record it holds, PUT /waldbauern/{id} stores the
// record sent under that id and answers 201. It holds the records in memory, seeded from
// waldbauern.xml. Start: java stubs/WaldbauernServer.java <port> [stubs/waldbauern.xml]
package de.prirarex.fbgeichstaett;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WaldbauernServer {
    private static final Pattern RECORD = Pattern.compile("(?s)<waldbauer>.*?</waldbauer>");
    private static final Pattern ID = Pattern.compile("<id>(.*?)</id>");

    public final Map<String, String> records = new ConcurrentSkipListMap<String, String>();
    public final HttpServer server;

    /** Serves on localhost at port (0: a free one), holding the records of the seed text. */
    public WaldbauernServer(int port, String seed) throws IOException {
        Matcher m = RECORD.matcher(seed);
        while (m.find()) {
            Matcher id = ID.matcher(m.group());
            records.put(id.find() ? id.group(1) : "", m.group());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/waldbauern", exchange -> {
            String id = exchange.getRequestURI().getPath().replaceFirst("^/waldbauern/?", "");
            String method = exchange.getRequestMethod();
            byte[] body = new byte[0];
            int status = 405;
            if (method.equals("GET") && id.isEmpty()) {
                body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<waldbauern>\n"
                        + String.join("\n", records.values()) + "\n</waldbauern>\n")
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
                status = 200;
            } else if (method.equals("PUT") && !id.isEmpty()) {
                Matcher record = RECORD.matcher(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8));
                status = record.find() ? 201 : 400;
                if (status == 201) {
                    records.put(id, record.group());
                }
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get(args.length > 1 ? args[1] : "stubs/waldbauern.xml")),
                StandardCharsets.UTF_8);
        WaldbauernServer stub = new WaldbauernServer(Integer.parseInt(args[0]), seed);
        System.out.println("Waldbauern-Server auf http://localhost:" + stub.server.getAddress().getPort()
                + "/waldbauern mit " + stub.records.size() + " Einträgen");
    }
}
