/*
 * Stub server: a small stand-in for the company server that the app's "server" setting points at,
 * for the README's start and the tests. It is not the real server; it runs on 127.0.0.1 on a free
 * port and answers as the app's callers read it:
 *   POST index.php (form: code, platform, uid): "active" (0 = the code is not active); for a
 *     known code also code, name, color1..color7, logo and slogan, as far as its record holds
 *     them. An unknown code gets only {"active": 1}, no "code" key.
 *   POST index.php (form: code, platform, update=true): slogan, active and message, those that the
 *     company's record holds; an unknown code reads as no longer active.
 *   GET logos/NAME.png: logos/NAME.png beside this file, or 404 when there is none.
 * The companies come from companies.json beside this file, keyed by their code.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class StubServer implements AutoCloseable {
    private final Path folder;
    private final JSONObject companies;
    private final HttpServer http;
    private volatile CountDownLatch held = new CountDownLatch(0);

    public StubServer(Path folder) throws IOException, JSONException {
        this.folder = folder;
        companies = new JSONObject(new String(Files.readAllBytes(folder.resolve("companies.json")),
                StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The server of this checkout, run from the project's root (as Maven runs the tests). */
    public static StubServer start() throws IOException, JSONException {
        return new StubServer(Paths.get("stubs", "server"));
    }

    /** The value for the app's "server" setting. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/scantacts/";
    }

    /** Holds every answer until release(), as a network's latency would while a screen starts. */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        held.countDown();
    }

    @Override
    public void close() {
        release();
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            held.await();
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("/index.php") && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> form = readForm(exchange);
                send(exchange, 200, "application/json",
                        answer(form).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Path logo = folder.resolve("logos").resolve(path.substring(path.lastIndexOf('/') + 1));
            if (path.contains("/logos/") && path.endsWith(".png") && Files.isRegularFile(logo)) {
                send(exchange, 200, "image/png", Files.readAllBytes(logo));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | InterruptedException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(Map<String, String> form) throws JSONException {
        String code = form.get("code");
        JSONObject company = code == null ? null : companies.optJSONObject(code);
        JSONObject answer = new JSONObject();
        if ("true".equals(form.get("update"))) {
            answer.put("slogan", company == null ? "" : company.opt("slogan"));
            answer.put("active", company == null ? 0 : company.opt("active"));
            answer.put("message", company == null ? "" : company.opt("message"));
        } else if (company == null) {
            answer.put("active", 1);
        } else {
            answer = new JSONObject(company.toString());
            answer.remove("message");
            answer.put("code", code);
        }
        return answer;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
