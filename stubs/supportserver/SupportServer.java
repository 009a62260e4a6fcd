// Stand-in for the app's support server, written for this project; not that server's code.
package supportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A small local support server on the loopback address: feedback threads kept in memory (keyed by
 * app key and feedback id), unread support replies per app key, the app's current version, and a
 * purchase check that always answers unpaid.
 */
public class SupportServer {
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    // app key -> feedback id -> thread
    private final Map<String, Map<String, FeedbackThread>> threads = new HashMap<>();
    private int apiVersion = 1;
    private int nextId = 1;

    private static class Message {
        String id;
        String content;
        int from;
        String time;
    }

    private static class FeedbackThread {
        // oldest first
        final List<Message> messages = new ArrayList<>();
        int unread;
    }

    private SupportServer(HttpServer server) {
        this.server = server;
    }

    public static SupportServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        SupportServer supportServer = new SupportServer(http);
        http.createContext("/", supportServer::handle);
        http.start();
        return supportServer;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    /** A reply from support, counted as unread until the thread's first page is read. */
    public synchronized void addReply(String appKey, String feedbackId, String content) {
        FeedbackThread thread = thread(appKey, feedbackId);
        thread.messages.add(message(content, 0));
        thread.unread++;
    }

    public static void main(String[] args) throws IOException {
        SupportServer supportServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        if (args.length > 1)
            supportServer.setApiVersion(Integer.parseInt(args[1]));
        System.out.println("Support server on http://localhost:" + supportServer.port() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod()))
            params.putAll(parseForm(readBody(exchange.getRequestBody())));
        String path = exchange.getRequestURI().getPath();
        String answer;
        synchronized (this) {
            switch (path) {
                case "/feedback/messages":
                    answer = messages(param(params, "app_key"), param(params, "feedback_id"),
                            Integer.parseInt(params.getOrDefault("index", "0")));
                    break;
                case "/feedback/send":
                    thread(param(params, "app_key"), param(params, "feedback_id")).messages
                            .add(message(param(params, "content"), 1));
                    answer = "{\"code\":200,\"message\":\"ok\"}";
                    break;
                case "/feedback/unread":
                    answer = "{\"code\":200,\"message\":\"ok\",\"count\":" + unread(param(params, "app_key")) + "}";
                    break;
                case "/app/version":
                    answer = "{\"api_version\":" + apiVersion + "}";
                    break;
                case "/billing/purchase":
                    answer = "{\"paymentState\":0,\"expiryTimeMillis\":0,\"autoRenewing\":false}";
                    break;
                default:
                    answer = null;
            }
        }
        byte[] bytes = (answer == null ? "{\"code\":404,\"message\":\"not found\"}" : answer)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // One page, newest first, from position index; the answer's index is where the next page starts.
    private String messages(String appKey, String feedbackId, int index) {
        FeedbackThread thread = thread(appKey, feedbackId);
        if (index == 0)
            thread.unread = 0;
        int size = thread.messages.size();
        int end = Math.min(index + PAGE_SIZE, size);
        StringBuilder json = new StringBuilder("{\"items\":[");
        for (int i = index; i < end; i++) {
            Message m = thread.messages.get(size - 1 - i);
            if (i > index)
                json.append(',');
            json.append("{\"id\":").append(quote(m.id))
                    .append(",\"content\":").append(quote(m.content))
                    .append(",\"from\":").append(m.from)
                    .append(",\"mode\":0")
                    .append(",\"time\":").append(quote(m.time))
                    .append(",\"from_account\":{\"id\":").append(quote(m.from == 1 ? "user" : "support"))
                    .append(",\"name\":").append(quote(m.from == 1 ? "User" : "Support"))
                    .append("}}");
        }
        return json.append("],\"index\":").append(Math.max(end, index)).append('}').toString();
    }

    private int unread(String appKey) {
        int count = 0;
        Map<String, FeedbackThread> appThreads = threads.get(appKey);
        if (appThreads != null) {
            for (FeedbackThread thread : appThreads.values())
                count += thread.unread;
        }
        return count;
    }

    private FeedbackThread thread(String appKey, String feedbackId) {
        return threads.computeIfAbsent(appKey, k -> new HashMap<>())
                .computeIfAbsent(feedbackId, k -> new FeedbackThread());
    }

    private Message message(String content, int from) {
        Message m = new Message();
        m.id = String.valueOf(nextId++);
        m.content = content;
        m.from = from;
        m.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        return m;
    }

    private static String param(Map<String, String> params, String name) {
        return params.getOrDefault(name, "");
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty())
            return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String readBody(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\')
                out.append('\\').append(c);
            else if (c < 0x20)
                out.append(String.format("\\u%04x", (int) c));
            else
                out.append(c);
        }
        return out.append('"').toString();
    }
}
