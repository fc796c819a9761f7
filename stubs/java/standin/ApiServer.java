// Stand-in for the messaging REST API, a server that can't be had here. It serves the paths that
// service.RestClient calls, under the version segment of the app's base URL, from accounts, numbers,
// groups and messages loaded from a JSON data file and kept in memory. Every path but /login/
// checks the MAC header exactly as RestClient.getMac signs it. Start it alone with
//   java -cp <classes and gson> standin.ApiServer <data file> [port]
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

    /** The port RestClient signs (Constants.SMS_PORT); it is never the port the request came to. */
    static final int SIGNED_PORT = 443;
    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter WITH_OFFSET = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z", Locale.US);
    static final Pattern AUTH = Pattern.compile(
            "MAC id=\"([^\"]*)\", ts=\"([^\"]*)\", nonce=\"([^\"]*)\", mac=\"([^\"]*)\"");

    static class Data {
        List<Account> accounts = new ArrayList<>();
    }

    static class Account {
        String email, password, key, secret, name, timezone, countryCode, currency, paymentType;
        double balance;
        boolean urlWhiteListed;
        List<String> verifiedNumbers = new ArrayList<>();
        List<String> dedicatedNumbers = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        /** dateTime of a message is "yyyy-MM-dd HH:mm:ss" in the account's time zone. */
        List<Message> outgoing = new ArrayList<>();
        List<Message> incoming = new ArrayList<>();
    }

    static class Group {
        int id;
        String name;
        List<String> contacts = new ArrayList<>();
    }

    static class Message {
        String dateTime, destination, message, status;
    }

    static class SendRequest {
        String message;
        List<String> destinations;
    }

    private final Gson gson = new Gson();
    private final Data data;
    private final HttpServer server;

    private ApiServer(int port, Path dataFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static ApiServer start(int port, Path dataFile) throws IOException {
        ApiServer apiServer = new ApiServer(port, dataFile);
        apiServer.server.start();
        return apiServer;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        start(port, Paths.get(args[0]));
        System.out.println("API stand-in at http://127.0.0.1:" + port + "/v2 (data " + args[0] + ")");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            int versionEnd = rawPath.indexOf('/', 1);
            String path = versionEnd < 0 ? "/" : rawPath.substring(versionEnd);
            String method = exchange.getRequestMethod();
            String body = read(exchange.getRequestBody());
            if (method.equals("POST") && path.equals("/login/")) {
                login(exchange, body);
                return;
            }
            Account account = authorise(exchange, method, rawPath + (rawQuery == null ? "" : "?" + rawQuery));
            if (account == null) {
                send(exchange, 401, "Unauthorized");
                return;
            }
            Map<String, String> query = parseQuery(rawQuery);
            String[] parts = path.split("/");
            if (method.equals("GET") && path.equals("/user/credit-balance")) {
                JsonObject answer = new JsonObject();
                answer.addProperty("balance", account.balance);
                send(exchange, 200, answer.toString());
            } else if (method.equals("GET") && path.equals("/user/verified-numbers")) {
                JsonObject answer = new JsonObject();
                answer.add("numbers", gson.toJsonTree(account.verifiedNumbers));
                send(exchange, 200, answer.toString());
            } else if (method.equals("GET") && path.equals("/dedicated-number")) {
                send(exchange, 200, listOf("dedicatedNumbers", account.dedicatedNumbers).toString());
            } else if (method.equals("GET") && path.equals("/group/")) {
                JsonArray groups = new JsonArray();
                for (Group group : page(account.groups, query)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", group.id);
                    item.addProperty("name", group.name);
                    item.addProperty("contactCount", group.contacts.size());
                    groups.add(item);
                }
                JsonObject answer = new JsonObject();
                answer.add("groups", groups);
                send(exchange, 200, answer.toString());
            } else if (method.equals("GET") && parts.length == 4 && parts[1].equals("group") && parts[3].equals("contacts")) {
                Group group = null;
                for (Group candidate : account.groups) {
                    if (String.valueOf(candidate.id).equals(parts[2])) {
                        group = candidate;
                    }
                }
                if (group == null) {
                    send(exchange, 404, "No such group.");
                } else {
                    send(exchange, 200, listOf("contacts", page(group.contacts, query)).toString());
                }
            } else if (method.equals("GET") && (path.equals("/sms/") || path.equals("/sms-incoming/"))) {
                traffic(exchange, account, path.equals("/sms/") ? account.outgoing : account.incoming, query);
            } else if (method.equals("POST") && path.equals("/sms/")) {
                sendMessage(exchange, account, body);
            } else {
                send(exchange, 404, "Not found.");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "Bad request: " + e.getMessage());
        }
    }

    private void login(HttpExchange exchange, String body) throws IOException {
        JsonObject request = gson.fromJson(body, JsonObject.class);
        for (Account account : data.accounts) {
            if (account.email.equalsIgnoreCase(request.get("email").getAsString())
                    && account.password.equals(request.get("password").getAsString())) {
                JsonObject answer = new JsonObject();
                answer.addProperty("key", account.key);
                answer.addProperty("secret", account.secret);
                answer.addProperty("balance", account.balance);
                answer.addProperty("timezone", account.timezone);
                answer.addProperty("name", account.name);
                answer.addProperty("countryCode", account.countryCode);
                answer.addProperty("currency", account.currency);
                answer.addProperty("paymentType", account.paymentType);
                answer.addProperty("urlWhiteListed", account.urlWhiteListed);
                send(exchange, 200, answer.toString());
                return;
            }
        }
        send(exchange, 401, "Wrong e-mail or password.");
    }

    /** The account whose key is the header's id and whose secret signs the same MAC, or null. */
    private Account authorise(HttpExchange exchange, String method, String signedPath) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher auth = header == null ? null : AUTH.matcher(header);
        if (auth == null || !auth.matches()) {
            return null;
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host.startsWith("[") ? host.substring(0, host.indexOf(']') + 1) : host.split(":")[0];
        String signature = auth.group(2) + "\n" + auth.group(3) + "\n" + method + "\n" + signedPath + "\n"
                + host + "\n" + SIGNED_PORT + "\n\n";
        for (Account account : data.accounts) {
            if (account.key.equals(auth.group(1))) {
                try {
                    Mac mac = Mac.getInstance("HmacSHA256");
                    mac.init(new SecretKeySpec(account.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                    byte[] expected = Base64.getEncoder().encode(mac.doFinal(signature.getBytes(StandardCharsets.UTF_8)));
                    if (MessageDigest.isEqual(expected, auth.group(4).getBytes(StandardCharsets.UTF_8))) {
                        return account;
                    }
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        }
        return null;
    }

    private void traffic(HttpExchange exchange, Account account, List<Message> messages, Map<String, String> query) throws IOException {
        String start = query.get("startDate");
        String end = query.get("endDate");
        String status = query.get("status");
        String search = query.containsKey("search") ? query.get("search").trim().toLowerCase(Locale.ROOT) : "";
        List<Message> matches = new ArrayList<>();
        for (Message message : messages) {
            if ((start == null || message.dateTime.compareTo(start) >= 0)
                    && (end == null || message.dateTime.compareTo(end) <= 0)
                    && (status == null || status.equals(message.status))
                    && (message.message.toLowerCase(Locale.ROOT).contains(search) || message.destination.contains(search))) {
                matches.add(message);
            }
        }
        matches.sort(Comparator.comparing((Message message) -> message.dateTime).reversed());
        ZoneId zone = ZoneId.of(account.timezone);
        JsonArray page = new JsonArray();
        for (Message message : page(matches, query)) {
            JsonObject item = new JsonObject();
            item.addProperty("dateTime", LocalDateTime.parse(message.dateTime, LOCAL).atZone(zone).format(WITH_OFFSET));
            item.addProperty("destination", message.destination);
            item.addProperty("message", message.message);
            if (message.status != null) {
                item.addProperty("status", message.status);
            }
            page.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", matches.size());
        answer.add("messages", page);
        send(exchange, 200, answer.toString());
    }

    private void sendMessage(HttpExchange exchange, Account account, String body) throws IOException {
        SendRequest request = gson.fromJson(body, SendRequest.class);
        if (request.destinations == null || request.destinations.isEmpty()) {
            send(exchange, 400, "A message needs at least one destination.");
        } else if (request.message == null || request.message.trim().isEmpty()) {
            send(exchange, 400, "A message needs some text.");
        } else if (account.balance < request.destinations.size()) {
            send(exchange, 402, "Insufficient balance.");
        } else {
            String now = LocalDateTime.now(ZoneId.of(account.timezone)).format(LOCAL);
            for (String destination : request.destinations) {
                Message message = new Message();
                message.dateTime = now;
                message.destination = destination.replace("+", "");
                message.message = request.message;
                message.status = "delivered";
                account.outgoing.add(message);
            }
            account.balance -= request.destinations.size();
            JsonObject answer = new JsonObject();
            answer.addProperty("accepted", request.destinations.size());
            send(exchange, 202, answer.toString());
        }
    }

    /** {"name": [{"msisdn": number}, ...]} */
    private static JsonObject listOf(String name, List<String> numbers) {
        JsonArray items = new JsonArray();
        for (String number : numbers) {
            JsonObject item = new JsonObject();
            item.addProperty("msisdn", number);
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add(name, items);
        return answer;
    }

    /** The items from offset (counted from 1), at most limit of them. */
    private static <T> List<T> page(List<T> items, Map<String, String> query) {
        int offset = Integer.parseInt(query.getOrDefault("offset", "1"));
        int limit = Integer.parseInt(query.getOrDefault("limit", String.valueOf(Integer.MAX_VALUE)));
        int from = Math.min(items.size(), Math.max(0, offset - 1));
        return items.subList(from, (int) Math.min(items.size(), (long) from + limit));
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
