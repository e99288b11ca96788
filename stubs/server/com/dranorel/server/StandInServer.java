// Plain stand-in for the dranoRel server (signage-host.example, media on media.example), which commands the
// screens and is not rebuilt: https on 127.0.0.1:443, answering from the data files beside it.
// POST api/device/authenticate/key/<KEY> -> data/devices/<KEY>.json, or {"status":false} for an unknown key;
// POST api/device/default/ -> data/default.json; GET asset/download-video/file/<name> -> data/media/<name> (404
// when missing). Every form posted is kept in order, so a test can read what the app sent (the download log).
package com.dranorel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    public static final File DATA = new File("stubs/server/data");
    public static final List<String> PATHS = Collections.synchronizedList(new ArrayList<>());
    public static final List<Map<String, String>> POSTS = Collections.synchronizedList(new ArrayList<>());
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/server/stand-in.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", StandInServer::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        PATHS.add(path);
        if (exchange.getRequestMethod().equals("POST")) {
            POSTS.add(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        File file = null;
        byte[] body = null;
        if (path.startsWith("/api/device/authenticate/key/")) {
            file = new File(DATA, "devices/" + new File(path).getName() + ".json");
            body = "{\"status\":false,\"error\":\"Device not found\"}".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/api/device/default/")) {
            file = new File(DATA, "default.json");
        } else if (path.startsWith("/asset/download-video/file/")) {
            file = new File(DATA, "media/" + new File(path).getName());
        }
        if (file != null && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", path.startsWith("/api/") ? "application/json" : "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
