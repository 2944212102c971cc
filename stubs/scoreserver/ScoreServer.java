/*
 * Stand-in for the game's score server: a small HTTP server on loopback that keeps the posted
 * names and scores in memory. GET ?islem=esik&sayi=N answers "OK:<lowest score in the best N>"
 * (0 while fewer than N are kept); a POST of islem=gonder&oyun=..&ad=..&puan=.. keeps the score.
 * Start: java -cp target/classes scoreserver.ScoreServer PORT
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    /** Each entry is {name, score}. */
    private final List<String[]> entries = new ArrayList<String[]>();

    public static void main(String[] args) throws IOException {
        new ScoreServer().start(Integer.parseInt(args[0]));
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("Skor sunucusu: http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = parse(new String(readAll(exchange.getRequestBody()), "UTF-8"));
            int score = Integer.parseInt(form.get("puan"));
            synchronized (entries) {
                entries.add(new String[] { form.get("ad"), String.valueOf(score) });
            }
            System.out.println("Skor alindi: " + form.get("oyun") + " " + form.get("ad") + " " + score);
            reply = "OK:" + score;
        } else {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            int count = Integer.parseInt(query.get("sayi"));
            reply = "OK:" + threshold(count);
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The lowest score among the best count, or 0 while fewer than count are kept. */
    private int threshold(int count) {
        List<Integer> sorted = new ArrayList<Integer>();
        synchronized (entries) {
            for (String[] entry : entries) {
                sorted.add(Integer.valueOf(entry[1]));
            }
        }
        if (sorted.size() < count) {
            return 0;
        }
        Collections.sort(sorted, Collections.reverseOrder());
        return sorted.get(count - 1);
    }

    private static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
