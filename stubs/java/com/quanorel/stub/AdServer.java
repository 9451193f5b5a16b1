/*
 * Stand-in for the ad server (an ad service is not rebuilt here): a small HTTPS server for this
 * machine only, answering the SDK's GET /adj from the request's own query. Tests and the example
 * point the SDK's fixed host at it through JVM settings (target/adserver/hosts and trust.p12, made
 * by stubs/adserver-certs.sh), never by changing the request code.
 *
 * By ad unit (auid): "adm" answers text/javascript JSON whose "adm" is the creative, "fallback"
 * JSON with only a backfilling answer naming com.quanorel.stub.ExampleMediationAdapter, "204",
 * "400", "404", "429" and "500" answer with that status; any other ad unit gets the HTML creative, which
 * carries the ad unit and the screen size (evw x evh) that the request gave.
 *
 * Run alone: java stubs/java/com/quanorel/stub/AdServer.java [port] (443 by default).
 */
package com.quanorel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AdServer {
    public static final String KEYSTORE = "target/adserver/server.p12";
    public static final char[] PASSWORD = "changeit".toCharArray();

    /** The query of each request received, in order. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpsServer server;

    private AdServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/adj", this::answer);
    }

    public static AdServer start(int port) throws Exception {
        AdServer adServer = new AdServer(port);
        adServer.server.start();
        return adServer;
    }

    public void stop() {
        server.stop(0);
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        requests.add(params);
        String auid = params.getOrDefault("auid", "");
        String creative = creative(auid, params.get("evw"), params.get("evh"));
        switch (auid) {
            case "204":
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            case "400":
            case "404":
            case "429":
            case "500":
                send(exchange, Integer.parseInt(auid), "text/plain", "status " + auid);
                return;
            case "adm":
                send(exchange, 200, "text/javascript", "{\"adm\":" + quote(creative) + "}");
                return;
            case "fallback":
                send(exchange, 200, "text/javascript", "{\"fallback\":{\"show_ad\":true,\"mediation\":["
                        + mediation("example-unit") + "," + mediation("example-unit-2") + "]}}");
                return;
            default:
                send(exchange, 200, "text/html; charset=utf-8", creative);
        }
    }

    private static String mediation(String adUnit) {
        return "{\"className\":\"ExampleMediationAdapter\",\"packageName\":\"com.quanorel.stub\","
                + "\"label\":\"example\",\"parameter\":{\"adunit\":\"" + adUnit + "\",\"sizes\":[[320,50]]}}";
    }

    private static String creative(String auid, String width, String height) {
        return "<html><head><script src=\"https://assets.example/mraid.js\"></script></head>"
                + "<body style=\"margin:0\"><div id=\"ad\" data-auid=\"" + auid + "\">Ad unit " + auid
                + ", screen " + width + "x" + height + "</div></body></html>";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(port);
        System.out.println("Stand-in ad server on https://127.0.0.1:" + port + "/adj");
    }
}
