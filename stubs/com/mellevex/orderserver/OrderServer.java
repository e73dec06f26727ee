/*
 * Stand-in for the game's order server (http://api.example/cdkey/index.php/Callback/...) on
 * 127.0.0.1: it sets http.proxyHost/http.proxyPort, so the library's URLs stay as written.
 * markPaid stands for 4399's payment notice.
 */
package com.mellevex.orderserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OrderServer {
    private final HttpServer mServer;
    private final Set<String> mPaid = ConcurrentHashMap.newKeySet();

    public OrderServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/cdkey/index.php/Callback/getPayOrder", exchange -> {
            Map<String, String> query = query(exchange);
            boolean complete = !query.getOrDefault("appid", "").isEmpty()
                    && !query.getOrDefault("productid", "").isEmpty()
                    && !query.getOrDefault("userid", "").isEmpty();
            answer(exchange, "trade_no", complete ? UUID.randomUUID().toString().replace("-", "") : "");
        });
        mServer.createContext("/cdkey/index.php/Callback/getPayState", exchange -> {
            Map<String, String> query = query(exchange);
            boolean paid = query.containsKey("appid") && mPaid.contains(query.get("trade_no"));
            answer(exchange, "state", paid ? "1" : "0");
        });
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public void markPaid(String tradeNo) {
        mPaid.add(tradeNo);
    }

    public void stop() {
        mServer.stop(0);
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = (pair + "=").split("=", -1);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String key, String value) throws IOException {
        byte[] body = new Gson().toJson(Collections.singletonMap(key, value)).getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
